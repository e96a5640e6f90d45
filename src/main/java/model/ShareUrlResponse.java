/*
 * Holds the result of a share-link request, decoded by Gson from keys such as Response and
 * Successful, and is marked @Parcel for its wrapper class. Only response, its setter and
 * successful are exposed; errorType, errorMessage and customDate have no accessors.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel()
public class ShareUrlResponse implements Serializable {
    @SerializedName("CustomDate")
    private String customDate;
    @SerializedName("errorType")
    private int errorType;
    @SerializedName("ErrorMessage")
    private String errorMessage;
    @SerializedName("Response")
    private String response;
    @SerializedName("Successful")
    private boolean successful;

    public String getResponse() {
        return response;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
