/*
 * Lists one section's feeds in a RecyclerView, taken from the section's subsections with the "All"
 * tab left out; a tap expands or collapses a row, and a long press drags it to a new place. The
 * expanded flag lives on each SubSection, so the adapter only reads it when binding.
 * OnDragCallback reorders mFeeds during the drag and calls saveFeedsOrder once on drop.
 * saveFeedsOrder writes the order back into the section behind the "All" tab, stores the sections,
 * and posts the feed ids with a bearer token. The reply's order numbers are then copied onto the
 * matching feeds.
 */
package activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import java.util.ArrayList;

import model.OrderItems;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The feeds of one section with their details. A tap opens or closes a feed's details; a long press
 * and drag changes the feeds' order, which is saved and posted to the backend on drop. Opened with
 * showFeedDetails, the details of the feed at tab index feedToShow are open from the start.
 */
public class ManageFeed extends AppCompatActivity {

    /**
     * Section found at the index passed by the caller in AppController's list; its subsections
     * supply mFeeds, and saveFeedsOrder writes the new order back into them.
     */
    private Section mSection;
    /**
     * Read from the extras rather than from mSection; it is sent with the reorder request and used
     * in error logs.
     */
    private String mSectionId;
    // The section's feeds without the dashboard's own "All" tab
    private ArrayList<SubSection> mFeeds = new ArrayList<>();
    private RecyclerView mFeedsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_feed);

        // On recreation, go back to the dashboard unless running in multi-window mode on API 24 and above
        if (savedInstanceState != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }

        // The caller must supply these extras, and selectedCategoryIndex has to lie within
        // AppController.getSections(), or get throws.
        Bundle b = getIntent().getExtras();
        mSectionId = b.getString("selectedCategoryId");
        mSection = AppController.getSections().get(b.getInt("selectedCategoryIndex"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.manage_feed_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(b.getString("selectedCategory"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A section without subsections gives an empty list, so the loop and the feedToShow check
        // below have nothing to do.
        ArrayList<SubSection> tabs = mSection.getSubSections() != null ? mSection.getSubSections() : new ArrayList<SubSection>();
        for (int i = 0; tabs.size() > i; i++) {
            // Every tab starts collapsed, including the "All" tab, so that only the feed chosen
            // below can open expanded.
            tabs.get(i).setExpanded(false);
            if (!isAllTab(tabs.get(i))) {
                mFeeds.add(tabs.get(i));
            }
        }

        mFeedsList = (RecyclerView) findViewById(R.id.manage_feed_list);
        mFeedsList.setLayoutManager(new LinearLayoutManager(this));
        mFeedsList.setAdapter(new FeedsAdapter());
        // OnDragCallback edits mFeeds directly, so the adapter and the callback rely on sharing
        // that one list.
        new ItemTouchHelper(new OnDragCallback()).attachToRecyclerView(mFeedsList);

        // feedToShow is the dashboard's tab index, which counts the "All" tab
        int feedToShow = b.getInt("feedToShow", -1);
        // Example: with tabs [All, A, B] and feedToShow 2, B is expanded and the list scrolls to
        // mFeeds index 1. A negative index, one past the end, or the "All" tab's index leaves
        // every row collapsed.
        if (b.getBoolean("showFeedDetails", false) && feedToShow >= 0 && tabs.size() > feedToShow
                && !isAllTab(tabs.get(feedToShow))) {
            tabs.get(feedToShow).setExpanded(true);
            mFeedsList.scrollToPosition(mFeeds.indexOf(tabs.get(feedToShow)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.logActivityName(getClass().getSimpleName());
    }

    // The dashboard puts an "All" tab with the id <section id>-100 before the feeds
    private boolean isAllTab(SubSection feed) {
        // Example: section id "12" makes "12-100" the "All" tab's id. A feed without an id never
        // counts as the "All" tab.
        return feed.getId() != null && feed.getId().equals(mSection.getId() + "-100");
    }

    /**
     * Stores the new order in the section, behind its "All" tab, and posts it. The backend answers
     * with the feeds and their order numbers, which are kept too.
     */
    private void saveFeedsOrder() {
        AppController.logUserAction("Reorder feeds");
        ArrayList<SubSection> tabs = mSection.getSubSections();
        // first is 1 when the list starts with the "All" tab, so mFeeds index i goes to tabs index
        // i + first. For example, [All, A, B] with mFeeds reordered to [B, A] becomes [All, B, A].
        // The list needs at least mFeeds.size() + first entries.
        int first = tabs.size() > 0 && isAllTab(tabs.get(0)) ? 1 : 0;
        ArrayList<String> feedIds = new ArrayList<>();
        for (int i = 0; mFeeds.size() > i; i++) {
            tabs.set(i + first, mFeeds.get(i));
            feedIds.add(mFeeds.get(i).getId());
        }
        // Passes the current sections to the setter so that the changed order is stored, and flags
        // the dashboard to refresh.
        AppController.setSections(AppController.getSections());
        AppController.setShouldRefreshDashboard(true);

        // The interceptor reads the token when each request is made, so the request carries
        // whatever token is current then.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppController.getEndpoint())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + AppController.getToken());
                    }
                })
                .build();
        NewsTabApi api = restAdapter.create(NewsTabApi.class);
        // The body holds the section id and the feed ids in their new order. The callback can
        // arrive after this activity has closed.
        api.reorderFeeds(new OrderItems(mSectionId, feedIds), new Callback<ArrayList<SubSection>>() {
            @Override
            public void success(ArrayList<SubSection> feeds, Response response) {
                if (feeds == null) {
                    return;
                }
                // Matches each returned feed to mFeeds by id in a nested scan. Returned feeds with
                // no match are skipped, and the sections are stored again so that the new order
                // numbers are kept.
                for (int i = 0; feeds.size() > i; i++) {
                    for (int j = 0; mFeeds.size() > j; j++) {
                        if (mFeeds.get(j).getId() != null && mFeeds.get(j).getId().equals(feeds.get(i).getId())) {
                            mFeeds.get(j).orderNumber = feeds.get(i).getOrderNumber();
                        }
                    }
                }
                AppController.setSections(AppController.getSections());
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("reorder_feeds - " + mSectionId, error);
                // The failure can arrive after the activity is gone, so the toast is shown only
                // while it is still alive.
                if (!AppController.checkIfActivityIsDestroyed(ManageFeed.this)) {
                    AppController.showToast("Something went wrong", ManageFeed.this);
                }
            }
        });
    }

    /**
     * Binds mFeeds in order. Because the expanded state is kept on the SubSection and not on the
     * holder, it survives view recycling and dragging.
     */
    private class FeedsAdapter extends RecyclerView.Adapter<FeedsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_feed_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final SubSection feed = mFeeds.get(position);
            holder.title.setText(feed.getTitle());
            holder.url.setText(feed.getUrl());
            holder.site.setText(feed.getSiteUrl());
            // Falls back to feed_icon when the thumbnail cannot be loaded.
            Glide.with(ManageFeed.this).load(feed.getThumbnailString()).error(R.drawable.feed_icon).into(holder.icon);

            holder.details.setVisibility(feed.isExpanded() ? View.VISIBLE : View.GONE);
            holder.expand.setImageResource(feed.isExpanded() ? R.drawable.expand_button_up : R.drawable.expand_button_down);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feed.setExpanded(!feed.isExpanded());
                    // getAdapterPosition gives the row's current place, which can differ from the
                    // bound position after a drag.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mFeeds.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon, expand;
            public TextView title, url, site;
            public LinearLayout details;

            public ViewHolder(View view) {
                super(view);
                icon = (ImageView) view.findViewById(R.id.manage_feed_icon);
                expand = (ImageView) view.findViewById(R.id.manage_feed_expand);
                title = (TextView) view.findViewById(R.id.manage_feed_title);
                url = (TextView) view.findViewById(R.id.manage_feed_url);
                site = (TextView) view.findViewById(R.id.manage_feed_site);
                details = (LinearLayout) view.findViewById(R.id.manage_feed_details);
            }
        }
    }

    /**
     * Moves the dragged feed step by step, and saves the order once, on drop, when the feed ended
     * somewhere else.
     */
    private class OnDragCallback extends ItemTouchHelper.Callback {

        /**
         * dragFrom is set only on the first onMove of a drag, and dragTo follows the latest
         * target. A value of -1 means nothing has moved yet.
         */
        int dragFrom = -1;
        int dragTo = -1;

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Up and down drags only; with swipe flags 0, no swipe direction is allowed.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (dragFrom == -1) {
                dragFrom = source.getAdapterPosition();
            }
            dragTo = target.getAdapterPosition();
            // Each step removes the item and reinserts it at the target. Example: dragging A in
            // [A, B, C] to the bottom runs 0→1 giving [B, A, C], then 1→2 giving [B, C, A].
            // dragFrom stays 0 and dragTo ends at 2.
            mFeeds.add(dragTo, mFeeds.remove(source.getAdapterPosition()));
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), dragTo);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Saves only when the item ended somewhere new. Dragging away and back to the start
            // leaves dragFrom equal to dragTo, so no request is sent. Both values are then reset
            // for the next drag.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                saveFeedsOrder();
            }
            dragFrom = -1;
            dragTo = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
