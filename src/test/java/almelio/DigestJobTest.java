package almelio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.newstab.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.DigestReader;
import activities.MainActivity;
import garsalia.ReaderPagerAdapter;
import model.Article;
import model.Digest;
import model.DigestData;
import model.LoadTypes;
import support.JobTest;

/**
 * Steps the digest tests share: taps on shown texts, popup menus and picker dialogs, the digest
 * alarms, and the download service that DigestReceiver starts.
 */
public abstract class DigestJobTest extends JobTest {

    protected static final String HOME = "50000000-0000-0000-0000-000000000004";
    protected static final String NEWS = "50000000-0000-0000-0000-000000000101";
    protected static final String TECH = "50000000-0000-0000-0000-000000000102";

    /** A user who has opened the dashboard once (user data cached, account marked signed in). */
    protected static MainActivity usedTheApp() {
        signedInUser("ann@example.com", "secret1");
        return openDashboard();
    }

    /** A digest as DigestSubscriptions builds it for a whole section. */
    protected static Digest sectionDigest(int id, String sectionId, String title, int stories) {
        Digest digest = new Digest();
        digest.setDigestId(id);
        digest.setDigestTitle(title);
        digest.setSectionName(title);
        digest.setLoadType(LoadTypes.SECTION);
        digest.setSectionId(sectionId);
        digest.setFeedId("");
        digest.setFeedUrl("");
        digest.setFeedIconUrl("");
        digest.setSectionIconString("");
        digest.setSectionColor(0xffe53935);
        digest.setNumberOfStories(stories);
        digest.setSortContent("by Time");
        digest.setHourOfUpdate(7);
        digest.setMinuteOfUpdate(30);
        digest.setActive(true);
        return digest;
    }

    /** Stores the digest as a subscription (or a one-time download). */
    protected static void store(Digest digest, boolean isOneTimeDownload) {
        Context context = context();
        DigestData data = isOneTimeDownload ? AppController.loadDownloadData(context) : AppController.loadDigestData(context);
        data.getDigests().add(digest);
        if (isOneTimeDownload) {
            AppController.saveDownloadData(data, context, true);
        } else {
            AppController.saveDigestData(data, context, true);
        }
    }

    /** Stores the digest and downloads it now, as "Update" does, without a notification. */
    protected static Digest downloaded(final Digest digest, boolean isOneTimeDownload) {
        store(digest, isOneTimeDownload);
        AppController.downloadDigest(context(), digest.getDigestId(), isOneTimeDownload, false);
        runDownload(startedDownload());
        waitForDownload(digest.getDigestId(), isOneTimeDownload);
        // Each story's full-data answer saves the section digest's stories again.
        waitFor("the stories' full data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Article article : AppController.loadFeed(context(), digest.getSectionId(), Integer.toString(digest.getDigestId()))) {
                    if (!article.isFullHtmlParsed()) {
                        return false;
                    }
                }
                return true;
            }
        });
        return stored(digest.getDigestId(), isOneTimeDownload);
    }

    protected static Digest stored(int digestId, boolean isOneTimeDownload) {
        return AppController.getDigestByDigestId(context(), digestId, isOneTimeDownload);
    }

    // ---- screens

    /** Opens the activity that the given one started last, kept under the test's control. */
    protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type, started(from, type)).setup();
        idle();
        return controller;
    }

    /** The intent of the last started activity of this type (others started meanwhile skipped). */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(from.getClass().getSimpleName() + " did not start " + type.getSimpleName(), intent);
        return intent;
    }

    /** The offline reader, opened from the dashboard's bottom navigation. */
    protected static ActivityController<DigestReader> openReader(MainActivity main) {
        click(main.findViewById(R.id.offline));
        return follow(main, DigestReader.class);
    }

    /** The page of the offline reader: 0 subscriptions, 1 one-time downloads. */
    protected static View readerPage(DigestReader reader, int index) {
        ViewPager pager = (ViewPager) reader.findViewById(R.id.viewpager);
        return ((ReaderPagerAdapter) pager.getAdapter()).getRegisteredFragment(index).getView();
    }

    protected static void click(View view) {
        assertNotNull("no view to click", view);
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper (delayed posts, animations). */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the shown view whose text is the given one (or its clickable parent). */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("\"" + text + "\" not shown in " + texts(root));
        }
        press(view);
    }

    /** Clicks the view, or the clickable view that holds it. */
    protected static void press(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The first shown text view with exactly this text. */
    protected static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows this text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        fail("\"" + text + "\" not in the list " + texts(list));
        return null;
    }

    /** Taps the item of the popup menu shown last. */
    protected static void popupItem(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup menu shown", popup);
        ListView list = listIn(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("\"" + title + "\" not in the popup menu");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog shown last. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    // ---- alarms and the download service

    protected static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms that go to DigestReceiver, for the given digest. */
    protected static List<ShadowAlarmManager.ScheduledAlarm> digestAlarms(int digestId) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && DigestReceiver.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getIntExtra("digest_id", -1) == digestId) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** The service intent that DigestReceiver started last, or null. */
    protected static Intent startedDownload() {
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DigestWakefulService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the download that DigestReceiver started, as the system runs the IntentService. */
    protected static void runDownload(Intent intent) {
        assertNotNull("DigestReceiver started no download", intent);
        Robolectric.buildService(DigestWakefulService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Waits for the stored digest to leave the downloading state. */
    protected static void waitForDownload(final int digestId, final boolean isOneTimeDownload) {
        waitFor("the digest download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Digest digest = stored(digestId, isOneTimeDownload);
                return digest != null && digest.getDownloadStatus() != 0;
            }
        });
    }
}
