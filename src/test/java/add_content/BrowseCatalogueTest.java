/*
 * Walks AddContent's feed catalogues and checks what each path stores on the server and then shows
 * on the dashboard. The first test reaches AddContent through Settings' country picker and the
 * dialog that follows it, so AddContent is opened from Settings and not from the dashboard. The
 * second seeds other accounts before the dashboard starts, so the popular publishers' ranking is
 * built from their follows. The third opens a topic, then goes back to a Google News category and
 * adds one of its feeds. Each addition goes through addToSection and is confirmed with
 * serverSection before backToDashboard shows the result.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import activities.AddContent;
import activities.MainActivity;
import activities.Settings;

/**
 * Browse the catalogues of AddContent: Local publishers (by region; the US by state), as
 * CountrySelect's "Local Publishers" opens them, Popular publishers and Topics with their Google
 * News feeds.
 */
public class BrowseCatalogueTest extends AddContentSteps {

    /**
     * The account every test signs in with and reads back from the server.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void localPublisherOfAUsStateIsAddedFromTheRegionPicker() {
        signedInUser(USER, "secret1");
        startDashboard();
        tap(dashboard.get().findViewById(R.id.settings));
        // Settings now covers the stopped dashboard, so later activities are opened from Settings.
        Settings settings = openedFromDashboard(Settings.class);
        tap(settings.findViewById(R.id.country_select));
        tapRow(settings.findViewById(R.id.countries_list), "United States", 0);
        // The dialog's negative button is the one that leads on; opened fails if Settings did not
        // start AddContent.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        AddContent add = opened(settings, AddContent.class);
        AddFeedFragment feeds = feeds(add);

        // For the United States the picker lists states, and AddContent opens on page 1 of the
        // feed fragment's pager.
        waitToShow(feeds.getUsStatesListView(), "New York");
        assertEquals(1, feeds.getViewPager().getCurrentItem());
        tapRow(feeds.getUsStatesListView(), "New York", 0);
        // The row is matched as "Harbor city herald", while the results and the section use
        // "Harbor City Herald"; tapRow needs one of the row's texts to match exactly, so the
        // casing must stay as the list shows it.
        tapRow(feeds.getLocalPublishersListView(), "Harbor city herald", 0);
        waitToShow(feeds.getFeedsListCont(), "Results for Harbor City Herald (1 feeds):");
        addToSection(feeds, "Harbor City Herald", "Tech");
        waitToShow(feeds.getView(), "Feed added to Tech");

        assertTrue(feeds(serverSection(USER, "Tech"), "Name").contains("Harbor City Herald"));
        // Settings still sits between AddContent and the dashboard, so it is finished before the
        // dashboard comes back.
        settings.finish();
        MainActivity main = backToDashboard(add);
        assertTrue(screen(main).containsAll(Arrays.asList("Harbor City Herald", "Borough library adds evening hours")));
    }

    @Test
    public void popularPublishersMostFollowedComeFirst() {
        signedInUser(USER, "secret1");
        // Two other accounts each follow Kick Notes in a section named Sport, so that it gains two
        // followers before the ranking is built.
        otherUserFollows("bob@example.com", "Sport", "Kick Notes", server.getUrl() + "/fixtures/sport.xml");
        otherUserFollows("cy@example.com", "Sport", "Kick Notes", server.getUrl() + "/fixtures/sport.xml");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        tap(add.findViewById(R.id.navMenu3));
        final RecyclerView popular = (RecyclerView) feeds.getViewPager().findViewById(R.id.popular_publishers_list_view);
        // Waits for exactly four rows, then reads their tags rather than their texts, so the order
        // check compares publisher keys.
        until("the popular publishers", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popular.getChildCount() == 4;
            }
        });
        List<Object> publishers = new ArrayList<Object>();
        for (int i = 0; i < popular.getChildCount(); i++) {
            publishers.add(popular.getChildAt(i).getTag());
        }
        // Kick Notes, followed by two other accounts, must rank just after news.google.com and
        // ahead of the user's own World Desk and Gadget Bench.
        assertEquals(Arrays.<Object>asList("news.google.com", "Kick Notes", "World Desk", "Gadget Bench"), publishers);

        // Child 1 is Kick Notes by the order just checked; its results must list the sport
        // fixture's address on the test server.
        tap(popular.getChildAt(1));
        waitToShow(feeds.getFeedsListCont(), "Results for Kick Notes (1 feeds):");
        assertTrue(shows(feeds.getFeedsListCont(), server.getUrl() + "/fixtures/sport.xml"));
    }

    @Test
    public void topicsListTheTopicsFeedsAndTheGoogleNewsCategories() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        tap(add.findViewById(R.id.navMenu7));
        // navMenu7 leads to page 2 of the feed pager, the topic list.
        assertEquals(2, feeds.getViewPager().getCurrentItem());
        tapRow(feeds.getViewPager(), "Culture", 0);
        waitToShow(feeds.getFeedsListCont(), "Stage and Screen");
        // A topic's results hold both its own feed and a Google News feed named after it.
        waitToShow(feeds.getFeedsListCont(), "Culture - Google News");

        // Back leaves the topic's results; page 0 then shows the popular list, whose first row
        // opens the Google News categories, Technology among them.
        add.onBackPressed();
        feeds.getViewPager().setCurrentItem(0);
        pass(300);
        tap(((RecyclerView) feeds.getViewPager().findViewById(R.id.popular_publishers_list_view)).getChildAt(0));
        waitToShow(feeds.getFeedsListCont(), "Technology");
        assertTrue(shows(feeds.getFeedsListCont(), "https://news.google.com/news/rss/headlines/section/topic/TECHNOLOGY?ned=us&num=10"));
        addToSection(feeds, "Technology", "Tech");
        waitToShow(feeds.getView(), "Feed added to Tech");

        // The feed is checked by its address, since the category name alone does not show that the
        // Google News category was stored.
        assertTrue(feeds(serverSection(USER, "Tech"), "Url").contains("https://news.google.com/news/rss/headlines/section/topic/TECHNOLOGY?ned=us&num=10"));
        MainActivity main = backToDashboard(add);
        // Waits for the dashboard's articles to load before the new feed's name and one of its
        // articles are checked.
        waitToShow(main.getWindow().getDecorView(), "City library lends out laptops");
        assertTrue(screen(main).containsAll(Arrays.asList("Technology", "Open hardware kits reach schools")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.materialViewPager).getVisibility());
    }
}
