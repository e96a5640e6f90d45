/*
 * Moves a UsStates and its list of Country values through a Parcel, with Country$$Parcelable
 * handling each entry. The same IdentityCollection is passed through, so a repeated Country is
 * written once in full and then by key. A null list is written as -1; otherwise the size precedes
 * the entries, and read follows that sequence to rebuild the list.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UsStates$$Parcelable implements Parcelable, ParcelWrapper<UsStates> {

    private UsStates usStates$$0;

    public UsStates$$Parcelable(UsStates usStates$$2) {
        usStates$$0 = usStates$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(usStates$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(UsStates usStates$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$2) {
        // -1 from getKey means this object has not yet been written with this collection.
        int identity = identity$$2.getKey(usStates$$1);
        if (identity != -1) {
            parcel$$1.writeInt(identity);
        } else {
            parcel$$1.writeInt(identity$$2.put(usStates$$1));
            if (usStates$$1.states == null) {
                parcel$$1.writeInt(-1);
            } else {
                parcel$$1.writeInt(usStates$$1.states.size());
                for (Country country : usStates$$1.states) {
                    // Each Country is written with the shared collection and flags, so a repeated
                    // entry goes out as its key.
                    Country$$Parcelable.write(country, parcel$$1, flags, identity$$2);
                }
            }
        }
    }

    @Override
    public UsStates getParcel() {
        return usStates$$0;
    }

    public static final Creator$$30 CREATOR = new Creator$$30();

    public static final class Creator$$30 implements Parcelable.Creator<UsStates$$Parcelable> {
        @Override
        public UsStates$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new UsStates$$Parcelable(read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public UsStates$$Parcelable[] newArray(int size) {
            return new UsStates$$Parcelable[size];
        }
    }

    public static UsStates read(Parcel parcel$$4, IdentityCollection identity$$5) {
        int identity$$6 = parcel$$4.readInt();
        // A key already known returns the stored object, unless that key is only reserved, which
        // means its object is still being built.
        if (identity$$5.containsKey(identity$$6)) {
            if (identity$$5.isReserved(identity$$6)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (UsStates) identity$$5.get(identity$$6);
        }
        int reserve$$7 = identity$$5.reserve();
        UsStates usStates$$3 = new UsStates();
        identity$$5.put(reserve$$7, usStates$$3);
        java.util.ArrayList<Country> arrayList$$8;
        int int$$9 = parcel$$4.readInt();
        // A negative size gives null and zero gives an empty list; a size of 3 reads three Country
        // entries in order.
        if (int$$9 < 0) {
            arrayList$$8 = null;
        } else {
            if (int$$9 == 0) {
                arrayList$$8 = new ArrayList<Country>();
            } else {
                arrayList$$8 = new ArrayList<Country>(int$$9);
                int i$$10 = 0;
                while (i$$10 < int$$9) {
                    Country country$$11;
                    country$$11 = Country$$Parcelable.read(parcel$$4, identity$$5);
                    arrayList$$8.add(country$$11);
                    i$$10++;
                }
            }
        }
        // Assigned only after the loop has read every entry.
        usStates$$3.states = arrayList$$8;
        return usStates$$3;
    }

}
