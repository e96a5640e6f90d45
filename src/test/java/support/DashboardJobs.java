package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.newstab.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import activities.AppController;
import activities.MainActivity;
import dashboard.FeedFragmentMaterial;
import dashboard.SectionsViewPager;
import model.Article;

/**
 * Steps of the dashboard jobs as a user takes them: the drawer's section tiles, the overflow
 * menu, the bottom sheets and dialogs the app opens, the rows of a feed list.
 * The screen is a tall phone's, so a list's first page is laid out whole.
 */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class DashboardJobs extends JobTest {

    /** The selected section is static in the pager class: no test starts with another's. */
    @After
    public void resetSelectedSection() throws Exception {
        for (String name : new String[] {"mCategorySelected", "mCategorySelectedId", "mCategorySelectedIndex", "mSectionsArray"}) {
            Field field = SectionsViewPager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == int.class ? (Object) 0 : field.getType() == String.class ? "" : null);
        }
    }

    /**
     * Lets the time pass on the main looper's clock (so the app's delayed steps run) while the
     * HTTP threads answer, until the condition holds (30 s of real time at most).
     */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the given time pass on the main looper's clock, then lets the app and the server finish what is under way. */
    protected static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        quiet();
    }

    /**
     * Waits for the given activity to start one of the type and opens it; screens started after it
     * (a premium offer) are passed over.
     */
    protected static <T extends Activity> T open(final Activity from, final Class<T> type) {
        final Intent[] found = new Intent[1];
        await(from.getClass().getSimpleName() + " to start " + type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null && found[0] == null;
                        intent = shadowOf(from).getNextStartedActivity()) {
                    if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                        found[0] = intent;
                    }
                }
                return found[0] != null;
            }
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Drops what the activity has started so far (the premium offer that the store's first answer opens). */
    protected static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The dashboard as the launcher opens it for the signed-in user, with its first section shown. */
    protected static MainActivity dashboard() {
        return loaded(openDashboard());
    }

    /** The dashboard once it has loaded and shows its first section. */
    protected static MainActivity loaded(final MainActivity main) {
        await("the dashboard to load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.splashscreen).getVisibility() != View.VISIBLE;
            }
        });
        pass(1000);
        return main;
    }

    /** Taps the drawer tile of the section and waits for its feed list. */
    protected static FeedFragmentMaterial openSection(MainActivity main, String title) {
        tapSection(main, title);
        return feedList(main);
    }

    /** Taps the drawer tile of the section and waits until the section is the selected one. */
    protected static void tapSection(MainActivity main, final String title) {
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.drag_list_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (texts(tiles.getChildAt(i)).contains(title)) {
                tiles.getChildAt(i).performClick();
                await("section " + title, new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return title.equals(SectionsViewPager.getCategorySelected());
                    }
                });
                pass(500);
                return;
            }
        }
        throw new AssertionError("no drawer tile " + title + " in " + texts(tiles));
    }

    /** Taps the feed tab with the title and waits for its feed list. */
    protected static FeedFragmentMaterial openTab(MainActivity main, String title) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.materialviewpager_pagerTitleStrip)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (texts(tabs.getChildAt(i)).contains(title)) {
                tabs.getChildAt(i).performClick();
                return feedList(main);
            }
        }
        throw new AssertionError("no tab " + title + " in " + texts(tabs));
    }

    /** The titles of the feed tabs shown. */
    protected static List<String> tabs(MainActivity main) {
        return texts(main.findViewById(R.id.materialviewpager_pagerTitleStrip));
    }

    /** The feed list of the tab shown, once its articles are shown. */
    protected static FeedFragmentMaterial feedList(final MainActivity main) {
        await("the articles of the shown tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FeedFragmentMaterial list = shownList(main);
                return list != null && list.getArticles() != null && row(list, "") != null;
            }
        });
        pass(300);
        return shownList(main);
    }

    /** The feed list of the tab shown (the pager's primary page), or null. */
    protected static FeedFragmentMaterial shownList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeedFragmentMaterial && fragment.isAdded() && fragment.getUserVisibleHint()) {
                return (FeedFragmentMaterial) fragment;
            }
        }
        return null;
    }

    /** The shown row (article or card) of the list whose texts contain the text (any article row for ""), or null. */
    protected static View row(FeedFragmentMaterial list, String text) {
        RecyclerView rows = list.getList();
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.isEmpty() ? row.findViewById(R.id.txtTitle) != null : texts(row).toString().contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Chooses the item of the dashboard's overflow menu, as a tap on it does. */
    protected static void menu(MainActivity main, int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        pass(100);
    }

    /** The item of the dashboard's overflow menu. */
    protected static MenuItem menuItem(MainActivity main, int itemId) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
    }

    /** Taps the item of the bottom sheet shown last. */
    protected static void sheet(int itemId) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(R.id.bottom_sheet_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                pass(100);
                return;
            }
        }
        fail("no item " + itemId + " in the sheet");
    }

    /** The texts of the dialog shown last. */
    protected static String dialogText() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the alert dialog shown last. */
    protected static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        pass(100);
    }

    /** Waits for a toast with the text (shown since the last wait for a toast). */
    protected static void toast(final String text) {
        await("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        ShadowToast.reset();
    }

    /** The list's article with the title. */
    protected static Article article(FeedFragmentMaterial list, String title) {
        for (Article article : list.getArticles()) {
            if (title.equals(article.getTitle())) {
                return article;
            }
        }
        throw new AssertionError("no article " + title);
    }

    /** Waits until the server's collection has (or has not) the value. */
    protected static void awaitServer(String what, final Collection<String> values, final String value, final boolean present) {
        await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return values.contains(value) == present;
                }
            }
        });
    }

    /** The pages that the web views under the view loaded. */
    protected static List<String> loadedUrls(View view) {
        List<String> urls = new ArrayList<String>();
        if (view instanceof WebView) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.addAll(loadedUrls(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
    }

    /** Waits until the app's saved pinned articles have (or have not) the article. */
    protected static void awaitPinnedOnDevice(final String alias, final boolean present) {
        await("the saved pins", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Article pinned : AppController.loadPinnedItems()) {
                    if (alias.equals(pinned.getAlias())) {
                        return present;
                    }
                }
                return !present;
            }
        });
    }
}
