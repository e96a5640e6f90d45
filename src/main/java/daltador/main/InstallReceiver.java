package daltador.main;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.appsflyer.MultipleInstallBroadcastReceiver;

import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReceiver extends MultipleInstallBroadcastReceiver {
    private static final String TAG = "InstallReferrerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        Log.w("install_referrer", "install_referrer");
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            if (intent.hasExtra("referrer")) {
                String referrer = intent.getStringExtra("referrer");
                String[] tokens = referrer.split("&");
                for (String token : tokens) {
                    String[] keyValue = token.split("=");
                    String k, v;
                    k = URLDecoder.decode(keyValue[0]);
                    // A token without "=", or with an empty value such as "k=", splits to one
                    // part and is skipped. Only the first two parts
                    // of "a=b=c" are used.
                    if (keyValue.length < 2) {
                        continue;
                    }
                    v = URLDecoder.decode(keyValue[1]);
                    // A repeated key keeps its last value.
                    map.put(k, v);
                }
            }
        } catch (Exception e) {
            // malformed referrer: keep whatever pairs were parsed so far
        }
        Log.d(TAG, "referrer: " + map);

        // Without utm_campaign this writes null, which removes any stored extension_id.
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putString("extension_id", map.get("utm_campaign"))
                .apply();
    }
}
