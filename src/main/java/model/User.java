/*
 * Holds a user's profile and settings: name, ids, region, limits on sections and on feeds per
 * section, the sections themselves, social networks, view history and two flags. Gson fills the
 * fields from the JSON keys given by SerializedName, and the class also supports Java
 * serialization. @Parcel pairs it with User$$Parcelable, which reads and writes the public fields
 * directly.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class User implements Serializable {
    /**
     * Kept fixed so that serialized users still deserialize after the class changes; altering it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 3266179513262496817L;
    @SerializedName("CountryId")
    public String countryId;
    @SerializedName("FullName")
    public String fullName;
    @SerializedName("Id")
    public String id;
    @SerializedName("LastActiveFeed")
    public String lastActiveFeed;
    @SerializedName("LastActiveSection")
    public String lastActiveSection;
    @SerializedName("MaxFeedsPerSection")
    public int maxFeedsPerSection;
    @SerializedName("MaxSections")
    public int maxSections;
    @SerializedName("ProfilePictureUrl")
    public String profilePictureUrl;
    @SerializedName("Sections")
    public ArrayList<Section> sections;
    @SerializedName("SocialNetworks")
    public ArrayList<SocialNetwork> socialNetworks;
    @SerializedName("UserRegionCode")
    public String userRegionCode;
    @SerializedName("ViewHistory")
    public ArrayList<String> viewHistory;
    /**
     * The JSON key LightTheme_Mobile fills this field despite the differing name, and
     * User$$Parcelable also uses the field name directly.
     */
    @SerializedName("LightTheme_Mobile")
    public boolean isLightThemeApplied;
    @SerializedName("FtsDone")
    public boolean ftsDone;


    public String getCountryId() {
        return countryId;
    }
    public String getFullName() {
        return fullName;
    }
    public String getId() {
        return id;
    }
    public String getLastActiveFeed() {
        return lastActiveFeed;
    }
    public String getLastActiveSection() {
        return lastActiveSection;
    }
    public int getMaxFeedsPerSection() {
        return maxFeedsPerSection;
    }
    public int getMaxSections() {
        return maxSections;
    }
    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }
    /**
     * Returns the list itself, not a copy, so changes made through it alter this user.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }
    public ArrayList<SocialNetwork> getSocialNetworks() {
        return socialNetworks;
    }
    public String getUserRegionCode() {
        return userRegionCode;
    }
    public ArrayList<String> getViewHistory() {
        return viewHistory;
    }
    public boolean isFtsDone() {
        return ftsDone;
    }
    public boolean isLightThemeApplied() {
        return isLightThemeApplied;
    }

    /**
     * Only some fields have setters; the rest are set directly or by Gson and Parceler.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setLastActiveSection(String lastActiveSection) {
        this.lastActiveSection = lastActiveSection;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }
    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
