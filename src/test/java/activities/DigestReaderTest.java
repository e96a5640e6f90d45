/*
 * Tests the offline digest reader reached from the dashboard and the pager that shows one digest.
 * Downloaded digests are placed in local storage first with the DigestJobTest helpers. The reader
 * has two pages, Subscriptions at index 0 and One Time Downloads at index 1. Tile popups and the
 * overflow menu update, remove or clear digests, and the tests check both the texts on screen and
 * the stored data. One test backdates saved feed files to check which one-time downloads are
 * deleted when the dashboard opens. stale does that backdating, and page reaches the view of one
 * pager page.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.newstab.R;

import org.junit.Test;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import almelio.DigestJobTest;
import almelio.DigestPagerAdapter;
import model.Article;
import model.Digest;

/**
 * The offline reader from the dashboard's bottom navigation, and reading a digest
 * opened from one of its tiles.
 */
public class DigestReaderTest extends DigestJobTest {

    @Test
    public void readerShowsBothTabsAndATilesMenuOpensUpdatesAndRemoves() {
        MainActivity main = usedTheApp();
        // The boolean picks the store: false puts 1201 among subscriptions, true puts 1301 among
        // one-time downloads. These match the two reader pages checked below.
        downloaded(sectionDigest(1201, NEWS, "News", 3), false);
        downloaded(sectionDigest(1301, TECH, "Tech", 2), true);
        DigestReader reader = openReader(main).get();
        final View subscriptions = readerPage(reader, 0);
        View downloads = readerPage(reader, 1);
        // subList skips each view's first text. A tile then reads as its title, its story count
        // and a separator.
        assertEquals(Arrays.asList("Subscriptions", "One Time Downloads"), screen(reader).subList(1, 3));
        assertEquals(Arrays.asList("News", "3", " | "), texts(subscriptions).subList(1, 4));
        assertEquals(Arrays.asList("Tech", "2", " | "), texts(downloads).subList(1, 4));

        // Each tile's digest_conf opens a popup. Its Settings item leads to DigestSubscriptions
        // showing that digest's preferences.
        click(subscriptions.findViewById(R.id.digest_conf));
        popupItem("Settings");
        DigestSubscriptions settings = follow(reader, DigestSubscriptions.class).get();
        assertTrue(shows(settings, "Digest 1 Preferences"));

        click(subscriptions.findViewById(R.id.digest_conf));
        popupItem("Update");
        // Update marks the tile as Downloading…. The test runs the started download itself, waits
        // for it, then lets 5.1 s of simulated time pass before the tile shows its usual texts
        // again.
        assertTrue(texts(subscriptions).contains("Downloading…"));
        runDownload(startedDownload());
        waitForDownload(1201, false);
        pass(5100);
        assertEquals(Arrays.asList("News", "3", " | "), texts(subscriptions).subList(1, 4));

        // Remove on the only one-time download empties that page and deletes both its stored entry
        // and its feeds/1301 directory.
        click(downloads.findViewById(R.id.digest_conf));
        popupItem("Remove");
        assertTrue(texts(downloads).contains("Your One Time Downloads list is empty."));
        assertNull(stored(1301, true));
        assertFalse(new File(context().getFilesDir(), "feeds/1301").exists());
    }

    @Test
    public void overflowUpdatesAllClearsDownloadsAndTurnsOffAutoDelete() {
        MainActivity main = usedTheApp();
        downloaded(sectionDigest(1201, NEWS, "News", 3), false);
        downloaded(sectionDigest(1301, TECH, "Tech", 2), true);
        DigestReader reader = openReader(main).get();

        // Update all restarts subscription 1201: its stored status goes back to 0, and it is the
        // digest_id of the started download.
        click(reader.findViewById(R.id.overflow_menu));
        popupItem("Update all");
        assertTrue(texts(readerPage(reader, 0)).contains("Downloading…"));
        assertEquals(0, stored(1201, false).getDownloadStatus());
        assertEquals(1201, startedDownload().getIntExtra("digest_id", 0));

        // With One Time Downloads shown, Delete after reading turns the auto-delete preference
        // off, and Clear all empties the download list while the one subscription stays.
        tap(reader, "One Time Downloads");
        click(reader.findViewById(R.id.overflow_menu));
        popupItem("Delete after reading");
        assertFalse(context().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE)
                .getBoolean("auto_delete_one_time_downloads", true));
        click(reader.findViewById(R.id.overflow_menu));
        popupItem("Clear all");
        idle();
        assertTrue(texts(readerPage(reader, 1)).contains("Your One Time Downloads list is empty."));
        assertTrue(AppController.loadDownloadData(reader).getDigests().isEmpty());
        assertEquals(1, AppController.loadDigestData(reader).getDigests().size());
    }

    @Test
    public void readOneTimeDownloadsOlderThanADayGoWhenTheDashboardOpens() throws Exception {
        signedInUser("ann@example.com", "secret1");
        // All three are stored as one-time downloads. 1301 is read and two days old, 1302 unread
        // and two days old, 1303 read and fresh; only 1301 must be deleted.
        Digest readOld = stale(sectionDigest(1301, NEWS, "News", 2), true, 2);
        Digest unreadOld = stale(sectionDigest(1302, TECH, "Tech", 2), false, 2);
        Digest readNew = stale(sectionDigest(1303, NEWS, "World", 2), true, 0);

        openDashboard();

        assertNull(stored(readOld.getDigestId(), true));
        assertFalse(new File(context().getFilesDir(), "feeds/1301").exists());
        assertEquals(unreadOld.getDigestId(), stored(1302, true).getDigestId());
        assertEquals(readNew.getDigestId(), stored(1303, true).getDigestId());
    }

    @Test
    public void digestFromATileShowsItsStoriesPinsMarksReadAndCloses() {
        MainActivity main = usedTheApp();
        downloaded(sectionDigest(1201, NEWS, "News", 3), false);
        // The saved feed is loaded first so its titles and aliases can be compared with what the
        // pager shows.
        List<Article> articles = AppController.loadFeed(context(), NEWS, "1201");
        DigestReader reader = openReader(main).get();
        tap(readerPage(reader, 0), "News");
        DigestPager pager = follow(reader, DigestPager.class).get();
        // Opening the tile marks digest 1201 as read in storage.
        assertTrue(stored(1201, false).isRead());
        final ViewPager pages = (ViewPager) pager.findViewById(R.id.view_pager);
        // For 3 stories the pager has one welcome page, one page per story and two more pages: 1 +
        // 3 + 2 = 6.
        assertEquals(1 + 3 + 2, pages.getAdapter().getCount());
        View welcome = page(pages, 0);
        assertEquals(Arrays.asList("News", "Offline digest - Latest 3 stories"), texts(welcome).subList(1, 3));
        ((RecyclerView) welcome.findViewById(R.id.articles_recycler)).scrollToPosition(3);
        // After the scroll, idle lets the recycler bind its rows before their texts are read.
        idle();
        assertTrue(texts(welcome).contains(articles.get(0).getTitle()));

        pages.setCurrentItem(1);
        idle();
        View first = page(pages, 1);
        assertEquals(Arrays.asList("1", "News", articles.get(0).getTitle()), texts(first).subList(0, 3));
        click(first.findViewById(R.id.pinned_btn));
        click(first.findViewById(R.id.mark_as_read_btn));
        final String alias = articles.get(0).getAlias();
        // The pin and read buttons send requests that the server records asynchronously, so the
        // test polls until the alias is in both the pins and the view history.
        waitFor("the pin and the read mark on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    backend.Data.Account account = server.data.account("ann@example.com");
                    return account.getPins().containsKey(alias) && account.getViewHistory().contains(alias);
                }
            }
        });

        pages.setCurrentItem(0);
        idle();
        // Tapping a title on the welcome page starts ArticlePager with that article's alias and
        // isDigest set to true.
        tap(page(pages, 0), articles.get(0).getTitle());
        Intent reading = started(pager, ArticlePager.class);
        assertEquals(alias, reading.getStringExtra("alias"));
        assertTrue(reading.getBooleanExtra("isDigest", false));

        // Moving to the second-to-last page, index 4 of 6, finishes the pager within 200 ms of
        // simulated time.
        pages.setCurrentItem(pages.getAdapter().getCount() - 2);
        pass(200);
        assertTrue(pager.isFinishing());
    }

    /** A downloaded digest whose articles were saved the given number of days ago. */
    private static Digest stale(Digest digest, boolean read, int days) throws Exception {
        digest.setRead(read);
        // Download status 1 and store(digest, true) put the digest among one-time downloads as
        // already downloaded.
        digest.setDownloadStatus(1);
        store(digest, true);
        // One article titled after the digest is saved as the digest's feed, which gives a file
        // whose age can be set.
        Article article = new Article();
        article.setTitle(digest.getDigestTitle());
        java.util.ArrayList<Article> list = new java.util.ArrayList<Article>(Arrays.asList(article));
        AppController.saveFeed(list, digest.getSectionId(), context(), Integer.toString(digest.getDigestId()));
        // The path matches the saved file: feeds/, the digest id, then the URL-encoded section id.
        File saved = new File(context().getFilesDir(),
                "feeds/" + digest.getDigestId() + "/" + URLEncoder.encode(digest.getSectionId(), "UTF-8"));
        // The file is backdated by the given days plus one minute. For 2 days that is 172,800,000
        // + 60,000 = 172,860,000 ms. The 1000L makes the product a long, and the assert requires
        // the file to exist.
        assertTrue(saved.setLastModified(System.currentTimeMillis() - days * 24 * 3600 * 1000L - 60000));
        return digest;
    }

    private static View page(ViewPager pages, int index) {
        // The adapter hands out the fragment it keeps for the index. Callers idle after
        // setCurrentItem before reading a page's view.
        return ((DigestPagerAdapter) pages.getAdapter()).getRegisteredFragment(index).getView();
    }
}
