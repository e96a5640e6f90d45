package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.newstab.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import activities.ArticlePager;
import activities.MainActivity;
import welvivo.ArticleFragment;
import welvivo.ArticlePagerAdapter;

/**
 * Steps of the article reader tests: opening it from a dashboard list as the user does, and
 * finding the page that it shows.
 */
public final class Reader {

    private Reader() {
    }

    /** Taps the row of the shown article list that carries the title; returns the reader it opens. */
    public static ArticlePager openFromList(final MainActivity main, final String title) {
        final View[] row = new View[1];
        JobTest.waitFor("a row titled " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                row[0] = row(main.getWindow().getDecorView(), title);
                return row[0] != null;
            }
        });
        shadowOf(main).clearNextStartedActivities();
        row[0].performClick();
        ArticlePager pager = JobTest.next(main, ArticlePager.class);
        advance(500);
        return pager;
    }

    private static View row(View view, String title) {
        if (view instanceof RecyclerView && view.getId() == R.id.articles_recycler && view.isShown()) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (JobTest.texts(list.getChildAt(i)).contains(title)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ViewPager pages(ArticlePager pager) {
        return (ViewPager) pager.findViewById(R.id.view_pager);
    }

    /** The page that the reader shows now. */
    public static ArticleFragment shown(ArticlePager pager) {
        ViewPager pages = pages(pager);
        return (ArticleFragment) ((ArticlePagerAdapter) pages.getAdapter()).getRegisteredFragment(pages.getCurrentItem());
    }

    /** Lets the HTTP threads answer and runs the main looper's tasks that are due within the time. */
    public static void advance(long millis) {
        JobTest.settle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        JobTest.settle(200);
    }
}
