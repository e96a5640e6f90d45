/*
 * Moves an UpdateTopFeeds through a Parcel as an instance key followed by its feed id, new article
 * count and feed hash. UpdateTopResults$$Parcelable calls write and read for each list entry with
 * its own IdentityCollection, so entries it has already handled come back as the same objects.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UpdateTopFeeds$$Parcelable implements Parcelable, ParcelWrapper<UpdateTopFeeds> {

    private UpdateTopFeeds updateTopFeeds$$0;

    public UpdateTopFeeds$$Parcelable(UpdateTopFeeds updateTopFeeds$$2) {
        updateTopFeeds$$0 = updateTopFeeds$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(updateTopFeeds$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(UpdateTopFeeds updateTopFeeds$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$2) {
        // A key other than -1 means this entry was already written with this collection, and only
        // the key is needed.
        int identity = identity$$2.getKey(updateTopFeeds$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            // The order is feed id, count, hash; read below consumes the same order.
            parcel$$1.writeInt(identity$$2.put(updateTopFeeds$$1));
            parcel$$1.writeString(updateTopFeeds$$1.feedId);
            parcel$$1.writeInt(updateTopFeeds$$1.newArticlesCount);
            parcel$$1.writeString(updateTopFeeds$$1.feedHash);
        }
    }

    @Override
    public UpdateTopFeeds getParcel() {
        return updateTopFeeds$$0;
    }

    public static final Creator$$24 CREATOR = new Creator$$24();

    public static final class Creator$$24 implements Parcelable.Creator<UpdateTopFeeds$$Parcelable> {
        @Override
        public UpdateTopFeeds$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new UpdateTopFeeds$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public UpdateTopFeeds$$Parcelable[] newArray(int size) {
            return new UpdateTopFeeds$$Parcelable[size];
        }
    }

    public static UpdateTopFeeds read(Parcel parcel$$4, IdentityCollection identity$$5) {
        int identity$$6 = parcel$$4.readInt();
        if (identity$$5.containsKey(identity$$6)) {
            // A reserved key here would point to an object not yet finished, so reading stops with
            // an exception.
            if (identity$$5.isReserved(identity$$6)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (UpdateTopFeeds) identity$$5.get(identity$$6);
        }
        // Reserving the key, creating the object and storing it all happen before the field reads,
        // so the key maps to this instance from the start.
        int reserve$$7 = identity$$5.reserve();
        UpdateTopFeeds updateTopFeeds$$3 = new UpdateTopFeeds();
        identity$$5.put(reserve$$7, updateTopFeeds$$3);
        updateTopFeeds$$3.feedId = parcel$$4.readString();
        updateTopFeeds$$3.newArticlesCount = parcel$$4.readInt();
        updateTopFeeds$$3.feedHash = parcel$$4.readString();
        return updateTopFeeds$$3;
    }

}
