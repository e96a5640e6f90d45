package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.ArticlePager;
import backend.Data;
import backend.Feeds;
import model.Widget;
import support.JobTest;

/**
 * Article notifications, run by the alarm of the pseudo-widget 9999 that the dashboard
 * arms.
 */
public class ArticleNotificationTest extends JobTest {

    /**
     * Widget id of the notification record, and also the id under which the notification is
     * posted, as waitForNotification reads it back.
     */
    private static final int NOTIFICATIONS = 9999;

    @Test
    public void alarmNotifiesRecentArticleNotNotifiedBeforeAndOpensReader() {
        Data.Account account = signedInUser(WidgetTest.EMAIL, "secret1");
        String feed = freshFeed(account, "Lighthouse keepers vote on new rota", "Tide tables get a new format");
        openDashboard();
        Widget record = AppController.getWidgetByWidgetId(context(), NOTIFICATIONS);
        assertEquals("TRENDING", record.getLoadType());
        // The history holds the hash of feed#1, the newer article, so the service must skip it and
        // pick feed#2. The title assertion and the history check both point at the older article.
        ArrayList<String> history = new ArrayList<String>();
        history.add(Feeds.hash(feed + "#1"));
        AppController.saveArticleNotificationHistory(context(), history);

        // Firing the alarm, idling the main looper and then running the started service must
        // happen in this order before any wait.
        WidgetTest.alarms().fireAlarm(WidgetTest.widgetAlarm(NOTIFICATIONS, "update"));
        WidgetTest.idleMain(0);
        WidgetTest.runStartedService();
        Notification notification = waitForNotification();

        assertEquals("Tide tables get a new format", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(AppController.loadArticleNotificationHistory(context()).contains(Feeds.hash(feed + "#2")));
        // The notification's content intent is unwrapped to its saved Intent and started as an
        // ArticlePager. It must carry the notification flag, and the reader must show feed#2, the
        // article that was notified.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("isArticleNotification", false));
        ArticlePager pager = Robolectric.buildActivity(ArticlePager.class, open).setup().get();
        settle(300);
        assertEquals(feed + "#2", WidgetTest.shownArticleUrl(pager));
    }

    @Test
    public void bothNotificationSettingsOffPostNothing() {
        Data.Account account = signedInUser(WidgetTest.EMAIL, "secret1");
        freshFeed(account, "Lighthouse keepers vote on new rota", "Tide tables get a new format");
        openDashboard();
        // Both preferences are switched off only after the dashboard has opened, so the
        // dashboard's own setup still ran under their earlier values.
        context().getSharedPreferences("settingsPrefs", 0).edit()
                .putBoolean("article_notif_bomn", false).putBoolean("article_notif_ext", false).commit();

        WidgetTest.alarms().fireAlarm(WidgetTest.widgetAlarm(NOTIFICATIONS, "update"));
        WidgetTest.idleMain(0);
        // The wake lock is captured after the alarm has been handled and before the service runs.
        // Waiting for its release takes the place of waiting for a notification that must never
        // come, and a timeout fails the test.
        final PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        WidgetTest.runStartedService();
        waitFor("the service to release its wake lock", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WidgetTest.idleMain(100);
                return !lock.isHeld();
            }
        });
        // With both settings off, no notification is posted, the history stays empty and record
        // 9999 counts zero articles.
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertTrue(AppController.loadArticleNotificationHistory(context()).isEmpty());
        assertEquals(0, AppController.getWidgetByWidgetId(context(), NOTIFICATIONS).getNumberOfArticles());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Advances the clock past the service's pause before it loads the image, until it posts. */
    private static Notification waitForNotification() {
        waitFor("the article notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll idles the main looper a further 100 ms, so that a delayed step of the
                // service comes due within the 30 s limit.
                WidgetTest.idleMain(100);
                return notifications().getNotification(NOTIFICATIONS) != null;
            }
        });
        return notifications().getNotification(NOTIFICATIONS);
    }

    /**
     * Serves a feed of two articles published minutes ago (links feed#1 and feed#2, the first
     * newer) and adds it to the user's News section; answers the feed's URL.
     */
    static String freshFeed(Data.Account account, String newer, String older) {
        // The dates are formatted RFC 822 style with a US locale, so day and month names are
        // English on any JVM locale. The items are 10 and 20 minutes old, that is 600000 ms and
        // 1200000 ms before now, with the newer one first in the channel.
        String url = server.getUrl() + "/test/fresh.xml";
        SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        long now = System.currentTimeMillis();
        server.putFile("/test/fresh.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + "<title>Harbour Notes</title><link>" + server.getUrl() + "/fixtures/</link>"
                + item(newer, url + "#1", rfc.format(new Date(now - 10 * 60000)))
                + item(older, url + "#2", rfc.format(new Date(now - 20 * 60000)))
                + "</channel></rss>");
        // Takes the same server lock that setUpAccount holds while it changes the account's data.
        synchronized (server) {
            // The section's first feed is deep-copied, so the new entry keeps all other properties
            // and only Id, Name, Url and FeedUrlHash change. Adding the original object would put
            // the same JSON object in the array twice.
            JsonObject feed = Data.section(account, "50000000-0000-0000-0000-000000000101")
                    .getAsJsonArray("Feeds").get(0).getAsJsonObject().deepCopy();
            feed.addProperty("Id", "f0000000-0000-0000-0000-000000000901");
            feed.addProperty("Name", "Harbour Notes");
            feed.addProperty("Url", url);
            feed.addProperty("FeedUrlHash", Feeds.hash(url));
            Data.section(account, "50000000-0000-0000-0000-000000000101").getAsJsonArray("Feeds").add(feed);
        }
        return url;
    }

    /**
     * Builds one RSS item from plain string concatenation, so the title and link must not contain
     * XML special characters. Every item's enclosure points at the server's fixture image.
     */
    private static String item(String title, String link, String date) {
        return "<item><title>" + title + "</title><link>" + link + "</link><description>" + title
                + ".</description><pubDate>" + date + "</pubDate><enclosure url=\"" + server.getUrl()
                + "/fixtures/image.png\" type=\"image/png\"/></item>";
    }
}
