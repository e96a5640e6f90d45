package model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * Gson maps the "User" JSON key to an Author here. moreArticlesAvailable stays false when its key
 * is absent. Parceler copies all four public fields through its parcel wrapper.
 */
@Parcel
public class OtherFeedData {
    @SerializedName("User")
    public Author author;

    @SerializedName("Error")
    public String error;

    @SerializedName("Items")
    public ArrayList<Article> items;

    @SerializedName("MoreArticlesAvailable")
    public boolean moreArticlesAvailable;

    public Author getAuthor() {
        return author;
    }

    public String getError() {
        return error;
    }

    public ArrayList<Article> getItems() {
        return items;
    }

    public boolean isMoreArticlesAvailable() {
        return moreArticlesAvailable;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setItems(ArrayList<Article> items) {
        this.items = items;
    }

    public void setMoreArticlesAvailable(boolean moreArticlesAvailable) {
        this.moreArticlesAvailable = moreArticlesAvailable;
    }
}
