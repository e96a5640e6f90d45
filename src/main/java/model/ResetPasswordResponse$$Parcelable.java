/*
 * Converts a ResetPasswordResponse to and from an Android Parcel for Parceler. Write emits an
 * identity key, then the email-sent flag as an int, then the error message. Read restores them in
 * the same order into a new instance. The identity map lets a response met twice in one parcel be
 * written once and restored as the same object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ResetPasswordResponse$$Parcelable
    implements Parcelable, ParcelWrapper<ResetPasswordResponse>
{

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator$$9 CREATOR = new Creator$$9();
    private ResetPasswordResponse resetPasswordResponse$$0;

    public ResetPasswordResponse$$Parcelable(ResetPasswordResponse response) {
        resetPasswordResponse$$0 = response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh identity map per top-level write.
        write(resetPasswordResponse$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ResetPasswordResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap .getKey(response);
        // An already written response emits only its key and no fields.
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(response));
            // The flag is stored as 1 or 0, and read treats only 1 as true.
            parcel .writeInt(response .emailSent? 1 : 0);
            parcel .writeString(response .errorMessage);
        }
    }

    @Override
    public ResetPasswordResponse getParcel() {
        return resetPasswordResponse$$0;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static ResetPasswordResponse read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel .readInt();
        if (identityMap .containsKey(key)) {
            // A key that is only reserved means a loop while building and stops deserialisation.
            if (identityMap .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ResetPasswordResponse) identityMap .get(key));
        }
        // Reserving and registering before reading the fields keeps key numbering in step with
        // write.
        int reservedKey = identityMap .reserve();
        ResetPasswordResponse response = new ResetPasswordResponse();
        identityMap .put(reservedKey, response);
        response .emailSent= (parcel .readInt() == 1);
        String errorMessage = parcel .readString();
        // A null message written as null comes back as null.
        response .errorMessage= errorMessage;
        return response;
    }

    public final static class Creator$$9
        implements Creator<ResetPasswordResponse$$Parcelable>
    {


        @Override
        public ResetPasswordResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new ResetPasswordResponse$$Parcelable(ResetPasswordResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ResetPasswordResponse$$Parcelable[] newArray(int size) {
            return new ResetPasswordResponse$$Parcelable[size] ;
        }

    }

}
