package model.GoogleAlert;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper item for categories found is feed item for Google news to apply on
 * View
 */
public class GoogleAlertResponse {

    @SerializedName("Locations")
    private GoogleAlertItemResponse locations;

    @SerializedName("Keywords")
    private GoogleAlertItemResponse keywords;

    @SerializedName("Topics")
    private GoogleAlertItemResponse topics;

    public GoogleAlertItemResponse getKeywords() {
        return keywords;
    }

    public GoogleAlertItemResponse getLocations() {
        return locations;
    }

    public GoogleAlertItemResponse getTopics() {
        return topics;
    }

}
