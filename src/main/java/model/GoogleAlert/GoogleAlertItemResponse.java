/*
 * Gson model of one Google alert entry, filled from the Id, SiteUrl, RssUrl, Title and Channel
 * keys, with the Channel object carrying the entry's item list. The class is Serializable, and
 * Java serialization needs its field objects to be serializable too, which is why the channel and
 * item classes implement Serializable.
 */
package model.GoogleAlert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleAlertItemResponse implements Serializable{

    @SerializedName("Id")
    public String id;

    @SerializedName("SiteUrl")
    public String siteUrl;

    @SerializedName("RssUrl")
    public String feedUrl;

    @SerializedName("Title")
    public String title;

    @SerializedName("Channel")
    public GoogleAlertChannel    channel;

    public String query;
    public String flagUrl;
    public String iconUrl;

    public GoogleAlertChannel getChannel() {
        return channel;
    }

    public int      descriptionHeight;
    public boolean  isExpanded;

    public int getDescriptionHeight() {
        return descriptionHeight;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setDescriptionHeight(int height) {
        this.descriptionHeight = height;
    }
    public void setIsExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

}
