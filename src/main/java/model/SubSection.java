/*
 * Holds one section entry with its display data, link fields and flags. It is filled either from
 * JSON by Gson, using the keys given in @SerializedName, or from a Parcel through
 * SubSection$$Parcelable, which reads and writes the public fields directly and reaches markAsRead
 * by name. It is also Serializable. Both constructors give each new instance a random index, and
 * getColor turns the stored hex string into an Android color int.
 */
package model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Random;

import org.parceler.Parcel;

@Parcel
public class SubSection implements Serializable {

    /**
     * Pins the serialized class version instead of letting Java compute one from the class shape.
     */
    private static final long serialVersionUID = 7729666301533042246L;
    @SerializedName("Id")
    public String id;
    @SerializedName("NumberOfFeeds")
    public String numberOfFeeds;
    @SerializedName("Layout")
    public String layout;
    @SerializedName(value = "IconUrl")
    public String thumbnailString;
    @SerializedName("Color")
    public String hexColor;
    @SerializedName("FeedUrlHash")
    public String feedUrlHash;
    @SerializedName("SiteUrl")
    public String siteUrl;
    @SerializedName("OrderNumberMobile")
    public float orderNumber;
    @SerializedName("AdditionalInfo")
    public String additionalInfo;
    @SerializedName("Name")
    public String title;
    public int icon;
    @SerializedName("Url")
    public String url;
    @SerializedName("Message")
    public String message;
    @SerializedName("UsageCount")
    public float usageCount;
    /**
     * Both constructors replace this 0 with a random value, so it holds only while field
     * initializers run.
     */
    public int index = 0;
    /**
     * Private and boxed so it can hold null; it starts as false. The Parcel wrapper reaches it by
     * name and encodes null separately.
     */
    private Boolean markAsRead = false;
    public boolean isExpanded;
    public boolean isAdded;
@SerializedName("LayoutType")
    public int layoutType;

    public boolean isAddedFromOpml() {
        return isAddedFromOpml;
    }

    public void setAddedFromOpml(boolean addedFromOpml) {
        isAddedFromOpml = addedFromOpml;
    }

    public boolean isAddedFromOpml;

    public SubSection() {
        // Two independent draws give a value from 0 to 1098, for example 42 + 500 = 542. Different
        // instances can get the same index.
        index = new Random().nextInt(100) + new Random().nextInt(1000);
    }

    /**
     * Sets only title, icon and url; every other field keeps its default apart from the random
     * index.
     */
    public SubSection(String title, int icon, String url) {
        this.title = title;
        this.url = url;
        this.icon = icon;
        index = new Random().nextInt(100) + new Random().nextInt(1000);
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns color of this section from its hex string value of color.
     *
     * @return int returns color of this section.
     */
    public int getColor() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(hexColor);
    }

    public String getFeedUrlHash() {
        return feedUrlHash;
    }

    public int getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getLayout() {
        return layout;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public Boolean getMarkAsRead() {
        return markAsRead;
    }

    public String getMessage() {
        return message;
    }

    public float getOrderNumber() {
        return orderNumber;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getThumbnailString() {
        return thumbnailString;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public float getUsageCount() {
        return usageCount;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }


    public void setLayout(String newLayout) {
        this.layout = newLayout;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setMarkAsRead(Boolean markAsRead) {
        this.markAsRead = markAsRead;
    }

    public void setThumbnailString(String thumbnail) {
        this.thumbnailString = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
