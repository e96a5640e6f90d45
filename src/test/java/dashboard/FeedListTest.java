package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.newstab.R;

import org.junit.Test;

import activities.ArticlePager;
import activities.MainActivity;
import backend.Data;
import model.Article;
import support.DashboardJobs;

/**
 * Jobs 15, 21, 22 and 24: what the rows and cards of a feed list do.
 */
public class FeedListTest extends DashboardJobs {

    private static final String HARBOUR = "Harbour cities agree on shared flood barriers";

    /** Job 15: expand an article, mark it read and unread, pin and unpin it, comment, open it. */
    @Test
    public void articleActions() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        FeedFragmentMaterial list = openTab(main, "World Desk");
        View row = row(list, HARBOUR);
        String alias = article(list, HARBOUR).getAlias();

        row.findViewById(R.id.expandButton).performClick();
        pass(500);
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_buttons_cont).getVisibility());

        row.findViewById(R.id.mark_as_read_btn).performClick();
        awaitServer("read mark", ann.getViewHistory(), alias, true);
        assertTrue(article(list, HARBOUR).getMarkAsRead());
        row.findViewById(R.id.mark_as_read_btn).performClick();
        awaitServer("read mark removed", ann.getViewHistory(), alias, false);

        row.findViewById(R.id.pinned_btn).performClick();
        awaitServer("pin", ann.getPins().keySet(), alias, true);
        awaitPinnedOnDevice(alias, true);
        row.findViewById(R.id.pinned_btn).performClick();
        awaitServer("pin removed", ann.getPins().keySet(), alias, false);
        awaitPinnedOnDevice(alias, false);

        row.findViewById(R.id.comment_btn).performClick();
        ((EditText) main.findViewById(R.id.comment_input)).setText("Good news for the coast");
        main.findViewById(R.id.post_coment).performClick();
        pass(500);
        assertTrue(texts(main.findViewById(R.id.comments_cont)).toString().contains("Good news for the coast"));
        main.findViewById(R.id.close_comments).performClick();

        row.findViewById(R.id.show_original_btn).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(article(list, HARBOUR).getUrlToFullArticle(), browser.getDataString());
        awaitServer("read mark of the opened original", ann.getViewHistory(), alias, true);

        row.performClick();
        final ArticlePager reader = next(main, ArticlePager.class);
        final String url = article(list, HARBOUR).getUrlToFullArticle();
        await("the article's page in the reader", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadedUrls(reader.getWindow().getDecorView()).contains(url);
            }
        });
        assertEquals("1", screen(reader).get(screen(reader).indexOf("Comments") + 1));
    }

    /** The pages that the web views under the view loaded. */
    static java.util.List<String> loadedUrls(View view) {
        java.util.List<String> urls = new java.util.ArrayList<String>();
        if (view instanceof android.webkit.WebView) {
            urls.add(shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                urls.addAll(loadedUrls(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
    }

    /** Waits until the app's saved pinned articles have (or have not) the article. */
    static void awaitPinnedOnDevice(final String alias, final boolean present) {
        await("the saved pins", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Article pinned : activities.AppController.loadPinnedItems()) {
                    if (alias.equals(pinned.getAlias())) {
                        return present;
                    }
                }
                return !present;
            }
        });
    }
}
