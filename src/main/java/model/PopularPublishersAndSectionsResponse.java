/*
 * Holds the popular topics and popular publishers lists, both as SubSection entries, mapped by
 * Gson and parcelled through Parceler.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class PopularPublishersAndSectionsResponse {

    /**
     * The JSON key is "PopularTopics" while the field is named topics.
     */
    @SerializedName("PopularTopics")
    public List<SubSection> topics;

    @SerializedName("PopularPublishers")
    public List<SubSection> popularPublishers;

    public List<SubSection> getPopularPublishers() {
        return popularPublishers;
    }

    public List<SubSection> getTopics() {
        return topics;
    }

}
