/*
 * A page of feed results from the server, with a flag telling whether more articles are available.
 * Gson maps it from JSON keys "Result" and "MoreArticlesAvailable".
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel public class FeedsDataResponse
{
    @SerializedName("Result") public ArrayList<FeedDataResponse> feeds;
    @SerializedName("MoreArticlesAvailable") public boolean moreArticlesAvailable;

    /**
     * Gson uses this constructor, so feeds is an empty list, not null, when "Result" is missing.
     */
    public FeedsDataResponse()
    {
        feeds = new ArrayList<FeedDataResponse>();
    }

    public ArrayList<FeedDataResponse> getFeeds()
    {
        return feeds;
    }

    public boolean isMoreArticlesAvailable()
    {
        return moreArticlesAvailable;
    }

    public void setFeeds(ArrayList<FeedDataResponse> feeds)
    {
        this.feeds = feeds;
    }

    public void setMoreArticlesAvailable(boolean moreArticlesAvailable)
    {
        this.moreArticlesAvailable = moreArticlesAvailable;
    }
}
