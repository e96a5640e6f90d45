/*
 * Request body pairing a country code with a list of section identifiers. Without @SerializedName,
 * Gson would use the field names as JSON keys.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

public class InitialPostData implements Serializable{


    public String CountryCode;
    public ArrayList<String> Sections;
    public InitialPostData(String cc, ArrayList<String> sections){
        this.CountryCode = cc;
        this.Sections = sections;
    }
}
