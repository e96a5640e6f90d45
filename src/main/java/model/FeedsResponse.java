/*
 * A search or listing result: a total count and a list of feeds, read from JSON by Gson. With no
 * constructor, feeds stays null when "Feeds" is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel public class FeedsResponse
{
    @SerializedName("TotalResults") public int totalResults;
    @SerializedName("Feeds") public ArrayList<FeedResponse> feeds;

    public ArrayList<FeedResponse> getFeeds()
    {
        return feeds;
    }

    public int getTotalResults()
    {
        return totalResults;
    }
}
