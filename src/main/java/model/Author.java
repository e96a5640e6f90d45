/*
 * Author details filled by Gson from the keys FullName, Id, ProfilePictureUrl and Username,
 * serializable by Java and parcelable by Parceler. Only fullName and username have setters. id and
 * profilePictureUrl are set by Gson or by Author$$Parcelable's reflective read.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class Author implements Serializable {
    /**
     * Changing this value makes Java serialization reject Author instances written before the
     * change.
     */
    private static final long serialVersionUID = 1302791430349549873L;
    @SerializedName("FullName")
    private String fullName;
    @SerializedName("Id")
    private String id;
    @SerializedName("ProfilePictureUrl")
    private String profilePictureUrl;
    @SerializedName("Username")
    private String username;

    public String getFullName() {
        return fullName;
    }

    public String getId() {
        return id;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getUsername() {
        return this.username;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
