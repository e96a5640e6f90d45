/*
 * Stand-in for AppsFlyer's MultipleInstallBroadcastReceiver (install attribution, an analytics
 * service): a BroadcastReceiver that does nothing of its own, so a subclass's onReceive does all.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MultipleInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
