/*
 * Copies a ChangePasswordResponse into an Android Parcel and rebuilds it from one. writeToParcel
 * and the CREATOR each start a fresh IdentityCollection and pass it to the static write or read,
 * which take the map as a parameter so one map can be shared across a larger object graph. Each
 * record is a key followed by three fields, and read must consume them in the order write produced
 * them: redirect URL, the boolean as an int, then the error message.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ChangePasswordResponse$$Parcelable
    implements Parcelable, ParcelWrapper<model.ChangePasswordResponse>
{

    private model.ChangePasswordResponse changePasswordResponse$$0;
    public final static Creator$$13 CREATOR = new Creator$$13();

    public ChangePasswordResponse$$Parcelable(model.ChangePasswordResponse changePasswordResponse$$2) {
        changePasswordResponse$$0 = changePasswordResponse$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(changePasswordResponse$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.ChangePasswordResponse changePasswordResponse$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // An object already registered in this map is written as its key alone, so a shared
        // instance is stored once and restored as one instance.
        int identity$$0 = identityMap$$0 .getKey(changePasswordResponse$$1);
        if (identity$$0  != -1) {
            parcel$$1 .writeInt(identity$$0);
            return;
        }
        // put registers the object and returns a new key; writing the key before the fields lets
        // read tell a first occurrence from a repeat.
        parcel$$1 .writeInt(identityMap$$0 .put(changePasswordResponse$$1));
        parcel$$1 .writeString(changePasswordResponse$$1.redirectSignInUrl);
        // Stored as 1 or 0, and read turns only 1 back into true.
        parcel$$1 .writeInt(changePasswordResponse$$1.passwordChanged ? 1 : 0);
        parcel$$1 .writeString(changePasswordResponse$$1.errorMessage);
    }

    public model.ChangePasswordResponse getParcel() {
        return changePasswordResponse$$0;
    }

    public static model.ChangePasswordResponse read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$1)) {
            if (identityMap$$2 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get(identity$$1);
        }
        // The new key comes from reserve, not from the number just read, so keys line up only when
        // objects are read in the order they were written.
        int key$$0 = identityMap$$2 .reserve();
        model.ChangePasswordResponse changePasswordResponse$$3;
        changePasswordResponse$$3 = new model.ChangePasswordResponse();
        // The empty object is registered before its fields are read, so any later reference to
        // this key returns this same instance.
        identityMap$$2 .put(key$$0, changePasswordResponse$$3);
        changePasswordResponse$$3 .redirectSignInUrl = parcel$$3 .readString();
        changePasswordResponse$$3 .passwordChanged = (parcel$$3 .readInt() == 1);
        changePasswordResponse$$3 .errorMessage = parcel$$3 .readString();
        return changePasswordResponse$$3;
    }
    public static final class Creator$$13
        implements Parcelable.Creator<model.ChangePasswordResponse$$Parcelable>
    {

        @SuppressWarnings(value = "unchecked")
        public model.ChangePasswordResponse$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new model.ChangePasswordResponse$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public model.ChangePasswordResponse$$Parcelable[] newArray(int size) {
            return new model.ChangePasswordResponse$$Parcelable[size] ;
        }

    }

}
