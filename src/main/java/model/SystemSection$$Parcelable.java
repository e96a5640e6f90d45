/*
 * Lets a SystemSection travel in an Android Parcel. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and call the static write or read, which can also be called with a shared
 * collection. write puts one int per instance and reuses the earlier number when the same instance
 * appears again. read turns that number back into the matching instance, and builds a new one the
 * first time it sees the number.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for SystemSection. The class has no fields, so only the identity number goes
 * into the parcel (a null SystemSection is the collection's identity 0).
 */
public class SystemSection$$Parcelable implements Parcelable, ParcelWrapper<SystemSection> {

    private SystemSection systemSection$$0;

    public SystemSection$$Parcelable(SystemSection systemSection$$2) {
        systemSection$$0 = systemSection$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(systemSection$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * getKey gives -1 for an instance not yet in the collection; put then registers it and its new
     * identity is written, so a repeat of the same object costs only the same int again.
     */
    public static void write(SystemSection systemSection$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0.getKey(systemSection$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            parcel$$1.writeInt(identityMap$$0.put(systemSection$$1));
        }
    }

    @Override
    public SystemSection getParcel() {
        return systemSection$$0;
    }

    public static final Parcelable.Creator<SystemSection$$Parcelable> CREATOR = new Parcelable.Creator<SystemSection$$Parcelable>() {
        @Override
        public SystemSection$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new SystemSection$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public SystemSection$$Parcelable[] newArray(int size) {
            return new SystemSection$$Parcelable[size];
        }
    };

    /**
     * A number already present returns the stored instance, so shared references come back shared;
     * a reserved number belongs to an object still under construction, and read throws instead of
     * returning it.
     */
    public static SystemSection read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3.readInt();
        if (identityMap$$1.containsKey(identity$$1)) {
            if (identityMap$$1.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SystemSection) identityMap$$1.get(identity$$1);
        }
        // The slot is reserved before the object is built and filled afterwards; here construction
        // takes no input, so the slot is filled at once.
        int key = identityMap$$1.reserve();
        SystemSection systemSection$$3 = new SystemSection();
        identityMap$$1.put(key, systemSection$$3);
        return systemSection$$3;
    }
}
