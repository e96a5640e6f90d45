/*
 * Wraps a SocialAccountResponse so it can travel in an Android Parcel. Its two private fields,
 * tokenKey and emailExist, are read and set by name through InjectionUtil, so these strings must
 * match the field names in SocialAccountResponse. Within one pass an IdentityCollection numbers
 * each instance. The first write of an instance puts its key and fields, while a repeat puts only
 * the key, which read turns back into the same object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class SocialAccountResponse$$Parcelable
    implements Parcelable, ParcelWrapper<model.SocialAccountResponse>
{

    private model.SocialAccountResponse socialAccountResponse$$0;
    /**
     * Android locates this static CREATOR field by name to unparcel the wrapper.
     */
    public static final SocialAccountResponse$$Parcelable.Creator$$4 CREATOR = new SocialAccountResponse$$Parcelable.Creator$$4();

    public SocialAccountResponse$$Parcelable(model.SocialAccountResponse socialAccountResponse$$2)
    {
        socialAccountResponse$$0 = socialAccountResponse$$2;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        write(socialAccountResponse$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.SocialAccountResponse socialAccountResponse$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0)
    {
        // -1 means this instance has no key yet in the current pass.
        int identity$$1 = identity$$0.getKey(socialAccountResponse$$1);
        if (identity$$1 != -1)
        {
            parcel$$1.writeInt(identity$$1);
        } else
        {
            parcel$$1.writeInt(identity$$0.put(socialAccountResponse$$1));
            // tokenKey comes first and emailExist second, and read must take them in this same
            // order.
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, model.SocialAccountResponse.class, socialAccountResponse$$1, "tokenKey")));
            // emailExist is written as 1 or 0.
            parcel$$1.writeInt(((Boolean) InjectionUtil.getField(Boolean.TYPE, model.SocialAccountResponse.class, socialAccountResponse$$1, "emailExist")).booleanValue() ? 1 : 0);
        }
    }

    public model.SocialAccountResponse getParcel()
    {
        return socialAccountResponse$$0;
    }

    public static model.SocialAccountResponse read(Parcel parcel$$3, IdentityCollection identity$$2)
    {
        int identity$$3 = parcel$$3.readInt();
        if (identity$$2.containsKey(identity$$3))
        {
            // A key that is reserved but has no instance put for it yet cannot be returned, so
            // this throws.
            if (identity$$2.isReserved(identity$$3))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return identity$$2.get(identity$$3);
        }
        // The new object is registered before its fields are set, so back-references to this key
        // resolve to it.
        int _id$$0 = identity$$2.reserve();
        model.SocialAccountResponse socialAccountResponse$$3 = new model.SocialAccountResponse();
        identity$$2.put(_id$$0, socialAccountResponse$$3);
        InjectionUtil.setField(model.SocialAccountResponse.class, socialAccountResponse$$3, "tokenKey", parcel$$3.readString());
        // Only 1 reads back as true.
        InjectionUtil.setField(model.SocialAccountResponse.class, socialAccountResponse$$3, "emailExist", Boolean.valueOf(parcel$$3.readInt() == 1));
        return socialAccountResponse$$3;
    }

    public static final class Creator$$4
        implements Parcelable.Creator<SocialAccountResponse$$Parcelable>
    {

        public SocialAccountResponse$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            // Each unparcel uses a fresh collection, as writeToParcel does for each write.
            return new SocialAccountResponse$$Parcelable(SocialAccountResponse$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public SocialAccountResponse$$Parcelable[] newArray(int size)
        {
            return new SocialAccountResponse$$Parcelable[size];
        }

    }

}
