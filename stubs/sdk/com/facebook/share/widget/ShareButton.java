/*
 * Stand-in for the Facebook SDK's ShareButton (Facebook sharing): a plain button, labelled "Share"
 * unless the layout names it, that holds the content it is given and shares nothing.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {

    private ShareLinkContent mShareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Share");
        }
    }

    public void setShareContent(ShareLinkContent shareContent) {
        mShareContent = shareContent;
    }
}
