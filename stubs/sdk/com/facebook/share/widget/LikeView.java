/*
 * Stand-in for the Facebook SDK's LikeView (Facebook like button): a plain button, labelled "Like"
 * unless the layout names it, that holds the object and style it is given and likes nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LikeView extends Button {

    /** The kind of object to like. */
    public enum ObjectType {
        PAGE
    }

    /** How the view looks. */
    public enum Style {
        BUTTON
    }

    private String mObjectId;
    private ObjectType mObjectType;
    private Style mLikeViewStyle;

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Like");
        }
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        mObjectId = objectId;
        mObjectType = objectType;
    }

    public void setLikeViewStyle(Style likeViewStyle) {
        mLikeViewStyle = likeViewStyle;
    }
}
