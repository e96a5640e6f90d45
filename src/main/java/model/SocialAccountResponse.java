package model;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel()
public class SocialAccountResponse {
    /**
     * The JSON key EmailAvailable maps to emailExist; no setters exist.
     */
    @SerializedName("EmailAvailable")
    private boolean emailExist;
    @SerializedName("Token")
    private String tokenKey;

    public String getTokenKey() {
        return tokenKey;
    }

    public boolean isEmailExist() {
        return emailExist;
    }
}
