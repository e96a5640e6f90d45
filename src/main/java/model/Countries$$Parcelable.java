/*
 * Parcels a Countries object by writing its list length and then each Country through
 * Country$$Parcelable, all under one IdentityCollection, so a Country that appears twice is stored
 * once and comes back as one shared instance. read mirrors write: the key, the length, then that
 * many Country records. A null list is encoded as length -1 and restored as null, while an empty
 * list is written as 0 and comes back as an empty list.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Countries$$Parcelable
    implements Parcelable, ParcelWrapper<model.Countries>
{

    private model.Countries countries$$0;
    public final static Creator$$21 CREATOR = new Creator$$21();

    public Countries$$Parcelable(model.Countries countries$$2) {
        countries$$0 = countries$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(countries$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.Countries countries$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(countries$$1);
        // A Countries object already written under this map is stored as its key only.
        if (identity$$0  != -1) {
            parcel$$1 .writeInt(identity$$0);
            return;
        }
        parcel$$1 .writeInt(identityMap$$0 .put(countries$$1));
        if (countries$$1.countries == null) {
            // -1 marks a null list; read treats any negative length as null.
            parcel$$1 .writeInt(((int)-1));
        }
        else {
            // Example: a list [a, b, a] writes 3, then a in full, then b in full, and for the
            // second a only a's key.
            parcel$$1 .writeInt(countries$$1.countries.size());
            java.util.Iterator iterator$$2;
            iterator$$2 = countries$$1.countries.iterator();
            for (; iterator$$2 .hasNext(); ) {
                // The same identity map is passed down, so Country$$Parcelable.write can spot a
                // Country already written earlier in this parcel.
                model.Country$$Parcelable.write(((model.Country)iterator$$2 .next()), parcel$$1, flags$$0, identityMap$$0);
            }
        }
    }

    public model.Countries getParcel() {
        return countries$$0;
    }

    public static model.Countries read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$2 .containsKey(identity$$1)) {
            if (identityMap$$2 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$2 .get(identity$$1);
        }
        // The key is reserved before the list is read, so Country records read below receive keys
        // after this one, matching the order used on the write side.
        int key$$0 = identityMap$$2 .reserve();
        model.Countries countries$$3;
        countries$$3 = new model.Countries();
        identityMap$$2 .put(key$$0, countries$$3);
        java.util.ArrayList arrayList$$2;
        int int$$0;
        int$$0 = parcel$$3 .readInt();
        if (int$$0 < 0) {
            arrayList$$2 = null;
        }
        else {
            // The stored count sets the capacity, and the loop reads exactly that many Country
            // records.
            arrayList$$2 = new ArrayList(int$$0);
            for (int count$$0 = int$$0; count$$0 > 0; --count$$0) {
                arrayList$$2 .add(Country$$Parcelable.read(parcel$$3, identityMap$$2));
            }
        }
        countries$$3 .countries = arrayList$$2;
        return countries$$3;
    }
    public static final class Creator$$21
        implements Parcelable.Creator<model.Countries$$Parcelable>
    {

        @SuppressWarnings(value = "unchecked")
        public model.Countries$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new model.Countries$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public model.Countries$$Parcelable[] newArray(int size) {
            return new model.Countries$$Parcelable[size] ;
        }

    }

}
