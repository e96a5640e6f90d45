package model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the backend's /token endpoint. An empty access token means the credentials were
 * refused.
 */
public class SignInResponse {
    @SerializedName("access_token")
    private String accessToken = "";

    public String getAccessToken() {
        return accessToken;
    }
}
