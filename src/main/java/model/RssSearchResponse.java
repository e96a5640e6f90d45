/*
 * Feed search result mapped from JSON by Gson. It carries a random index set when the object is
 * created.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.Random;

public class RssSearchResponse {

    @SerializedName("Id")  public String  feedId;
    @SerializedName("Url")  public String  feedUrl;
    @SerializedName("Name")  public String name;
    @SerializedName("SiteUrl")  public String siteUrl;
    @SerializedName("Description")  public String description;
    @SerializedName("IconUrl")  public String iconUrl;
    @SerializedName("Title")  public String title;

    /**
     * Two separate Random draws are summed: 0–99 plus 0–999, giving 0–1098. Values near the middle
     * are more likely than the ends, and duplicates between results are possible.
     */
    public int index  =  new Random().nextInt(100) + new Random().nextInt(1000);



}
