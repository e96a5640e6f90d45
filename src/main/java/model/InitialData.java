/*
 * Holds the startup payload, with countries, the user and sections, mapped from JSON by Gson under
 * capitalised keys. It is also marked for Parceler and is Java-serializable.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class InitialData implements Serializable{


    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = -2081838794025777562L;
    @SerializedName("Countries")
    public ArrayList<Country> countries;

    @SerializedName("User")
    public User user;

    @SerializedName("Sections")
    public ArrayList<Section> sections;

    public ArrayList<Country> getCountries() {
        return countries;
    }

    public ArrayList<Section> getSections() {
        return sections;
    }
    public User getUser() {
        return user;
    }

    /**
     * Sections is the only field with a setter; the other two are assigned directly.
     */
    public void setSections(ArrayList<Section> sections){
        this.sections  = sections;
    }

}
