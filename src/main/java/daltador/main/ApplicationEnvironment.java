package daltador.main;

import activities.AppController;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.newstab.R;

import io.fabric.sdk.android.Fabric;

/**
 * Environment settings (backend and feedback service addresses, keys, ad unit) and the start of
 * the crash, analytics and Facebook SDKs. The values come from res/values/settings.xml; the system
 * properties newstab.endpoint and newstab.feedback_endpoint override the two base URLs, so tests
 * and the start command can point them at a server on this machine.
 */
public class ApplicationEnvironment {

    // production build: ad requests carry no test devices
    public static final boolean ENVIRONMENT_PRODUCTION = true;

    private static boolean isFacebookInitialized = false;

    /**
     * Base URL of the backend, without a trailing slash (paths are appended as "/api/...").
     */
    public static String getEndpoint() {
        String endpoint = getSetting("newstab.endpoint", R.string.backend_endpoint);
        while (endpoint != null && endpoint.endsWith("/")) {
            endpoint = endpoint.substring(0, endpoint.length() - 1);
        }
        return endpoint;
    }

    /**
     * Base URL of the feedback service (its paths start with "/applications/...").
     */
    public static String getDoorbellEndpoint() {
        return getSetting("newstab.feedback_endpoint", R.string.feedback_endpoint);
    }

    public static int getDoorbellId() {
        return AppController.getInstance().getResources().getInteger(R.integer.doorbell_id);
    }

    public static String getDoorbellKey() {
        return AppController.getInstance().getString(R.string.doorbell_key);
    }

    public static String getNativeAdvancedAdUnitId() {
        return AppController.getInstance().getString(R.string.native_advanced_ad_unit_id);
    }

    /**
     * Starts Crashlytics and Answers once per process.
     */
    public static void initializeFabric(Context context) {
        if (!Fabric.isInitialized()) {
            Fabric.with(context.getApplicationContext(), new Crashlytics(), new Answers());
        }
    }

    /**
     * Starts the Facebook SDK once per process.
     */
    public static void initializeFacebook(Context context) {
        if (!isFacebookInitialized) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            isFacebookInitialized = true;
        }
    }

    // a non-empty system property wins over the resource
    private static String getSetting(String property, int resId) {
        String value = System.getProperty(property);
        if (value != null && value.length() > 0) {
            return value;
        }
        AppController app = AppController.getInstance();
        return app != null ? app.getString(resId) : null;
    }
}
