package material_viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import dashboard.PagerSlidingTabStrip;
import material_viewpager.header.HeaderDesign;

/**
 * Dashboard container: a ViewPager under a header (the section's colour or image, and the tab
 * strip) with the toolbar over it. The lists of the pages, registered through
 * MaterialViewPagerHelper, start under the header and move it as they scroll.
 */
public class MaterialViewPager extends FrameLayout {

    /** Gives the header for a page when the page changes. */
    public interface Listener {
        /** The design for the page, or null to keep the header as it is. */
        HeaderDesign getHeaderDesign(int page);
    }

    final ViewGroup header;
    private final ImageView headerImage;
    private final Toolbar toolbar;
    private final PagerSlidingTabStrip tabStrip;
    private final ViewPager viewPager;
    private final MaterialViewPagerAnimator animator;
    // Children inflated here; those a layout adds inside this view come after them
    private final int ownChildCount;
    private Listener listener;
    private SwipeRefreshLayout swipeRefresh;
    private boolean swipeRefreshWasEnabled;
    private boolean pagesDragged;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.material_view_pager, this);
        ownChildCount = getChildCount();
        header = (ViewGroup) findViewById(R.id.mvp_header);
        headerImage = (ImageView) findViewById(R.id.mvp_header_image);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.materialviewpager_pagerTitleStrip);
        viewPager = (ViewPager) findViewById(R.id.mvp_pager);

        animator = new MaterialViewPagerAnimator(this);
        MaterialViewPagerHelper.register(context, animator);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeaderDesign(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is off while the pages are dragged sideways
                if (state == ViewPager.SCROLL_STATE_DRAGGING && swipeRefresh != null && !pagesDragged) {
                    pagesDragged = true;
                    swipeRefreshWasEnabled = swipeRefresh.isEnabled();
                    swipeRefresh.setEnabled(false);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (pagesDragged) {
                        pagesDragged = false;
                        swipeRefresh.setEnabled(swipeRefreshWasEnabled);
                    }
                    animator.onPageSettled();
                }
            }
        });
    }

    /** Views written inside this one in a layout become header content, under the tab strip. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > ownChildCount) {
            View child = getChildAt(ownChildCount);
            removeViewAt(ownChildCount);
            header.addView(child, header.getChildCount() - 1);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return tabStrip;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
    }

    /** Asks the listener again for the header of the current page. */
    public void notifyHeaderChanged() {
        showHeaderDesign(viewPager.getCurrentItem());
    }

    /** Pull-to-refresh is turned off while the pages are dragged, and restored after. */
    public void setSwipeRefresh(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    private void showHeaderDesign(int page) {
        HeaderDesign design = listener != null ? listener.getHeaderDesign(page) : null;
        if (design == null) {
            return;
        }
        header.setBackgroundColor(design.getColor());
        String imageUrl = design.getImageUrl();
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(getContext()).load(imageUrl).into(headerImage);
        } else {
            Glide.clear(headerImage);
            headerImage.setImageDrawable(null);
        }
    }
}
