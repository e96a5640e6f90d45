/*
 * Converts a SearchResponse to and from an Android Parcel for Parceler. Write emits an identity
 * key, then seven strings and one int in a fixed order. That order is not the field declaration
 * order, and read must follow it exactly. The transient icon and iconInt fields are not written,
 * so after unparcelling they hold their defaults.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SearchResponse$$Parcelable
    implements Parcelable, ParcelWrapper<SearchResponse>
{

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator$$31 CREATOR = new Creator$$31();
    private SearchResponse searchResponse$$0;

    public SearchResponse$$Parcelable(SearchResponse response) {
        searchResponse$$0 = response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write uses an empty identity map.
        write(searchResponse$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SearchResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap .getKey(response);
        // A response already in this parcel is written only as its key.
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(response));
            // Strings may be null. The sequence is number of feeds, color, publisher, domain,
            // name, bind type, index, icon URL and type.
            parcel .writeString(response .numberOfFeeds);
            parcel .writeString(response .color);
            parcel .writeString(response .publisherName);
            parcel .writeString(response .domain);
            parcel .writeString(response .name);
            parcel .writeString(response .bindType);
            // The index is carried as an int, so the value drawn when the original was constructed
            // survives the round trip.
            parcel .writeInt(response .index);
            parcel .writeString(response .iconUrl);
            parcel .writeString(response .type);
        }
    }

    @Override
    public SearchResponse getParcel() {
        return searchResponse$$0;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static SearchResponse read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel .readInt();
        // A known key returns the existing instance, and a reserved one aborts as a loop.
        if (identityMap .containsKey(key)) {
            if (identityMap .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((SearchResponse) identityMap .get(key));
        }
        int reservedKey = identityMap .reserve();
        // The no-arg constructor draws a new random index here, but the value read from the parcel
        // overwrites it further on.
        SearchResponse response = new SearchResponse();
        identityMap .put(reservedKey, response);
        String numberOfFeeds = parcel .readString();
        response .numberOfFeeds= numberOfFeeds;
        String color = parcel .readString();
        response .color= color;
        String publisherName = parcel .readString();
        response .publisherName= publisherName;
        String domain = parcel .readString();
        response .domain= domain;
        String name = parcel .readString();
        response .name= name;
        String bindType = parcel .readString();
        response .bindType= bindType;
        int index = parcel .readInt();
        // Replaces the constructor's random index with the written one.
        response .index= index;
        String iconUrl = parcel .readString();
        response .iconUrl= iconUrl;
        String type = parcel .readString();
        response .type= type;
        return response;
    }

    public final static class Creator$$31
        implements Creator<SearchResponse$$Parcelable>
    {


        @Override
        public SearchResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new SearchResponse$$Parcelable(SearchResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public SearchResponse$$Parcelable[] newArray(int size) {
            return new SearchResponse$$Parcelable[size] ;
        }

    }

}
