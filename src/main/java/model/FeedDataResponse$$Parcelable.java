/*
 * Writes a FeedDataResponse into an Android Parcel and reads it back, tracking object identity
 * through an IdentityCollection. The static write emits the identity id, then feedId, then the
 * article count or -1, then each Article through Article$$Parcelable with the same collection,
 * then the parsing flag. read rebuilds the fields in that same order, so the two must change
 * together. The Creator starts a new collection for each top-level read.
 */
package model;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedDataResponse$$Parcelable implements Parcelable, ParcelWrapper<model.FeedDataResponse> {

  private model.FeedDataResponse feedDataResponse$$0;
  
  public FeedDataResponse$$Parcelable(model.FeedDataResponse feedDataResponse$$2) {
    feedDataResponse$$0 = feedDataResponse$$2;
  }
  
  @Override public int describeContents() {
    return 0;
  }
  
  @Override public void writeToParcel(android.os.Parcel parcel$$0, int i) {
    write(feedDataResponse$$0, parcel$$0, i, new IdentityCollection());
  }
  
  public static void write(model.FeedDataResponse feedDataResponse$$1, android.os.Parcel parcel$$1, int i, org.parceler.IdentityCollection identityCollection$$0) {
    // Returns -1 when the object is new to this pass; otherwise only its id is written, and the
    // reader maps it back to the instance it already built.
    int int$$0 = identityCollection$$0.getKey(feedDataResponse$$1);
    if (int$$0 != -1) {
      parcel$$1.writeInt(int$$0);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(feedDataResponse$$1));
      parcel$$1.writeString(feedDataResponse$$1.feedId);
      // -1 marks a null list; a size of 0 marks an empty one, so the two stay apart after a round
      // trip.
      if (feedDataResponse$$1.articles == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(feedDataResponse$$1.articles.size());
        for (Article item$$0 : feedDataResponse$$1.articles) {
          Article$$Parcelable.write(item$$0, parcel$$1, i, identityCollection$$0);
        }
      }
      // A Parcel has no boolean write here, so true goes out as 1 and false as 0.
      parcel$$1.writeInt(feedDataResponse$$1.requiredFullArticleParsing ? 1 : 0);
    }
  }
  
  public model.FeedDataResponse getParcel() {
    return feedDataResponse$$0;
  }
  
  public static final model.FeedDataResponse$$Parcelable.Creator$$3 CREATOR = new model.FeedDataResponse$$Parcelable.Creator$$3();
  public static final class Creator$$3 implements Parcelable.Creator<model.FeedDataResponse$$Parcelable>
  {
    
    public model.FeedDataResponse$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
      return new model.FeedDataResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public model.FeedDataResponse$$Parcelable[] newArray(int size) {
      return new model.FeedDataResponse$$Parcelable[size];
    }
    
  }
  
  public static model.FeedDataResponse read(android.os.Parcel parcel$$3, org.parceler.IdentityCollection identityCollection$$1) {
    int int$$1 = parcel$$3.readInt();
    // A repeated id returns the instance built earlier; an id that is still only reserved ends the
    // read with ParcelerRuntimeException.
    if (identityCollection$$1.containsKey(int$$1)) {
      if (identityCollection$$1.isReserved(int$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (model.FeedDataResponse) identityCollection$$1.get(int$$1);
    }
    // Registering the empty object first lets any Article that refers back to it resolve to this
    // same instance.
    int int$$2 = identityCollection$$1.reserve();
    model.FeedDataResponse feedDataResponse$$0 = new model.FeedDataResponse();
    identityCollection$$1.put(int$$2, feedDataResponse$$0);
    feedDataResponse$$0.feedId = parcel$$3.readString();
    java.util.ArrayList<Article> arrayList$$0;
    int int$$3 = parcel$$3.readInt();
    if (int$$3 < 0) {
      arrayList$$0 = null;
    } else {
      arrayList$$0 = new java.util.ArrayList<Article>(int$$3);
      for (int int$$4 = 0; int$$4 < int$$3; int$$4++) {
        arrayList$$0.add(Article$$Parcelable.read(parcel$$3, identityCollection$$1));
      }
    }
    feedDataResponse$$0.articles = arrayList$$0;
    // Only 1 reads as true; any other int becomes false.
    feedDataResponse$$0.requiredFullArticleParsing = parcel$$3.readInt() == 1;
    return feedDataResponse$$0;
  }
  
}
