/*
 * Wraps a SubSection so Android can pass it through a Parcel, and rebuilds it on the other side.
 * writeToParcel and the CREATOR each start a fresh IdentityCollection and hand it to the static
 * write and read, which callers can also use with a shared collection. write emits an instance key
 * and then every field in a fixed order, and read consumes the same key and fields in that same
 * order, so the two sequences must be changed together. An instance already recorded in the
 * collection is written, and read back, as its key alone.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SubSection$$Parcelable implements Parcelable, ParcelWrapper<SubSection> {

    /**
     * The wrapped instance, set by the constructor and returned as is by getParcel.
     */
    private SubSection subSection$$0;

    public SubSection$$Parcelable(SubSection subSection$$2) {
        subSection$$0 = subSection$$2;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(subSection$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(SubSection subSection$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$2) {
        // getKey gives -1 when this instance has not yet been written with the current collection.
        int identity = identity$$2.getKey(subSection$$1);
        if (identity != -1) {
            // A repeat instance is written as its key only, so read hands back the object it
            // already built for that key.
            parcel$$1.writeInt(identity);
        } else {
            // put registers the instance and returns its new key, which is written ahead of the
            // fields that read expects in exactly this order.
            parcel$$1.writeInt(identity$$2.put(subSection$$1));
            parcel$$1.writeInt(subSection$$1.isExpanded ? 1 : 0);
            parcel$$1.writeString(subSection$$1.siteUrl);
            parcel$$1.writeString(subSection$$1.feedUrlHash);
            parcel$$1.writeFloat(subSection$$1.orderNumber);
            parcel$$1.writeInt(subSection$$1.icon);
            parcel$$1.writeInt(subSection$$1.index);
            parcel$$1.writeString(subSection$$1.title);
            parcel$$1.writeString(subSection$$1.message);
            parcel$$1.writeString(subSection$$1.url);
            parcel$$1.writeFloat(subSection$$1.usageCount);
            // markAsRead is private, so InjectionUtil fetches it by name. A null value writes -1
            // with no value after it; otherwise 1 is written, then 1 or 0. For example, TRUE
            // writes 1,1 and null writes -1.
            if (org.parceler.InjectionUtil.getField(java.lang.Boolean.class, SubSection.class, subSection$$1, "markAsRead") == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(1);
                parcel$$1.writeInt(org.parceler.InjectionUtil.getField(java.lang.Boolean.class, SubSection.class, subSection$$1, "markAsRead") ? 1 : 0);
            }
            parcel$$1.writeString(subSection$$1.numberOfFeeds);
            parcel$$1.writeString(subSection$$1.layout);
            parcel$$1.writeString(subSection$$1.hexColor);
            parcel$$1.writeString(subSection$$1.thumbnailString);
            parcel$$1.writeString(subSection$$1.additionalInfo);
            parcel$$1.writeInt(subSection$$1.isAdded ? 1 : 0);
            parcel$$1.writeInt(subSection$$1.layoutType);
            parcel$$1.writeString(subSection$$1.id);
            parcel$$1.writeInt(subSection$$1.isAddedFromOpml ? 1 : 0);
        }
    }

    @Override
    public SubSection getParcel() {
        return subSection$$0;
    }

    public static final Creator$$19 CREATOR = new Creator$$19();

    public static final class Creator$$19 implements Parcelable.Creator<SubSection$$Parcelable> {
        @Override
        public SubSection$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new SubSection$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public SubSection$$Parcelable[] newArray(int size) {
            return new SubSection$$Parcelable[size];
        }
    }

    public static SubSection read(Parcel parcel$$4, IdentityCollection identity$$5) {
        int identity$$6 = parcel$$4.readInt();
        if (identity$$5.containsKey(identity$$6)) {
            // A key that is reserved but not yet filled means the instance is still being built
            // further up the same read, so it cannot be returned.
            if (identity$$5.isReserved(identity$$6)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (SubSection) identity$$5.get(identity$$6);
        }
        // The key is reserved and the new object stored before any field is read, so nested
        // references to this key resolve to this same instance.
        int reserve$$7 = identity$$5.reserve();
        // The no-argument constructor draws a random index, which the value read below replaces.
        SubSection subSection$$3 = new SubSection();
        identity$$5.put(reserve$$7, subSection$$3);
        subSection$$3.isExpanded = parcel$$4.readInt() == 1;
        subSection$$3.siteUrl = parcel$$4.readString();
        subSection$$3.feedUrlHash = parcel$$4.readString();
        subSection$$3.orderNumber = parcel$$4.readFloat();
        subSection$$3.icon = parcel$$4.readInt();
        subSection$$3.index = parcel$$4.readInt();
        subSection$$3.title = parcel$$4.readString();
        subSection$$3.message = parcel$$4.readString();
        subSection$$3.url = parcel$$4.readString();
        subSection$$3.usageCount = parcel$$4.readFloat();
        java.lang.Boolean boolean$$8;
        // Any negative marker restores null; otherwise one more int follows, holding the value as
        // 1 or 0.
        int int$$9 = parcel$$4.readInt();
        if (int$$9 < 0) {
            boolean$$8 = null;
        } else {
            boolean$$8 = parcel$$4.readInt() == 1;
        }
        org.parceler.InjectionUtil.setField(SubSection.class, subSection$$3, "markAsRead", boolean$$8);
        subSection$$3.numberOfFeeds = parcel$$4.readString();
        subSection$$3.layout = parcel$$4.readString();
        subSection$$3.hexColor = parcel$$4.readString();
        subSection$$3.thumbnailString = parcel$$4.readString();
        subSection$$3.additionalInfo = parcel$$4.readString();
        subSection$$3.isAdded = parcel$$4.readInt() == 1;
        subSection$$3.layoutType = parcel$$4.readInt();
        subSection$$3.id = parcel$$4.readString();
        subSection$$3.isAddedFromOpml = parcel$$4.readInt() == 1;
        return subSection$$3;
    }

}
