package dashboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Feed tab strip of the dashboard. Besides the library strip it keeps the selected feed (title
 * and index) for the whole app, updated as the pager changes page.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    private static String selectedFeed = "All";
    private static int selectedFeedIndex = 0;

    private ViewPager pager;
    private SwipeRefreshLayout swipeRefresh;
    private boolean swipeRefreshWasEnabled;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static String getSelectedFeed() {
        return selectedFeed;
    }

    public static void setSelectedFeed(String title) {
        selectedFeed = title;
    }

    public static int getSelectedFeedIndex() {
        return selectedFeedIndex;
    }

    public static void setSelectedFeedIndex(int index) {
        selectedFeedIndex = index;
    }

    /** Builds the tabs for the pager and keeps the selected feed in step with its page. */
    @Override
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        super.setViewPager(pager);
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedFeedIndex = position;
                selectedFeed = String.valueOf(PagerSlidingTabStrip.this.pager.getAdapter().getPageTitle(position));
            }
        });
    }

    /** Scrolls the strip so the selected tab is in the middle, and keeps it there when paging. */
    public void setScrollOffset() {
        if (pager == null) {
            return;
        }
        View tab = ((ViewGroup) getChildAt(0)).getChildAt(pager.getCurrentItem());
        if (tab != null) {
            setScrollOffset(Math.max(0, (getWidth() - tab.getWidth()) / 2));
            scrollTo(tab.getLeft() - getScrollOffset(), 0);
        }
    }

    /** Pull-to-refresh is turned off while the strip is touched, and restored after. */
    public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    /** Number of tabs (pages of the pager), 0 before a pager is set. */
    public int getPageCount() {
        return pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeRefresh != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                swipeRefreshWasEnabled = swipeRefresh.isEnabled();
                swipeRefresh.setEnabled(false);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                swipeRefresh.setEnabled(swipeRefreshWasEnabled);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
