/*
 * Gson model for an alert channel: the Items JSON array fills the items list that getItems
 * returns.
 */
package model.GoogleAlert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GoogleAlertChannel implements Serializable{

    @SerializedName("Items")
    ArrayList<GoogleAlertChannelItems>  items;


    public ArrayList<GoogleAlertChannelItems> getItems() {
        return items;
    }
}
