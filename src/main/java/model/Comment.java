package model;

import com.google.firebase.database.IgnoreExtraProperties;

/**
 * A comment on an article, stored in Firebase under articles/<alias>/comments/<push id>. The id is
 * that push key; readers set it after reading the value.
 */
@IgnoreExtraProperties
public class Comment {

    private String id;
    private String userId;
    private String username;
    private String text;
    private String date;
    private String avatar;

    // Firebase builds comments through this constructor
    public Comment() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
