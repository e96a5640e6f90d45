package material_viewpager;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

/**
 * Moves the header of a MaterialViewPager with the lists of its pages: as the list on screen
 * scrolls up, the header goes up with it until only the toolbar and the tabs are left.
 */
public class MaterialViewPagerAnimator {
    private final MaterialViewPager materialViewPager;
    private final ArrayList<RecyclerView> lists = new ArrayList<>();
    private final Rect visible = new Rect();
    private String key;
    private SwipeRefreshLayout swipeRefresh;

    private final RecyclerView.OnScrollListener follower = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Pages off screen scroll too (e.g. to the top); only the one shown moves the header
            if (lists.contains(recyclerView) && isOnScreen(recyclerView)) {
                follow(recyclerView);
            }
        }
    };

    MaterialViewPagerAnimator(MaterialViewPager materialViewPager) {
        this.materialViewPager = materialViewPager;
    }

    void registerRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener listener, String key) {
        if (!TextUtils.equals(key, this.key)) {
            lists.clear();
            this.key = key;
        }
        if (!lists.contains(recyclerView)) {
            lists.add(recyclerView);
        }
        // Removed first, so registering a list again does not add its listeners twice
        if (listener != null) {
            recyclerView.removeOnScrollListener(listener);
            recyclerView.addOnScrollListener(listener);
        }
        recyclerView.removeOnScrollListener(follower);
        recyclerView.addOnScrollListener(follower);
    }

    /** Pull-to-refresh is allowed only while the list on screen is at its top. */
    public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    /** Jumps the lists to their top and shows the whole header. */
    public void scrollRecyclerToTop() {
        boolean shown = false;
        for (RecyclerView list : lists) {
            list.scrollToPosition(0);
            shown |= isOnScreen(list);
        }
        moveHeader(0);
        if (shown) {
            setSwipeRefreshEnabled(true);
        }
    }

    /** Scrolls the lists to their top; the header follows the one on screen. */
    public void smoothScrollRecyclerToTop() {
        for (RecyclerView list : lists) {
            list.smoothScrollToPosition(0);
        }
    }

    /** Shows the whole header again (a new section is opened). */
    public void scrollToTop() {
        moveHeader(0);
    }

    /** Called when the pager settles on a page: the header takes the place its list is at. */
    void onPageSettled() {
        for (RecyclerView list : lists) {
            if (isOnScreen(list)) {
                follow(list);
            }
        }
    }

    private void follow(RecyclerView list) {
        int offset = offsetOf(list);
        moveHeader(offset);
        setSwipeRefreshEnabled(offset <= 0);
    }

    /**
     * How far the list has scrolled past its top: the placeholder cell tells while it is in view;
     * once it is gone, the header is fully up anyway.
     */
    private int offsetOf(RecyclerView list) {
        View first = list.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return first instanceof MaterialViewPagerHeaderView ? -first.getTop() : Integer.MAX_VALUE;
    }

    private void moveHeader(int offset) {
        View header = materialViewPager.header;
        int range = header.getHeight() - materialViewPager.getToolbar().getHeight()
                - materialViewPager.getPagerTitleStrip().getHeight();
        header.setTranslationY(-Math.max(0, Math.min(offset, range)));
    }

    private void setSwipeRefreshEnabled(boolean enabled) {
        // Only on a change: disabling the layout also resets its spinner
        if (swipeRefresh != null && swipeRefresh.isEnabled() != enabled) {
            swipeRefresh.setEnabled(enabled);
        }
    }

    /** The list of the page shown: more than half of its width is on screen. */
    private boolean isOnScreen(RecyclerView list) {
        return list.getGlobalVisibleRect(visible) && visible.width() * 2 > list.getWidth();
    }
}
