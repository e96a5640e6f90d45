/*
 * Stand-in for Google Mobile Ads' native NativeAd (an ad service): the base of the native ad types.
 * The stand-in AdLoader loads no ad, so none is ever made.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    /** An image asset of an ad. */
    public abstract static class Image {

        public abstract Uri getUri();

        public abstract Drawable getDrawable();
    }
}
