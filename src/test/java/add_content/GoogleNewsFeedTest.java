/*
 * Builds Google News feeds in AddContent's forms and follows them to the server and the dashboard.
 * The keyword and location forms each lead to the sections list, where tapping a section row and
 * then addFeedToSection posts the feed. Each stored feed is read back from the server, where it is
 * appended after the section's two existing feeds, along with the Google News address built from
 * the form. The keyword test also opens one of the feed's articles in the reader and checks the
 * address it loads. The last test leaves the form twice without a feed: once with empty fields,
 * and once with a place that the server does not recognise.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;

import java.util.Arrays;

import activities.AddContent;
import activities.ArticlePager;
import activities.MainActivity;
import backend.Feeds;
import support.Reader;

/**
 * A Google News keyword feed and a location feed, made in AddContent and added
 * to a section, read on the dashboard; a location the server does not know is refused.
 */
public class GoogleNewsFeedTest extends AddContentSteps {

    /**
     * The account every test signs in with and reads back from the server.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void keywordFeedIsAddedToTheChosenSection() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        // navMenu5 opens the keyword form, whose title must read "Create Google Alert".
        tap(add.findViewById(R.id.navMenu5));
        assertTrue(shows(add.findViewById(R.id.txtTitle), "Create Google Alert"));
        type(feeds.getCreateTopicCont(), R.id.set_keyword_feed_title, "Comet watch");
        type(feeds.getCreateTopicCont(), R.id.enter_search_term, "comet");
        // Creating the feed shows the sections list, where the target section is picked before
        // addFeedToSection posts.
        tap(add.findViewById(R.id.create_keyword_feed));
        tapRow(feeds.getSectionsListCont(), "News", 0);
        tap(feeds.getSectionsListCont().findViewById(R.id.addFeedToSection));
        waitToShow(feeds.getView(), "Feed added to News");

        JsonObject news = serverSection(USER, "News");
        // Index 2 because News already holds two feeds, World Desk and Science Daily Notes, so the
        // new one comes third; the keyword "comet" becomes the search address
        // .../search/section/q/comet?ned=us&num=30.
        assertEquals("Comet watch", feeds(news, "Name").get(2));
        assertEquals("https://news.google.com/news/rss/search/section/q/comet?ned=us&num=30", feeds(news, "Url").get(2));
        MainActivity main = backToDashboard(add);
        waitToShow(main.getWindow().getDecorView(), "Comet tail seen from the harbour tonight");
        assertTrue(screen(main).containsAll(Arrays.asList("Comet watch", "Comet dust sample arrives at the lab")));
        assertFalse(shows(main, "Late goal settles the derby"));
        ArticlePager pager = Reader.openFromList(main, "Comet dust sample arrives at the lab");
        assertEquals("Comet dust sample arrives at the lab", Reader.shown(pager).getArticle().getTitle());
        // The reader loads the article through the test server's /googlenews/ path, keyed by
        // Feeds.hash of its title.
        assertEquals(server.getUrl() + "/googlenews/" + Feeds.hash("Comet dust sample arrives at the lab"),
                shadowOf(Reader.shown(pager).getNewsWebView()).getLastLoadedUrl());
    }

    @Test
    public void locationFeedOfAKnownPlaceIsAdded() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        // navMenu8 opens the location form.
        tap(add.findViewById(R.id.navMenu8));
        type(feeds.getLocationCont(), R.id.set_location_feed_title, "London buses");
        type(feeds.getLocationCont(), R.id.enter_location, "London");
        tap(add.findViewById(R.id.create_location_feed));
        tapRow(feeds.getSectionsListCont(), "Tech", 0);
        tap(feeds.getSectionsListCont().findViewById(R.id.addFeedToSection));
        waitToShow(feeds.getView(), "Feed added to Tech");

        JsonObject tech = serverSection(USER, "Tech");
        assertEquals("London buses", feeds(tech, "Name").get(2));
        // Index 2 because Tech already holds Gadget Bench and Code Review Weekly; the place
        // "London" becomes the geo address .../geo/London?ned=us&num=30.
        assertEquals("https://news.google.com/news/rss/headlines/section/geo/London?ned=us&num=30", feeds(tech, "Url").get(2));
        MainActivity main = backToDashboard(add);
        waitToShow(main.getWindow().getDecorView(), "Night buses return to the river routes");
        assertTrue(shows(main, "London buses"));
    }

    @Test
    public void aPlaceTheServerDoesNotKnowIsRefused() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        tap(add.findViewById(R.id.navMenu8));
        // With empty fields, tapping create only prompts for a title, inside the form itself.
        tap(add.findViewById(R.id.create_location_feed));
        assertTrue(shows(feeds.getLocationCont(), "Please provide a title"));
        type(feeds.getLocationCont(), R.id.set_location_feed_title, "Atlantis news");
        type(feeds.getLocationCont(), R.id.enter_location, "Atlantis");
        tap(add.findViewById(R.id.create_location_feed));
        // "Atlantis" passes the form's checks, but the place is refused once the server does not
        // recognise it.
        waitToShow(feeds.getLocationCont(), "Can't recognize location");

        // The sections list stays hidden, so no section can be picked, and News and Tech must keep
        // their starting feeds.
        assertEquals(View.GONE, feeds.getSectionsListCont().getVisibility());
        assertEquals(Arrays.asList("World Desk", "Science Daily Notes"), feeds(serverSection(USER, "News"), "Name"));
        assertEquals(Arrays.asList("Gadget Bench", "Code Review Weekly"), feeds(serverSection(USER, "Tech"), "Name"));
    }
}
