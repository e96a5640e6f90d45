/*
 * Stand-in for Google Mobile Ads' NativeAppInstallAdView (an ad service): a FrameLayout that holds
 * the views an app-install ad's assets are shown in, and the ad given to it.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Only holds the asset views and the ad handed to it; unlike the Google Mobile Ads view,
 * setNativeAd registers nothing, so no impression or click is tracked.
 */
public class NativeAppInstallAdView extends FrameLayout {

    private View mHeadlineView, mBodyView, mCallToActionView, mIconView, mPriceView,
            mStarRatingView, mStoreView, mImageView;
    private NativeAppInstallAd mNativeAd;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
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

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setPriceView(View view) {
        mPriceView = view;
    }

    public View getPriceView() {
        return mPriceView;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public View getStarRatingView() {
        return mStarRatingView;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public View getStoreView() {
        return mStoreView;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    public void setNativeAd(NativeAppInstallAd ad) {
        mNativeAd = ad;
    }
}
