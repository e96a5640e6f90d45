/*
 * Tests creating and managing digests on the DigestSubscriptions screen, reached from Settings or
 * from the offline reader's Download now. Each test checks the stored digests, the daily alarms
 * kept per digest id and the intents that start downloads. A subscription is saved among digests
 * with one repeating alarm and starts a download not flagged as one-time. A one-time download goes
 * to the download store with no alarm. The helpers open the screen, walk the section and feed
 * pickers, confirm option and number dialogs, and swipe a row with synthetic touch events.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import almelio.DigestJobTest;
import model.Digest;

/**
 * Digest subscriptions from Settings and the one-time download from the offline
 * reader's "+ Download now".
 */
public class DigestSubscriptionsTest extends DigestJobTest {
    @Test
    public void subscriptionFromSettingsIsSavedArmedAndDownloaded() {
        DigestSubscriptions screen = openFromSettings(usedTheApp());
        assertTrue(shows(screen, "You have no digest subscriptions yet."));

        click(screen.findViewById(R.id.add_digest_subscription));
        assertEquals(Arrays.asList("Trending", "News", "Tech"), texts(screen.findViewById(R.id.sections_recycler)));
        pickSectionAndAllFeeds(screen, "News");
        // The stored story count is five times the picker value: 4 gives 20 here, and 6 gives 30
        // in the download test. The delivery picker's 6 becomes hour 6.
        press(screen.findViewById(R.id.digest_number_of_stories));
        pickNumber(4);
        press(screen.findViewById(R.id.digest_delivery_time));
        pickNumber(6);
        click(screen.findViewById(R.id.finish_digest));

        assertEquals("New Digest created", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Digest 1", "News", "(06:00)"), texts(screen.findViewById(R.id.digests_recycler)));
        List<Digest> digests = AppController.loadDigestData(screen).getDigests();
        assertEquals(1, digests.size());
        Digest digest = digests.get(0);
        assertEquals("SECTION", digest.getLoadType());
        assertEquals(NEWS, digest.getSectionId());
        assertEquals(20, digest.getNumberOfStories());
        assertEquals(6, digest.getHourOfUpdate());
        assertTrue(digest.isActive());
        // The alarm repeats every day, and its first trigger falls at hour 6 local time.
        ShadowAlarmManager.ScheduledAlarm alarm = digestAlarms(digest.getDigestId()).get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        // Creating the subscription also starts a download at once, with is_one_time_download
        // false.
        Intent download = startedDownload();
        assertEquals(digest.getDigestId(), download.getIntExtra("digest_id", 0));
        assertFalse(download.getBooleanExtra("is_one_time_download", true));
    }

    @Test
    public void subscriptionIsEditedTurnedOffAndOnAndSwipedAway() {
        signedInUser("ann@example.com", "secret1");
        // Digest 1201 is stored before the dashboard opens, and one alarm exists for it by the
        // time the screen is shown.
        store(sectionDigest(1201, NEWS, "News", 5), false);
        DigestSubscriptions screen = openFromSettings(openDashboard());
        assertEquals(1, digestAlarms(1201).size());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.digests_recycler);

        // Pressing the row opens its editor, titled Digest 1 Preferences.
        press(row(list, "News"));
        assertTrue(shows(screen, "Digest 1 Preferences"));
        // Changing the sort and finishing saves by Relevance and starts the digest's download
        // again.
        press(screen.findViewById(R.id.digest_sort_content));
        pickOption("by Relevance");
        click(screen.findViewById(R.id.finish_digest));
        assertEquals("Your digest is updated", ShadowToast.getTextOfLatestToast());
        assertEquals("by Relevance", stored(1201, false).getSortContent());
        assertEquals(1201, startedDownload().getIntExtra("digest_id", 0));

        // Each click of the row's switch flips isActive and cancels or re-arms the digest's alarm.
        Switch active = (Switch) row(list, "News").findViewById(R.id.digest_active);
        click(active);
        assertFalse(stored(1201, false).isActive());
        assertTrue(digestAlarms(1201).isEmpty());
        click(active);
        assertTrue(stored(1201, false).isActive());
        assertEquals(1, digestAlarms(1201).size());

        // Swiping the row away deletes the digest from storage, removes its alarm and shows the
        // empty-list text.
        swipe(list, row(list, "News"));
        assertTrue(shows(screen, "You have no digest subscriptions yet."));
        assertNull(stored(1201, false));
        assertTrue(digestAlarms(1201).isEmpty());
    }

    @Test
    public void oneTimeDownloadFromTheOfflineReader() {
        ActivityController<DigestReader> reader = openReader(usedTheApp());
        tap(reader.get(), "One Time Downloads");
        tap(readerPage(reader.get(), 1), "+ Download now");
        DigestSubscriptions screen = follow(reader.get(), DigestSubscriptions.class).get();
        assertTrue(shows(screen, "One Time Download"));

        // The section is picked with a 400 ms pause before confirming, as in
        // pickSectionAndAllFeeds. Here a single feed is picked instead of all.
        click(row((RecyclerView) screen.findViewById(R.id.sections_recycler), "Tech"));
        pass(400);
        click(screen.findViewById(R.id.confirm_sections));
        click(row((RecyclerView) screen.findViewById(R.id.feeds_list), "Code Review Weekly"));
        click(screen.findViewById(R.id.confirm_feeds));
        // A one-time download has no Delivery time setting.
        assertFalse(shows(screen, "Delivery time"));
        press(screen.findViewById(R.id.digest_number_of_stories));
        pickNumber(6);
        click(screen.findViewById(R.id.finish_digest));

        // Finishing closes the screen. It stores a FEED download only, with 30 stories for picker
        // value 6 and no alarm, and starts a download flagged one-time.
        assertTrue(screen.isFinishing());
        assertEquals("New One Time Download created", ShadowToast.getTextOfLatestToast());
        assertTrue(AppController.loadDigestData(screen).getDigests().isEmpty());
        Digest download = AppController.loadDownloadData(screen).getDigests().get(0);
        assertEquals("FEED", download.getLoadType());
        assertEquals("f0000000-0000-0000-0000-000000000202", download.getFeedId());
        assertEquals(30, download.getNumberOfStories());
        assertTrue(digestAlarms(download.getDigestId()).isEmpty());
        Intent started = startedDownload();
        assertEquals(download.getDigestId(), started.getIntExtra("digest_id", 0));
        assertTrue(started.getBooleanExtra("is_one_time_download", false));
        // Pausing and resuming the reader refreshes it before page 1 is read, and there the new
        // download shows as Downloading….
        reader.pause().resume();
        idle();
        assertEquals(Arrays.asList("Code Review Weekly", "Downloading…"), texts(readerPage(reader.get(), 1)).subList(1, 3));
    }

    @Test
    public void trendingDigestThenTheBasicAccountLimit() {
        signedInUser("ann@example.com", "secret1");
        store(sectionDigest(1201, NEWS, "News", 5), false);
        DigestSubscriptions screen = openFromSettings(openDashboard());

        click(screen.findViewById(R.id.add_digest_subscription));
        // Trending skips the feed step and fills in its defaults: content Trending and sort by
        // Relevance.
        click(row((RecyclerView) screen.findViewById(R.id.sections_recycler), "Trending"));
        pass(400);
        click(screen.findViewById(R.id.confirm_sections));
        assertEquals("Trending", ((TextView) screen.findViewById(R.id.digest_content)).getText().toString());
        assertEquals("by Relevance", ((TextView) screen.findViewById(R.id.digest_sort_content)).getText().toString());
        click(screen.findViewById(R.id.finish_digest));
        // It is at index 1 because 1201 was stored first. A trending digest takes the id of the
        // first section in AppController.getSections().
        Digest trending = AppController.loadDigestData(screen).getDigests().get(1);
        assertEquals("TRENDING", trending.getLoadType());
        assertEquals(AppController.getSections().get(0).getId(), trending.getSectionId());
        assertEquals(1, digestAlarms(trending.getDigestId()).size());

        // With two subscriptions, adding another is refused. A dialog offers unlimited
        // subscriptions, the section picker stays hidden and two digests remain.
        click(screen.findViewById(R.id.add_digest_subscription));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("Get unlimited Digest Subscriptions"));
        assertEquals(View.GONE, screen.findViewById(R.id.sections_cont).getVisibility());
        assertEquals(2, AppController.loadDigestData(screen).getDigests().size());
    }

    private static DigestSubscriptions openFromSettings(MainActivity main) {
        // Goes dashboard settings button, then Settings, then the digests entry, following each
        // started activity in turn.
        click(main.findViewById(R.id.settings));
        Settings settings = follow(main, Settings.class).get();
        click(settings.findViewById(R.id.go_to_digests_screen));
        return follow(settings, DigestSubscriptions.class).get();
    }

    private static void pickSectionAndAllFeeds(DigestSubscriptions screen, String section) {
        // Clicks the section, confirms, selects all its feeds and confirms. The 400 ms pauses come
        // before each confirmation.
        click(row((RecyclerView) screen.findViewById(R.id.sections_recycler), section));
        pass(400);
        click(screen.findViewById(R.id.confirm_sections));
        click(screen.findViewById(R.id.select_all_feeds));
        pass(400);
        click(screen.findViewById(R.id.confirm_feeds));
    }

    /** Checks the option of the shown options dialog and confirms it. */
    private static void pickOption(String option) {
        AlertDialog dialog = (AlertDialog) dialog();
        // The option's view is found in the dialog's decor view and clicked to check it, then the
        // positive button confirms.
        click(find(dialog.getWindow().getDecorView(), option));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Swipes the row aside with the finger. */
    private static void swipe(RecyclerView list, View row) {
        // All events share one down time. The finger starts at 80% of the row's width, level with
        // the row's centre.
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.8f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 8% each bring the finger from 80% to 0 by 100 ms, and UP follows at 110 ms.
        // For a 1000 px row x goes 720, 640 … 0.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    x - step * row.getWidth() * 0.08f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP,
                x - row.getWidth() * 0.8f, y, 0));
        // A second of simulated time passes before the caller checks the list.
        pass(1000);
    }

    /** Sets the number picker of the shown dialog and confirms it. */
    private static void pickNumber(int value) {
        AlertDialog dialog = (AlertDialog) dialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker1)).setValue(value);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
