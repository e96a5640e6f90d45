/*
 * Describes one linked social account by a numeric source id, a username and a profile picture
 * URL, decoded by Gson from the annotated keys and marked @Parcel for its wrapper class.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel()
public class SocialNetwork implements Serializable {
    /**
     * A fixed serialization version; changing it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -8319161239809948031L;
    @SerializedName("ProfilePictureUrl")
    public String profilePictureUrl;
    @SerializedName("SourceId")
    public int sourceId;
    @SerializedName("Username")
    public String username;

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getUsername() {
        return username;
    }
}
