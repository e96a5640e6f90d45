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
import android.widget.TextView;

import com.newstab.R;

import java.util.ArrayList;

import model.Section;

/**
 * Lets the user put the sections in order, by long pressing a section and dragging it. Home and
 * Pinned keep the first two places, as on the dashboard. Each drop is saved and posted at once.
 */
public class OrganizeSections extends AppCompatActivity {

    // The user's sections as the dashboard holds them, Home and Pinned first
    private ArrayList<Section> mSections;
    // The sections that can be moved, from index 2 of mSections on
    private ArrayList<Section> mMovableSections;
    private RecyclerView mSectionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organize_sections);

        // On recreation, go back to the dashboard unless running in multi-window mode on API 24 and above
        if (savedInstanceState != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.organize_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.organize_sections_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mSections = AppController.getSections();
        mMovableSections = mSections.size() > 2 ? new ArrayList<>(mSections.subList(2, mSections.size())) : new ArrayList<Section>();

        mSectionsList = (RecyclerView) findViewById(R.id.organize_sections_list);
        mSectionsList.setLayoutManager(new LinearLayoutManager(this));
        mSectionsList.setAdapter(new SectionsAdapter());
        new ItemTouchHelper(new OnDragCallback()).attachToRecyclerView(mSectionsList);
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

    /**
     * Writes the new order into the sections list after Home and Pinned, stores it, posts it and
     * lets the dashboard rebuild its sections when it comes back.
     */
    private void saveSectionsOrder() {
        for (int i = 0; mMovableSections.size() > i; i++) {
            mSections.set(i + 2, mMovableSections.get(i));
        }
        AppController.setSections(mSections);
        AppController.postNewSectionsOrder();
        AppController.setShouldRefreshDashboard(true);
        AppController.logUserAction("Reorder sections");
    }

    private class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organize_section_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Section section = mMovableSections.get(position);
            holder.color.setBackgroundColor(section.getColor());
            holder.title.setText(section.getTitle());
            int feeds = section.getSubSections() != null ? section.getSubSections().size() : 0;
            // the dashboard's "All" tab (id "<section id>-100", always first) is no feed
            if (feeds > 0 && (section.getId() + "-100").equals(section.getSubSections().get(0).getId())) {
                feeds--;
            }
            holder.feeds.setText(getResources().getQuantityString(R.plurals.organize_sections_feeds, feeds, feeds));
        }

        @Override
        public int getItemCount() {
            return mMovableSections.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public View color;
            public TextView title, feeds;

            public ViewHolder(View view) {
                super(view);
                color = view.findViewById(R.id.organize_section_color);
                title = (TextView) view.findViewById(R.id.organize_section_title);
                feeds = (TextView) view.findViewById(R.id.organize_section_feeds);
            }
        }
    }

    /**
     * Moves the dragged section step by step, and saves the order once, on drop, when the
     * section ended somewhere else.
     */
    private class OnDragCallback extends ItemTouchHelper.Callback {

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
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (dragFrom == -1) {
                dragFrom = source.getAdapterPosition();
            }
            dragTo = target.getAdapterPosition();
            mMovableSections.add(dragTo, mMovableSections.remove(source.getAdapterPosition()));
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), dragTo);
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                saveSectionsOrder();
            }
            dragFrom = -1;
            dragTo = -1;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
