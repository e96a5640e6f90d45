/*
 * Stand-in for the Facebook SDK's FacebookSdk: there is nothing to set up, as the stand-in talks
 * to no server.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
