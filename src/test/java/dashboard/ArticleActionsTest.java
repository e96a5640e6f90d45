/*
 * Tests what a user's taps on feed rows and cards do, end to end against the test server. Covered
 * are read and pin toggles, comments, opening the original and the reader, a read mark surviving
 * ArticleWakefulService, the share cards, the region card and the ad rows. Each test signs a user
 * in, opens the dashboard and a section and tab, then clicks views. Between steps it advances the
 * main looper through pass, await or awaitServer until the server's account data or the screen
 * shows the effect. Server data is touched only inside synchronized (server).
 */
package dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import activities.AppController;
import activities.ArticlePager;
import activities.GetPremium;
import activities.MainActivity;
import backend.Data;
import model.Article;
import model.Comment;
import support.DashboardJobs;
import widget.ArticleWakefulService;

/**
 * What the rows and cards of a feed list do.
 */
public class ArticleActionsTest extends DashboardJobs {

    /**
     * Same id as DashboardSteps.NEWS, which this field hides within this class.
     */
    private static final String NEWS = "50000000-0000-0000-0000-000000000101";
    /**
     * Title of the article that articleActions and readMarkOutlivesTheNotificationService act on.
     */
    private static final String HARBOUR = "Harbour cities agree on shared flood barriers";

    /** Expand an article, mark it read and unread, pin and unpin it, comment, open it. */
    @Test
    public void articleActions() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        FeedFragmentMaterial list = openTab(main, "World Desk");
        View row = row(list, HARBOUR);
        // The alias is the key the server uses for this article's read mark, pin and comments.
        String alias = article(list, HARBOUR).getAlias();

        row.findViewById(R.id.expandButton).performClick();
        // Advances the looper clock so the delayed expand finishes before the button panel is
        // checked.
        pass(500);
        assertEquals(View.VISIBLE, row.findViewById(R.id.action_buttons_cont).getVisibility());

        row.findViewById(R.id.mark_as_read_btn).performClick();
        awaitServer("read mark", ann.getViewHistory(), alias, true);
        assertTrue(article(list, HARBOUR).getMarkAsRead());
        // A second tap on the same button toggles the mark off again; the pin button below behaves
        // the same way.
        row.findViewById(R.id.mark_as_read_btn).performClick();
        awaitServer("read mark removed", ann.getViewHistory(), alias, false);

        row.findViewById(R.id.pinned_btn).performClick();
        awaitServer("pin", ann.getPins().keySet(), alias, true);
        // A pin must reach both the server and the device's own stored state.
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
        // Another article's comments stay its own while someone else comments on this one.
        row(list, "Rail link between two capitals reopens").findViewById(R.id.comment_btn).performClick();
        Comment other = new Comment();
        other.setUsername("bob");
        other.setText("Seen from the harbour");
        // Writes into the database under the harbour article's alias, as another user's comment
        // would arrive, while the rail article's panel is open.
        AppController.getFirebaseDatabase().child("articles").child(alias).child("comments").push().setValue(other);
        pass(500);
        assertFalse(texts(main.findViewById(R.id.comments_cont)).toString().contains("Good news for the coast"));
        main.findViewById(R.id.close_comments).performClick();

        row.findViewById(R.id.show_original_btn).performClick();
        // Opening the original starts an activity whose data URL must be the article's full URL,
        // and it also sets the read mark.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(article(list, HARBOUR).getUrlToFullArticle(), browser.getDataString());
        awaitServer("read mark of the opened original", ann.getViewHistory(), alias, true);

        row.performClick();
        final ArticlePager reader = open(main, ArticlePager.class);
        final String url = article(list, HARBOUR).getUrlToFullArticle();
        // await moves the clock 100 ms before each check, so the reader's web page gets a chance
        // to load.
        await("the article's page in the reader", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadedUrls(reader.getWindow().getDecorView()).contains(url);
            }
        });
        // The text right after "Comments" is the count. "2" is ann's comment plus bob's.
        assertEquals("2", screen(reader).get(screen(reader).indexOf("Comments") + 1));
    }

    /** A read mark outlives the article notifications' run, which restores the history from the saved user data. */
    @Test
    public void readMarkOutlivesTheNotificationService() {
        Data.Account ann = signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        openSection(main, "News");
        FeedFragmentMaterial list = openTab(main, "World Desk");
        row(list, HARBOUR).findViewById(R.id.mark_as_read_btn).performClick();
        awaitServer("read mark", ann.getViewHistory(), article(list, HARBOUR).getAlias(), true);

        // Runs the service's handler synchronously, with widget id 9999.
        Robolectric.buildIntentService(ArticleWakefulService.class, new Intent().putExtra("widget_id", 9999)).create().handleIntent();
        pass(500);

        // A fresh dashboard rebuilds the list, so the mark must come from stored data and not from
        // the old list's objects.
        main = dashboard();
        openSection(main, "News");
        assertTrue(article(openTab(main, "World Desk"), HARBOUR).getMarkAsRead());
    }

    /** The cards after the first page offer sharing the app, then Facebook; "No thanks" dismisses each for good. */
    @Test
    public void shareCards() {
        signedInUser("ann@example.com", "password1");
        // The rating card is marked dismissed and the share card's counter is set to 5. In that
        // state the test expects the share card as the last row.
        context().getSharedPreferences("rateItemPrefs", 0).edit().putBoolean("showNeverAgain", true).commit();
        context().getSharedPreferences("shareNewstabItemPrefs", 0).edit().putInt("counterRate", 5).commit();
        MainActivity main = dashboard();
        View card = lastRow(openSection(main, "News"));
        assertTrue(texts(card).contains("Enjoying the app?"));
        card.findViewById(R.id.share_newstab).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the app's store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.newstab"));
        card.findViewById(R.id.no_thanks).performClick();
        pass(500);
        // Dismissing the first card brings the next one in, and the dismissal is stored for good.
        assertEquals(View.VISIBLE, main.findViewById(R.id.facebook_tips_cont).getVisibility());
        assertTrue(context().getSharedPreferences("shareNewstabItemPrefs", 0).getBoolean("showNeverAgain", false));

        // The second card's counter is raised to 10 before a new section's list is opened.
        context().getSharedPreferences("shareViaFacebookItemPrefs", 0).edit().putInt("counterRate", 10).commit();
        card = lastRow(openSection(main, "Tech"));
        assertTrue(texts(card).contains("Like us on Facebook"));
        card.findViewById(R.id.no_thanks).performClick();
        pass(500);
        assertFalse(texts(lastRow(shownList(main))).contains("Like us on Facebook"));
        assertTrue(context().getSharedPreferences("shareViaFacebookItemPrefs", 0).getBoolean("showNeverAgain", false));
    }

    /** The region card of a Google News feed changes the region; it stays after the restart. */
    @Test
    public void regionCard() {
        final Data.Account ann = signedInUser("ann@example.com", "password1");
        synchronized (server) {
            // This site URL on the first News feed makes its list show a region card reading
            // "United States", which the row lookup below finds.
            Data.section(ann, NEWS).getAsJsonArray("Feeds").get(0).getAsJsonObject().addProperty("SiteUrl", "https://news.google.com/?ned=us");
        }
        MainActivity main = dashboard();
        openSection(main, "News");
        View card = row(openTab(main, "World Desk"), "United States");
        card.findViewById(R.id.country_select).performClick();
        pass(500);
        RecyclerView countries = (RecyclerView) main.findViewById(R.id.countries_list);
        // Clicks each visible country row that reads "United Kingdom".
        for (int i = 0; i < countries.getChildCount(); i++) {
            if (texts(countries.getChildAt(i)).contains("United Kingdom")) {
                countries.getChildAt(i).performClick();
            }
        }
        assertTrue(dialogText().contains("Change region to United Kingdom"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(card).contains("United Kingdom"));
        // The server must store the GB country's id as the account's country and "UK" as its
        // region code.
        await("the region on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return server.data.country("GB").get("Id").getAsString().equals(ann.getCountryId()) && "UK".equals(ann.getRegionCode());
                }
            }
        });

        main.finish(); // the new task replaces the old one
        MainActivity restarted = loaded(open(main, MainActivity.class));
        openSection(restarted, "News");
        // The region card still reads United Kingdom after the restart, so the change came back
        // from the server or storage.
        assertTrue(row(openTab(restarted, "World Desk"), "United Kingdom") != null);
    }

    /** No ad loads, so the ad row stays empty among the whole list; the reader's ad page offers premium. */
    @Test
    public void adsInLists() {
        signedInUser("ann@example.com", "password1");
        MainActivity main = dashboard();
        FeedFragmentMaterial list = feedList(main);
        // Only article entries have an alias; the card and ad entries do not, which leaves 9
        // articles.
        int articles = 0;
        for (Article article : list.getArticles()) {
            articles += article.getAlias() != null ? 1 : 0;
        }
        assertEquals(9, articles);
        // Index 5 is the ad entry among the list's entries.
        assertEquals(9876, list.getArticles().get(5).getItemType());
        final MainActivity shown = main;
        await("the ad row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is fetched again on each check and scrolled to position 6, so the ad
                // row is laid out before it is looked up.
                shownList(shown).getList().scrollToPosition(6);
                return shownList(shown).getList().findViewById(R.id.appinstall_ad_view) != null;
            }
        });
        RecyclerView rows = shownList(main).getList();
        // No ad loads, so both ad views stay GONE.
        assertEquals(View.GONE, rows.findViewById(R.id.appinstall_ad_view).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.contentad_ad_view).getVisibility());

        forgetStarted(main);
        row(list, "").performClick();
        ArticlePager reader = open(main, ArticlePager.class);
        ((ViewPager) reader.findViewById(R.id.view_pager)).setCurrentItem(5);
        pass(500);
        reader.findViewById(R.id.hide_ads).performClick();
        assertTrue(dialogText().contains("Hide Ads"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive answer leads to the GetPremium screen.
        open(reader, GetPremium.class);
    }

    /** Scrolls the list to its end and answers its last row. */
    private static View lastRow(FeedFragmentMaterial list) {
        // Scrolls to the adapter's last index, then lets the layout run before the last child is
        // taken.
        list.getList().scrollToPosition(list.getList().getAdapter().getItemCount() - 1);
        pass(300);
        return list.getList().getChildAt(list.getList().getChildCount() - 1);
    }
}
