/*
 * Carries an ImageResponse through an Android Parcel: an identity id and then its two strings,
 * imageId and imageUrl. read must take them in that same order. The IdentityCollection lets one
 * instance that appears twice in a pass be written once and come back as one object.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ImageResponse$$Parcelable implements Parcelable, ParcelWrapper<model.ImageResponse> {

  private model.ImageResponse imageResponse$$0;
  
  public ImageResponse$$Parcelable(model.ImageResponse imageResponse$$2) {
    imageResponse$$0 = imageResponse$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(imageResponse$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.ImageResponse imageResponse$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // getKey gives -1 for an object new to this pass; a known object is written as its key only.
    int int$$0 = identityCollection$$0.getKey(imageResponse$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(imageResponse$$1));
      // Either string may be null; Parcel carries null strings through unchanged.
      parcel$$1.writeString(imageResponse$$1.imageId);
      parcel$$1.writeString(imageResponse$$1.imageUrl);
    }
  }
  
  public model.ImageResponse getParcel() {
    return imageResponse$$0;
  }
  
  public static final model.ImageResponse$$Parcelable.Creator$$0 CREATOR = new model.ImageResponse$$Parcelable.Creator$$0();
  public static final class Creator$$0 implements Parcelable.Creator<model.ImageResponse$$Parcelable>
  {
    
    public model.ImageResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.ImageResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.ImageResponse$$Parcelable[] newArray(int size) {
      return new model.ImageResponse$$Parcelable[size];
    }
    
  }
  
  public static model.ImageResponse read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A known key returns the cached instance; a key that is only reserved means it is still being
    // built, and reading throws.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.ImageResponse) identityCollection$$1.get(int$$1);
    }
    // The new object is stored under a new key before its fields are read.
    int int$$2 = identityCollection$$1.reserve();
    model.ImageResponse imageResponse$$0 = new model.ImageResponse();
    identityCollection$$1.put(int$$2, imageResponse$$0);
    imageResponse$$0.imageId = parcel$$3.readString();
    imageResponse$$0.imageUrl = parcel$$3.readString();
    return imageResponse$$0;
  }
  
}
