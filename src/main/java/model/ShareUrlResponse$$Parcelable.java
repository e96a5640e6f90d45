/*
 * Wraps a ShareUrlResponse for passing through an Android Parcel. That class's fields are private,
 * so write reads them and read sets them through InjectionUtil by field name, and these name
 * strings must match the fields declared in ShareUrlResponse. An IdentityCollection per pass gives
 * each new instance a key written ahead of its fields. A repeat of the same instance writes only
 * that key, and read uses it to return the same object. CREATOR supplies a fresh collection for
 * each top-level read.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class ShareUrlResponse$$Parcelable
    implements Parcelable, ParcelWrapper<model.ShareUrlResponse>
{

    private model.ShareUrlResponse shareUrlResponse$$0;
    /**
     * Android finds this static CREATOR field by name to rebuild the wrapper.
     */
    public static final ShareUrlResponse$$Parcelable.Creator$$23 CREATOR = new ShareUrlResponse$$Parcelable.Creator$$23();

    public ShareUrlResponse$$Parcelable(model.ShareUrlResponse shareUrlResponse$$2)
    {
        shareUrlResponse$$0 = shareUrlResponse$$2;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        // A fresh collection for each top-level write keeps key numbering local to this parcel.
        write(shareUrlResponse$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.ShareUrlResponse shareUrlResponse$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0)
    {
        // -1 from getKey marks an instance not yet written in this pass.
        int identity$$1 = identity$$0.getKey(shareUrlResponse$$1);
        if (identity$$1 != -1)
        {
            parcel$$1.writeInt(identity$$1);
        } else
        {
            parcel$$1.writeInt(identity$$0.put(shareUrlResponse$$1));
            // The fields go in the order errorType, response, errorMessage, customDate,
            // successful, and read must take them in that order. The int comes back boxed as
            // Integer, hence the cast and intValue.
            parcel$$1.writeInt(((Integer) InjectionUtil.getField(Integer.TYPE, model.ShareUrlResponse.class, shareUrlResponse$$1, "errorType")).intValue());
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, model.ShareUrlResponse.class, shareUrlResponse$$1, "response")));
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, model.ShareUrlResponse.class, shareUrlResponse$$1, "errorMessage")));
            parcel$$1.writeString(((String) InjectionUtil.getField(String.class, model.ShareUrlResponse.class, shareUrlResponse$$1, "customDate")));
            // The boolean is fetched as Boolean.TYPE and written as 1 or 0.
            parcel$$1.writeInt(((Boolean) InjectionUtil.getField(Boolean.TYPE, model.ShareUrlResponse.class, shareUrlResponse$$1, "successful")).booleanValue() ? 1 : 0);
        }
    }

    public model.ShareUrlResponse getParcel()
    {
        return shareUrlResponse$$0;
    }

    public static model.ShareUrlResponse read(Parcel parcel$$3, IdentityCollection identity$$2)
    {
        int identity$$3 = parcel$$3.readInt();
        // An existing key returns the instance built earlier, unless that key is only reserved.
        if (identity$$2.containsKey(identity$$3))
        {
            if (identity$$2.isReserved(identity$$3))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return identity$$2.get(identity$$3);
        }
        // Registering the empty object before setting its fields lets any back-reference to this
        // key resolve to it.
        int _id$$0 = identity$$2.reserve();
        model.ShareUrlResponse shareUrlResponse$$3 = new model.ShareUrlResponse();
        identity$$2.put(_id$$0, shareUrlResponse$$3);
        // Values are boxed for setField; a stored 3, for example, becomes Integer 3 and is set on
        // the int field errorType.
        InjectionUtil.setField(model.ShareUrlResponse.class, shareUrlResponse$$3, "errorType", Integer.valueOf(parcel$$3.readInt()));
        InjectionUtil.setField(model.ShareUrlResponse.class, shareUrlResponse$$3, "response", parcel$$3.readString());
        InjectionUtil.setField(model.ShareUrlResponse.class, shareUrlResponse$$3, "errorMessage", parcel$$3.readString());
        InjectionUtil.setField(model.ShareUrlResponse.class, shareUrlResponse$$3, "customDate", parcel$$3.readString());
        // Only 1 becomes true; any other int read here gives false.
        InjectionUtil.setField(model.ShareUrlResponse.class, shareUrlResponse$$3, "successful", Boolean.valueOf(parcel$$3.readInt() == 1));
        return shareUrlResponse$$3;
    }

    public static final class Creator$$23
        implements Parcelable.Creator<ShareUrlResponse$$Parcelable>
    {

        public ShareUrlResponse$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            // A new collection for each unparcel, mirroring writeToParcel.
            return new ShareUrlResponse$$Parcelable(ShareUrlResponse$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public ShareUrlResponse$$Parcelable[] newArray(int size)
        {
            return new ShareUrlResponse$$Parcelable[size];
        }

    }

}
