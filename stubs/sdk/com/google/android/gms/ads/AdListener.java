/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service): told that an ad failed to load,
 * which with the stand-in AdLoader is every time.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
