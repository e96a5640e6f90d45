package model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of the backend's RenameFeed endpoint.
 */
public class FeedRenameResponse {
    @SerializedName("Success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
