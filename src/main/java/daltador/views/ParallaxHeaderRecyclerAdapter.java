package daltador.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter whose item 0 is a header view (view type 9999) that scrolls at half the speed of the
 * list. Subclasses give the rows through the four abstract methods; their data holds a placeholder
 * entry at index 0 for the header.
 */
public abstract class ParallaxHeaderRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final int HEADER_ITEM_TYPE = 9999;
    // Part of the scroll that the header lags behind the list
    private static final float PARALLAX_FACTOR = 0.5f;

    private View header;

    public ParallaxHeaderRecyclerAdapter(Context context) {
    }

    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItemViewHolder(VH holder, int position);

    protected abstract int getCount();

    protected abstract int getViewType(int position);

    /**
     * Inflates the header layout for the list (with the list's layout params) and makes it
     * follow the scroll at a slower pace. Returns the header so the caller can bind it.
     */
    public View setParallaxHeader(Context context, int layoutRes, RecyclerView recyclerView) {
        header = LayoutInflater.from(context).inflate(layoutRes, recyclerView, false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While on screen the header is pushed down by part of what it scrolled up
                if (header.getParent() == rv) {
                    header.setTranslationY(-header.getTop() * PARALLAX_FACTOR);
                }
            }
        });
        return header;
    }

    @Override
    public int getItemCount() {
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_ITEM_TYPE && header != null) {
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(header) {
            };
            // There is one header view, so its holder is never reused for another row
            holder.setIsRecyclable(false);
            return (VH) holder;
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindItemViewHolder(holder, position);
    }
}
