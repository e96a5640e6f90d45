/*
 * Converts an InitialData object to and from an Android Parcel for the Parceler library.
 * writeToParcel and the CREATOR each start a fresh IdentityCollection. The static write and read
 * methods then walk the fields in one fixed order: identity key, country list, user, section list.
 * Nested objects go to the Country, User and Section helpers with the same identity map, so an
 * object that appears twice is written in full once and afterwards only by its key.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InitialData$$Parcelable
    implements Parcelable, ParcelWrapper<InitialData>
{

    /**
     * Android finds this field by name when it unparcels the wrapper, so it has to stay public and
     * static.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator$$33 CREATOR = new Creator$$33();
    private InitialData initialData$$0;

    public InitialData$$Parcelable(InitialData initialData) {
        initialData$$0 = initialData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write gets a new identity map, so shared references are collapsed only
        // within this one parcel.
        write(initialData$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(InitialData initialData, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet written. Any other key means only that number
        // goes out, and the reader hands back the instance it already built.
        int key = identityMap .getKey(initialData);
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(initialData));
            // A list is encoded as its size followed by its elements, and -1 stands for a null
            // list. For example, two countries write 2 and then two Country records, while an
            // empty list writes only 0.
            if (initialData .countries == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(initialData .countries.size());
                Iterator countryIterator = initialData .countries.iterator();
                while (countryIterator .hasNext()) {
                    Country country = ((Country) countryIterator .next());
                    Country$$Parcelable.write(country, parcel, flags, identityMap);
                }
            }
            // The user sits between the two lists, and read has to consume it at exactly this
            // position.
            User$$Parcelable.write(initialData .user, parcel, flags, identityMap);
            if (initialData .sections == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(initialData .sections.size());
                Iterator sectionIterator = initialData .sections.iterator();
                while (sectionIterator .hasNext()) {
                    Section section = ((Section) sectionIterator .next());
                    Section$$Parcelable.write(section, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public InitialData getParcel() {
        return initialData$$0;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    /**
     * Mirrors write step by step. Reading the fields in any other order would misalign every value
     * after the first mismatch.
     */
    public static InitialData read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel .readInt();
        if (identityMap .containsKey(key)) {
            // A key that is known but only reserved belongs to an object whose fields are still
            // being read, so it is treated as an unresolvable loop.
            if (identityMap .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((InitialData) identityMap .get(key));
        }
        // The key is reserved and the empty instance stored before any nested read. That keeps
        // keys in the order write assigned them, and a nested reference back to this object gets
        // this same instance.
        int reservedKey = identityMap .reserve();
        InitialData initialData = new InitialData();
        identityMap .put(reservedKey, initialData);
        int countryCount = parcel .readInt();
        ArrayList countries;
        // A negative count restores null rather than an empty list, and a count of 0 gives an
        // empty list.
        if (countryCount < 0) {
            countries  = null;
        } else {
            countries  = new ArrayList(countryCount);
            int countryIndex = 0;
            while (countryIndex < countryCount) {
                Country country = Country$$Parcelable.read(parcel, identityMap);
                countries .add(country);
                countryIndex++;
            }
        }
        initialData .countries= countries;
        User user = User$$Parcelable.read(parcel, identityMap);
        initialData .user= user;
        int sectionCount = parcel .readInt();
        ArrayList sections;
        if (sectionCount < 0) {
            sections  = null;
        } else {
            sections  = new ArrayList(sectionCount);
            int sectionIndex = 0;
            while (sectionIndex < sectionCount) {
                Section section = Section$$Parcelable.read(parcel, identityMap);
                sections .add(section);
                sectionIndex++;
            }
        }
        initialData .sections= sections;
        return initialData;
    }

    public final static class Creator$$33
        implements Creator<InitialData$$Parcelable>
    {

        @Override
        public InitialData$$Parcelable createFromParcel(Parcel parcel) {
            // Reading starts from an empty identity map, matching the fresh map writeToParcel
            // used.
            return new InitialData$$Parcelable(InitialData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public InitialData$$Parcelable[] newArray(int size) {
            return new InitialData$$Parcelable[size] ;
        }

    }

}
