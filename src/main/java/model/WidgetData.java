/*
 * Groups a user string with a list of widgets. @SerializedName maps the JSON keys "User" and
 * "Digest" onto these fields for Gson, and @Parcel ties the class to WidgetData$$Parcelable.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class WidgetData implements Serializable {

    private static final long serialVersionUID = 8056082404194943135L;
    @SerializedName("User")
    private String user;
    @SerializedName("Digest")
    private ArrayList<Widget> widgets = new ArrayList<>();

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public ArrayList<Widget> getWidgets() {
        return widgets;
    }

    public void setWidgets(ArrayList<Widget> widgets) {
        this.widgets = widgets;
    }
}
