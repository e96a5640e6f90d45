package daltador.main;

import activities.AppController;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Static helper which sends user actions to third party analytics services,
 * such as Facebook Analytics, Google Analytics and Fabric Answers.
 */
public class AnalyticsHelper {

    // keys of events
    public static final String
            USER_CLICKED_NO_THANKS = "USER_CLICKED_NO_THANKS",
            USER_PROCEEDED_BOTTOM_SLIDER = "USER_PROCEED_BOTTOM_SLIDER",
            USER_GO_TO_SIGN_IN = "USER_GO_TO_SIGN_IN",
            USER_CONTINUE_AS_GUEST = "USER_CONTINUE_AS_GUEST",
            USER_LANDED_ON_DASHBOARD = "USER_LANDED_ON_DASHBOARD",
            USER_FINISHED_ONBOARDING = "USER_FINISHED_ONBOARDING",
            USER_BUY_PREMIUM_REGULAR = "USER_BUY_PREMIUM_REGULAR",
            USER_BUY_PREMIUM_ON_FTS = "USER_BUY_PREMIUM_ON_FTS",

    USER_REGISTERED_VIA_EMAIL = "USER_REGISTERED_VIA_EMAIL",
    USER_REGISTERED_VIA_FACEBOOK = "USER_REGISTERED_VIA_FACEBOOK",
            USER_REGISTERED_VIA_GOOGLE = "USER_REGISTERED_VIA_GOOGLE",
            USER_SIGNED_UP_SIGNED_IN = "USER_SIGNED_UP_SIGNED_IN", 
            USER_ADDED_FEED = "USER_ADDED_FEED",
            USER_ADDED_SECTION = "USER_ADDED_SECTION",

    USER_FINISHED_FTS = "USER_FINISHED_FTS",
            USER_FINISHED_REGION_SELECTION = "USER_FINISHED_REGION_SELECTION",
            USER_OPENED_ARTICLE = "USER_OPENED_ARTICLE",
            CUSTOM_DIGEST_CREATED = "CUSTOM_DIGEST_CREATED",

            ARTICLE_NOTIFICATION_RECEIVED = "ARTICLE_NOTIFICATION_RECEIVED",
            CUSTOM_DIGEST_NOTIFICATION_RECEIVED = "CUSTOM_DIGEST_NOTIFICATION_RECEIVED",
            BOMN_DIGEST_NOTIFICATION_RECEIVED = "BOMN_DIGEST_NOTIFICATION_RECEIVED",
            CUSTOM_DIGEST_OPENED = "CUSTOM_DIGEST_OPENED",
            BOMN_DIGEST_OPENED = "BOMN_DIGEST_OPENED";

    // trackers lazily obtained from AppController
    static Tracker mTracker;
    static AppEventsLogger mLogger;

    /**
     * Sends one event to Facebook, Google Analytics and Answers in that order. Facebook and Google
     * are skipped while their trackers cannot be obtained, but Answers is always called.
     */
    public static void createEvent(Context context, String key) {

        // initialize facebook
        ApplicationEnvironment.initializeFacebook(context);

        // initialize logger if it is null
        initializeLogger();

        // log event if logger is not null
        if (mLogger != null) {
            mLogger.logEvent(key);
        }

        // initialize tracker if it is null
        initializeTracker();

        // send event and screen view if tracker is not null
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction(key)
                    .build());

            // The screen name is set only for this hit and cleared afterwards, so later hits from
            // the shared tracker do not carry it.
            mTracker.setScreenName(key);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.setScreenName(null);
        }

        // initialize fabric
        ApplicationEnvironment.initializeFabric(context);

        // log custom event
        Answers.getInstance().logCustom(new CustomEvent(key));
    }

    /**
     * The parameters must be non-null and mutable. Facebook gets a copy, then Category and Action
     * are written into the caller's own map before Google receives it. Answers is not called here.
     */
    public static void createEventWithParameters(Context context, String key, Map<String, String> parameters) {

        // initialize facebook
        ApplicationEnvironment.initializeFacebook(context);

        // populate parameters map to bundle for facebook
        Bundle fbParams = new Bundle();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            fbParams.putString(entry.getKey(), entry.getValue());
        }

        // initialize logger if it is null
        initializeLogger();

        // log event if logger is not null
        if (mLogger != null) {
            mLogger.logEvent(key, fbParams);
        }

        // These are added after the Facebook bundle is built, so only Google sees them. Any
        // existing "Category" or "Action" entry is overwritten.
        parameters.put("Category", "Action");
        parameters.put("Action", key);

        // initialize tracker if it is null
        initializeTracker();

        // send parameters if tracker is not null
        if (mTracker != null) {
            mTracker.send(parameters);
        }
    }

    /**
     * This method should be only invoked from Application class to set up analytics.
     */
    public static void initializeApp(Application app) {

        initializeLogger();
        AppEventsLogger.activateApp(app);

        initializeTracker();
        if (mTracker != null) {
            mTracker.setScreenName("App initialized");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            mTracker.setScreenName(null);
        }
    }

    private static void initializeLogger() {
        // The logger stays null while AppController has no instance and is retried on the next
        // call, so events sent before then skip Facebook.
        if (mLogger == null && AppController.getInstance() != null) {
            mLogger = AppController.getInstance().getDefaultLogger();
        }
    }

    private static void initializeTracker() {
        // The tracker follows the same lazy rule as the logger: until an AppController instance
        // exists, Google hits are silently skipped.
        if (mTracker == null && AppController.getInstance() != null) {
            mTracker = AppController.getInstance().getDefaultTracker();
        }
    }
}
