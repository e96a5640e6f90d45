/*
 * Wraps a SocialNetwork for an Android Parcel, copying its public fields sourceId,
 * profilePictureUrl and username directly in one fixed order. An IdentityCollection per pass gives
 * the first write of an instance a key followed by its fields. Later writes of that instance carry
 * only the key, and read maps the key back to the same instance. CREATOR starts a new collection
 * for each top-level read.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class SocialNetwork$$Parcelable
    implements Parcelable, ParcelWrapper<model.SocialNetwork>
{

    private model.SocialNetwork socialNetwork$$0;
    /**
     * Android rebuilds the wrapper through this static CREATOR field.
     */
    public static final SocialNetwork$$Parcelable.Creator$$28 CREATOR = new SocialNetwork$$Parcelable.Creator$$28();

    public SocialNetwork$$Parcelable(model.SocialNetwork socialNetwork$$2)
    {
        socialNetwork$$0 = socialNetwork$$2;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(socialNetwork$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.SocialNetwork socialNetwork$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0)
    {
        // getKey returns -1 for an instance not yet written in this pass.
        int identity$$1 = identity$$0.getKey(socialNetwork$$1);
        if (identity$$1 != -1)
        {
            parcel$$1.writeInt(identity$$1);
        } else
        {
            parcel$$1.writeInt(identity$$0.put(socialNetwork$$1));
            // sourceId, profilePictureUrl, then username; read must use this same order.
            parcel$$1.writeInt(socialNetwork$$1.sourceId);
            parcel$$1.writeString(socialNetwork$$1.profilePictureUrl);
            parcel$$1.writeString(socialNetwork$$1.username);
        }
    }

    public model.SocialNetwork getParcel()
    {
        return socialNetwork$$0;
    }

    public static model.SocialNetwork read(Parcel parcel$$3, IdentityCollection identity$$2)
    {
        int identity$$3 = parcel$$3.readInt();
        if (identity$$2.containsKey(identity$$3))
        {
            // A key that is reserved but not yet filled throws instead of returning an unfinished
            // object.
            if (identity$$2.isReserved(identity$$3))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return identity$$2.get(identity$$3);
        }
        // The empty instance is registered before its fields are read, so back-references to this
        // key get it.
        int _id$$0 = identity$$2.reserve();
        model.SocialNetwork socialNetwork$$3 = new model.SocialNetwork();
        identity$$2.put(_id$$0, socialNetwork$$3);
        socialNetwork$$3.sourceId = parcel$$3.readInt();
        socialNetwork$$3.profilePictureUrl = parcel$$3.readString();
        socialNetwork$$3.username = parcel$$3.readString();
        return socialNetwork$$3;
    }

    public static final class Creator$$28
        implements Parcelable.Creator<SocialNetwork$$Parcelable>
    {

        public SocialNetwork$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            // A fresh collection for each unparcel, matching writeToParcel.
            return new SocialNetwork$$Parcelable(SocialNetwork$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public SocialNetwork$$Parcelable[] newArray(int size)
        {
            return new SocialNetwork$$Parcelable[size];
        }

    }

}
