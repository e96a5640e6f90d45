/*
 * One feed's result from the server: its id, its articles and a flag for full article parsing,
 * mapped from JSON by Gson.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel public class FeedDataResponse
{
    @SerializedName("FeedId")  public String feedId;
    /**
     * No constructor sets this, so it stays null when "FeedArticles" is absent from the JSON.
     */
    @SerializedName("FeedArticles") public ArrayList<Article> articles;
    /**
     * Has no getter or setter; callers use the public field.
     */
    @SerializedName("RequiredFullArticleParsing") public boolean requiredFullArticleParsing;

    public ArrayList<Article> getArticles()
    {
        return articles;
    }

    public String getFeedId()
    {
        return feedId;
    }

    public void setArticles(ArrayList<Article> articles)
    {
        this.articles = articles;
    }

    public void setFeedId(String feedId)
    {
        this.feedId = feedId;
    }
}
