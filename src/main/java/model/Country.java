/*
 * Describes one country entry with code, name, id, flag URL and two edition or activity flags,
 * filled by Gson from the JSON keys in SerializedName. The class is Java Serializable and marked
 * for Parceler, whose wrapper reads and writes the public fields directly. selected is the only
 * field with a setter; the others get their values from Gson, the parcel reader or direct field
 * access.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class Country implements Serializable  {
    private static final long serialVersionUID = 5416338448249101763L;
    @SerializedName("Code")
    public String code;

    @SerializedName("FlagUrl")
    public String flagUrl;

    @SerializedName("GoogleNewsEditionCode")
    public String googleNewsEditionCode;

    @SerializedName("Id")
    public String id;

    @SerializedName("IsActive")
    public boolean isActive;

    @SerializedName("IsGoogleNewsEdition")
    public boolean isGoogleNewsEdition;

    @SerializedName("Name")
    public  String name;

    @SerializedName("Selected")
    public boolean selected;

    public String getCode() {
        return code;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getGoogleNewsEditionCode() {
        return googleNewsEditionCode;
    }

    public String getId() {
        return id;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public boolean getIsGoogleNewsEdition() {
        return isGoogleNewsEdition;
    }

    public String getName() {
        return name;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
