package daltador.main;

import activities.AppController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast Receiver intended for initializing the LifeLog at specific periods.
 */
public class AlarmReceiverLifeLog extends BroadcastReceiver {

    private static final String TAG = "LL24";

    /**
     * Each alarm starts the LifeLog first and then registers the digest and widget alarms again,
     * so they are renewed on every firing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // initialize LifeLog
        Log.v(TAG, "Alarm for LifeLog...");
        AppController.initializeLifeLog(context);

        // reset the alarms for digests and widgets
        AppController.setAlarmForAllDigests(context);
        AppController.setAlarmForAllWidgets(context);
    }
}
