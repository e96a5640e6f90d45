package dashboard;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newstab.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import activities.MainActivity;
import backend.Data;
import backend.Feeds;
import material_viewpager.MaterialViewPager;
import support.JobTest;

import org.robolectric.annotation.Config;

/**
 * Steps of the dashboard tests: test feeds, the drawer, the feed tabs, a restart. A tall screen
 * shows more rows of a list.
 */
@Config(qualifiers = "w360dp-h1500dp")
abstract class DashboardSteps extends JobTest {

    static final String NEWS = "50000000-0000-0000-0000-000000000101";
    static final String TECH = "50000000-0000-0000-0000-000000000102";

    /** Moves the main looper's clock on by the given time (the app waits with postDelayed). */
    static void pass(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        quiet();
    }

    /** Waits, moving the clock on, until the condition holds. */
    static void await(String what, final Callable<Boolean> condition) {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }

    /** Waits until the server stores the value under the key of the user's JSON. */
    static void awaitStored(final Data.Account account, final String key, final String value) {
        await(key + " " + value, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(account).get(key) != null && stored(account).get(key).toString().contains(value);
            }
        });
    }

    /** Waits until the shown feed list holds a row with the text. */
    static void awaitRow(final MainActivity main, final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownFeed(main) != null && rows(main).contains(text);
            }
        });
    }

    /** Waits until the activity shows the text. */
    static void awaitText(final Activity activity, final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity, text);
            }
        });
    }

    /** Waits until the view with the id is visible. */
    static void awaitShown(final Activity activity, final int id) {
        await("view " + id, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(activity, id);
            }
        });
    }

    /** An RSS feed of "<name> story <i>" for i from first to last; story i is i hours old. */
    static String rss(String name, int first, int last) {
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>"
                + name + "</title><link>" + server.getUrl() + "/test/</link>");
        for (int i = first; i <= last; i++) {
            xml.append("<item><title>").append(name).append(" story ").append(i).append("</title><link>")
                    .append(server.getUrl()).append("/test/").append(name).append(i).append(".html</link><pubDate>")
                    .append(date.format(new Date(System.currentTimeMillis() - i * 3600000L))).append("</pubDate></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /** Adds a feed with the URL <server>/test/<file> to the user's section, last in its order. */
    static void addFeed(Data.Account account, String sectionId, String id, String name, String file) {
        String url = server.getUrl() + "/test/" + file;
        JsonObject feed = new JsonObject();
        feed.addProperty("Id", id);
        feed.addProperty("Name", name);
        feed.addProperty("Url", url);
        feed.addProperty("SiteUrl", server.getUrl() + "/test/");
        feed.addProperty("FeedUrlHash", Feeds.hash(url));
        feed.addProperty("OrderNumberMobile", 9);
        synchronized (server) {
            Data.section(account, sectionId).getAsJsonArray("Feeds").add(feed);
        }
    }

    /** The account as the server stores it (the app's User JSON). */
    static JsonObject stored(Data.Account account) {
        synchronized (server) {
            return new Gson().toJsonTree(account).getAsJsonObject();
        }
    }

    static RecyclerView drawer(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.drag_list_view);
    }

    /** Draws the window for a second, as the display does; the drawer slides only while drawn. */
    static void drawFrames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 1500, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            pass(50);
        }
    }

    /** Opens the drawer from the bottom navigation and taps the section. */
    static void openSection(MainActivity main, String title) {
        main.findViewById(R.id.library).performClick();
        drawFrames(main);
        for (int i = 0; i < drawer(main).getChildCount(); i++) {
            if (texts(drawer(main).getChildAt(i)).contains(title)) {
                drawer(main).getChildAt(i).performClick();
            }
        }
        pass(1000);
    }

    /** Taps the feed tab at the index. */
    static void openTab(MainActivity main, int index) {
        MaterialViewPager pager = (MaterialViewPager) main.findViewById(R.id.materialViewPager);
        ((ViewGroup) pager.getPagerTitleStrip().getChildAt(0)).getChildAt(index).performClick();
        pass(500);
    }

    static int shownTab(MainActivity main) {
        return ((MaterialViewPager) main.findViewById(R.id.materialViewPager)).getViewPager().getCurrentItem();
    }

    static FeedFragmentMaterial shownFeed(MainActivity main) {
        MaterialViewPager pager = (MaterialViewPager) main.findViewById(R.id.materialViewPager);
        if (pager.getViewPager().getAdapter() == null) {
            return null;
        }
        return main.getFeedFragmentByPosition(shownTab(main));
    }

    /** The texts of the shown feed list's rows. */
    static List<String> rows(MainActivity main) {
        return texts(shownFeed(main).getList());
    }

    /** Scrolls the shown feed list to its last row, as the reader does to read on. */
    static void scrollToEnd(MainActivity main) {
        RecyclerView list = shownFeed(main).getList();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        pass(500);
    }

    /** Ends the app's process: its dashboard is closed and gone, static state is lost, stored files stay. */
    void endApp(MainActivity main) throws Exception {
        main.finish();
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        resetStaticState();
    }

    /** Starts the app again after its process ended. */
    MainActivity restart(MainActivity main) throws Exception {
        endApp(main);
        MainActivity restarted = openDashboard();
        pass(1000);
        return restarted;
    }

    static boolean isShown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
