/*
 * Drives the settings screen under Robolectric against the server object inherited from JobTest.
 * Each test signs a user in, opens the dashboard, clicks through to Settings and then checks where
 * each choice lands: the SharedPreferences files, AppController's static state and the account
 * held in server.data. Work that finishes after a click is awaited with waitFor conditions. Every
 * read of server.data is made while holding the server's monitor. Glide's disk-cache limit is read
 * by reflection to confirm that the chosen image space reaches the cache itself.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import support.JobTest;

/**
 * Settings, opened from the dashboard drawer's gear: each choice is stored where the app
 * reads it and the dashboard shows its effect; the premium-only ad switch; the rows that open
 * other screens.
 */
public class SettingsTest extends JobTest {

    /**
     * Exact title of one listed story. The story helper finds that story's row by this text, and
     * the first test checks that the story disappears once it is marked read and read stories are
     * hidden.
     */
    private static final String CORAL = "Deep-sea survey maps a new coral ridge";

    /**
     * Writes isFts as false into the default preferences after sign-in and before the dashboard
     * opens. The write uses commit, which is synchronous, so the value is already stored when
     * openDashboard runs.
     */
    private static MainActivity dashboard() {
        signedInUser("ann@example.com", "password1");
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("isFts", false).commit();
        return openDashboard();
    }

    /**
     * Clicks the drawer's settings view and passes Settings.class to next, so a click that starts
     * some other screen fails here rather than later.
     */
    private static Settings openSettings(MainActivity main) {
        main.findViewById(R.id.settings).performClick();
        return next(main, Settings.class);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file name must be the one Settings writes to, or every
     * getBoolean below silently returns its default.
     */
    private static SharedPreferences settingsPrefs() {
        return context().getSharedPreferences("settingsPrefs", 0);
    }

    private static AlertDialog latestDialog() {
        // Robolectric remembers the most recently shown dialog. The cast assumes it is the support
        // AlertDialog, so any other dialog type throws ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The limit of Glide's disk cache of images, in bytes. */
    private static long imagesCacheLimit() throws Exception {
        // getDiskCache is private, so reflection with setAccessible is used to reach the
        // DiskLruCache, whose getMaxSize is the limit the cache actually enforces.
        Method open = DiskLruCacheWrapper.class.getDeclaredMethod("getDiskCache");
        open.setAccessible(true);
        // The directory is the app's cache dir joined with Glide's default disk-cache folder name,
        // which points this at the location Glide uses by default.
        return ((DiskLruCache) open.invoke(DiskLruCacheWrapper.get(
                new File(context().getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR), 1))).getMaxSize();
    }

    private static void waitForImagesCacheLimit(final long bytes) {
        // The reflective read repeats inside a waitFor condition because the new limit may be
        // applied after the click returns. The label includes the byte count, for example "the
        // images cache limit 64000000".
        waitFor("the images cache limit " + bytes, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return imagesCacheLimit() == bytes;
            }
        });
    }

    /** The list item of the story with this title. */
    private static View story(View view, String title) {
        // Depth-first search. When a TextView's text equals the title, the code climbs parents
        // until it reaches a view containing mark_as_read_btn, which is the whole list row. If no
        // ancestor has that button, the climb runs past the root and returns null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(title)) {
            while (view != null && view.findViewById(R.id.mark_as_read_btn) == null) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }
        // Otherwise the code recurses into each child of a ViewGroup; the loop condition itself
        // ends the search for plain views. A result is accepted only if it holds the read button,
        // so a matching title outside any row is skipped and the search continues with the next
        // child.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = story(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null && found.findViewById(R.id.mark_as_read_btn) != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The test first marks the coral story read and waits until the server's view history records
     * it, so that the hide-read setting switched on later has something to hide.
     */
    @Test
    public void gearOpensSettingsWhoseChoicesAreStoredAndShown() throws Exception {
        final MainActivity main = dashboard();
        waitFor("the stories", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return story(main.getWindow().getDecorView(), CORAL) != null;
            }
        });
        View story = story(main.getWindow().getDecorView(), CORAL);
        story.findViewById(R.id.mark_as_read_btn).performClick();
        waitFor("the read mark on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return !server.data.account("ann@example.com").getViewHistory().isEmpty();
                }
            }
        });
        Settings settings = openSettings(main);
        // These are the defaults before any change: region United States, 128 MB of image space
        // and 2/2 notifications enabled. screen(settings) is printed as the failure message when
        // one of them is missing.
        assertTrue(screen(settings).toString(), shows(settings, "United States") && shows(settings, "128 MB")
                && shows(settings, "2/2 enabled"));

        // Each click flips one switch away from its default. notification_settings is clicked
        // before digest_notif, and turning the digest off drops the counter from 2/2 to 1/2.
        settings.findViewById(R.id.mini_cards).performClick();
        settings.findViewById(R.id.hide_read_articles).performClick();
        settings.findViewById(R.id.mark_as_read_on_scroll).performClick();
        settings.findViewById(R.id.only_wifi).performClick();
        settings.findViewById(R.id.notification_settings).performClick();
        settings.findViewById(R.id.digest_notif).performClick();
        assertEquals("1/2 enabled", ((TextView) settings.findViewById(R.id.notifications_counter)).getText().toString());

        // Radio buttons in the size dialog are found by tag. Choosing "64" and confirming must
        // both store the size and relabel the row as "64 MB".
        settings.findViewById(R.id.disk_space_select).performClick();
        AlertDialog dialog = latestDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group)).findViewWithTag("64").performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(shows(settings, "64 MB"));
        // opened again, the choice shows the size just saved
        settings.findViewById(R.id.disk_space_select).performClick();
        // When the dialog is reopened, the saved size is the checked option. Cancel then closes it
        // without changing what was stored, as the reads below confirm.
        dialog = latestDialog();
        assertTrue(((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radio_group)).findViewWithTag("64")).isChecked());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        SharedPreferences prefs = settingsPrefs();
        // Each key is read with a default opposite to the expected value, so a key that was never
        // written fails the check.
        assertTrue(prefs.getBoolean("miniCards", false));
        assertTrue(prefs.getBoolean("hideReadArticles", false));
        assertTrue(prefs.getBoolean("marAsReadOnScroll", false));
        assertTrue(prefs.getBoolean("onlyWifi", false));
        assertFalse(prefs.getBoolean("digest_notif", true));
        // 64 MB is stored as 64 × 1,000,000 = 64000000 bytes, not 64 × 2^20, and the same number
        // must become Glide's cache limit.
        assertEquals(64000000L, prefs.getLong("imagesDiskSpace", 0));
        waitForImagesCacheLimit(64000000L);

        settings.findViewById(R.id.backArrow).performClick();
        assertTrue(settings.isFinishing());
        // Back on the dashboard, reloaded in the list layout: the story marked read is hidden.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Pausing and then resuming runs the dashboard's resume path. The wait below expects that
        // path to reload the stories so that another story shows and the read coral story does
        // not.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the stories without the read one", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, "Harbour cities agree") && !shows(main, CORAL);
            }
        });
    }

    /**
     * The theme switch asks for confirmation, and only the positive button applies the dark theme.
     * The choice is then checked in AppController, in the default preferences, in the user loaded
     * by AppController and on the server.
     */
    @Test
    public void darkGrayThemeDarkensTheDashboard() {
        MainActivity main = dashboard();
        Settings settings = openSettings(main);

        settings.findViewById(R.id.theme_option).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        assertTrue(((CompoundButton) settings.findViewById(R.id.theme_option)).isChecked());
        assertTrue(AppController.isDarkThemeApplied());
        // The default here is true, so this passes only if the app actually wrote false for
        // isAmoledThemeApplied.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("isAmoledThemeApplied", true));
        assertFalse(AppController.loadInitialData().getUser().isLightThemeApplied());
        waitFor("the theme on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    // The server keeps this setting as the string "false", not as a boolean.
                    return "false".equals(server.data.account("ann@example.com").getSettings().get("LightTheme_Mobile"));
                }
            }
        });

        settings.findViewById(R.id.backArrow).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // After the resume, the drawer's user name must be white and its container's background
        // must be dark2Color. The cast fails if that background is anything other than a plain
        // ColorDrawable.
        assertEquals(main.getResources().getColor(R.color.white), ((TextView) main.findViewById(R.id.userName)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.dark2Color),
                ((android.graphics.drawable.ColorDrawable) main.findViewById(R.id.sideMenuCont).getBackground()).getColor());
    }

    /**
     * The region is chosen in the list, confirmed in a dialog, stored on the server as the code
     * "DE", shown by name in Settings, and followed by a fresh dashboard.
     */
    @Test
    public void regionChosenInSettingsIsSavedOnTheServer() {
        final Settings settings = openSettings(dashboard());
        settings.findViewById(R.id.country_select).performClick();
        // The pause gives the country list time to fill, because row scans only the children that
        // are present.
        settle(100);
        View germany = row(settings.findViewById(R.id.countries_list), "Germany");
        germany.performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).toString().contains("Change region to Germany"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the region on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return "DE".equals(server.data.account("ann@example.com").getRegionCode());
                }
            }
        });
        assertEquals("Germany", ((TextView) settings.findViewById(R.id.country_name_in_select)).getText().toString());
        waitFor("the dashboard to reload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so next can still take it and
                // check that it is a MainActivity.
                return shadowOf(settings).peekNextStartedActivity() != null;
            }
        });
        next(settings, MainActivity.class);
    }

    /** The shown list row that holds this text. */
    private static View row(View list, String text) {
        // Only the list's current child views are scanned, so the wanted row must already be laid
        // out. On a miss, the error message lists every text in the list.
        for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) list).getChildAt(i);
            if (texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    /**
     * Settings is never opened here; opening the dashboard alone must set the default limit of 128
     * MB, which is 128000000 bytes.
     */
    @Test
    public void imagesDiskSpaceLimitHoldsFromTheStart() throws Exception {
        dashboard();
        waitForImagesCacheLimit(128000000L);
    }

    @Test
    public void adSwitchIsLockedWithoutPremium() {
        Settings settings = openSettings(dashboard());
        CompoundButton disableAds = (CompoundButton) settings.findViewById(R.id.disable_ads);

        // For a user without premium, the click does not stick. The switch stays off, nothing is
        // written under disable_ads, ads still load, and a dialog explains why. Its positive
        // button then leads to GetPremium.
        disableAds.performClick();
        assertFalse(disableAds.isChecked());
        assertFalse(settingsPrefs().contains("disable_ads"));
        assertTrue(AppController.shouldLoadAd());
        AlertDialog dialog = latestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Only premium users can remove ads"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        next(settings, GetPremium.class);
    }

    @Test
    public void rowsOpenTheirScreens() {
        Settings settings = openSettings(dashboard());
        int[] rows = {R.id.buy_premium, R.id.go_to_digests_screen, R.id.go_to_organize_screen, R.id.go_to_import_opml,
                R.id.go_to_export_opml};
        Class<?>[] screens = {GetPremium.class, DigestSubscriptions.class, OrganizeSections.class, AddContent.class,
                AddContent.class};
        // -1 is both the expected value for rows that pass no openingOption and the default of
        // getIntExtra, so those rows pass whether the extra is absent or set to -1. The import and
        // export rows open the same AddContent screen and differ only by 9 and 10.
        int[] openingOptions = {-1, 10, -1, 9, 10};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees the
            // intent started by its own row.
            Intent intent = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(openingOptions[i], intent.getIntExtra("openingOption", -1));
        }
    }

    @Test
    public void displaySettingsCancelRestoresAndApplyKeeps() {
        Settings settings = openSettings(dashboard());
        SharedPreferences fonts = context().getSharedPreferences("FontSettingsPrefs", 0);

        // Font family 3 is stored as soon as it is picked, before any Apply. Cancel restores the
        // earlier values, 2 for fontFamily and 1 for theme_new, and leaves no theme change
        // pending.
        settings.findViewById(R.id.display_settings).performClick();
        settings.findViewById(R.id.font_family_3).performClick();
        settings.findViewById(R.id.theme_option_5).performClick();
        assertEquals(3, fonts.getInt("fontFamily", 0));
        settings.findViewById(R.id.cancel_manage_font_size).performClick();
        assertEquals(2, fonts.getInt("fontFamily", 0));
        assertEquals(1, fonts.getInt("theme_new", 0));
        assertFalse(AppController.getShouldChangeTheme());

        // In the second round, Apply keeps theme 5 both in the prefs and in AppController and
        // flags a theme change. After an 800 ms settle, the display settings panel must be hidden.
        settings.findViewById(R.id.display_settings).performClick();
        settings.findViewById(R.id.theme_option_5).performClick();
        settings.findViewById(R.id.apply_manage_font_size).performClick();
        assertEquals(5, fonts.getInt("theme_new", 0));
        assertEquals(5, AppController.getSelectedTheme());
        assertTrue(AppController.getShouldChangeTheme());
        settle(800);
        assertEquals(View.GONE, settings.findViewById(R.id.display_settings_cont).getVisibility());
    }
}
