/*
 * Stand-in for Facebook Audience Network's AdListener (an ad service): the stand-in NativeAd loads
 * no ad, so there is nothing to be told.
 */
package com.facebook.ads;

public interface AdListener {
}
