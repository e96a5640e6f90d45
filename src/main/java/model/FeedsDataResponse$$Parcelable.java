/*
 * Serialises a FeedsDataResponse, a list of FeedDataResponse plus a more-articles flag, into an
 * Android Parcel and back. The static write sends the identity id, the list size or -1, each feed
 * through FeedDataResponse$$Parcelable.write, and then the flag as 1 or 0. The same
 * IdentityCollection goes down through every feed and its articles. An Article found under two
 * feeds is written once and read back as one shared instance. read walks the same sequence to
 * rebuild it.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedsDataResponse$$Parcelable implements Parcelable, ParcelWrapper<model.FeedsDataResponse> {

  private model.FeedsDataResponse feedsDataResponse$$0;
  
  public FeedsDataResponse$$Parcelable(model.FeedsDataResponse feedsDataResponse$$2) {
    feedsDataResponse$$0 = feedsDataResponse$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(feedsDataResponse$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.FeedsDataResponse feedsDataResponse$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // -1 means not yet written in this pass; any other key is written alone as a back-reference.
    int int$$0 = identityCollection$$0.getKey(feedsDataResponse$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(feedsDataResponse$$1));
      // -1 stands for a null list; otherwise the count tells read how many feeds follow.
      if (feedsDataResponse$$1.feeds == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(feedsDataResponse$$1.feeds.size());
        for (FeedDataResponse item$$0 : feedsDataResponse$$1.feeds) {
          FeedDataResponse$$Parcelable.write(item$$0, parcel$$1, i, identityCollection$$0);
        }
      }
      // Stored as an int: 1 for true, 0 for false.
      parcel$$1.writeInt(feedsDataResponse$$1.moreArticlesAvailable ? 1 : 0);
    }
  }
  
  public model.FeedsDataResponse getParcel() {
    return feedsDataResponse$$0;
  }
  
  public static final model.FeedsDataResponse$$Parcelable.Creator$$12 CREATOR = new model.FeedsDataResponse$$Parcelable.Creator$$12();
  public static final class Creator$$12 implements Parcelable.Creator<model.FeedsDataResponse$$Parcelable>
  {
    
    public model.FeedsDataResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.FeedsDataResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.FeedsDataResponse$$Parcelable[] newArray(int size) {
      return new model.FeedsDataResponse$$Parcelable[size];
    }
    
  }
  
  public static model.FeedsDataResponse read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A key seen before returns the existing instance; a key that is only reserved means the
    // object is still being built, and the read throws.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.FeedsDataResponse) identityCollection$$1.get(int$$1);
    }
    // Registering the new object before the nested feeds are read lets inner references to this id
    // find it.
    int int$$2 = identityCollection$$1.reserve();
    model.FeedsDataResponse feedsDataResponse$$0 = new model.FeedsDataResponse();
    identityCollection$$1.put(int$$2, feedsDataResponse$$0);
    java.util.ArrayList<FeedDataResponse> arrayList$$0;
    int int$$3 = parcel$$3.readInt();
    if (int$$3 < 0) {
      // This overwrites the empty list the constructor made, so a null written out stays null.
      arrayList$$0 = null;
    } else {
      arrayList$$0 = new java.util.ArrayList<FeedDataResponse>(int$$3);
      for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
        arrayList$$0.add(FeedDataResponse$$Parcelable.read(parcel$$3, identityCollection$$1));
      }
    }
    feedsDataResponse$$0.feeds = arrayList$$0;
    // Any value but 1 reads as false.
    feedsDataResponse$$0.moreArticlesAvailable = parcel$$3.readInt() == 1;
    return feedsDataResponse$$0;
  }
  
}
