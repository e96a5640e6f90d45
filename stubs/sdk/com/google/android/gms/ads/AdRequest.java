/*
 * Stand-in for Google Mobile Ads' AdRequest (an ad service): a request that the stand-in AdLoader
 * answers with no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        /** Marks a device as a test device; no ad is served to any device here. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
