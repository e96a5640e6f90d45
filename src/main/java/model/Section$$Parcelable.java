/*
 * Wraps a Section so it can cross an Android Parcel, writing and reading its fields in one fixed
 * order. write and read share one IdentityCollection per pass. The first time an object is met it
 * gets a new key, written ahead of its fields. A later meeting writes only that key, so a shared
 * or repeated object comes back as the same instance. Nested SystemSection and SubSection values
 * go to their own wrapper classes with the same collection, and CREATOR starts a fresh collection
 * for each top-level read, just as writeToParcel does for each top-level write.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Section$$Parcelable
    implements Parcelable, ParcelWrapper<model.Section>
{

    /**
     * The wrapped Section; getParcel hands back this same reference.
     */
    private model.Section section$$0;
    /**
     * Android looks up this static CREATOR field by name to rebuild the wrapper from a Parcel.
     */
    public static final Section$$Parcelable.Creator$$25 CREATOR = new Section$$Parcelable.Creator$$25();

    public Section$$Parcelable(model.Section section$$2)
    {
        section$$0 = section$$2;
    }

    public int describeContents()
    {
        // Zero means no file descriptors or other special objects are flattened into the parcel.
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags)
    {
        // A new IdentityCollection for each top-level write keeps keys from earlier writes out of
        // this one.
        write(section$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(model.Section section$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0)
    {
        // getKey returns -1 when this instance has not yet been written in the current pass.
        int identity$$1 = identity$$0.getKey(section$$1);
        if (identity$$1 != -1)
        {
            // Seen before, so only its key is written; read turns that key back into the instance
            // it already built.
            parcel$$1.writeInt(identity$$1);
        } else
        {
            // put registers the instance, and its key goes first so read can reserve the same slot
            // before reading the fields.
            parcel$$1.writeInt(identity$$0.put(section$$1));
            // From here on the field order must match read exactly, so adding or reordering a
            // field means changing both methods together.
            parcel$$1.writeFloat(section$$1.orderNumber);
            parcel$$1.writeInt(section$$1.color);
            // The nested object goes through its own wrapper with the shared collection, so key
            // numbering continues across both classes.
            SystemSection$$Parcelable.write(section$$1.systemSection, parcel$$1, flags, identity$$0);
            parcel$$1.writeString(section$$1.className);
            parcel$$1.writeString(section$$1.source);
            parcel$$1.writeString(section$$1.title);
            parcel$$1.writeString(section$$1.message);
            // Booleans travel as 1 or 0, and read treats only 1 as true.
            parcel$$1.writeInt(section$$1.connected ? 1 : 0);
            parcel$$1.writeString(section$$1.layout);
            parcel$$1.writeString(section$$1.hexColor);
            parcel$$1.writeInt(section$$1.lastActiveFeedIndex);
            // -1 marks a null list so read restores null rather than an empty list. An empty list
            // writes 0 and no elements, and a list of three writes 3 followed by each SubSection
            // in turn.
            if (section$$1.subSections == null)
            {
                parcel$$1.writeInt(-1);
            } else
            {
                parcel$$1.writeInt(section$$1.subSections.size());
                for (model.SubSection subSection$$1 : section$$1.subSections)
                    SubSection$$Parcelable.write(subSection$$1, parcel$$1, flags, identity$$0);

            }
            parcel$$1.writeInt(section$$1.isSelected ? 1 : 0);
            parcel$$1.writeInt(section$$1.layoutType);
            parcel$$1.writeString(section$$1.sectionTypeId);
            parcel$$1.writeString(section$$1.id);
            parcel$$1.writeString(section$$1.iconUrl);
            parcel$$1.writeInt(section$$1.sideIcon);
            parcel$$1.writeString(section$$1.selectedFeed);
        }
    }

    public model.Section getParcel()
    {
        return section$$0;
    }

    /**
     * Mirrors write step by step, and every nested read in this pass must use the same identity
     * collection.
     */
    public static model.Section read(Parcel parcel$$3, IdentityCollection identity$$2)
    {
        int identity$$3 = parcel$$3.readInt();
        // A key already present means write emitted only a back-reference for this object.
        if (identity$$2.containsKey(identity$$3))
        {
            // A key that was reserved but has no instance put for it yet makes this throw instead
            // of returning an unfinished object.
            if (identity$$2.isReserved(identity$$3))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return identity$$2.get(identity$$3);
        }
        // Reserving the key and putting the empty Section before its fields are read lets nested
        // reads that refer back to this key get this same instance.
        int _id$$0 = identity$$2.reserve();
        model.Section section$$3 = new model.Section();
        identity$$2.put(_id$$0, section$$3);
        section$$3.orderNumber = parcel$$3.readFloat();
        section$$3.color = parcel$$3.readInt();
        section$$3.systemSection = SystemSection$$Parcelable.read(parcel$$3, identity$$2);
        section$$3.className = parcel$$3.readString();
        section$$3.source = parcel$$3.readString();
        section$$3.title = parcel$$3.readString();
        section$$3.message = parcel$$3.readString();
        section$$3.connected = parcel$$3.readInt() == 1;
        section$$3.layout = parcel$$3.readString();
        section$$3.hexColor = parcel$$3.readString();
        section$$3.lastActiveFeedIndex = parcel$$3.readInt();
        // A negative size restores null, matching the -1 written for a null list.
        int size$$0 = parcel$$3.readInt();
        Object list$$0;
        if (size$$0 < 0)
        {
            list$$0 = null;
        } else
        {
            list$$0 = new ArrayList(size$$0);
            for (int i$$0 = 0; i$$0 < size$$0; i$$0++)
                ((List) list$$0).add(SubSection$$Parcelable.read(parcel$$3, identity$$2));

        }
        section$$3.subSections = (ArrayList) list$$0;
        section$$3.isSelected = parcel$$3.readInt() == 1;
        section$$3.layoutType = parcel$$3.readInt();
        section$$3.sectionTypeId = parcel$$3.readString();
        section$$3.id = parcel$$3.readString();
        section$$3.iconUrl = parcel$$3.readString();
        section$$3.sideIcon = parcel$$3.readInt();
        section$$3.selectedFeed = parcel$$3.readString();
        return section$$3;
    }

    public static final class Creator$$25
        implements Parcelable.Creator<Section$$Parcelable>
    {

        public Section$$Parcelable createFromParcel(Parcel parcel$$2)
        {
            // Each unparcel starts with a fresh IdentityCollection, so keys begin again just as
            // they did in writeToParcel.
            return new Section$$Parcelable(Section$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public Section$$Parcelable[] newArray(int size)
        {
            return new Section$$Parcelable[size];
        }

    }

}
