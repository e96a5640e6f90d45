/*
 * Stand-in for the woxthebox draglistview library's DragItemAdapter (its older API): a
 * RecyclerView.Adapter that holds the item list, and whose ViewHolder passes clicks and long
 * clicks on an item to onItemClicked and onItemLongClicked. Dragging items is not supported; the
 * drag settings are taken and not used.
 */
package com.woxthebox.draglistview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;

    public DragItemAdapter(boolean dragOnLongPress) {
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    /** Subclasses bind their own views and call this first; there is no drag state to bind. */
    @Override
    public void onBindViewHolder(VH holder, int position) {
    }

    /** The holder of an item view; the handle id names the view a drag would start from. */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView, int handleResId) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClicked(view);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onItemLongClicked(view);
                }
            });
        }

        public void onItemClicked(View view) {
        }

        /** True when the long click was consumed. */
        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
