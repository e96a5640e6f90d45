/*
 * Holds an id, a region code, social network names and sections. Gson fills them from the
 * SerializedName keys, and UserDataResponse$$Parcelable parcels them through the public fields.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class UserDataResponse {
    @SerializedName("Id")
    public String id;
    @SerializedName("Sections")
    public ArrayList<Section> sections;
    /**
     * These are plain strings, unlike the SocialNetwork objects held by User.
     */
    @SerializedName("SocialNetworks")
    public ArrayList<String> socialNetworks;
    @SerializedName("UserRegionCode")
    public String userRegionCode;

    public ArrayList<Section> getSections() {
        return sections;
    }

    public ArrayList<String> getSocialNetworks() {
        return socialNetworks;
    }

    public String getUserRegionCode() {
        return userRegionCode;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }
}
