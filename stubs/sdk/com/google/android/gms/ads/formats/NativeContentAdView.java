/*
 * Stand-in for Google Mobile Ads' NativeContentAdView (an ad service): a FrameLayout that holds the
 * views a content ad's assets are shown in, and the ad given to it.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only holds the asset views and the ad handed to it; unlike the Google Mobile Ads view,
 * setNativeAd tracks no impression or click.
 */
public class NativeContentAdView extends FrameLayout {

    private View mHeadlineView, mBodyView, mCallToActionView, mAdvertiserView, mImageView,
            mLogoView;
    private NativeContentAd mNativeAd;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public View getAdvertiserView() {
        return mAdvertiserView;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    public void setLogoView(View view) {
        mLogoView = view;
    }

    public View getLogoView() {
        return mLogoView;
    }

    public void setNativeAd(NativeContentAd ad) {
        mNativeAd = ad;
    }
}
