package daltador.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Row of tabs made from a ViewPager's page titles, with a bar under the selected one. Tapping a
 * tab moves the pager; moving the pager moves the selection.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    // Page on which the region view is shown (the local tab of the feed screen)
    private static final int REGION_PAGE = 1;

    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private boolean distributeEvenly;
    private int scrollPosition;
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        indicatorHeight = dp(3);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Tabs share the width equally instead of taking the width of their titles. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setLayoutParams(tabParams());
        }
    }

    /**
     * Builds a tab for each page of the pager and follows it. The region view (may be null) is
     * shown while the region page is selected and hidden on the other pages.
     */
    public void setViewPager(ViewPager pager, final RelativeLayout regionView) {
        viewPager = pager;
        tabStrip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setAllCaps(true);
            tab.setPadding(dp(16), 0, dp(16), 0);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabStrip.addView(tab, tabParams());
        }
        select(pager.getCurrentItem());
        if (regionView != null && regionView.getVisibility() == VISIBLE && pager.getCurrentItem() != REGION_PAGE) {
            regionView.setVisibility(INVISIBLE);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                View tab = tabStrip.getChildAt(position);
                if (tab != null) {
                    // Keeps the moving tab in the middle of the row
                    int left = tab.getLeft() + (int) (positionOffset * tab.getWidth());
                    scrollTo(left - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (regionView != null) {
                    regionView.setVisibility(position == REGION_PAGE ? VISIBLE : INVISIBLE);
                }
            }
        });
    }

    private void select(int position) {
        scrollPosition = position;
        scrollOffset = 0;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.6f);
        }
        invalidate();
    }

    private LinearLayout.LayoutParams tabParams() {
        return distributeEvenly
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws the bar under the selected tab, sliding towards the next one while the pager moves. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TextView tab = (TextView) tabStrip.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0) {
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        indicatorPaint.setColor(tab.getCurrentTextColor());
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
