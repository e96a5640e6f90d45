/*
 * Google news category record whose public fields Gson fills from the JSON keys; @Parcel pairs it
 * with the wrapper that copies them into Parcels.
 */
package model.GoogleAlert;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class GoogleCategory {

    @SerializedName("SiteUrl")
    public String siteUrl;

    @SerializedName("ArtichleType")
    public String articleType;

    @SerializedName("Query")
    public String query;

    @SerializedName("Id")
    public String id;

    @SerializedName("Title")
    public String title;

    @SerializedName("RssUrl")
    public String rssUrl;
}
