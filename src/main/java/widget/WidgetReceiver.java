/*
 * Relays a broadcast to one of two wakeful services, copying the widget_id extra across.
 * startWakefulService keeps the device awake while the chosen service runs.
 */
package widget;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class WidgetReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("WidgetReceiver", "SERVICE NOTIFIED");

        Intent service;
        // A widget_id of 9999 routes to ArticleWakefulService; any other value, including 0 when
        // the extra is missing, routes to WidgetWakefulService.
        if (intent.getIntExtra("widget_id", 0) == 9999) {
            service = new Intent(context, ArticleWakefulService.class);
        } else {
            service = new Intent(context, WidgetWakefulService.class);
        }

        // The chosen service receives the same id, or 0 when the broadcast carried none.
        service.putExtra("widget_id", intent.getIntExtra("widget_id", 0));
        service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        Log.i("WidgetWakefulService", "Starting service @ " + SystemClock.elapsedRealtime());
        try {
            // An IllegalStateException is logged, and the broadcast ends without the service
            // running.
            startWakefulService(context, service);
        } catch (IllegalStateException ise) {
            Log.e("WidgetReceiver", "Could not start service " + service.getComponent(), ise);
        }

    }

}
