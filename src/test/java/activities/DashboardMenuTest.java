/*
 * Drives the dashboard's overflow menu against the shared test server and checks what each action
 * does to the screen, to local preferences and to the account data on the server. overflowMenu
 * steps through several items in one sequence, so each step runs on the state the earlier ones
 * left behind. The other tests check that a layout chosen for one feed comes back when a new
 * dashboard starts, that feedback can be sent from the menu and from a rating card in the list,
 * and how the guest's sign-in slider behaves. assertFeedback checks the newest feedback entry the
 * server recorded.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import android.preference.PreferenceManager;

import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowDialog;

import backend.Data;
import dashboard.FeedFragmentMaterial;
import model.Article;
import support.DashboardJobs;

/**
 * The dashboard's overflow menu.
 */
public class DashboardMenuTest extends DashboardJobs {

    /**
     * Id under which the server's data holds the section this test opens as News. The layout
     * checks look it up with Data.section.
     */
    private static final String NEWS = "50000000-0000-0000-0000-000000000101";
    /**
     * Id of the other section, checked to make sure it keeps layout-list when only News is
     * switched.
     */
    private static final String TECH = "50000000-0000-0000-0000-000000000102";

    /**
     * Dashboard under test. Each test assigns it from dashboard(), and layoutOutlivesTheRestart
     * replaces it with a second dashboard.
     */
    private MainActivity main;

    /** Card view for a section, dark theme, display settings, feed read, add content, share, premium. */
    @Test
    public void overflowMenu() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        main = dashboard();
        openSection(main, "News");

        // The layout switch starts checked. One toggle, with the section scope chosen in the
        // sheet, unchecks it.
        assertTrue(menuItem(main, R.id.layout_switch).isChecked());
        menu(main, R.id.layout_switch);
        // thisSection applies the grid to the whole section. That is why every feed of News is
        // checked below, while Tech must keep layout-list.
        sheet(R.id.thisSection);
        assertFalse(menuItem(main, R.id.layout_switch).isChecked());
        FeedFragmentMaterial list = feedList(main);
        // After the switch, the action buttons of a row in the list are visible.
        assertEquals(View.VISIBLE, row(list, "").findViewById(R.id.action_buttons_cont).getVisibility());
        // The server's data is read while holding the server's monitor, as the other server checks
        // here do.
        synchronized (server) {
            assertEquals("layout-grid", Data.section(ann, NEWS).get("Layout").getAsString());
            for (JsonElement feed : Data.section(ann, NEWS).getAsJsonArray("Feeds")) {
                assertEquals("layout-grid", feed.getAsJsonObject().get("Layout").getAsString());
            }
            assertEquals("layout-list", Data.section(ann, TECH).get("Layout").getAsString());
        }

        // The theme switch asks for confirmation in a dialog first. The positive button checks the
        // switch and stores LightTheme_Mobile as false in the account's settings.
        menu(main, R.id.theme_switch);
        assertTrue(dialogText().contains("Dark theme"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(menuItem(main, R.id.theme_switch).isChecked());
        synchronized (server) {
            // The setting is held as a string, so it is parsed. The raw value serves as the
            // assertion message.
            assertFalse(ann.getSettings().get("LightTheme_Mobile"), Boolean.parseBoolean(ann.getSettings().get("LightTheme_Mobile")));
        }

        // Display settings open as a panel. Picking font family 3 and applying hides the panel
        // after a second of simulated time and saves fontFamily 3 in FontSettingsPrefs.
        menu(main, R.id.font_settings);
        assertEquals(View.VISIBLE, main.findViewById(R.id.display_settings_cont).getVisibility());
        main.findViewById(R.id.font_family_3).performClick();
        main.findViewById(R.id.apply_manage_font_size).performClick();
        pass(1000);
        assertEquals(View.GONE, main.findViewById(R.id.display_settings_cont).getVisibility());
        assertEquals(3, main.getSharedPreferences("FontSettingsPrefs", 0).getInt("fontFamily", 0));

        // The list is fetched again so the read marks are checked against the articles it shows
        // now.
        list = feedList(main);
        menu(main, R.id.action_mark_as_read);
        toast("Feed marked as read");
        for (Article article : list.getArticles()) {
            // Articles without an alias are skipped, because the read mark is looked up by alias
            // in the account's view history.
            if (article.getAlias() != null) {
                awaitServer("read mark", ann.getViewHistory(), article.getAlias(), true);
            }
        }

        menu(main, R.id.action_add_content);
        open(main, AddContent.class);

        menu(main, R.id.share_newstab);
        // Sharing starts a chooser. The actual share intent rides in its EXTRA_INTENT, and only
        // the ending of its text, the store details id, is checked.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.newstab"));

        assertTrue(menuItem(main, R.id.buy_premium).isVisible());
        assertEquals("Upgrade to Premium", menuItem(main, R.id.buy_premium).getTitle().toString());
        // Earlier started activities are cleared so that open checks the one the premium item
        // starts.
        forgetStarted(main);
        menu(main, R.id.buy_premium);
        open(main, GetPremium.class);
    }

    /** The card view chosen for one feed comes back with the next start, which builds the sections from the server's data. */
    @Test
    public void layoutOutlivesTheRestart() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        main = dashboard();
        openSection(main, "Tech");
        openTab(main, "Gadget Bench");
        // thisFeed limits the grid to the open tab, Gadget Bench, in section Tech.
        menu(main, R.id.layout_switch);
        sheet(R.id.thisFeed);
        // The layout reaches the server asynchronously, so the test polls for the feed's Layout to
        // read layout-grid before it starts a new dashboard.
        await("the feed's layout on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return "layout-grid".equals(ManageSectionTest.feed(ann, TECH, "f0000000-0000-0000-0000-000000000201").get("Layout").getAsString());
                }
            }
        });

        // The second dashboard builds its sections from the server's data, so the per-feed layout
        // must come back from there. Code Review Weekly keeps its action buttons invisible, and
        // Gadget Bench shows them.
        main = dashboard();
        openSection(main, "Tech");
        assertEquals(View.INVISIBLE, row(openTab(main, "Code Review Weekly"), "").findViewById(R.id.action_buttons_cont).getVisibility());
        assertEquals(View.VISIBLE, row(openTab(main, "Gadget Bench"), "").findViewById(R.id.action_buttons_cont).getVisibility());
    }

    /** Feedback with a 5 from the menu offers the store page; a 3 from the list's card is sent. */
    @Test
    public void feedback() {
        signedInUser("ann@example.com", "password1");
        main = dashboard();
        menu(main, R.id.feedback);
        sheet(R.id.doorbell);
        // The feedback form opened from the doorbell item names the signed-in address.
        assertTrue(shows(main, "(ann@example.com)"));
        ((ViewGroup) main.findViewById(R.id.stars_cont_main)).getChildAt(2).performClick();
        ((EditText) main.findViewById(R.id.feedback_message)).setText("Lovely lists");
        // Sending with this rating brings up a dialog. Its positive button opens the store page
        // through a market URI, then the toast appears and the server records rating 5.
        main.findViewById(R.id.apply_feedback).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.newstab", shadowOf(main).getNextStartedActivity().getDataString());
        toast("Feedback sent");
        assertFeedback("Lovely lists", "{\"Rating\":5}");

        // These preferences are preset so that the rating card shows at the end of the Tech list:
        // showNeverAgain is false and counterRate is 5.
        main.getSharedPreferences("rateItemPrefs", 0).edit().putBoolean("showNeverAgain", false).putInt("counterRate", 5).commit();
        FeedFragmentMaterial list = openSection(main, "Tech");
        // The card sits at the last position, so the list is scrolled there and given 300 ms
        // before findViewById can reach it.
        list.getList().scrollToPosition(list.getList().getAdapter().getItemCount() - 1);
        pass(300);
        View card = list.getList().findViewById(R.id.stars_cont);
        ((ViewGroup) card).getChildAt(1).performClick();
        // send_rating and then send_feedback open a dialog with a message field. Its positive
        // button sends the message with rating 3.
        list.getList().findViewById(R.id.send_rating).performClick();
        list.getList().findViewById(R.id.send_feedback).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.feedback_message)).setText("More feeds please");
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Feedback sent");
        assertFeedback("More feeds please", "{\"Rating\":3}");
        // After sending from the card, showNeverAgain reads true.
        assertTrue(main.getSharedPreferences("rateItemPrefs", 0).getBoolean("showNeverAgain", false));
    }

    /** The guest's slider; "continue as guest" closes it, "Sign in" leads to a sign-up that deletes the guest account. */
    @Test
    public void guestSignInSlider() {
        final String guest = "guest _4f2a9c@app-guests.example";
        signedInUser(guest, "4f2a9c");
        main = dashboard();
        // showSignInOptions makes the sign_in_cont slider visible. continue_as_a_guest hides it
        // again after a second of simulated time.
        main.showSignInOptions();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sign_in_cont).getVisibility());
        main.findViewById(R.id.continue_as_a_guest).performClick();
        pass(1000);
        assertEquals(View.GONE, main.findViewById(R.id.sign_in_cont).getVisibility());

        main.showSignInOptions();
        // The Sign in choice starts SignIn with both CLEAR_TASK and NEW_TASK set; the mask lets
        // other flags through.
        main.findViewById(R.id.redirect_sign_in).performClick();
        SignIn signIn = open(main, SignIn.class);
        int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(newTask, signIn.getIntent().getFlags() & newTask);
        assertTrue(screen(signIn).toString(), shows(signIn, "Continue with email"));
        // Once the redirect is taken, the guest's key in the default preferences is set to
        // acc_signed_out.
        assertEquals("acc_signed_out", PreferenceManager.getDefaultSharedPreferences(main).getString(guest, ""));
        // newstab_log_in leads to the email form, which is filled as a sign-up with matching
        // passwords.
        signIn.findViewById(R.id.newstab_log_in).performClick();
        ((EditText) signIn.findViewById(R.id.email1)).setText("ann@example.com");
        ((EditText) signIn.findViewById(R.id.password1)).setText("password1");
        ((EditText) signIn.findViewById(R.id.re_password1)).setText("password1");
        signIn.findViewById(R.id.sign_up_button).performClick();
        // Sign-up removes the guest account on the server and creates ann. The poll waits for
        // both, then MainActivity must open from SignIn.
        await("the guest account to go", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return server.data.account(guest) == null && server.data.account("ann@example.com") != null;
                }
            }
        });
        open(signIn, MainActivity.class);
    }

    /** The feedback service got the message with the rating, from the user's address. */
    private static void assertFeedback(String message, String properties) {
        synchronized (server) {
            // Only the newest entry is checked, so this must run right after the send being
            // verified.
            JsonObject sent = server.data.feedback.get(server.data.feedback.size() - 1);
            assertEquals(message, sent.get("message").getAsString());
            // properties is compared as text, so key order and spacing must match exactly, for
            // example {"Rating":5}.
            assertEquals(properties, sent.get("properties").getAsString());
            assertEquals("ann@example.com", sent.get("email").getAsString());
        }
    }
}
