/*
 * Converts a DigestData to and from an Android Parcel, using Parceler's IdentityCollection so each
 * object is written only once. writeToParcel and the creator each start a fresh collection. The
 * static write and read pass that collection down into every Digest, so a repeated object becomes
 * a reference back to the first copy. read must take values in the same order write puts them:
 * identity id, digest count or -1, each digest, then user.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DigestData$$Parcelable implements Parcelable, ParcelWrapper<model.DigestData> {

  /**
   * The wrapped instance; getParcel hands it back after createFromParcel has rebuilt it.
   */
  private model.DigestData digestData$$0;
  
  public DigestData$$Parcelable(model.DigestData digestData$$2) {
    digestData$$0 = digestData$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(digestData$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.DigestData digestData$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // getKey returns -1 for an object not yet seen in this pass; an object seen before is written
    // as its id alone, with no fields.
    int int$$0 = identityCollection$$0.getKey(digestData$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(digestData$$1));
      // A null list is written as -1 so read can give back null; an empty list writes 0 and comes
      // back as an empty ArrayList.
      if (digestData$$1.digests == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(digestData$$1.digests.size());
        for (Digest item$$0 : digestData$$1.digests) {
          Digest$$Parcelable.write(item$$0, parcel$$1, i, identityCollection$$0);
        }
      }
      parcel$$1.writeString(digestData$$1.user);
    }
  }
  
  public model.DigestData getParcel() {
    return digestData$$0;
  }
  
  public static final model.DigestData$$Parcelable.Creator$$7 CREATOR = new model.DigestData$$Parcelable.Creator$$7();
  public static final class Creator$$7 implements Parcelable.Creator<model.DigestData$$Parcelable>
  {
    
    public model.DigestData$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.DigestData$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.DigestData$$Parcelable[] newArray(int size) {
      return new model.DigestData$$Parcelable[size];
    }
    
  }
  
  public static model.DigestData read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A known id means this DigestData was already read, so that same instance is returned; an id
    // that is only reserved means it is still being built, and reading stops.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.DigestData) identityCollection$$1.get(int$$1);
    }
    // The instance is registered before its fields are read, so nested entries that point back to
    // it get this object.
    int int$$2 = identityCollection$$1.reserve();
    model.DigestData digestData$$0 = new model.DigestData();
    identityCollection$$1.put(int$$2, digestData$$0);
    java.util.ArrayList<Digest> arrayList$$0;
    int int$$3 = parcel$$3.readInt();
    if (int$$3 < 0) {
      arrayList$$0 = null;
    } else {
      arrayList$$0 = new java.util.ArrayList<Digest>(int$$3);
      for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
        arrayList$$0.add(Digest$$Parcelable.read(parcel$$3, identityCollection$$1));
      }
    }
    // This replaces the empty list the constructor made, so a parcelled null stays null.
    digestData$$0.digests = arrayList$$0;
    digestData$$0.user = parcel$$3.readString();
    return digestData$$0;
  }
  
}
