/*
 * Drives the home-screen widget end to end under Robolectric, from configuration through display,
 * taps, background refresh and deletion. Most tests start with placeWidget, which runs
 * configureTrending, then sends the host's options broadcast, runs the started service, waits for
 * download status 1 and lets delayed main-looper work run. Taps go through click on the view the
 * manager shadow drew, and every assertion reads that view or the saved Widget from AppController.
 * Alarms are found by widgetAlarms, which filters on intents for WidgetReceiver carrying this
 * widget's id; widgetAlarm then picks one by its action. Tests share state through default
 * preferences (the "widget_index" key and the account-state key) and through the "settingsPrefs"
 * file, which decides whether a refresh is held back.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.ArticlePager;
import activities.MainActivity;
import activities.ProfilePage;
import backend.Data;
import model.Article;
import model.Widget;
import support.JobTest;
import welvivo.ArticleFragment;
import welvivo.ArticlePagerAdapter;

/**
 * The home-screen widget, its configuration and its background refresh, driven by the
 * broadcasts and intents that the widget host and the alarm manager send.
 */
public class WidgetTest extends JobTest {

    /**
     * The account every test signs in with; waitForReadMark and the deletion test look it up in
     * the server's data by this address.
     */
    static final String EMAIL = "ann@example.com";
    /**
     * Section id that a Trending widget saves, and under which loadFeed reads the articles saved
     * for the widget.
     */
    private static final String HOME = "50000000-0000-0000-0000-000000000004";
    /**
     * Section id saved when the second section row, News, is picked.
     */
    private static final String NEWS = "50000000-0000-0000-0000-000000000101";

    // ---- the widget ----

    @Test
    public void widgetShowsMarksStepsOpensReaderAndSettingsAndIsDeleted() {
        // Sign-in comes first because configuration without an account closes with a toast and
        // saves no widget.
        signedInUser(EMAIL, "secret1");
        int id = placeWidget();
        // Articles saved for the widget, in the order it steps through them; the widget starts on
        // index 0.
        ArrayList<Article> articles = AppController.loadFeed(context(), HOME, "widget");
        // The counter is one-based: index 0 shows "1".
        assertEquals("1", text(id, R.id.article_counter));
        assertEquals(articles.get(0).getTitle(), text(id, R.id.title));
        // On index 0 the down arrow is hidden, so there is nothing to step back to.
        assertEquals(View.INVISIBLE, hostView(id).findViewById(R.id.arrow_down).getVisibility());

        click(id, R.id.mark_as_read);
        waitForReadMark(articles.get(0).getAlias(), true);
        // Marking as read does not step: the same title is still shown.
        assertEquals(articles.get(0).getTitle(), text(id, R.id.title));

        // The up arrow steps forward, from index 0 to index 1, so the counter reads "2".
        click(id, R.id.arrow_up);
        assertEquals("2", text(id, R.id.article_counter));
        assertEquals(articles.get(1).getTitle(), text(id, R.id.title));

        click(id, R.id.image);
        // The tap only records the reader's intent; building the activity from it is what opens
        // the reader here.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ArticlePager pager = Robolectric.buildActivity(ArticlePager.class, reader).setup().get();
        settle(300);
        // The reader opens on the article the widget showed, index 1, and opening it leaves the
        // widget's index as it was.
        assertEquals(articles.get(1).getUrlToFullArticle(), shownArticleUrl(pager));
        assertEquals("2", text(id, R.id.article_counter));

        // The down arrow steps back from index 1 to 0.
        click(id, R.id.arrow_down);
        assertEquals(articles.get(0).getTitle(), text(id, R.id.title));

        click(id, R.id.widget_conf);
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WidgetConfigureActivity.class.getName(), settings.getComponent().getClassName());
        // The -1 default makes a missing id extra fail the check.
        assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        Intent deleted = hostIntent(AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
        context().sendBroadcast(deleted);
        // Lets the receiver's work on the main looper run before the saved widget and its alarms
        // are checked.
        idleMain(0);
        assertNull(AppController.getWidgetByWidgetId(context(), id));
        assertTrue(widgetAlarms(id).isEmpty());
    }

    @Test
    public void indexWrapsToTheFirstArticlePastTheLast() {
        signedInUser(EMAIL, "secret1");
        int id = placeWidget();
        ArrayList<Article> articles = AppController.loadFeed(context(), HOME, "widget");
        // Seeds the stored index to the last article; commit writes synchronously, so the provider
        // reads it on the next click. With five articles the index is 4, and stepping up to 5
        // wraps to 0.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putInt("widget_index" + id, articles.size() - 1).commit();

        click(id, R.id.arrow_up);
        assertEquals("1", text(id, R.id.article_counter));
        assertEquals(articles.get(0).getTitle(), text(id, R.id.title));
        assertEquals(View.INVISIBLE, hostView(id).findViewById(R.id.arrow_down).getVisibility());
        // The stored index is reset to 0; the -1 default tells a missing key apart from 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context()).getInt("widget_index" + id, -1));
        // leaving the last article with read-on-scroll on marked it read
        waitForReadMark(articles.get(articles.size() - 1).getAlias(), true);
    }

    @Test
    public void signedOutAccountShowsMessageOnRefresh() {
        signedInUser(EMAIL, "secret1");
        int id = placeWidget();
        // The account-state key in default preferences is keyed by the e-mail; the next refresh
        // reads this value and shows the signed-out message.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(EMAIL, "acc_signed_out").commit();
        click(id, R.id.refresh_widget);
        assertEquals("Signed out. Please sign in.", text(id, R.id.empty_message));
        assertEquals(View.GONE, hostView(id).findViewById(R.id.title).getVisibility());
        // In the message state the article views are gone, not only hidden.
        assertEquals(View.GONE, hostView(id).findViewById(R.id.arrow_up).getVisibility());
    }

    @Test
    public void accountDeletedInProfileShowsMessageOnWidget() {
        signedInUser(EMAIL, "secret1");
        MainActivity main = openDashboard();
        final int id = placeWidget();
        main.findViewById(R.id.profile_pic).performClick();
        ProfilePage profile = next(main, ProfilePage.class);
        profile.findViewById(R.id.delete_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the account to be deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the server's data under its monitor, as every read of server.data in this
                // class does.
                synchronized (server) {
                    return server.data.account(EMAIL) == null;
                }
            }
        });
        // The app takes in the deletion apart from the server, so this waits separately for the
        // widget to be flagged for refresh.
        waitFor("the app to take in the deletion", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppController.getWidgetByWidgetId(context(), id).shouldRefresh();
            }
        });
        assertTrue(AppController.getWidgetByWidgetId(context(), id).shouldRefresh());
        // No alarm of any kind is left for the widget once the account is gone.
        assertTrue(widgetAlarms(id).isEmpty());

        // An options change makes the provider redraw, and the redraw shows the deleted-account
        // message; unlike placeWidget, no options extra is needed for this.
        context().sendBroadcast(hostIntent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id));
        idleMain(0);
        assertEquals("Account deleted. Please create another one.", text(id, R.id.empty_message));
        assertEquals(View.GONE, hostView(id).findViewById(R.id.title).getVisibility());
    }

    // ---- configuration ----

    @Test
    public void firstSetupWithTrendingSavesWidgetArmsAlarmAndReturnsOk() {
        signedInUser(EMAIL, "secret1");
        // A fresh id with no saved Widget, so configure waits for the section picker.
        int id = shadowOf(manager()).createWidget(ArticlesWidget.class, R.layout.widget_layout);
        WidgetConfigureActivity activity = configure(id);
        // Rows are listed in this order, so row 0 is Trending and row 1 is News.
        assertEquals("[Widget settings, Pick a section, Trending, News, Tech, Cancel, Next]", screen(activity).toString());
        sectionRow(activity, 0).performClick();
        activity.findViewById(R.id.confirm_sections).performClick();

        // The host keeps a newly placed widget only if configuration finishes with RESULT_OK and
        // the widget's id in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        Widget widget = AppController.getWidgetByWidgetId(context(), id);
        assertEquals("TRENDING", widget.getLoadType());
        assertEquals(HOME, widget.getSectionId());
        assertEquals("Trending", widget.getWidgetTitle());
        // Trending sorts by relevance, while a single feed sorts by time (see the next test).
        assertEquals("by Relevance", widget.getSortContent());
        assertEquals(EMAIL, widget.getUserEmail());
        assertFalse(widget.isFirstTimeSetup());
        // The default interval is 6 hours, so the repeating alarm runs every 6 × 3,600,000 =
        // 21,600,000 ms.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, widgetAlarm(id, "update").getIntervalMs());
    }

    @Test
    public void sectionThenOneFeedMakesFeedWidgetSortedByTime() {
        signedInUser(EMAIL, "secret1");
        int id = shadowOf(manager()).createWidget(ArticlesWidget.class, R.layout.widget_layout);
        WidgetConfigureActivity activity = configure(id);
        sectionRow(activity, 1).performClick();
        activity.findViewById(R.id.confirm_sections).performClick();
        final RecyclerView feeds = (RecyclerView) activity.findViewById(R.id.feeds_list);
        // Feeds load after the section is confirmed: two rows, the show-all row and one feed.
        waitFor("the feeds of News", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feeds.getChildCount() == 2;
            }
        });
        assertTrue(screen(activity).toString(), shows(activity, "Show all News feeds"));
        // Picking the single feed, not the show-all row, is what makes the load type FEED below.
        feeds.getChildAt(1).performClick();
        activity.findViewById(R.id.confirm_feeds).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Widget widget = AppController.getWidgetByWidgetId(context(), id);
        assertEquals("FEED", widget.getLoadType());
        assertEquals(NEWS, widget.getSectionId());
        assertEquals("f0000000-0000-0000-0000-000000000102", widget.getFeedId());
        assertEquals("Science Daily Notes", widget.getWidgetTitle());
        assertEquals("by Time", widget.getSortContent());
    }

    @Test
    public void optionsOfAnExistingWidgetChangeIntervalTitleAndReadOnScroll() {
        signedInUser(EMAIL, "secret1");
        int id = configureTrending();
        // For a widget that is already saved, configure opens the options screen directly, with no
        // section list to wait for.
        WidgetConfigureActivity activity = configure(id);
        assertEquals("[Widget settings, Content, Trending, Update, Every 6 hours, Show the title, Mark as read when scrolled]",
                screen(activity).toString());

        activity.findViewById(R.id.widget_update_interval_option).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup group = (RadioGroup) dialog.findViewById(R.id.radio_group);
        ((RadioButton) group.findViewWithTag("12")).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain(0);
        assertTrue(shows(activity, "Every 12 hours"));
        assertEquals(12, AppController.getWidgetByWidgetId(context(), id).getUpdateInterval());
        // widgetAlarm asserts there is only one update alarm, so the 6-hour alarm was replaced,
        // not joined.
        assertEquals(12 * AlarmManager.INTERVAL_HOUR, widgetAlarm(id, "update").getIntervalMs());

        ((Switch) activity.findViewById(R.id.widget_show_title_option)).setChecked(true);
        assertTrue(AppController.getWidgetByWidgetId(context(), id).getShowWidgetTitle());
        assertEquals(View.VISIBLE, hostView(id).findViewById(R.id.widget_title).getVisibility());
        assertEquals("Trending", text(id, R.id.widget_title));

        ((Switch) activity.findViewById(R.id.widget_read_on_scroll_option)).setChecked(false);
        assertFalse(AppController.getWidgetByWidgetId(context(), id).getReadOnScroll());
    }

    @Test
    public void configurationWithoutSignInSaysCreateAccountAndCloses() {
        int id = shadowOf(manager()).createWidget(ArticlesWidget.class, R.layout.widget_layout);
        // The intent is built by hand because configure would wait for section rows on a screen
        // that closes instead.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setClassName(context(), WidgetConfigureActivity.class.getName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        waitFor("the configuration to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("Please create account first to enable the widget", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancelled configuration saves nothing for the id.
        assertNull(AppController.getWidgetByWidgetId(context(), id));
    }

    // ---- background refresh ----

    @Test
    public void alarmRefreshesWidgetFromServer() {
        signedInUser(EMAIL, "secret1");
        int id = configureTrending();
        // Fires the update alarm's pending intent at once; idleMain then runs the receiver, which
        // starts the service that runStartedService runs.
        alarms().fireAlarm(widgetAlarm(id, "update"));
        idleMain(0);
        runStartedService();
        waitForStatus(id, 1);
        // Runs main-looper tasks delayed by up to 3.5 s before the widget's views are read.
        idleMain(3500);

        ArrayList<Article> saved = AppController.loadFeed(context(), HOME, "widget");
        assertTrue(saved.size() > 1);
        // The widget's article count matches what was saved for its section.
        assertEquals(saved.size(), AppController.getWidgetByWidgetId(context(), id).getNumberOfArticles());
        assertEquals(saved.get(0).getTitle(), text(id, R.id.title));
        assertEquals("1", text(id, R.id.article_counter));
    }

    @Test
    public void aRefreshWithNoFeedsToReadEndsAndArmsRetry() {
        Data.Account account = signedInUser(EMAIL, "secret1");
        int id = configureTrending();
        // Trimmed under the server's monitor so the server never sees the list while it is half
        // changed.
        synchronized (server) {
            // only Home and Pinned are left, which hold no feeds of their own
            while (account.getSections().size() > 2) {
                account.getSections().remove(2);
            }
        }
        alarms().fireAlarm(widgetAlarm(id, "update"));
        idleMain(0);
        runStartedService();
        // A refresh that finds no feeds ends in status 2 and arms a retry alarm rather than
        // failing silently.
        waitForRetry(id);
    }

    @Test
    public void wifiOnlyAndChargingOnlyHoldRefreshBackAndArmRetry() {
        signedInUser(EMAIL, "secret1");
        int id = configureTrending();
        // With "onlyWifi" set, the refresh is held back: status 2, retry counter 1 and a retry
        // alarm.
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("onlyWifi", true).commit();
        alarms().fireAlarm(widgetAlarm(id, "update"));
        idleMain(0);
        runStartedService();
        waitForRetry(id);
        assertEquals(1, AppController.getWidgetByWidgetId(context(), id).getRetryCounter());
        // The retry alarm is kept so it can be fired after the preferences change.
        ShadowAlarmManager.ScheduledAlarm retry = widgetAlarm(id, "retry");

        // Swapping to "onlyCharging" holds the refresh back again, raising the counter to 2, and
        // still saves no articles.
        context().getSharedPreferences("settingsPrefs", 0).edit().putBoolean("onlyWifi", false)
                .putBoolean("onlyCharging", true).commit();
        alarms().fireAlarm(retry);
        idleMain(0);
        runStartedService();
        waitForRetry(id);
        assertEquals(2, AppController.getWidgetByWidgetId(context(), id).getRetryCounter());
        assertTrue(AppController.loadFeed(context(), HOME, "widget").isEmpty());

        // A sticky battery broadcast plugged into AC, so a read of the last battery state sees the
        // device as charging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
        context().sendStickyBroadcast(battery);
        // The retry alarm is looked up again, since the second hold-back armed a new one.
        alarms().fireAlarm(widgetAlarm(id, "retry"));
        idleMain(0);
        runStartedService();
        waitForStatus(id, 1);
        // A refresh that succeeds resets the retry counter to 0.
        assertEquals(0, AppController.getWidgetByWidgetId(context(), id).getRetryCounter());
        assertFalse(AppController.loadFeed(context(), HOME, "widget").isEmpty());
    }

    // ---- helpers ----

    static AppWidgetManager manager() {
        return AppWidgetManager.getInstance(context());
    }

    static ShadowAlarmManager alarms() {
        // The shadow lists the armed alarms and fires them on demand, with no real waiting.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    static View hostView(int id) {
        // The view the manager shadow inflated from the widget's remote views, so lookups read
        // what the provider last drew.
        return shadowOf(manager()).getViewFor(id);
    }

    static String text(int id, int viewId) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) hostView(id).findViewById(viewId)).getText().toString();
    }

    /** A broadcast that the widget host sends to the widget's provider. */
    static Intent hostIntent(String action, int id) {
        Intent intent = new Intent(action);
        // An explicit class name delivers the broadcast straight to ArticlesWidget, as the host's
        // broadcast does.
        intent.setClassName(context(), ArticlesWidget.class.getName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        return intent;
    }

    /** The host's configure intent for a widget, for a new one and from its gear alike. */
    static WidgetConfigureActivity configure(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setClassName(context(), WidgetConfigureActivity.class.getName());
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        final WidgetConfigureActivity activity = Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get();
        // Only a new widget gets the section picker; an existing one opens its options screen,
        // where no rows ever appear.
        if (AppController.getWidgetByWidgetId(context(), id) == null) {
            final RecyclerView sections = (RecyclerView) activity.findViewById(R.id.sections_recycler);
            waitFor("the sections to pick", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return sections.getChildCount() > 0;
                }
            });
        }
        return activity;
    }

    private static View sectionRow(Activity activity, int index) {
        // getChildAt counts only laid-out children and returns null for an index past them, so an
        // index matches a row only while all rows are on screen.
        return ((RecyclerView) activity.findViewById(R.id.sections_recycler)).getChildAt(index);
    }

    /** A widget placed on the home screen and set up to show Trending. */
    public static int configureTrending() {
        // Returns right after confirming; it does not wait for the first refresh, which
        // placeWidget does.
        int id = shadowOf(manager()).createWidget(ArticlesWidget.class, R.layout.widget_layout);
        WidgetConfigureActivity activity = configure(id);
        sectionRow(activity, 0).performClick();
        activity.findViewById(R.id.confirm_sections).performClick();
        return id;
    }

    /**
     * Places a Trending widget: the options change that the configuration makes reaches the widget
     * as the host's broadcast, and the refresh that it starts fills the widget.
     */
    static int placeWidget() {
        int id = configureTrending();
        Intent options = hostIntent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id);
        // Adds the host's current options as the extra, as the real host does with this broadcast.
        options.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, manager().getAppWidgetOptions(id));
        context().sendBroadcast(options);
        idleMain(0);
        runStartedService();
        waitForStatus(id, 1);
        idleMain(3500);
        return id;
    }

    /** Runs the service that a receiver started, as the system does. */
    static void runStartedService() {
        // Takes the next recorded service intent off the queue; a null means no receiver started a
        // service.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("no service started", intent);
        // Chosen by component class; any other service is run as ArticleWakefulService.
        // startCommand passes flags 0 and start id 1.
        if (intent.getComponent().getClassName().equals(WidgetWakefulService.class.getName())) {
            Robolectric.buildService(WidgetWakefulService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(ArticleWakefulService.class, intent).create().startCommand(0, 1);
        }
    }

    static void waitForStatus(final int id, final int status) {
        waitFor("widget status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Widget widget = AppController.getWidgetByWidgetId(context(), id);
                // For status 1, the wait also requires at least one article, so it ends only once
                // the refresh has stored some.
                return widget != null && widget.getDownloadStatus() == status
                        && (status != 1 || widget.getNumberOfArticles() > 0);
            }
        });
    }

    /** Waits for a failed or held-back refresh to arm its retry alarm. */
    static void waitForRetry(final int id) {
        // First the status, then the retry alarm, matched by the action of its saved intent.
        waitForStatus(id, 2);
        waitFor("a retry alarm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : widgetAlarms(id)) {
                    if ("retry".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static void waitForReadMark(final String alias, final boolean read) {
        waitFor("the read mark on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    // With read true, waits until the alias appears in the view history; with
                    // false, until it is absent.
                    return server.data.account(EMAIL).getViewHistory().contains(alias) == read;
                }
            }
        });
    }

    /** The address that the reader's current page shows. */
    static String shownArticleUrl(ArticlePager pager) {
        ViewPager pages = (ViewPager) pager.findViewById(R.id.view_pager);
        // The adapter's registered fragment for the current page, whose WebView shadow records the
        // last URL loaded.
        ArticleFragment page = (ArticleFragment) ((ArticlePagerAdapter) pages.getAdapter())
                .getRegisteredFragment(pages.getCurrentItem());
        return shadowOf(page.getNewsWebView()).getLastLoadedUrl();
    }

    /** Runs the main looper's tasks due within the given time. */
    public static void idleMain(long millis) {
        // Advances the paused main looper's clock; 0 runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view of the widget as the home screen does. */
    static void click(int id, int viewId) {
        hostView(id).findViewById(viewId).performClick();
        // Idling after the click lets the handler work the click posted finish before the test
        // asserts.
        idleMain(0);
    }

    /** The alarms armed for the widget. */
    static List<ShadowAlarmManager.ScheduledAlarm> widgetAlarms(int id) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Keeps an alarm only if its saved intent targets WidgetReceiver and carries this
            // widget's id; an intent without the extra reads -1.
            if (intent.getComponent().getClassName().equals(WidgetReceiver.class.getName())
                    && intent.getIntExtra("widget_id", -1) == id) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The one alarm of the widget with this action ("update" repeating, "retry" once). */
    public static ShadowAlarmManager.ScheduledAlarm widgetAlarm(int id, String action) {
        ShadowAlarmManager.ScheduledAlarm match = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : widgetAlarms(id)) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // Fails on a second alarm with the same action, so a re-arm that leaves the old
                // alarm in place is caught.
                assertNull("two " + action + " alarms", match);
                match = alarm;
            }
        }
        // Fails when the widget has no alarm with this action.
        assertNotNull("no " + action + " alarm for widget " + id, match);
        return match;
    }
}
