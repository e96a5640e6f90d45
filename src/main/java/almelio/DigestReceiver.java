/*
 * Turns a digest alarm broadcast into a wakeful start of DigestWakefulService. It copies the
 * digest id and the three download and notify flags from the alarm's intent onto the service
 * intent. startWakefulService holds a wake lock while the service runs; if the start is refused,
 * the failure is only logged.
 */
package almelio;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Receives the digest alarms and hands them to DigestWakefulService.
 */
public class DigestReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("DigestReceiver", "SERVICE NOTIFIED");

        Intent service = new Intent(context, DigestWakefulService.class);

        // The extras DigestWakefulService reads, with the same defaults
        service.putExtra("digest_id", intent.getIntExtra("digest_id", 0));
        service.putExtra("is_one_time_download", intent.getBooleanExtra("is_one_time_download", false));
        service.putExtra("download_always", intent.getBooleanExtra("download_always", false));
        service.putExtra("notify", intent.getBooleanExtra("notify", true));
        service.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        Log.i("DigestWakefulService", "Starting service @ " + SystemClock.elapsedRealtime());
        // Starting a service from the background can throw IllegalStateException on newer Android
        // versions; catching it lets the broadcast end without a crash.
        try {
            startWakefulService(context, service);
        } catch (IllegalStateException ise) {
            Log.e("DigestReceiver", "Could not start DigestWakefulService", ise);
        }

    }

}
