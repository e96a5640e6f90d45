/*
 * Parcels a Digest, whose fields are all private, so each one is read and written through
 * InjectionUtil, with the field named as a string rather than accessed directly. writeToParcel and
 * CREATOR each start a new IdentityCollection; write emits a key and then 23 values, and read sets
 * them back in the same sequence. Renaming a field in Digest without changing its string here
 * means the field is no longer found, and moving a line on one side only misaligns every value
 * after it.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Digest$$Parcelable
    implements Parcelable, ParcelWrapper<model.Digest>
{

    /**
     * The wrapped Digest, returned by getParcel and written by writeToParcel.
     */
    private model.Digest digest$$0;
    public final static Creator$$1 CREATOR = new Creator$$1();

    public Digest$$Parcelable(model.Digest digest$$2) {
        digest$$0 = digest$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(digest$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.Digest digest$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // A Digest already registered in this map is written as its key alone, so a shared
        // instance is restored as one object.
        int identity$$0 = identityMap$$0 .getKey(digest$$1);
        if (identity$$0  != -1) {
            parcel$$1 .writeInt(identity$$0);
            return;
        }
        // put registers the Digest and returns the key that precedes its 23 values.
        parcel$$1 .writeInt(identityMap$$0 .put(digest$$1));
        // The class passed to getField must match the declared field type, here int, since the
        // value is written with the matching Parcel method.
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "sectionIcon"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "retryCounter"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "loadType"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "feedUrl"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "sectionColor"));
        // Booleans are fetched as boolean and written as 1 or 0; read gives true only for 1.
        parcel$$1 .writeInt(InjectionUtil.getField(boolean.class, model.Digest.class, digest$$1, "isRead")? 1 : 0);
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "digestImageUrl"));
        // readeRetryCounter is a separate int field from retryCounter, and both are carried.
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "readeRetryCounter"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "sectionId"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "feedIconUrl"));
        parcel$$1 .writeInt(InjectionUtil.getField(boolean.class, model.Digest.class, digest$$1, "isActive")? 1 : 0);
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "numberOfStories"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "digestTitle"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "sectionName"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "digestId"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "feedId"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "hourOfUpdate"));
        // The Date goes through Java serialization by writeSerializable, and a null lastModified
        // comes back as null.
        parcel$$1 .writeSerializable(InjectionUtil.getField(java.util.Date.class, model.Digest.class, digest$$1, "lastModified"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "downloadStatus"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "sortContent"));
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "numberOfArticles"));
        parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, model.Digest.class, digest$$1, "sectionIconString"));
        // minuteOfUpdate is last here and must stay last in read too.
        parcel$$1 .writeInt(InjectionUtil.getField(int.class, model.Digest.class, digest$$1, "minuteOfUpdate"));
    }

    public model.Digest getParcel() {
        return digest$$0;
    }

    public static model.Digest read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        // A number already in the map means this Digest was rebuilt earlier in this parcel, so
        // that instance is returned.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$1)) {
            // A key that is reserved but not yet filled means an object is referring back to
            // itself during construction, which cannot be resolved.
            if (identityMap$$2 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get(identity$$1);
        }
        // The new key comes from reserve, not from the number read, so it matches only when
        // Digests are read in the order written.
        int key$$0 = identityMap$$2 .reserve();
        model.Digest digest$$3;
        digest$$3 = new model.Digest();
        // Registering before the fields are set lets later references to this key resolve to this
        // instance.
        identityMap$$2 .put(key$$0, digest$$3);
        // setField writes the private field by name; each value is read with the Parcel method
        // that matches the one used for it in write.
        InjectionUtil.setField(model.Digest.class, digest$$3, "sectionIcon", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "retryCounter", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "loadType", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "feedUrl", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "sectionColor", parcel$$3 .readInt());
        // Only 1 becomes true, matching the 1 or 0 written for isRead.
        InjectionUtil.setField(model.Digest.class, digest$$3, "isRead", (parcel$$3 .readInt() == 1));
        InjectionUtil.setField(model.Digest.class, digest$$3, "digestImageUrl", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "readeRetryCounter", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "sectionId", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "feedIconUrl", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "isActive", (parcel$$3 .readInt() == 1));
        InjectionUtil.setField(model.Digest.class, digest$$3, "numberOfStories", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "digestTitle", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "sectionName", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "digestId", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "feedId", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "hourOfUpdate", parcel$$3 .readInt());
        // readSerializable returns a Serializable, so the cast restores the Date type expected by
        // the field.
        InjectionUtil.setField(model.Digest.class, digest$$3, "lastModified", (Date) parcel$$3 .readSerializable());
        InjectionUtil.setField(model.Digest.class, digest$$3, "downloadStatus", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "sortContent", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "numberOfArticles", parcel$$3 .readInt());
        InjectionUtil.setField(model.Digest.class, digest$$3, "sectionIconString", parcel$$3 .readString());
        InjectionUtil.setField(model.Digest.class, digest$$3, "minuteOfUpdate", parcel$$3 .readInt());
        return digest$$3;
    }
    public static final class Creator$$1
        implements Parcelable.Creator<model.Digest$$Parcelable>
    {

        @SuppressWarnings(value = "unchecked")
        public model.Digest$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each top-level unparcel uses a new identity map, so keys from other parcels never
            // apply.
            return new model.Digest$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public model.Digest$$Parcelable[] newArray(int size) {
            return new model.Digest$$Parcelable[size] ;
        }

    }

}
