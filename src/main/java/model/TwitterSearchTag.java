/*
 * Carries a profile picture URL, full name and username mapped from JSON keys, plus selected,
 * added and tag type values kept on the object. TwitterSearchTag$$Parcelable carries all six
 * across a Parcel.
 */
package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TwitterSearchTag {

    @SerializedName("ProfilePictureUrl")
    public String profilePictureUrl;
    /**
     * Package-private, so the Parcel wrapper in this package sets it directly; other code goes
     * through the accessors.
     */
    boolean isSelected;
    boolean isAdded;
    String tagType;
    @SerializedName("FullName")
    public String fullName;
    @SerializedName("Username")
    public String username;

    public String getFullName() {
        return fullName;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getTagType() {
        return tagType;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
