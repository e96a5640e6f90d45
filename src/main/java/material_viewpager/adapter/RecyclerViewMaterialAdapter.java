package material_viewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import material_viewpager.MaterialViewPagerHeaderView;

/**
 * Wraps a list adapter and puts header placeholder cells (one per column) before its rows. All
 * else goes to the wrapped adapter, with positions shifted by the number of placeholders.
 */
public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Not a type the wrapped adapters use (they give article indexes and codes up to 9999)
    private static final int PLACEHOLDER_TYPE = Integer.MIN_VALUE;

    private final RecyclerView.Adapter adapter;
    private final int placeholderSize;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter) {
        this(adapter, 1);
    }

    /**
     * @param placeholderSize number of placeholder cells, the column count of a grid
     */
    public RecyclerViewMaterialAdapter(RecyclerView.Adapter adapter, int placeholderSize) {
        this.adapter = adapter;
        this.placeholderSize = placeholderSize;
        setHasStableIds(adapter.hasStableIds());
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + placeholderSize;
    }

    @Override
    public int getItemViewType(int position) {
        return position < placeholderSize ? PLACEHOLDER_TYPE : adapter.getItemViewType(position - placeholderSize);
    }

    @Override
    public long getItemId(int position) {
        return position < placeholderSize ? Long.MIN_VALUE + position : adapter.getItemId(position - placeholderSize);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PLACEHOLDER_TYPE) {
            return new RecyclerView.ViewHolder(new MaterialViewPagerHeaderView(parent.getContext())) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= placeholderSize) {
            adapter.onBindViewHolder(holder, position - placeholderSize);
        }
    }
}
