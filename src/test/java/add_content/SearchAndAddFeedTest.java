/*
 * Tests for finding feeds in AddContent and adding them to a section. Feeds are found through
 * typed suggestions, a search term, a feed address, or a result list loaded page by page. Each
 * test types or taps through AddFeedFragment's containers and waits for the shown text. It then
 * checks the section's feeds on the server, or the list's item count. The last two tests cover the
 * refusals: a feed already in the section, and a section at the user's feed limit.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.newstab.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import activities.AddContent;
import activities.MainActivity;

/**
 * Search for a feed in AddContent (suggestions, results page by page, a typed feed
 * address) and add it to one of the user's sections or to a new one; and the rules the adding
 * rests on: a feed already in the section, the user's limit of feeds per section.
 */
public class SearchAndAddFeedTest extends AddContentSteps {

    /**
     * The shared account whose sections are checked on the server after each add.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void suggestionLeadsToAFeedThatIsAddedToASection() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        // The text is set without pressing search, so only the suggestions list appears, and one
        // of its site rows is tapped.
        feeds.getSearchBox().setText("stage");
        tapRow(feeds.getSearchCont(), "Stage and Screen (Site)", 0);
        // The results header gives the feed count in parentheses, here 1.
        waitToShow(feeds.getFeedsListCont(), "Results for Stage and Screen (1 feeds):");
        addToSection(feeds, "Stage and Screen", "News");
        waitToShow(feeds.getView(), "Feed added to News");

        // The check is by Url, since the suggestion led to the culture.xml fixture.
        assertTrue(feeds(serverSection(USER, "News"), "Url").contains(server.getUrl() + "/fixtures/culture.xml"));
        MainActivity main = backToDashboard(add);
        assertTrue(screen(main).containsAll(Arrays.asList("Stage and Screen", "Puppet theatre festival opens its doors")));
    }

    @Test
    public void typedFeedAddressIsFoundAndAddedToANewSection() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        // A full feed address typed into the search box is fetched directly rather than searched
        // by name.
        typeAndSearch(feeds.getSearchBox(), server.getUrl() + "/fixtures/city.xml");
        tapRow(feeds.getFeedsListCont(), "Harbor City Herald", R.id.add_feed_to_section);
        // Picking "New Section" in the sections list opens the panel for naming a section.
        tapRow(feeds.getSectionsListCont(), "New Section", 0);
        type(feeds.getAddSectionCont(), R.id.sectionNameAdd, "City");
        tap(feeds.getAddSectionCont().findViewById(R.id.saveSection));
        // The toast names the newly created section, which shows the feed went into it.
        waitToShow(feeds.getView(), "Feed added to City");

        assertEquals(Arrays.asList("Harbor City Herald"), feeds(serverSection(USER, "City"), "Name"));
        MainActivity main = backToDashboard(add);
        assertTrue(screen(main).containsAll(Arrays.asList("City", "Harbour bridge repaint starts on Monday")));
    }

    @Test
    public void aTypedFeedWithoutIconOrColourShowsTheDefaultYellow() {
        signedInUser(USER, "secret1");
        // garden.xml is served with no icon or colour, so the row has only the placeholder to
        // show.
        server.putFile("/test/garden.xml", resource("garden.xml"));
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        typeAndSearch(feeds.getSearchBox(), server.getUrl() + "/test/garden.xml");
        waitToShow(feeds.getFeedsListCont(), "Garden Notes");
        View placeholder = row(feeds.getFeedsListCont(), "Garden Notes").findViewById(R.id.feed_image_bcg);
        // The placeholder's background must be a ColorDrawable, otherwise the cast fails. Its
        // colour must equal yellowLight.
        assertEquals(add.getResources().getColor(R.color.yellowLight), ((ColorDrawable) placeholder.getBackground()).getColor());
    }

    @Test
    public void resultsComePageByPageAsTheListScrolls() {
        signedInUser(USER, "secret1");
        // Names and addresses are stored alternately. For example, i = 11 puts "Garden Notes l" at
        // index 22 and garden-11.xml at 23.
        String[] gardenFeeds = new String[24];
        for (int i = 0; i < 12; i++) {
            gardenFeeds[2 * i] = "Garden Notes " + (char) ('a' + i);
            gardenFeeds[2 * i + 1] = server.getUrl() + "/test/garden-" + i + ".xml";
        }
        // Another user follows the twelve feeds, which is how the search can find them.
        otherUserFollows("bob@example.com", "Garden", gardenFeeds);
        startDashboard();
        AddFeedFragment feeds = feeds(openAddContent());

        typeAndSearch(feeds.getSearchBox(), "garden notes");
        final RecyclerView list = (RecyclerView) feeds.getFeedsListCont().findViewById(R.id.feeds_list_view);
        // the first page: ten feeds, after the Google News feed of the words searched for
        untilListHolds(list, 11);
        assertTrue(shows(feeds.getFeedsListCont(), "Garden notes - Google News"));

        // Scrolling to the last row, letting 300 ms pass and then scrolling further is what asks
        // for the next page.
        list.scrollToPosition(10);
        pass(300);
        list.scrollBy(0, 100);
        // After the next page the list must hold exactly 12 items. Then its last feed, "Garden
        // Notes l", is brought into view.
        untilListHolds(list, 12);
        list.scrollToPosition(11);
        waitToShow(feeds.getFeedsListCont(), "Garden Notes l");
    }

    /**
     * Polls until the adapter holds exactly the given count. A list with no adapter yet counts as
     * not ready.
     */
    private static void untilListHolds(final RecyclerView list, final int items) {
        until(items + " feeds listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == items;
            }
        });
    }

    @Test
    public void aFeedAlreadyInTheSectionIsNotAddedAgain() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddFeedFragment feeds = feeds(openAddContent());

        typeAndSearch(feeds.getSearchBox(), "gadget");
        // Gadget Bench is already one of Tech's two feeds, so adding it again is refused.
        addToSection(feeds, "Gadget Bench", "Tech");
        waitToShow(feeds.getView(), "Feed is already in section.");

        // Tech keeps its two feeds in the same order.
        assertEquals(Arrays.asList("Gadget Bench", "Code Review Weekly"), feeds(serverSection(USER, "Tech"), "Name"));
    }

    @Test
    public void aSectionHoldsNoMoreFeedsThanTheUsersLimit() {
        // The test expects News, which already holds two feeds, to refuse a third under these
        // limits.
        signedInUser(USER, "secret1").setLimits(30, 2);
        startDashboard();
        AddFeedFragment feeds = feeds(openAddContent());

        typeAndSearch(feeds.getSearchBox(), "stage");
        addToSection(feeds, "Stage and Screen", "News");
        waitToShow(feeds.getView(), "Adding feed to the section failed");

        assertEquals(Arrays.asList("World Desk", "Science Daily Notes"), feeds(serverSection(USER, "News"), "Name"));
        // After the failure the sections list stays open, so another section can still be picked.
        assertEquals(View.VISIBLE, feeds.getSectionsListCont().getVisibility());
    }
}
