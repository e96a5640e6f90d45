/*
 * Writes a Country to a Parcel and rebuilds it, either on its own through writeToParcel and
 * CREATOR or as a list element, where Countries$$Parcelable passes its shared IdentityCollection
 * into the static write and read. Each record is a key followed by eight fields, five strings and
 * three booleans stored as ints. read must take the fields in exactly the order write puts them,
 * so a new field has to go at the same position in both methods.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Country$$Parcelable
    implements Parcelable, ParcelWrapper<model.Country>
{

    private model.Country country$$0;
    public final static Creator$$2 CREATOR = new Creator$$2();

    public Country$$Parcelable(model.Country country$$2) {
        country$$0 = country$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(country$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.Country country$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        // A Country already written under this map, for example a second copy in the same list, is
        // stored as its key only.
        int identity$$0 = identityMap$$0 .getKey(country$$1);
        if (identity$$0  != -1) {
            parcel$$1 .writeInt(identity$$0);
            return;
        }
        // put registers this Country and returns the key written ahead of its fields.
        parcel$$1 .writeInt(identityMap$$0 .put(country$$1));
        parcel$$1 .writeString(country$$1.code);
        parcel$$1 .writeString(country$$1.name);
        // Each boolean is written as 1 or 0; read treats only 1 as true.
        parcel$$1 .writeInt(country$$1.isGoogleNewsEdition ? 1 : 0);
        parcel$$1 .writeString(country$$1.id);
        parcel$$1 .writeString(country$$1.googleNewsEditionCode);
        parcel$$1 .writeInt(country$$1.isActive ? 1 : 0);
        parcel$$1 .writeString(country$$1.flagUrl);
        // The selected flag is carried along with the server-supplied fields, so its current value
        // is restored after the round trip.
        parcel$$1 .writeInt(country$$1.selected ? 1 : 0);
    }

    public model.Country getParcel() {
        return country$$0;
    }

    public static model.Country read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$1)) {
            if (identityMap$$2 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get(identity$$1);
        }
        // The key comes from reserve, not from the number read, so it matches only when records
        // are read in the order written.
        int key$$0 = identityMap$$2 .reserve();
        model.Country country$$3;
        country$$3 = new model.Country();
        // Registering before reading the fields lets later references to this key return this
        // instance.
        identityMap$$2 .put(key$$0, country$$3);
        country$$3 .code = parcel$$3 .readString();
        country$$3 .name = parcel$$3 .readString();
        country$$3 .isGoogleNewsEdition = (parcel$$3 .readInt() == 1);
        country$$3 .id = parcel$$3 .readString();
        country$$3 .googleNewsEditionCode = parcel$$3 .readString();
        country$$3 .isActive = (parcel$$3 .readInt() == 1);
        country$$3 .flagUrl = parcel$$3 .readString();
        country$$3 .selected = (parcel$$3 .readInt() == 1);
        return country$$3;
    }
    public static final class Creator$$2
        implements Parcelable.Creator<model.Country$$Parcelable>
    {

        @SuppressWarnings(value = "unchecked")
        public model.Country$$Parcelable createFromParcel(Parcel parcel$$2) {
            // Each standalone unparcel starts with an empty identity map, so no instances are
            // shared with other parcels.
            return new model.Country$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public model.Country$$Parcelable[] newArray(int size) {
            return new model.Country$$Parcelable[size] ;
        }

    }

}
