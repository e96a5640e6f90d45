/*
 * Moves an UpdateTopResults and its list of UpdateTopFeeds through a Parcel. write emits the
 * wrapper's key, then either the list size or -1 for null, then each entry through
 * UpdateTopFeeds$$Parcelable.write with the same IdentityCollection; read mirrors that sequence.
 * Because one collection is shared, an entry that appears twice in the list is written once in
 * full and then as its key, and comes back as one shared object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UpdateTopResults$$Parcelable implements Parcelable, ParcelWrapper<UpdateTopResults> {

    private UpdateTopResults updateTopResults$$0;

    public UpdateTopResults$$Parcelable(UpdateTopResults updateTopResults$$2) {
        updateTopResults$$0 = updateTopResults$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(updateTopResults$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(UpdateTopResults updateTopResults$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$2) {
        int identity = identity$$2.getKey(updateTopResults$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            parcel$$1.writeInt(identity$$2.put(updateTopResults$$1));
            // -1 marks a null list, so read restores null rather than an empty list.
            if (updateTopResults$$1.results == null) {
                parcel$$1.writeInt(-1);
            } else {
                // The size tells read how many entries follow. For example, a two-item list writes
                // 2, then two entries, each starting with its own key.
                parcel$$1.writeInt(updateTopResults$$1.results.size());
                for (UpdateTopFeeds updateTopFeeds : updateTopResults$$1.results) {
                    UpdateTopFeeds$$Parcelable.write(updateTopFeeds, parcel$$1, flags, identity$$2);
                }
            }
        }
    }

    @Override
    public UpdateTopResults getParcel() {
        return updateTopResults$$0;
    }

    public static final Creator$$22 CREATOR = new Creator$$22();

    public static final class Creator$$22 implements Parcelable.Creator<UpdateTopResults$$Parcelable> {
        @Override
        public UpdateTopResults$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new UpdateTopResults$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public UpdateTopResults$$Parcelable[] newArray(int size) {
            return new UpdateTopResults$$Parcelable[size];
        }
    }

    public static UpdateTopResults read(Parcel parcel$$4, IdentityCollection identity$$5) {
        int identity$$6 = parcel$$4.readInt();
        if (identity$$5.containsKey(identity$$6)) {
            if (identity$$5.isReserved(identity$$6)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (UpdateTopResults) identity$$5.get(identity$$6);
        }
        int reserve$$7 = identity$$5.reserve();
        UpdateTopResults updateTopResults$$3 = new UpdateTopResults();
        identity$$5.put(reserve$$7, updateTopResults$$3);
        java.util.ArrayList<UpdateTopFeeds> arrayList$$8;
        int int$$9 = parcel$$4.readInt();
        // Any negative size restores null, and zero gives a new empty list.
        if (int$$9 < 0) {
            arrayList$$8 = null;
        } else {
            if (int$$9 == 0) {
                arrayList$$8 = new ArrayList<UpdateTopFeeds>();
            } else {
                // The list is sized to the count just read. Each entry is read in turn and may be
                // an earlier instance returned by its key.
                arrayList$$8 = new ArrayList<UpdateTopFeeds>(int$$9);
                int i$$10 = 0;
                while (i$$10 < int$$9) {
                    UpdateTopFeeds updateTopFeeds$$11;
                    updateTopFeeds$$11 = UpdateTopFeeds$$Parcelable.read(parcel$$4, identity$$5);
                    arrayList$$8.add(updateTopFeeds$$11);
                    i$$10++;
                }
            }
        }
        // The list is assigned only after all entries are read, while the object itself was stored
        // in the collection before its list was filled.
        updateTopResults$$3.results = arrayList$$8;
        return updateTopResults$$3;
    }

}
