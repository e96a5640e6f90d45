/*
 * Tests that a feed found by search can be opened in PreviewFeed and added from there. PreviewFeed
 * is built from the intent AddContent started, and its result is handed back to AddContent by
 * hand. AddContent then shows its sections list, and the feed is added to News and checked on the
 * server and the dashboard.
 */
package add_content;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import activities.AddContent;
import activities.PreviewFeed;

/**
 * Preview a found feed in PreviewFeed, then add it from there.
 */
public class PreviewFeedTest extends AddContentSteps {

    @Test
    public void previewedFeedIsAddedFromThePreview() {
        signedInUser("ann@example.com", "secret1");
        startDashboard();
        AddContent add = openAddContent();
        AddFeedFragment feeds = feeds(add);

        typeAndSearch(feeds.getSearchBox(), "harbor");
        // Tapping this view of the found row starts PreviewFeed rather than adding the feed.
        tapRow(feeds.getFeedsListCont(), "Harbor City Herald", R.id.oblevex);
        Intent started = shadowOf(add).getNextStartedActivity();
        // The preview is built from AddContent's own start intent, so it gets the same extras the
        // app passed.
        PreviewFeed preview = Robolectric.buildActivity(PreviewFeed.class, started).setup().get();
        // The feed's stories load into the preview asynchronously, so the test waits for one of
        // them.
        waitToShow(preview.getWindow().getDecorView(), "Harbour bridge repaint starts on Monday");
        assertTrue(screen(preview).contains("Harbor City Herald"));

        shadowOf(preview).clickMenuItem(R.id.preview_add_feed);
        // The add menu item finishes the preview and leaves a result for AddContent.
        assertTrue(preview.isFinishing());
        // The result is delivered to AddContent against the intent that started the preview, as
        // the system would on return.
        shadowOf(add).receiveResult(started, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        tapRow(feeds.getSectionsListCont(), "News", 0);
        tap(feeds.getSectionsListCont().findViewById(R.id.addFeedToSection));
        // Choosing News and tapping the add button must end in the confirmation toast text.
        waitToShow(feeds.getView(), "Feed added to News");

        assertTrue(feeds(serverSection("ann@example.com", "News"), "Name").contains("Harbor City Herald"));
        // The dashboard must list both the feed and one of its stories.
        assertTrue(screen(backToDashboard(add)).containsAll(Arrays.asList("Harbor City Herald", "Borough library adds evening hours")));
    }
}
