/*
 * Holds a feed's id, hash and count of new articles as mapped from the JSON keys FeedId, FeedHash
 * and NewArticlesCount.
 */
package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class UpdateTopFeeds {

    @SerializedName("FeedId")
    public String feedId;

    @SerializedName("NewArticlesCount")
    public int newArticlesCount;

    @SerializedName("FeedHash")
    public String feedHash;

    public String getFeedHash() {
        return feedHash;
    }

    public String getFeedId() {
        return feedId;
    }

    public int getNewArticlesCount() {
        return newArticlesCount;
    }
}
