/*
 * Stand-in for Facebook Audience Network's NativeAd (an ad service): it loads no ad and only holds
 * the listener it is given.
 */
package com.facebook.ads;

public class NativeAd {

    private AdListener mAdListener;

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }
}
