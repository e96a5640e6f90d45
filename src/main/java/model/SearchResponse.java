/*
 * Search result mapped from JSON by Gson and parcelled through Parceler. It adds local-only fields
 * for binding and icons and converts its color string to a packed int.
 */
package model;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.util.Random;

import org.parceler.Parcel;

@Parcel
public class SearchResponse {

    @SerializedName("NumberOfFeeds")  public String numberOfFeeds;
    @SerializedName("PublisherName")  public String publisherName;
    @SerializedName("Domain")  public String domain;
    @SerializedName("Name")  public String name;
    @SerializedName("Color")  public String color;
    @SerializedName("IconUrl")  public String iconUrl;
    @SerializedName("Type")  public String type;

    public int index = 0;
    /**
     * Transient, so Gson skips it, and the Parcelable wrapper does not write it either.
     */
    public transient Drawable icon ;
    public String bindType;
    public transient int iconInt;

    public SearchResponse() {
        // Overrides the 0 default with 0–99 plus 0–999, a range of 0 to 1098.
        index  =  new Random().nextInt(100) + new Random().nextInt(1000);
    }

    public int getColor() {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // an unrecognised string.
        return Color.parseColor(this.color);
    }
}
