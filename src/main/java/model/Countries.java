/*
 * Holds a list of Country objects that Gson fills from the JSON key Countries; the list stays null
 * until it is set.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class Countries {

    @SerializedName("Countries")
    public ArrayList<Country> countries;

    public ArrayList<Country> getCountries() {
        return countries;
    }
}
