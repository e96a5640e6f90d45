/*
 * Exercises the section and feed management actions reached from the dashboard's options menu and
 * its bottom sheets. Each test signs a user in and opens the dashboard, then a section or tab,
 * through the DashboardJobs helpers. It picks a menu item and a sheet entry, answers any dialog,
 * and checks both the toast or screen and the test server's stored data. Every read of server data
 * holds the server object's monitor. The feed helper looks up one feed inside a stored section so
 * moves, copies and renames can be checked by id.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Data;
import support.DashboardJobs;

/**
 * Managing a section and a feed from the dashboard's menu and its sheets.
 */
public class ManageSectionTest extends DashboardJobs {

    /**
     * Ids of the sections and feeds as the server data stores them. NEWS and TECH are the sections
     * opened by name as "News" and "Tech". WORLD_DESK and SCIENCE are the feeds shown as "World
     * Desk" and "Science Daily Notes", and TWITTER is the catalogue section added in
     * twitterAccount.
     */
    private static final String NEWS = "50000000-0000-0000-0000-000000000101";
    private static final String TECH = "50000000-0000-0000-0000-000000000102";
    private static final String WORLD_DESK = "f0000000-0000-0000-0000-000000000101";
    private static final String TWITTER = "50000000-0000-0000-0000-000000000201";
    private static final String SCIENCE = "f0000000-0000-0000-0000-000000000102";

    /** A section gets a new title and colour, lists its feeds, and is removed. */
    @Test
    public void manageSection() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");

        // Editing is checked by title and colour first, then the same section's feeds, then its
        // removal. Each step reopens the manage menu because every sheet choice closes it.
        menu(main, R.id.manage_section);
        sheet(R.id.editTitle);
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText("World");
        ((ViewGroup) dialog.findViewById(R.id.colorsCont)).getChildAt(3).performClick();
        // Confirming saves the typed title together with the swatch at child index 3, which the
        // server then stores as "#3949AB".
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Section successfully edited");
        assertTrue(shows(main, "World"));
        synchronized (server) {
            assertEquals("World", Data.section(ann, NEWS).get("Name").getAsString());
            assertEquals("#3949AB", Data.section(ann, NEWS).get("Color").getAsString());
        }

        menu(main, R.id.manage_section);
        sheet(R.id.manageFeeds);
        // The feed manager lists the renamed section and both of its feeds.
        ManageFeed feeds = open(main, ManageFeed.class);
        assertTrue(screen(feeds).containsAll(Arrays.asList("World", "World Desk", "Science Daily Notes")));

        menu(main, R.id.manage_section);
        sheet(R.id.removeTopic);
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Section successfully removed");
        // After removal the section's title must be gone from the draggable section list, and the
        // server no longer holds a section under NEWS.
        assertFalse(texts(main.findViewById(R.id.drag_list_view)).contains("World"));
        synchronized (server) {
            assertNull(Data.section(ann, NEWS));
        }
    }

    /** A feed's details, renaming it, copying and moving it to Tech, and removing it. */
    @Test
    public void manageFeed() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        openTab(main, "World Desk");

        menu(main, R.id.manage_feed);
        sheet(R.id.feed_details);
        ManageFeed details = open(main, ManageFeed.class);
        // The details screen shows the feed's source path.
        assertTrue(shows(details, "fixtures/world.xml"));

        menu(main, R.id.manage_feed);
        sheet(R.id.feed_edit_title);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput)).setText("Globe");
        press(DialogInterface.BUTTON_POSITIVE);
        // The rename is checked on screen and in the stored feed, which keeps its id WORLD_DESK.
        toast("Feed title successfully changed");
        assertTrue(shows(main, "Globe"));
        synchronized (server) {
            assertEquals("Globe", feed(ann, NEWS, WORLD_DESK).get("Name").getAsString());
        }

        menu(main, R.id.manage_feed);
        sheet(R.id.feed_copy_to);
        // Finishing the section picker here sends the feed to Tech, as the toast and the server
        // check both show.
        main.findViewById(R.id.finish_sections).performClick();
        toast("Feed added to Tech");
        synchronized (server) {
            assertEquals("Globe", feed(ann, TECH, WORLD_DESK).get("Name").getAsString());
            // A copy keeps the original feed in News.
            assertNotNull(feed(ann, NEWS, WORLD_DESK));
        }

        // News and the Science tab are opened again before the move.
        openSection(main, "News");
        openTab(main, "Science Daily Notes");
        menu(main, R.id.manage_feed);
        sheet(R.id.feed_move_to);
        main.findViewById(R.id.finish_sections).performClick();
        toast("Feed added to Tech");
        synchronized (server) {
            assertNotNull(feed(ann, TECH, SCIENCE));
            // A move, unlike a copy, removes the feed from News.
            assertNull(feed(ann, NEWS, SCIENCE));
        }

        openSection(main, "News");
        // Only the renamed feed is left as a tab, with no "All" tab beside it.
        assertEquals(Arrays.asList("Globe"), tabs(main));
        menu(main, R.id.manage_feed);
        sheet(R.id.feed_remove);
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Feed successfully removed");
        // With no feeds left, News shows its empty prompt, while the server keeps the section with
        // an empty Feeds array.
        assertTrue(shows(main, "Add feeds to News"));
        synchronized (server) {
            assertEquals(0, Data.section(ann, NEWS).getAsJsonArray("Feeds").size());
        }
    }

    /** The Twitter section connects with the sign-in's result, shows its lists, disconnects. */
    @Test
    public void twitterAccount() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        synchronized (server) {
            // The Twitter section is added on the server before the dashboard opens, so it is
            // listed when the dashboard loads.
            server.data.addCatalogueSection(ann, TWITTER);
        }
        final MainActivity main = dashboard();
        tapSection(main, "Twitter");
        assertTrue(shows(main, "Connect to Twitter"));

        main.findViewById(R.id.connectToSocial).performClick();
        // Delivers the sign-in's result directly under request code 140, with the token, secret,
        // user id and user name extras.
        main.onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("twitter_token", "t0k3n")
                .putExtra("twitter_secret", "s3cr3t").putExtra("twitter_user_id", 4242L).putExtra("twitter_user_name", "ann_reads"));
        // The lists appear only after the connection is handled, so the test polls for both tabs.
        await("the Twitter lists", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs(main).containsAll(Arrays.asList("Timeline", "My tweets"));
            }
        });
        synchronized (server) {
            // The account's first social network entry records the user name from the result.
            assertEquals("ann_reads", ann.getSocialNetworks().get(0).getAsJsonObject().get("Username").getAsString());
        }

        menu(main, R.id.manage_section);
        // The manage dialog names both the section and the connected user.
        assertTrue(dialogText().contains("Manage 'Twitter' (ann_reads):"));
        sheet(R.id.disconnect);
        press(DialogInterface.BUTTON_POSITIVE);
        await("the connect button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, "Connect to Twitter");
            }
        });
        synchronized (server) {
            // Disconnecting empties the account's social network list on the server.
            assertEquals(0, ann.getSocialNetworks().size());
        }
    }

    /** Home and Pinned are not managed: their menu items are off, and the menu's own check refuses them. */
    @Test
    public void homeAndPinnedAreNotManaged() {
        signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        // The first round runs on Homepage, where the dashboard opens. The round ends by tapping
        // Pinned, so the second round runs the same checks on Pinned.
        for (String section : new String[] {"Homepage", "Pinned items"}) {
            assertFalse(menuItem(main, R.id.manage_section).isEnabled());
            assertFalse(menuItem(main, R.id.manage_feed).isEnabled());
            // Choosing the disabled item through the menu opens no dialog.
            menu(main, R.id.manage_section);
            assertNull(ShadowDialog.getLatestDialog());
            // Calling onOptionsItemSelected directly bypasses the disabled state and reaches the
            // menu's own check, which answers with a toast. The comparison ignores case, so the
            // section name may appear in any case.
            main.onOptionsItemSelected(menuItem(main, R.id.manage_section));
            assertTrue(ShadowToast.getTextOfLatestToast().equalsIgnoreCase("Not possible to manage " + section));
            main.onOptionsItemSelected(menuItem(main, R.id.manage_feed));
            assertTrue(ShadowToast.getTextOfLatestToast().equalsIgnoreCase("Not possible to manage " + section));
            main.findViewById(R.id.pinnedCont).performClick();
            await("Pinned", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "Pinned".equals(dashboard.SectionsViewPager.getCategorySelected());
                }
            });
            // Waits further so the Pinned section has finished opening before the next round.
            pass(500);
        }
        // Neither round opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A remove the server refuses (the session ended) leaves the feed in the section, on screen and on the server. */
    @Test
    public void failedRemoveKeepsTheFeed() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        openTab(main, "World Desk");
        synchronized (server) {
            // Clearing the server's tokens ends the session, so the remove request is refused.
            server.data.tokens.clear();
        }
        menu(main, R.id.manage_feed);
        sheet(R.id.feed_remove);
        press(DialogInterface.BUTTON_POSITIVE);
        toast("Something went wrong");
        // The "All" tab and both feeds are still listed in their original order.
        assertEquals(Arrays.asList("All", "World Desk", "Science Daily Notes"), tabs(main));
        synchronized (server) {
            assertNotNull(feed(ann, NEWS, WORLD_DESK));
        }
    }

    /** Copying a feed into a section that has it already adds no second one, and says so. */
    @Test
    public void copyToSectionThatHasTheFeed() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        openTab(main, "World Desk");
        // The first pass copies the feed into Tech. The second pass repeats the same copy and
        // expects the duplicate message instead. Each pass reopens News and the feed's tab because
        // the copy moves away from them.
        for (String toast : new String[] {"Feed added to Tech", "Feed is already in section."}) {
            menu(main, R.id.manage_feed);
            sheet(R.id.feed_copy_to);
            main.findViewById(R.id.finish_sections).performClick();
            toast(toast);
            openSection(main, "News");
            openTab(main, "World Desk");
        }
        synchronized (server) {
            // The count is read after both passes, so a second copy would show up as an extra
            // feed.
            assertEquals(3, Data.section(ann, TECH).getAsJsonArray("Feeds").size());
        }
    }

    /**
     * Walks the section's Feeds array and returns the first feed whose "Id" string equals feedId,
     * or null when none matches. For example, feed(ann, NEWS, SCIENCE) is null after the move and
     * non-null under TECH.
     */
    static JsonObject feed(Data.Account account, String sectionId, String feedId) {
        JsonObject section = Data.section(account, sectionId);
        for (com.google.gson.JsonElement feed : section.getAsJsonArray("Feeds")) {
            if (feed.getAsJsonObject().get("Id").getAsString().equals(feedId)) {
                return feed.getAsJsonObject();
            }
        }
        return null;
    }
}
