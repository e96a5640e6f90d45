/*
 * Stand-in for ParallaxPagerTransformer (a ViewPager page transformer): while a page moves, the
 * child view with the given id is shifted against the move by half the page's offset, so it
 * slides slower than the page around it.
 */
package com.xgc1986.parallaxPagerTransformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxPagerTransformer implements ViewPager.PageTransformer {

    // share of the page offset by which the child is shifted back
    private static final float PARALLAX_SHARE = 0.5f;

    private final int mViewId;

    public ParallaxPagerTransformer(int viewId) {
        mViewId = viewId;
    }

    @Override
    public void transformPage(View page, float position) {
        View view = page.findViewById(mViewId);
        if (view != null && position > -1 && position < 1) {
            view.setTranslationX(-position * page.getWidth() * PARALLAX_SHARE);
        }
    }
}
