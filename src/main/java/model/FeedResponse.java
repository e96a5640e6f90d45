/*
 * Describes one feed: title, id, domain, URLs, colour, description and subscriber count, mapped
 * from JSON by Gson. getColor turns the colour text into an Android colour int, and falls back to
 * an app resource when the text is blank or a placeholder.
 */
package model;

import activities.AppController;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.newstab.R;

import org.parceler.Parcel;

@Parcel public class FeedResponse
{
    @SerializedName("Title") public  String title;
    @SerializedName("FeedId")  public String feedId;
    @SerializedName("Domain")  public String domain;
    @SerializedName("FeedUrl") public String feedUrl;
    @SerializedName("IconUrl") public String iconUrl;
    @SerializedName("Color") public String color;
    @SerializedName("Description")  public String description;
    @SerializedName("TotalSubscribers")  public int totalSubscribers;
    /**
     * Stays 0 when the JSON has no "IconUrlHeight", because Gson runs the default constructor and
     * its initialisers.
     */
    @SerializedName("IconUrlHeight") public int iconUrlHeight = 0;

    public String query;
    public String flagUrl;
    /**
     * Each new instance takes its value from AppController when it is created, including instances
     * Gson or Parceler build.
     */
    public int index = AppController.getFeedResponseIndex();

    /**
     * Null, empty, "#" or "000000" return the R.color.yellowLight colour; anything else goes
     * through Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
     */
    public int getColor()
    {
        // The null check comes first, so equals is never called on a null string.
        if(color == null || color.equals("") || color.equals("#") || color.equals("000000"))
            return AppController.getInstance().getResources().getColor(R.color.yellowLight);
        else
            return Color.parseColor(color);
    }
}
