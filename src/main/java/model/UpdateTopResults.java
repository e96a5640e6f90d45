/*
 * Holds the list read from the JSON key Results; it stays null when that key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class UpdateTopResults {

    @SerializedName("Results")
    public ArrayList<UpdateTopFeeds> results;

    public ArrayList<UpdateTopFeeds> getResults() {
        return results;
    }
}
