/*
 * Holds an article's likes, a map of Boolean flags that starts empty, and a comment list that
 * stays null until set. The empty constructor and @IgnoreExtraProperties let Firebase build it and
 * skip stored keys that match no property.
 */
package model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;

@IgnoreExtraProperties
public class ArticleSocial {

    private HashMap<String, Boolean> likes = new HashMap<>();
    ArrayList<Comment> comments;

    public  ArticleSocial() {
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public HashMap<String, Boolean> getLikes() {
        return likes;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void setLikes(HashMap<String, Boolean> likes) {
        this.likes = likes;
    }
}
