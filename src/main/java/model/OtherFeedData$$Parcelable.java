/*
 * Converts an OtherFeedData object to and from an Android Parcel for Parceler. The static write
 * emits an identity key, then the author, the more-articles flag, the error string and the article
 * list. Read consumes them in that same order. Author and Article records go through their own
 * helpers with the shared identity map, so one instance referenced in several places is written
 * once and restored as one object.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class OtherFeedData$$Parcelable
    implements Parcelable, ParcelWrapper<OtherFeedData>
{

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator$$18 CREATOR = new Creator$$18();
    private OtherFeedData otherFeedData$$0;

    public OtherFeedData$$Parcelable(OtherFeedData otherFeedData) {
        otherFeedData$$0 = otherFeedData;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new identity map per top-level write limits reference sharing to this parcel.
        write(otherFeedData$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(OtherFeedData otherFeedData, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap .getKey(otherFeedData);
        // An object already seen writes only its key, and its fields are not repeated.
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(otherFeedData));
            Author$$Parcelable.write(otherFeedData .author, parcel, flags, identityMap);
            // The boolean travels as an int, 1 or 0.
            parcel .writeInt(otherFeedData .moreArticlesAvailable? 1 : 0);
            // The error string may be null, and the parcel carries that null through.
            parcel .writeString(otherFeedData .error);
            // A null item list writes -1, and otherwise the size comes first. For example, three
            // articles write 3 and then three Article records.
            if (otherFeedData .items == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(otherFeedData .items.size());
                Iterator articleIterator = otherFeedData .items.iterator();
                while (articleIterator .hasNext()) {
                    Article article = ((Article) articleIterator .next());
                    Article$$Parcelable.write(article, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public OtherFeedData getParcel() {
        return otherFeedData$$0;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static OtherFeedData read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel .readInt();
        // A known key returns the existing instance; a key only reserved signals a construction
        // loop and aborts.
        if (identityMap .containsKey(key)) {
            if (identityMap .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((OtherFeedData) identityMap .get(key));
        }
        // The instance is registered before the author and articles are read, so a nested
        // reference back to it resolves to this object.
        int reservedKey = identityMap .reserve();
        OtherFeedData otherFeedData = new OtherFeedData();
        identityMap .put(reservedKey, otherFeedData);
        Author author = Author$$Parcelable.read(parcel, identityMap);
        otherFeedData .author= author;
        // Any stored value other than 1 reads back as false.
        otherFeedData .moreArticlesAvailable= (parcel .readInt() == 1);
        String error = parcel .readString();
        otherFeedData .error= error;
        int itemCount = parcel .readInt();
        ArrayList items;
        // A negative count means the list was null when written.
        if (itemCount < 0) {
            items  = null;
        } else {
            items  = new ArrayList(itemCount);
            int itemIndex = 0;
            while (itemIndex < itemCount) {
                Article article = Article$$Parcelable.read(parcel, identityMap);
                items .add(article);
                itemIndex++;
            }
        }
        otherFeedData .items= items;
        return otherFeedData;
    }

    public final static class Creator$$18
        implements Creator<OtherFeedData$$Parcelable>
    {


        @Override
        public OtherFeedData$$Parcelable createFromParcel(Parcel parcel) {
            return new OtherFeedData$$Parcelable(OtherFeedData$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public OtherFeedData$$Parcelable[] newArray(int size) {
            return new OtherFeedData$$Parcelable[size] ;
        }

    }

}
