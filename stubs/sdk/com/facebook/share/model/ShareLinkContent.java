/*
 * Stand-in for the Facebook SDK's ShareLinkContent (Facebook sharing): a link to share, with its
 * title and description.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * Holds the link, title and description set through its Builder; unlike the Facebook SDK class, it
 * has no getters to read them back.
 */
public final class ShareLinkContent {

    private final Uri mContentUrl;
    private final String mContentTitle;
    private final String mContentDescription;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
    }

    public static final class Builder {

        private Uri mContentUrl;
        private String mContentTitle;
        private String mContentDescription;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
