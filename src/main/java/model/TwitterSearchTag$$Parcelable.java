/*
 * Wraps a TwitterSearchTag for passing through a Parcel and rebuilds it from one. Both directions
 * go through the static write and read with an IdentityCollection, which puts an instance key
 * before the fields and lets a repeated instance be sent as its key alone. The six fields are
 * written and read in the same order, and the booleans are stored as ints.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TwitterSearchTag$$Parcelable implements Parcelable, ParcelWrapper<TwitterSearchTag> {

    private TwitterSearchTag twitterSearchTag$$0;

    public TwitterSearchTag$$Parcelable(TwitterSearchTag twitterSearchTag$$2) {
        twitterSearchTag$$0 = twitterSearchTag$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(twitterSearchTag$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(TwitterSearchTag twitterSearchTag$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$2) {
        // -1 means this instance is new to the collection; any other value is the key it already
        // has.
        int identity = identity$$2.getKey(twitterSearchTag$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            // The freshly assigned key comes first; read depends on it to tell new instances from
            // repeats.
            parcel$$1.writeInt(identity$$2.put(twitterSearchTag$$1));
            parcel$$1.writeString(twitterSearchTag$$1.profilePictureUrl);
            // Booleans travel as 1 or 0, and read treats only 1 as true.
            parcel$$1.writeInt(twitterSearchTag$$1.isSelected ? 1 : 0);
            parcel$$1.writeInt(twitterSearchTag$$1.isAdded ? 1 : 0);
            parcel$$1.writeString(twitterSearchTag$$1.tagType);
            parcel$$1.writeString(twitterSearchTag$$1.fullName);
            parcel$$1.writeString(twitterSearchTag$$1.username);
        }
    }

    @Override
    public TwitterSearchTag getParcel() {
        return twitterSearchTag$$0;
    }

    public static final Creator$$17 CREATOR = new Creator$$17();

    public static final class Creator$$17 implements Parcelable.Creator<TwitterSearchTag$$Parcelable> {
        @Override
        public TwitterSearchTag$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new TwitterSearchTag$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public TwitterSearchTag$$Parcelable[] newArray(int size) {
            return new TwitterSearchTag$$Parcelable[size];
        }
    }

    public static TwitterSearchTag read(Parcel parcel$$4, IdentityCollection identity$$5) {
        int identity$$6 = parcel$$4.readInt();
        if (identity$$5.containsKey(identity$$6)) {
            // Hitting a key that is still only reserved means the object is mid-construction
            // higher up in the same read, so deserialization stops.
            if (identity$$5.isReserved(identity$$6)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (TwitterSearchTag) identity$$5.get(identity$$6);
        }
        // Reserving the key and storing the empty object before reading its fields lets later
        // references in the parcel map back to it.
        int reserve$$7 = identity$$5.reserve();
        TwitterSearchTag twitterSearchTag$$3 = new TwitterSearchTag();
        identity$$5.put(reserve$$7, twitterSearchTag$$3);
        // Fields are read in the exact order write emits them. Reordering either side misaligns
        // every value after the change.
        twitterSearchTag$$3.profilePictureUrl = parcel$$4.readString();
        twitterSearchTag$$3.isSelected = parcel$$4.readInt() == 1;
        twitterSearchTag$$3.isAdded = parcel$$4.readInt() == 1;
        twitterSearchTag$$3.tagType = parcel$$4.readString();
        twitterSearchTag$$3.fullName = parcel$$4.readString();
        twitterSearchTag$$3.username = parcel$$4.readString();
        return twitterSearchTag$$3;
    }

}
