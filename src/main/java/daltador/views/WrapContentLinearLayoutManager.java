package daltador.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Vertical linear layout manager of the article lists. The lists that page their items in
 * announce a new page with an item range that need not match what was appended (AddFeedFragment
 * counts from the page start to the list's end); the layout then gives up that pass instead of
 * failing, and the next pass lays the items out as they are.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WrapContentLinearLayout", "Items changed other than announced: " + e.getMessage());
        }
    }
}
