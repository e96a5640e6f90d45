/*
 * Holds one section of content, its display settings and its list of SubSection feeds. Gson fills
 * the annotated fields from JSON keys such as Name, Feeds and Color, and the fields color, source,
 * sideIcon, isSelected and lastActiveFeedIndex carry no annotation. @Parcel ties the class to the
 * wrapper that copies its fields through a Parcel, and Serializable allows Java serialization as
 * well. The copy constructor builds a separate Section with its own list object. getColor turns
 * the hex string, after getHexColor's fallback, into an int.
 */
package model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel()
public class Section implements Serializable, Cloneable {
    /**
     * A fixed serialization version; changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 2094953631387929820L;
    @SerializedName("Connected")
    public boolean connected;
    @SerializedName("ClassName")
    public String className;
    @SerializedName("SectionTypeId")
    public String sectionTypeId;
    @SerializedName("SystemSection")
    public SystemSection systemSection;
    @SerializedName("Id")
    public String id;
    /**
     * The JSON key differs from the field name, so renaming the field leaves the mapping intact.
     */
    @SerializedName("OrderNumberMobile")
    public float orderNumber;
    @SerializedName("Layout")
    public String layout;
    @SerializedName("LayoutType")
    public int layoutType;
    @SerializedName("IconUrl")
    public String iconUrl;
    @SerializedName("SelectedFeed")
    public String selectedFeed;
    @SerializedName("Message")
    public String message;

    /**
     * Starts as "nn", and an instance built by the no-argument constructor keeps that value unless
     * the Name key overwrites it.
     */
    @SerializedName("Name")
    public String title = "nn";
    /**
     * getColor does not read this field; it parses hexColor instead.
     */
    public int color;
    /**
     * Starts as an empty list, but the four-argument constructor and setSubSections can replace it
     * with null. The copy constructor calls clone on it, so it needs the list to be non-null.
     */
    @SerializedName("Feeds")
    public ArrayList<SubSection> subSections = new ArrayList<SubSection>();
    public String source = "";
    public int sideIcon;
    @SerializedName("Color")
    public String hexColor;
    public boolean isSelected;
    public int lastActiveFeedIndex;

    public Section() {
    }

    public Section(String title, int sideIcon, String hexColor, ArrayList<SubSection> subSections) {
        this.title = title;
        this.sideIcon = sideIcon;
        this.hexColor = hexColor;
        this.subSections = subSections;
    }

    public Section(String title, int sideIcon, String hexColor) {
        this.title = title;
        this.sideIcon = sideIcon;
        this.hexColor = hexColor;
    }

    /**
     * Copies every field from another Section. subSections becomes a new ArrayList holding the
     * same SubSection objects, so adding or removing items leaves the source list alone, but edits
     * to an item show in both. systemSection is shared outright. Because the getters are used, a
     * null or blank hexColor arrives as "#00B8F5", and color is parsed from that hex string
     * instead of being copied from the source's color field.
     */
    public Section(Section section) {
        this.id = section.getId();
        this.title = section.getTitle();
        this.hexColor = section.getHexColor();
        this.subSections = (ArrayList<SubSection>) section.getSubSections().clone();
        this.connected = section.isConnected();
        this.className = section.getClassName();
        this.sectionTypeId = section.getSectionTypeId();
        this.systemSection = section.systemSection;
        this.orderNumber = section.getOrderNumber();
        this.layout = section.getLayout();
        this.layoutType = section.getLayoutType();
        this.iconUrl = section.getIconUrl();
        this.message = section.getMessage();
        this.selectedFeed = section.getSelectedFeed();
        this.color = section.getColor();
        this.sideIcon = section.getSideIcon();
        this.isSelected = section.isSelected();
        this.lastActiveFeedIndex = section.getLastActiveFeedIndex();
        this.source = section.getSource();
    }

    public String getClassName() {
        return className;
    }

    public int getColor() {
        // Parses the hex from getHexColor with Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse. For example, the fallback "#00B8F5"
        // gives the opaque int 0xFF00B8F5.
        return Color.parseColor(getHexColor());
    }

    public String getHexColor() {
        // Falls back to "#00B8F5" when hexColor is null, empty, exactly "000000", or contains
        // "rgb(". For example, "#FF0000" is returned unchanged, while "rgb(0,0,0)" yields the
        // fallback.
        if (hexColor != null && !hexColor.equals("") && !hexColor.equals("000000") && !hexColor.contains("rgb(")) {
            return hexColor;
        }
        return "#00B8F5";
    }

    public void setHexColor(String color) {
        this.hexColor = color;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public int getLastActiveFeedIndex() {
        return lastActiveFeedIndex;
    }

    public String getLayout() {
        return layout;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getMessage() {
        return message;
    }

    public float getOrderNumber() {
        return orderNumber;
    }

    public String getSectionTypeId() {
        return sectionTypeId;
    }

    public String getSelectedFeed() {
        return selectedFeed;
    }

    public int getSideIcon() {
        return sideIcon;
    }

    public String getSource() {
        return source;
    }

    public ArrayList<SubSection> getSubSections() {
        return subSections;
    }

    public String getTitle() {
        return title;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setLastActiveFeedIndex(int lastActiveFeedIndex) {
        this.lastActiveFeedIndex = lastActiveFeedIndex;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setSelectedFeed(String selectedFeed) {
        this.selectedFeed = selectedFeed;
    }

    public void setSideIcon(int sideIcon) {
        this.sideIcon = sideIcon;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSubSections(ArrayList<SubSection> subSections) {
        this.subSections = subSections;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
