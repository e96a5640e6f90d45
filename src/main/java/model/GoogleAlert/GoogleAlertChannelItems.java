/*
 * Gson model for one channel item, holding only its Title string.
 */
package model.GoogleAlert;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleAlertChannelItems  implements Serializable{

    @SerializedName("Title")
    public String title;

}
