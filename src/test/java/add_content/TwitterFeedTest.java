/*
 * Tests that a hashtag feed can be added once Twitter is connected from AddContent. The sign-in's
 * answer is delivered to AddContent as an activity result with token, secret, user id and user
 * name extras. The test then searches Twitter feeds and selects one. It confirms the add and
 * checks the user's Twitter section on the server and on the dashboard.
 */
package add_content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.newstab.R;

import org.junit.Test;

import java.util.Arrays;

import activities.AddContent;
import activities.MainActivity;

/**
 * Add a Twitter hashtag or user feed in AddContent, connecting Twitter (through the
 * sign-in stand-in) first when the user has not.
 */
public class TwitterFeedTest extends AddContentSteps {

    /**
     * The shared account whose Twitter section is checked on the server afterwards.
     */
    private static final String USER = "ann@example.com";

    @Test
    public void connectsTwitterThenAddsAHashtagFeed() {
        signedInUser(USER, "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        // Opening the Twitter panel for a user without a connected account leads to the sign-in
        // step, which is answered just below.
        tap(add.findViewById(R.id.navMenu12));
        // Twitter's sign-in answers the activity, as its own screen would
        deliverResult(add, 140, Activity.RESULT_OK, new Intent().putExtra("twitter_token", "t0k3n")
                .putExtra("twitter_secret", "s3cr3t").putExtra("twitter_user_id", 4242L)
                .putExtra("twitter_user_name", "annreads"));
        // Once the result arrives, the account is connected and the panel's title changes to
        // "Twitter Feeds".
        waitToShow(feeds.getView(), "Twitter successfully added");
        assertTrue(shows(add.findViewById(R.id.txtTitle), "Twitter Feeds"));

        typeAndSearch(feeds.getSearchBox(), "garden");
        // The search lists four feeds, mixing users such as @gardenclub with hashtags such as
        // #gardening.
        waitToShow(feeds.getTwitterFeedsCont(), "(4 feeds)");
        assertTrue(texts(feeds.getTwitterFeedsCont()).containsAll(Arrays.asList("@gardenclub", "Garden Club", "#gardening")));
        // Tapping the row's add view only selects the feed. The add_twitter_feeds button then
        // saves the selection.
        tapRow(feeds.getTwitterFeedsCont(), "#gardening", R.id.add_feed_to_twitter);
        tap(add.findViewById(R.id.add_twitter_feeds));
        waitToShow(feeds.getView(), "Feed added to Twitter");

        // Only the selected hashtag ends up in the Twitter section.
        assertEquals(Arrays.asList("#gardening"), feeds(serverSection(USER, "Twitter"), "Name"));
        MainActivity main = backToDashboard(add);
        assertTrue(screen(main).containsAll(Arrays.asList("Twitter", "#gardening")));
    }
}
