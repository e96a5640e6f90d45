/*
 * Copies the flat fields of a FeedResponse into an Android Parcel and back, with no nested
 * objects. Writing starts with an identity id from the shared IdentityCollection, so a
 * FeedResponse met twice in one pass is written only once. After that come nine strings and three
 * ints. read assigns them in exactly the same sequence, and any field added to one side must go at
 * the same position on the other.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedResponse$$Parcelable implements Parcelable, ParcelWrapper<model.FeedResponse> {

  private model.FeedResponse feedResponse$$0;
  
  public FeedResponse$$Parcelable(model.FeedResponse feedResponse$$2) {
    feedResponse$$0 = feedResponse$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(feedResponse$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.FeedResponse feedResponse$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // A FeedResponse already written in this pass is sent as its id only; the fields below are
    // skipped.
    int int$$0 = identityCollection$$0.getKey(feedResponse$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(feedResponse$$1));
      // Strings may be null; Parcel.writeString and readString carry null through unchanged.
      parcel$$1.writeString(feedResponse$$1.feedUrl);
      parcel$$1.writeString(feedResponse$$1.color);
      parcel$$1.writeString(feedResponse$$1.feedId);
      parcel$$1.writeString(feedResponse$$1.domain);
      parcel$$1.writeString(feedResponse$$1.query);
      parcel$$1.writeString(feedResponse$$1.description);
      // index is written from the instance, so the value it had on the sending side survives the
      // round trip.
      parcel$$1.writeInt(feedResponse$$1.index);
      parcel$$1.writeString(feedResponse$$1.iconUrl);
      parcel$$1.writeInt(feedResponse$$1.iconUrlHeight);
      parcel$$1.writeString(feedResponse$$1.title);
      parcel$$1.writeString(feedResponse$$1.flagUrl);
      parcel$$1.writeInt(feedResponse$$1.totalSubscribers);
    }
  }
  
  public model.FeedResponse getParcel() {
    return feedResponse$$0;
  }
  
  public static final model.FeedResponse$$Parcelable.Creator$$5 CREATOR = new model.FeedResponse$$Parcelable.Creator$$5();
  public static final class Creator$$5 implements Parcelable.Creator<model.FeedResponse$$Parcelable>
  {
    
    public model.FeedResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.FeedResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.FeedResponse$$Parcelable[] newArray(int size) {
      return new model.FeedResponse$$Parcelable[size];
    }
    
  }
  
  public static model.FeedResponse read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A known id gives back the shared instance; an id that is only reserved means the object is
    // still being built, and the read is stopped with an exception.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.FeedResponse) identityCollection$$1.get(int$$1);
    }
    int int$$2 = identityCollection$$1.reserve();
    // The no-arg constructor still runs its field initialiser and calls
    // AppController.getFeedResponseIndex(); that value is then replaced by the parcelled index.
    model.FeedResponse feedResponse$$0 = new model.FeedResponse();
    // Registered before its fields are filled, so later references to this id find this object.
    identityCollection$$1.put(int$$2, feedResponse$$0);
    feedResponse$$0.feedUrl = parcel$$3.readString();
    feedResponse$$0.color = parcel$$3.readString();
    feedResponse$$0.feedId = parcel$$3.readString();
    feedResponse$$0.domain = parcel$$3.readString();
    feedResponse$$0.query = parcel$$3.readString();
    feedResponse$$0.description = parcel$$3.readString();
    feedResponse$$0.index = parcel$$3.readInt();
    feedResponse$$0.iconUrl = parcel$$3.readString();
    feedResponse$$0.iconUrlHeight = parcel$$3.readInt();
    feedResponse$$0.title = parcel$$3.readString();
    feedResponse$$0.flagUrl = parcel$$3.readString();
    feedResponse$$0.totalSubscribers = parcel$$3.readInt();
    return feedResponse$$0;
  }
  
}
