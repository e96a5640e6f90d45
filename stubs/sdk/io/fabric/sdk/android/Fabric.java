/*
 * Stand-in for Fabric (the crash reporting and analytics kit host): it starts no kit and only
 * remembers that the app asked it to start.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static boolean sInitialized;

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        sInitialized = true;
    }

    /** True once with() has been called. */
    public static boolean isInitialized() {
        return sInitialized;
    }
}
