/*
 * Holds the list read from the JSON key States, null when that key is absent.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class UsStates {

    @SerializedName("States")
    public ArrayList<Country> states;

    public ArrayList<Country> getStates() {
        return states;
    }
}
