/*
 * Tests for the digest download that an alarm starts. Each test stores a digest and sets the
 * conditions: notification and Wi-Fi preferences, network type, charger, sign-in state. It then
 * fires the alarm and runs DigestWakefulService through the DigestJobTest steps. Afterwards it
 * reads the stored digest's status and retry counter, the saved stories, the notification and the
 * alarms left armed. From these assertions, status 1 follows a finished download and 2 a held-back
 * or failed one. In the held-back and failed cases a retry alarm is armed, which fire can run
 * again.
 */
package almelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import activities.AppController;
import activities.DigestPager;
import activities.MainActivity;
import model.Article;
import model.Digest;
import model.DigestData;
import model.LoadTypes;

/**
 * The digest alarm fires DigestReceiver, whose DigestWakefulService downloads the digest
 * from the server, saves it and posts the notification that opens DigestPager; and the rules that
 * hold a download back, re-arm it after a failure, or keep the notification away.
 */
public class DigestDownloadTest extends DigestJobTest {

    @Test
    public void alarmDownloadsTheDigestAndNotifies() {
        // Only this test stores the digest before opening the dashboard. The daily alarm it fires
        // must then already be armed, or the lookup throws.
        signedInUser("ann@example.com", "secret1");
        store(sectionDigest(1201, NEWS, "News", 4), false);
        openDashboard();

        fire(dailyAlarm(1201));

        Digest digest = stored(1201, false);
        // Status 1 with four articles means the download finished and saved the digest's four
        // stories.
        assertEquals(1, digest.getDownloadStatus());
        assertEquals(4, digest.getNumberOfArticles());
        // The stories saved under the digest id are the four newest across the News section's two
        // feeds.
        assertEquals(newestTitles(4, "f0000000-0000-0000-0000-000000000101", "world.xml",
                "f0000000-0000-0000-0000-000000000102", "science.xml"), titles(AppController.loadFeed(context(), NEWS, "1201")));
        // The notification is looked up only after seven seconds of main-looper time have passed.
        pass(7000);
        // The notification is posted under the digest's id.
        Notification notification = notifications().getNotification(1201);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith("Your offline digest is here... :)"));
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent of the notification's PendingIntent is the one that opens
        // DigestPager for digest 1201.
        Intent open = opens[opens.length - 1];
        assertEquals(DigestPager.class.getName(), open.getComponent().getClassName());
        assertEquals(1201, open.getIntExtra("digestId", 0));

        DigestPager pager = Robolectric.buildActivity(DigestPager.class, open).setup().get();
        idle();
        assertTrue(shows(pager, "Offline digest - Latest 4 stories"));
        ViewPager pages = (ViewPager) pager.findViewById(R.id.view_pager);
        // Moving to the second-to-last page makes the pager finish and start the dashboard with
        // "instantOpen" set.
        pages.setCurrentItem(pages.getAdapter().getCount() - 2);
        pass(200);
        assertTrue(pager.isFinishing());
        assertTrue(started(pager, MainActivity.class).getBooleanExtra("instantOpen", false));
        pass(8000);
    }

    @Test
    public void noNotificationWhenTurnedOffOrSignedOut() {
        usedTheApp();
        store(sectionDigest(1201, NEWS, "News", 2), false);
        // Notifications are turned off in settingsPrefs. The download still completes, with status
        // 1, but posts nothing.
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("digest_notif", false).commit();
        fire(newAlarm(1201));
        pass(7000);
        assertEquals(1, stored(1201, false).getDownloadStatus());
        assertEquals(0, notifications().size());

        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("digest_notif", true).commit();
        // The account is marked signed out under its email key in the default preferences. With
        // notifications back on, still nothing is posted.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("ann@example.com", "acc_signed_out").commit();
        fire(newAlarm(1201));
        pass(7000);
        assertEquals(0, notifications().size());
        pass(8000);
    }

    @Test
    public void wifiOnlyHoldsTheDownloadBackAndRetriesOnWifi() {
        usedTheApp();
        store(sectionDigest(1201, NEWS, "News", 2), false);
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("onlyWifi", true).commit();
        // A mobile network with the Wi-Fi-only setting on holds the download back: status 2 and no
        // stories saved.
        network(ConnectivityManager.TYPE_MOBILE);

        fire(newAlarm(1201));
        assertEquals(2, stored(1201, false).getDownloadStatus());
        assertTrue(AppController.loadFeed(context(), NEWS, "1201").isEmpty());
        ShadowAlarmManager.ScheduledAlarm retry = retryAlarm(1201);
        // The retry is armed more than nine minutes ahead of the current time.
        assertTrue(retry.triggerAtTime > System.currentTimeMillis() + 9 * 60 * 1000);

        network(ConnectivityManager.TYPE_WIFI);
        // Firing the same retry alarm on Wi-Fi downloads the two stories and sets status 1.
        fire(retry);
        assertEquals(1, stored(1201, false).getDownloadStatus());
        assertEquals(2, AppController.loadFeed(context(), NEWS, "1201").size());
        pass(16000);
    }

    @Test
    public void chargingOnlyWaitsForPower() {
        usedTheApp();
        store(sectionDigest(1201, NEWS, "News", 2), false);
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("onlyCharging", true).commit();

        // EXTRA_PLUGGED 0 means no charger, so the charging-only setting holds the download back.
        power(0);
        fire(newAlarm(1201));
        assertEquals(2, stored(1201, false).getDownloadStatus());
        assertTrue(AppController.loadFeed(context(), NEWS, "1201").isEmpty());

        power(BatteryManager.BATTERY_PLUGGED_AC);
        // With AC power plugged in, the retry alarm's download succeeds.
        fire(retryAlarm(1201));
        assertEquals(1, stored(1201, false).getDownloadStatus());
        pass(16000);
    }

    @Test
    public void trendingDigestGathersTheStoriesOfEveryNewsSection() {
        usedTheApp();
        Digest trending = sectionDigest(1501, HOME, "Trending", 10);
        trending.setLoadType(LoadTypes.TRENDING);
        trending.setSortContent("by Relevance");
        store(trending, false);

        fire(newAlarm(1501));

        // The distinct feed ids of the saved stories are collected and sorted, so their order in
        // the digest doesn't matter.
        List<String> feeds = new ArrayList<String>();
        for (Article article : AppController.loadFeed(context(), HOME, "1501")) {
            if (!feeds.contains(article.getFeedId())) {
                feeds.add(article.getFeedId());
            }
        }
        Collections.sort(feeds);
        // The four expected ids are the News section's two feeds and two more with 02xx ids, so
        // the trending digest draws on more than one section.
        assertEquals(Arrays.asList("f0000000-0000-0000-0000-000000000101", "f0000000-0000-0000-0000-000000000102",
                "f0000000-0000-0000-0000-000000000201", "f0000000-0000-0000-0000-000000000202"), feeds);
        pass(16000);
    }

    @Test
    public void aFailedDownloadReArmsUntilItsEighteenthTry() {
        usedTheApp();
        Digest digest = sectionDigest(1401, TECH, "Gone Feed", 5);
        digest.setLoadType(LoadTypes.FEED);
        digest.setFeedId("f0000000-0000-0000-0000-000000000999");
        digest.setFeedUrl(server.getUrl() + "/test/gone.xml");
        store(digest, true);

        // A one-time download of a feed whose address has no file behind it. It is started
        // directly, and the final false turns off its notification.
        AppController.downloadDigest(context(), 1401, true, true);
        runDownload(startedDownload());
        waitForDownload(1401, true);
        assertEquals(2, stored(1401, true).getDownloadStatus());
        // The first failure sets status 2 and a retry counter of 1. Each retry alarm fired raises
        // the counter by one.
        assertEquals(1, stored(1401, true).getRetryCounter());
        fire(retryAlarm(1401));
        assertEquals(2, stored(1401, true).getRetryCounter());

        DigestData downloads = AppController.loadDownloadData(context());
        // The counter is forced to 18 in the saved download data, so that the next retry is the
        // eighteenth try.
        downloads.getDigests().get(0).setRetryCounter(18);
        AppController.saveDownloadData(downloads, context(), true);
        fire(retryAlarm(1401));
        assertEquals(2, stored(1401, true).getDownloadStatus());
        assertEquals(18, stored(1401, true).getRetryCounter());
        // After that try the counter stays 18 and no alarm for the digest is left armed, so the
        // retries stop.
        assertTrue(digestAlarms(1401).isEmpty());
    }

    // ---- steps

    /** Fires the alarm and runs the download it starts to its end. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The digest id and one-time flag are read from the alarm's saved intent, and they name
        // the stored digest to wait for.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        alarms().fireAlarm(alarm);
        runDownload(startedDownload());
        waitForDownload(sent.getIntExtra("digest_id", 0), sent.getBooleanExtra("is_one_time_download", false));
    }

    /** The digest's daily alarm, armed by AppController.setDigestAlarm. */
    private static ShadowAlarmManager.ScheduledAlarm dailyAlarm(int digestId) {
        // Returns the digest's alarm whose intent action is "update".
        return alarm(digestId, "update");
    }

    private static ShadowAlarmManager.ScheduledAlarm retryAlarm(int digestId) {
        // Returns the digest's alarm whose intent action is "retry", armed after a held-back or
        // failed download.
        return alarm(digestId, "retry");
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(int digestId, String action) {
        // The first alarm for the digest with a matching action wins. An AssertionError is thrown
        // if there is none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : digestAlarms(digestId)) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no " + action + " alarm for digest " + digestId);
    }

    /** Arms the stored digest's daily alarm, as saving it in DigestSubscriptions does. */
    private static ShadowAlarmManager.ScheduledAlarm newAlarm(int digestId) {
        // The stored subscription digest is read back, so the digest must have been stored
        // beforehand.
        AppController.setDigestAlarm(context(), stored(digestId, false), false);
        return dailyAlarm(digestId);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected active network of the given ConnectivityManager type, which the
        // Wi-Fi-only rule reads.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void power(int plugged) {
        // A sticky ACTION_BATTERY_CHANGED broadcast with the given EXTRA_PLUGGED value stands as
        // the current charging state.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private static List<String> titles(List<Article> articles) {
        List<String> titles = new ArrayList<String>();
        for (Article article : articles) {
            titles.add(article.getTitle());
        }
        return titles;
    }

    /** The titles of the newest stories of the given feeds (id, fixture file pairs). */
    private static List<String> newestTitles(int count, String... feeds) {
        // The feeds are given as id and fixture-file pairs. For example, (id101, "world.xml",
        // id102, "science.xml") reads both feeds into one pool.
        List<JsonObject> articles = new ArrayList<JsonObject>();
        synchronized (server) {
            for (int i = 0; i < feeds.length; i += 2) {
                articles.addAll(server.feeds.read(feeds[i], server.getUrl() + "/fixtures/" + feeds[i + 1]));
            }
        }
        Collections.sort(articles, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // Sorts by PubDate string, newest first, comparing b to a.
                return b.get("PubDate").getAsString().compareTo(a.get("PubDate").getAsString());
            }
        });
        List<String> titles = new ArrayList<String>();
        // Takes the first count stories, so the given feeds must hold at least count stories
        // between them.
        for (JsonObject article : articles.subList(0, count)) {
            titles.add(article.get("Title").getAsString());
        }
        return titles;
    }
}
