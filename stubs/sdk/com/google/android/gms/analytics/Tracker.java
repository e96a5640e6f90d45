/*
 * Stand-in for Google Analytics' Tracker (an analytics service): each hit is written to the
 * Android log, with the screen name set at the time, and kept nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /** The screen name sent with later hits; null clears it. */
    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, mTrackingId + " screen=" + mScreenName + " " + params);
    }
}
