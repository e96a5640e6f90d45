/*
 * Drives ArticlePager under Robolectric against the test server provided by JobTest. Each test
 * signs a user in with signedInUser, opens the dashboard and a list row through Reader, then
 * presses the reader's buttons, pages and menus. It checks the views shown and the account data
 * the server recorded. Server records arrive off the test thread, so they are polled with waitFor
 * and read inside synchronized (server). Tests that stand for a later launch save their state
 * first, then call resetStaticState before starting the next activity from an Intent.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Data;
import model.Article;
import model.Digest;
import model.DigestData;
import model.Widget;
import model.WidgetData;
import support.JobTest;
import support.Reader;
import welvivo.ArticleFragment;
import widget.ArticlesWidget;

/**
 * Reading articles in ArticlePager: opened from a feed list, the Pinned section, a widget,
 * a digest and a shared link, with its pin, swipe, share, perspective, display and browser rules.
 */
public class ArticlePagerTest extends JobTest {

    /**
     * Passed to signedInUser; EMAIL also selects the server account that every server check reads.
     */
    private static final String EMAIL = "reader@example.com";
    private static final String PASSWORD = "password1";
    /** The newest articles of the News section's feeds: the first two rows of the Home list. */
    private static final String DEEP_SEA = "Deep-sea survey maps a new coral ridge";
    private static final String HARBOUR = "Harbour cities agree on shared flood barriers";

    @Test
    public void readsArticlesOpenedFromFeedList() {
        signedInUser(EMAIL, PASSWORD);
        // Opening DEEP_SEA from the dashboard list puts the reader on that article in web mode,
        // which loadedUrl asserts before returning the URL.
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);

        assertEquals(DEEP_SEA, Reader.shown(pager).getArticle().getTitle());
        assertTrue(loadedUrl(pager).endsWith("/fixtures/articles/science-1.html"));

        // The first article is pinned before paging, so the pin must name DEEP_SEA even though the
        // page shown afterwards is HARBOUR.
        pager.findViewById(R.id.pinned_btn).performClick();
        Reader.pages(pager).setCurrentItem(1);
        Reader.advance(700);

        assertEquals(HARBOUR, text(Reader.shown(pager).getView(), R.id.articleTitle));
        final Data.Account account = server.data.account(EMAIL);
        // The pin and the read mark reach the server in the background, so both counts are polled
        // until they are 1 instead of being asserted at once.
        waitFor("the pin and the read mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return account.getPins().size() == 1 && account.getViewHistory().size() == 1;
                }
            }
        });
        // The single view-history entry must equal the pin's map key, which ties the read mark to
        // the pinned DEEP_SEA article.
        synchronized (server) {
            Map.Entry<String, JsonObject> pin = account.getPins().entrySet().iterator().next();
            assertEquals(DEEP_SEA, pin.getValue().get("Title").getAsString());
            assertEquals(pin.getKey(), account.getViewHistory().get(0));
        }
    }

    @Test
    public void articlePinnedInReaderOpensFromPinnedSectionWhereUnpinCloses() {
        signedInUser(EMAIL, PASSWORD);
        MainActivity main = openDashboard();
        ArticlePager pager = Reader.openFromList(main, DEEP_SEA);
        pager.findViewById(R.id.pinned_btn).performClick();
        // Waiting for the server pin before leaving makes sure the Pinned section opened next can
        // list the article.
        waitForPins(1);
        pager.findViewById(R.id.backArrow).performClick();
        assertTrue(pager.isFinishing());

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.pin);
        Reader.advance(1000);
        ArticlePager pinned = Reader.openFromList(main, DEEP_SEA);

        // A reader opened from Pinned carries isFromPinned and holds only the one pinned article,
        // so there is no neighbour to swipe to.
        assertTrue(pinned.getIntent().getBooleanExtra("isFromPinned", false));
        assertEquals(1, Reader.pages(pinned).getAdapter().getCount());
        // In this mode the pin button unpins and closes the reader at once; the server count
        // falling to 0 shows the unpin was sent.
        pinned.findViewById(R.id.pinned_btn).performClick();
        assertTrue(pinned.isFinishing());
        waitForPins(0);
    }

    @Test
    public void readerOpenedFromWidgetGoesBackToDashboard() throws Exception {
        signedInUser(EMAIL, PASSWORD);
        MainActivity main = openDashboard();
        // Opening an article first fills AppController's article list, which is copied below as
        // the widget's cached feed.
        ArticlePager fromList = Reader.openFromList(main, DEEP_SEA);
        // What the widget's download left: its record and its cached feed; it shows the second
        // article.
        ArrayList<Article> cached = new ArrayList<Article>();
        for (Article article : AppController.getArticles()) {
            // Only entries with an alias are kept, so cached.get(1) is the second real article,
            // HARBOUR, which the widget is set to show.
            if (article.getAlias() != null) {
                cached.add(article);
            }
        }
        Context context = context();
        // The widget id, the Widget record, its feed saved under "widget-feed" and the preference
        // widget_index<id> set to 1 together describe a widget showing item 1.
        int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(ArticlesWidget.class, R.layout.widget_layout);
        Widget widget = new Widget();
        widget.setWidgetId(widgetId);
        widget.setLoadType("FEED");
        widget.setFeedId("widget-feed");
        widget.setSectionId("50000000-0000-0000-0000-000000000101");
        widget.setUserEmail(EMAIL);
        widget.setActive(true);
        WidgetData widgets = new WidgetData();
        widgets.setWidgets(new ArrayList<Widget>());
        widgets.getWidgets().add(widget);
        AppController.saveWidgetData(widgets, context);
        AppController.saveFeed(cached, "widget-feed", context, "widget");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("widget_index" + widgetId, 1).commit();
        // Both activities are finished before the reset, so neither takes part in what follows.
        fromList.finish();
        main.finish();
        // The widget is tapped later, in a new process of the app.
        resetStaticState();

        Intent tap = new Intent(context, ArticlesWidget.class);
        tap.setAction("read");
        tap.putExtra("article", cached.get(1));
        tap.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The "read" action with a data Uri unique to this widget id marks the broadcast as a tap
        // on an article of that widget.
        tap.setData(Uri.parse("abc://widget/id/" + widgetId));
        new ArticlesWidget().onReceive(context, tap);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The widget may start other activities first; they are skipped until the ArticlePager
        // intent comes up.
        while (!opened.getComponent().getClassName().equals(ArticlePager.class.getName())) {
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ArticlePager pager = Robolectric.buildActivity(ArticlePager.class, opened).setup().get();
        Reader.advance(500);

        assertEquals(HARBOUR, Reader.shown(pager).getArticle().getTitle());
        assertTrue(loadedUrl(pager).endsWith("/fixtures/articles/world-1.html"));
        pager.findViewById(R.id.backArrow).performClick();

        // Back from a reader opened by the widget starts MainActivity with instantOpen and stores
        // the widget's section as the user's last active section.
        Intent dashboard = shadowOf(pager).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(dashboard.getBooleanExtra("instantOpen", false));
        assertTrue(pager.isFinishing());
        assertEquals("50000000-0000-0000-0000-000000000101", AppController.loadInitialData().getUser().getLastActiveSection());
        final Data.Account account = server.data.account(EMAIL);
        final String alias = cached.get(1).getAlias();
        // The read mark for the widget article's alias is sent in the background, so it is polled
        // for.
        waitFor("the read mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return account.getViewHistory().contains(alias);
                }
            }
        });
    }

    @Test
    public void sharedLinkOpensTheSharedArticle() throws Exception {
        signedInUser(EMAIL, PASSWORD);
        MainActivity first = openDashboard();
        ArticlePager sharing = Reader.openFromList(first, DEEP_SEA);
        // The share button starts a chooser; the wrapped intent's text has the share link as its
        // first line.
        sharing.findViewById(R.id.shared_btn).performClick();
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String link = text.split(System.getProperty("line.separator"))[0];
        // The expected link is the site's ?share= address with the article URL appended unchanged.
        assertEquals("https://www.site.example/?share=" + server.getUrl() + "/fixtures/articles/science-1.html", link);
        sharing.finish();
        first.finish();
        resetStaticState();

        // The link is resolved as Android would route it within this package, and the resolved
        // activity is expected to be SignIn.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setPackage(context().getPackageName());
        Intent resolved = new Intent(view).setClassName(context(),
                context().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        SignIn signIn = Robolectric.buildActivity(SignIn.class, resolved).setup().get();
        final MainActivity main = next(signIn, MainActivity.class);
        // MainActivity may start other activities before the reader; each such intent is taken off
        // the queue so the peek eventually reaches the ArticlePager one.
        waitFor("the reader to open", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(main).peekNextStartedActivity();
                if (started != null && !started.getComponent().getClassName().equals(ArticlePager.class.getName())) {
                    shadowOf(main).getNextStartedActivity();
                }
                return started != null && started.getComponent().getClassName().equals(ArticlePager.class.getName());
            }
        });
        ArticlePager pager = next(main, ArticlePager.class);
        Reader.advance(500);

        // A shared link opens a pager of exactly one article.
        assertEquals(1, Reader.pages(pager).getAdapter().getCount());
        assertEquals(DEEP_SEA, Reader.shown(pager).getArticle().getTitle());
        assertTrue(loadedUrl(pager).endsWith("/fixtures/articles/science-1.html"));
    }

    @Test
    public void readerOpenedFromDigestKeepsItsOwnPerspective() {
        signedInUser(EMAIL, PASSWORD);
        ArticlePager fromList = Reader.openFromList(openDashboard(), DEEP_SEA);
        // A downloaded digest of the user's articles, as the digest service leaves it.
        ArrayList<Article> articles = new ArrayList<Article>();
        for (Article article : AppController.getArticles()) {
            if (article.getAlias() != null) {
                articles.add(article);
            }
        }
        fromList.finish();
        Digest digest = new Digest();
        digest.setDigestId(5);
        digest.setLoadType("FEED");
        digest.setFeedId("digest-feed");
        digest.setDigestTitle("Morning");
        digest.setSectionName("News");
        digest.setSortContent("by Time");
        digest.setActive(true);
        digest.setDownloadStatus(1);
        digest.setNumberOfArticles(articles.size());
        digest.setLastModified(new Date());
        DigestData digests = new DigestData();
        digests.setDigests(new ArrayList<Digest>());
        digests.getDigests().add(digest);
        AppController.saveDigestData(digests, context(), true);
        // The ID and digestId extras below point at this same feed and digest.
        AppController.saveFeed(articles, "digest-feed", context(), "5");
        Intent open = new Intent(context(), DigestPager.class);
        open.putExtra("ID", "digest-feed");
        open.putExtra("digestId", 5);
        open.putExtra("is_from_garsalia", true);
        DigestPager digestPager = Robolectric.buildActivity(DigestPager.class, open).setup().get();
        Reader.advance(1000);
        // The first shown RecyclerView is the digest's list; after scrolling, each attached row
        // whose text contains HARBOUR is clicked.
        RecyclerView list = (RecyclerView) find(digestPager.getWindow().getDecorView(), RecyclerView.class);
        list.scrollBy(0, 500);
        settle(200);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(HARBOUR)) {
                list.getChildAt(i).performClick();
            }
        }
        ArticlePager pager = next(digestPager, ArticlePager.class);
        Reader.advance(500);

        assertTrue(pager.getIntent().getBooleanExtra("isDigest", false));
        assertEquals(HARBOUR, Reader.shown(pager).getArticle().getTitle());
        // Switching perspective in a digest reader stores Simplified only under the "digest" key,
        // leaves "all" unset and shows no toast with a button.
        pager.findViewById(R.id.perpective_switch_btn).performClick();
        Reader.advance(200);
        assertEquals(HARBOUR, text(Reader.shown(pager).getView(), R.id.articleTitle));
        SharedPreferences perspectives = context().getSharedPreferences("perspectiveTypePrefs", 0);
        assertEquals("Simplified", perspectives.getString("digest", ""));
        assertFalse(perspectives.contains("all"));
        assertEquals(View.GONE, pager.findViewById(R.id.custom_toast_layout_with_btn).getVisibility());
    }

    @Test
    public void offlineSwitchesToSimplifiedAndScopeSheetSetsPerspective() {
        signedInUser(EMAIL, PASSWORD);
        MainActivity main = openDashboard();
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the reader open in Simplified mode with a notice, and
        // pinning is refused with a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ArticlePager pager = Reader.openFromList(main, DEEP_SEA);

        assertTrue(shows(pager, "Simplified Article is automatically selected when offline"));
        assertEquals(DEEP_SEA, text(Reader.shown(pager).getView(), R.id.articleTitle));
        pager.findViewById(R.id.pinned_btn).performClick();
        assertEquals("Not available while offline.", ShadowToast.getTextOfLatestToast());

        // Restoring the saved network before switching lets web mode return; the toast's button
        // then opens the scope sheet whose entries are checked next.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pager.findViewById(R.id.perpective_switch_btn).performClick();
        assertEquals(View.VISIBLE, Reader.shown(pager).getView().findViewById(R.id.webview_cont).getVisibility());
        assertTrue(shows(pager, "Simplified Article mode disabled"));
        pager.findViewById(R.id.toastButton).performClick();
        settle(100);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("[Enable WebView Article mode to:, This feed (All), This section (Home), All sections, Cancel]",
                texts(sheet.getWindow().getDecorView()).toString());
        AbsListView items = (AbsListView) find(sheet.getWindow().getDecorView(), AbsListView.class);
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));

        SharedPreferences perspectives = context().getSharedPreferences("perspectiveTypePrefs", 0);
        // The chosen scope is checked through perspectiveTypePrefs, which must hold WebView both
        // under "all" and under section_ followed by that section id.
        assertEquals("WebView", perspectives.getString("all", ""));
        assertEquals("WebView", perspectives.getString("section_50000000-0000-0000-0000-000000000004", ""));
    }

    @Test
    public void displaySettingsApplyToArticleText() {
        signedInUser(EMAIL, PASSWORD);
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        overflow(pager, "Display settings");
        View page = Reader.shown(pager).getView();
        TextView title = (TextView) page.findViewById(R.id.articleTitle);
        // The title size before any change is the base for the expected growth.
        float size = title.getTextSize();

        ((SeekBar) pager.findViewById(R.id.fontSeekBar)).setProgress(4);
        pager.findViewById(R.id.font_family_1).performClick();
        pager.findViewById(R.id.theme_option_4).performClick();
        pager.findViewById(R.id.apply_manage_font_size).performClick();

        assertEquals(DEEP_SEA, title.getText().toString());
        // The expected size is the old size plus 2 × 2.625 scaled by density; at density 1 a 20 px
        // title becomes 25.25 px.
        assertEquals(size + 2 * 2.625f * context().getResources().getDisplayMetrics().density, title.getTextSize(), 0.01f);
        assertEquals(AppController.getGeorgiaFont(), title.getTypeface());
        // These are read from the page already on screen, so applying must restyle live views, not
        // only pages built later.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFF4A4A4A, ((ColorDrawable) page.findViewById(R.id.readerview_cont).getBackground()).getColor());
        // The next page must get the same typeface and size, so the settings also reach pages
        // created after applying.
        Reader.pages(pager).setCurrentItem(1);
        Reader.advance(700);
        TextView next = (TextView) Reader.shown(pager).getView().findViewById(R.id.articleTitle);
        assertEquals(AppController.getGeorgiaFont(), next.getTypeface());
        assertEquals(title.getTextSize(), next.getTextSize(), 0.01f);
    }

    @Test
    public void viewInBrowserAndBackKeyThroughWebHistory() {
        signedInUser(EMAIL, PASSWORD);
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        String articleUrl = server.getUrl() + "/fixtures/articles/science-1.html";
        overflow(pager, "View in browser");
        // View in browser must fire ACTION_VIEW with the article's own URL as data.
        Intent browser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(articleUrl, browser.getDataString());

        // The user follows a link in the page; the web view records both pages.
        WebView web = Reader.shown(pager).getNewsWebView();
        // The shadow's history is built by hand: the article first, then the linked page the
        // client loads in place.
        shadowOf(web).pushEntryToHistory(articleUrl);
        String linked = server.getUrl() + "/fixtures/articles/world-3.html";
        // The client is expected to load the link in the same web view, which the last loaded URL
        // confirms.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, linked);
        assertEquals(linked, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(linked);

        // The first Back goes back in web history and keeps the reader open; the second, with
        // history back at the article, finishes the pager.
        pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(articleUrl, web.getOriginalUrl());
        assertFalse(pager.isFinishing());
        pager.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void basicAccountPinsAtMostFive() {
        signedInUser(EMAIL, PASSWORD);
        ArticlePager pager = Reader.openFromList(openDashboard(), DEEP_SEA);
        // Pages 0 to 4 are articles, page 5 an ad page.
        for (int page = 0; page < 5; page++) {
            Reader.pages(pager).setCurrentItem(page);
            Reader.advance(100);
            pager.findViewById(R.id.pinned_btn).performClick();
        }
        waitForPins(5);
        // Page 6 skips the ad page at 5 and is the sixth article, whose pin would go past the
        // basic limit.
        Reader.pages(pager).setCurrentItem(6);
        Reader.advance(700);
        pager.findViewById(R.id.pinned_btn).performClick();

        // The sixth pin opens a premium offer instead; the server count still being 5 after more
        // time shows no sixth pin was sent.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).contains("Get unlimited Pins (read later)"));
        Reader.advance(300);
        waitForPins(5);
    }

    /**
     * Polls until the server holds exactly count pins for EMAIL, reading under the server's lock
     * as the tests do.
     */
    private void waitForPins(final int count) {
        final Data.Account account = server.data.account(EMAIL);
        waitFor(count + " pins on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return account.getPins().size() == count;
                }
            }
        });
    }

    /**
     * Asserts the web view container is visible first, so a URL is only returned for a page shown
     * in web mode.
     */
    private static String loadedUrl(ArticlePager pager) {
        ArticleFragment page = Reader.shown(pager);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.webview_cont).getVisibility());
        return shadowOf(page.getNewsWebView()).getLastLoadedUrl();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks an item of the reader's overflow menu. */
    private static void overflow(ArticlePager pager, String title) {
        pager.findViewById(R.id.overflow).performClick();
        settle(100);
        // The overflow menu is a popup window, so its list is searched in the application's latest
        // popup.
        ListView items = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (texts(items.getChildAt(i)).contains(title)) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                return;
            }
        }
        // Failing here names the missing menu item instead of letting a later, unrelated assertion
        // fail.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the first shown view of the type; hidden matches are passed
     * over, and null means none is visible.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
