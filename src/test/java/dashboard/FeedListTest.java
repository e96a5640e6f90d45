/*
 * Checks the dashboard's feed lists against RSS files and account data placed on the test server:
 * single-feed tabs, a section's combined tab, Home and its Best page, Pinned, a Twitter section
 * and Home's tip cards. Most tests add a "Kite Weekly" feed to News and serve its RSS at
 * /test/kite.xml. They then replace that file mid-test to bring in new or more stories. The
 * private helpers act the way a user would: they fire the refresh listener, scroll to the end, and
 * count loaded articles by title prefix.
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import activities.MainActivity;
import model.Article;
import backend.Data;
import backend.Feeds;

/** Read a feed list (single feed, a section's All tab, Home and its Best page, Pinned). */
public class FeedListTest extends DashboardSteps {

    @Test
    public void readsHomeAllAndSingleFeedLists() {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        // Serves two Kite stories and adds the feed to News, so Home, News's combined tab and the
        // feed's own tab can each be compared.
        server.putFile("/test/kite.xml", rss("Kite", 1, 2));
        addFeed(account, NEWS, "f-kite", "Kite Weekly", "kite.xml");

        MainActivity main = openDashboard();
        awaitRow(main, "Kite story 1");
        // Home mixes the added feed with the seeded stories. Here Kite story 2 must come before
        // the seeded coral-ridge story.
        assertTrue(rows(main).indexOf("Kite story 2") < rows(main).indexOf("Deep-sea survey maps a new coral ridge"));

        openSection(main, "News");
        awaitRow(main, "Kite story 1");
        assertTrue(rows(main).contains("Harbour cities agree on shared flood barriers"));

        // Tab 3 shows the Kite feed alone, so the seeded News story must not appear in it.
        openTab(main, 3);
        awaitRow(main, "Kite story 2");
        assertFalse(rows(main).contains("Harbour cities agree on shared flood barriers"));
        // Opening a single feed also records it on the account as the last active feed.
        awaitStored(account, "LastActiveFeed", "f-kite");
    }

    @Test
    public void pagingLoadsTheNextPageUntilNoMoreAreAvailable() {
        // Twenty-five stories are served, but only the first page of 20 is loaded at first.
        MainActivity main = openKite(rss("Kite", 1, 25));
        assertEquals(20, count(main, "Kite story"));

        // Scrolling to the end fetches the second page, which brings the list to all 25.
        awaitAtEnd(main, "Kite story 25");
        // The file grows to 45 stories, yet the later scrolls must load nothing more. The test
        // expects no page to be requested after a short one.
        server.putFile("/test/kite.xml", rss("Kite", 1, 45));
        scrollToEnd(main);
        pass(2000);
        scrollToEnd(main);
        assertTrue(rows(main).contains("Kite story 25"));
        assertEquals(25, count(main, "Kite story"));
    }

    @Test
    public void newStoriesBannerAndPullToRefreshBringNewStories() throws Exception {
        MainActivity main = openKite(rss("Kite", 1, 5));
        // Asking for top stories while the file is unchanged must leave the new-stories banner
        // hidden.
        shownFeed(main).updateTopFeeds();
        pass(2000);
        assertFalse(isShown(main, R.id.new_stories_cont));

        // Serving a story numbered 0 gives the feed a story the list does not yet have, which is
        // what brings up the banner.
        server.putFile("/test/kite.xml", rss("Kite", 0, 5));
        shownFeed(main).updateTopFeeds();
        awaitShown(main, R.id.new_stories_cont);
        // Tapping the banner shows the new story and hides the banner again.
        main.findViewById(R.id.new_stories_cont).performClick();
        awaitRow(main, "Kite story 0");
        assertFalse(isShown(main, R.id.new_stories_cont));

        // The story numbered -1 is brought in by the pull gesture rather than the banner.
        server.putFile("/test/kite.xml", rss("Kite", -1, 5));
        pullToRefresh(main);
        awaitRow(main, "Kite story -1");
    }

    @Test
    public void bestPageRanksTheStoriesReadMost() {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        server.putFile("/test/kite.xml", rss("Kite", 1, 5));
        addFeed(account, NEWS, "f-kite", "Kite Weekly", "kite.xml");
        synchronized (server) {
            for (String reader : new String[]{"bob@example.com", "cy@example.com"}) {
                // Two other readers each get the hash of story 4's page URL in their view history.
                // The Best tab must rank that story above story 1.
                server.data.createAccount(reader, "secret12").getViewHistory().add(Feeds.hash(server.getUrl() + "/test/Kite4.html"));
            }
        }

        MainActivity main = openDashboard();
        openTab(main, 1);
        awaitRow(main, "Kite story 4");
        List<String> rows = rows(main);
        // The Best page starts with its heading row before any story.
        assertEquals("The best of your news", rows.get(0));
        assertTrue(rows.indexOf("Kite story 4") < rows.indexOf("Kite story 1"));
    }

    @Test
    public void pinnedSectionListsThePinsOrSaysItIsEmpty() throws Exception {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        MainActivity main = openDashboard();
        main.findViewById(R.id.pin).performClick();
        // With no pins, the section shows its empty text instead of rows.
        awaitText(main, "Pinned is empty");

        JsonObject pin = new JsonObject();
        pin.addProperty("Alias", "pinned-alias");
        pin.addProperty("Title", "A story kept for later");
        pin.addProperty("PubDate", "2026-12-01T10:00:00Z");
        synchronized (server) {
            account.getPins().put("pinned-alias", pin);
        }
        // The pin exists only on the server, so the dashboard is restarted to load pins again.
        main = restart(main);
        main.findViewById(R.id.pin).performClick();
        awaitRow(main, "A story kept for later");
    }

    @Test
    public void anUnreachableFeedShowsItsEmptyState() {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        // gone.xml is never served, so the feed cannot be read. Its tab must show the empty state
        // while keeping the feed's name.
        addFeed(account, NEWS, "f-gone", "Gone Gazette", "gone.xml");
        MainActivity main = openDashboard();
        openSection(main, "News");
        openTab(main, 3);
        awaitText(main, "Feed is empty.");
        assertTrue(shows(main, "Gone Gazette"));
    }

    @Test
    public void twitterTabsShowTheTweetsTheyReadPageByPage() {
        Data.Account account = signedInUser("ann@example.com", "secret12");
        JsonObject twitter = new JsonObject();
        twitter.addProperty("SourceId", 2);
        twitter.addProperty("Username", "ann");
        synchronized (server) {
            // Adds the catalogue section to the account with two feed tabs, a timeline and a
            // hashtag, and links a social account with SourceId 2 to the user.
            JsonObject section = server.data.addCatalogueSection(account, "50000000-0000-0000-0000-000000000201");
            for (String name : new String[]{"Timeline", "#gardening"}) {
                JsonObject feed = new JsonObject();
                feed.addProperty("Id", "f-" + name);
                feed.addProperty("Name", name);
                section.getAsJsonArray("Feeds").add(feed);
            }
            account.getSocialNetworks().add(twitter);
        }
        MainActivity main = openDashboard();
        openSection(main, "Twitter");
        awaitRow(main, "First frost is coming: wrap the tender pots tonight #gardening");
        assertTrue(rows(main).contains("Harbour ferry timetable changes from Monday"));
        // The December tide-tables tweet is not on the first page. It only appears once scrolling
        // to the end has loaded a later page.
        assertEquals(0, count(main, "Tide tables for December"));
        awaitAtEnd(main, "Tide tables for December are out");

        // Tab 1, the hashtag feed, keeps only the tweets that carry #gardening, so the ferry tweet
        // must be absent.
        openTab(main, 1);
        awaitRow(main, "Council votes to plant 500 street trees #gardening");
        assertTrue(rows(main).contains("First frost is coming: wrap the tender pots tonight #gardening"));
        assertFalse(rows(main).contains("Harbour ferry timetable changes from Monday"));
    }

    @Test
    public void homeTipCardsShowTheRegionAndOpenTipsAndTheRegionList() {
        signedInUser("ann@example.com", "secret12");
        MainActivity main = openDashboard();
        // Home's region tip card shows the country name in a row.
        awaitRow(main, "United States");

        // Tapping the card's tips button opens the tips panel.
        shownFeed(main).getList().findViewById(R.id.show_me_tips).performClick();
        assertTrue(isShown(main, R.id.google_tips_cont));

        openTab(main, 1);
        awaitRow(main, "The best of your news");
        assertTrue(rows(main).contains("United States"));
        // The Best page carries the region card too, and its country button opens the list of
        // regions.
        shownFeed(main).getList().findViewById(R.id.country_select).performClick();
        assertTrue(isShown(main, R.id.countries_list_cont));
    }

    @Test
    public void articleRowsNeverTakeTheTypeOfACard() throws Exception {
        MainActivity main = openKite(rss("Kite", 1, 5));
        pass(2000);
        // After thousands of articles read, the next ones would count up through 7700, the type of a tip card.
        for (int i = 0; i < 20000 && new Article().getIndex() != 7697; i++) {
            // All the work happens in the loop condition. Each new Article() is read for its
            // index, and the loop stops once one reports 7697 or after 20000 tries.
            continue;
        }
        // Five new stories are then created past that point, and none of them may be drawn as the
        // tip card.
        server.putFile("/test/kite.xml", rss("Kite", 11, 15));
        pullToRefresh(main);
        awaitRow(main, "Kite story 11");

        for (int i = 11; i <= 15; i++) {
            assertTrue(rows(main).contains("Kite story " + i));
        }
        // The tip card's text appearing here would mean an article row was built as a card.
        assertFalse(rows(main).contains("All your news in one place"));
    }

    /** Calls the app's refresh listener, as the pull gesture does when released. */
    private static void pullToRefresh(MainActivity main) throws Exception {
        // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field. Calling
        // that listener directly skips the gesture and its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_container))).onRefresh();
    }

    /** Scrolls the shown list to its end until it shows the row (reaching the end loads the next page). */
    private static void awaitAtEnd(final MainActivity main, final String text) {
        // Each poll scrolls again, so when a page arrives and adds rows, the next scroll can ask
        // for the page after it.
        await(text, new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                scrollToEnd(main);
                return rows(main).contains(text);
            }
        });
    }

    /** How many loaded articles of the shown list have a title starting with the text. */
    private static int count(MainActivity main, String title) {
        int count = 0;
        for (Article article : shownFeed(main).getArticles()) {
            // Articles without a title are skipped. Because the match is on a prefix, "Kite story"
            // counts every Kite story, e.g. 25 for stories 1 to 25.
            count += article.getTitle() != null && article.getTitle().startsWith(title) ? 1 : 0;
        }
        return count;
    }

    /** Opens the News section's tab of a test feed "Kite Weekly" serving the RSS. */
    private MainActivity openKite(String rss) {
        // Serves the RSS before adding the feed, then opens News's tab 3 and waits for story 1.
        // The RSS passed in must therefore contain a story 1.
        Data.Account account = signedInUser("ann@example.com", "secret12");
        server.putFile("/test/kite.xml", rss);
        addFeed(account, NEWS, "f-kite", "Kite Weekly", "kite.xml");
        MainActivity main = openDashboard();
        openSection(main, "News");
        openTab(main, 3);
        awaitRow(main, "Kite story 1");
        return main;
    }
}
