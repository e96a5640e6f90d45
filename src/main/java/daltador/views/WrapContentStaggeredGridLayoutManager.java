package daltador.views;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Staggered grid layout manager of the article lists in landscape and on tablets.
 */
public class WrapContentStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WrapContentStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
