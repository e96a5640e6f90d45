/*
 * Puts a FeedsResponse into an Android Parcel and takes it back out, tracking identity with an
 * IdentityCollection. write sends the identity id, then totalResults, then the feed count or -1,
 * then each FeedResponse through its own wrapper with the same collection. read follows that same
 * order. totalResults and the list length travel separately, and neither is checked against the
 * other.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedsResponse$$Parcelable implements Parcelable, ParcelWrapper<model.FeedsResponse> {

  private model.FeedsResponse feedsResponse$$0;
  
  public FeedsResponse$$Parcelable(model.FeedsResponse feedsResponse$$2) {
    feedsResponse$$0 = feedsResponse$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(feedsResponse$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.FeedsResponse feedsResponse$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // An object already written in this pass is sent as its key alone.
    int int$$0 = identityCollection$$0.getKey(feedsResponse$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(feedsResponse$$1));
      parcel$$1.writeInt(feedsResponse$$1.totalResults);
      // Null becomes -1; an empty list becomes 0 with no entries after it.
      if (feedsResponse$$1.feeds == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(feedsResponse$$1.feeds.size());
        for (FeedResponse item$$0 : feedsResponse$$1.feeds) {
          FeedResponse$$Parcelable.write(item$$0, parcel$$1, i, identityCollection$$0);
        }
      }
    }
  }
  
  public model.FeedsResponse getParcel() {
    return feedsResponse$$0;
  }
  
  public static final model.FeedsResponse$$Parcelable.Creator$$27 CREATOR = new model.FeedsResponse$$Parcelable.Creator$$27();
  public static final class Creator$$27 implements Parcelable.Creator<model.FeedsResponse$$Parcelable>
  {
    
    public model.FeedsResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.FeedsResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.FeedsResponse$$Parcelable[] newArray(int size) {
      return new model.FeedsResponse$$Parcelable[size];
    }
    
  }
  
  public static model.FeedsResponse read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A repeated key gives back the instance built earlier; a key that is only reserved stops the
    // read with an exception.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.FeedsResponse) identityCollection$$1.get(int$$1);
    }
    // The empty instance is registered under a new key before its fields are read.
    int int$$2 = identityCollection$$1.reserve();
    model.FeedsResponse feedsResponse$$0 = new model.FeedsResponse();
    identityCollection$$1.put(int$$2, feedsResponse$$0);
    feedsResponse$$0.totalResults = parcel$$3.readInt();
    java.util.ArrayList<FeedResponse> arrayList$$0;
    int int$$3 = parcel$$3.readInt();
    // A negative count rebuilds null; otherwise exactly that many FeedResponse entries are read.
    if (int$$3 < 0) {
      arrayList$$0 = null;
    } else {
      arrayList$$0 = new java.util.ArrayList<FeedResponse>(int$$3);
      for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
        arrayList$$0.add(FeedResponse$$Parcelable.read(parcel$$3, identityCollection$$1));
      }
    }
    feedsResponse$$0.feeds = arrayList$$0;
    return feedsResponse$$0;
  }
  
}
