/*
 * Holds a user string and a list of Digest entries, read from JSON keys "Digest" and "User" by
 * Gson. It can also be passed through Java serialization and, through its Parceler wrapper,
 * through an Android Parcel.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel public class DigestData implements Serializable {
    /**
     * Fixed so that serialized forms stay readable as long as the fields still match.
     */
    private static final long serialVersionUID = 5808551287846070300L;


    @SerializedName("Digest") public ArrayList<Digest> digests;
    @SerializedName("User") public String user;

    /**
     * Gson calls this no-arg constructor, so a JSON body without "Digest" leaves an empty list,
     * not null.
     */
    public DigestData() {
        digests = new ArrayList<Digest>();

    }

    public ArrayList<Digest> getDigests() {
        return digests;
    }

    public String getUser() {
        return user;
    }

    public void setDigests(ArrayList<Digest> digests) {
        this.digests = digests;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
