/*
 * Converts a PopularPublishersAndSectionsResponse to and from an Android Parcel for Parceler.
 * After its identity key the parcel holds the topics list, then the popular-publishers list, each
 * as a count followed by SubSection records. Both lists share one identity map, so a SubSection in
 * both is written once. For example, topics [A, B] and publishers [A] write a key, then 2, A in
 * full, B in full, then 1 and only A's key. Reading gives both lists the same A instance.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PopularPublishersAndSectionsResponse$$Parcelable
    implements Parcelable, ParcelWrapper<PopularPublishersAndSectionsResponse>
{

    @SuppressWarnings("UnusedDeclaration")
    public static final Creator$$20 CREATOR = new Creator$$20();
    private PopularPublishersAndSectionsResponse popularPublishersAndSectionsResponse$$0;

    public PopularPublishersAndSectionsResponse$$Parcelable(PopularPublishersAndSectionsResponse response) {
        popularPublishersAndSectionsResponse$$0 = response;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts an empty identity map, so sharing is tracked only inside
        // this parcel.
        write(popularPublishersAndSectionsResponse$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PopularPublishersAndSectionsResponse response, Parcel parcel, int flags, IdentityCollection identityMap) {
        int key = identityMap .getKey(response);
        // A repeat of an already written response emits only its key.
        if (key != -1) {
            parcel .writeInt(key);
        } else {
            parcel .writeInt(identityMap .put(response));
            // A null topics list writes -1 and an empty one writes 0. Read tells them apart by the
            // sign of the count.
            if (response .topics == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(response .topics.size());
                Iterator topicIterator = response .topics.iterator();
                while (topicIterator .hasNext()) {
                    SubSection topic = ((SubSection) topicIterator .next());
                    SubSection$$Parcelable.write(topic, parcel, flags, identityMap);
                }
            }
            // Publishers follow topics, and read must keep that order or the counts and records
            // would be misinterpreted.
            if (response .popularPublishers == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(response .popularPublishers.size());
                Iterator publisherIterator = response .popularPublishers.iterator();
                while (publisherIterator .hasNext()) {
                    SubSection publisher = ((SubSection) publisherIterator .next());
                    SubSection$$Parcelable.write(publisher, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public PopularPublishersAndSectionsResponse getParcel() {
        return popularPublishersAndSectionsResponse$$0;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    public static PopularPublishersAndSectionsResponse read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel .readInt();
        // Previously built objects are reused by key, and a key that is only reserved aborts as an
        // instance loop.
        if (identityMap .containsKey(key)) {
            if (identityMap .isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((PopularPublishersAndSectionsResponse) identityMap .get(key));
        }
        // The response is registered under its reserved key before either list is read, so keys
        // stay in step with the order write assigned them.
        int reservedKey = identityMap .reserve();
        PopularPublishersAndSectionsResponse response = new PopularPublishersAndSectionsResponse();
        identityMap .put(reservedKey, response);
        int topicCount = parcel .readInt();
        ArrayList topics;
        // A negative count restores a null list.
        if (topicCount < 0) {
            topics  = null;
        } else {
            topics  = new ArrayList(topicCount);
            int topicIndex = 0;
            while (topicIndex < topicCount) {
                SubSection topic = SubSection$$Parcelable.read(parcel, identityMap);
                topics .add(topic);
                topicIndex++;
            }
        }
        response .topics= topics;
        // Both lists are decoded through the same SubSection reader and identity map, so shared
        // entries come back as shared instances.
        int publisherCount = parcel .readInt();
        ArrayList publishers;
        if (publisherCount < 0) {
            publishers  = null;
        } else {
            publishers  = new ArrayList(publisherCount);
            int publisherIndex = 0;
            while (publisherIndex < publisherCount) {
                SubSection publisher = SubSection$$Parcelable.read(parcel, identityMap);
                publishers .add(publisher);
                publisherIndex++;
            }
        }
        response .popularPublishers= publishers;
        return response;
    }

    public final static class Creator$$20
        implements Creator<PopularPublishersAndSectionsResponse$$Parcelable>
    {

        @Override
        public PopularPublishersAndSectionsResponse$$Parcelable createFromParcel(Parcel parcel) {
            // Unparcelling always begins with an empty identity map.
            return new PopularPublishersAndSectionsResponse$$Parcelable(PopularPublishersAndSectionsResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public PopularPublishersAndSectionsResponse$$Parcelable[] newArray(int size) {
            return new PopularPublishersAndSectionsResponse$$Parcelable[size] ;
        }

    }

}
