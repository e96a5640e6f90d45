/*
 * Two RecyclerView adapters for picking items: one lists feeds (SubSection) and keeps a single
 * feed marked as added, the other lists sections and keeps at most one marked connected, animating
 * the change with RevealViewColor. Each adapter holds the caller's list by reference and writes
 * the selection flags straight into its elements. On bind, each row's list position is stored in
 * its tag and the caller's click listener is attached. onItemClicked reads that tag back to find
 * which element to update.
 */
package daltador.views;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.main.AppHelper;

import java.util.ArrayList;

import model.Section;
import model.SubSection;

public class Picker {
    /**
     * Single callback that receives the clicked row view; both adapters implement it and find the
     * row's list position from the view's tag.
     */
    public interface ItemTouchHelperAdapter {

        void onItemClicked(View v);
    }

    public static class FeedsPickerAdapter extends RecyclerView.Adapter<FeedsPickerAdapter.ViewHolder>
            implements ItemTouchHelperAdapter {
        /**
         * Backing list kept by reference, so the setAdded changes made here show up in the
         * caller's list too.
         */
        private ArrayList<SubSection> mFeeds;
        private Context mContext;
        private View.OnClickListener mOnClick;

        public FeedsPickerAdapter(ArrayList<SubSection> feedsList, Context context, View.OnClickListener onClickListener) {
            mFeeds = feedsList;
            mContext = context;
            mOnClick = onClickListener;
        }

        @Override
        public FeedsPickerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feeds_list_item_add, parent, false);
            return new FeedsPickerAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mFeeds.size();
        }

        @Override
        public long getItemId(int position) {
            // The feed's own index serves as the item id; RecyclerView only uses it when stable
            // ids are enabled on the adapter.
            return mFeeds.get(position).getIndex();
        }

        @Override
        public void onItemClicked(View v) {
            // Every flag is cleared before the clicked one is set, so exactly one feed ends up
            // added; e.g. flags [T,F,F] and a click on row 2 give [F,F,T].
            for (int i = 0; mFeeds.size() > i; i++) {
                mFeeds.get(i).setAdded(false);
            }
            // The tag holds the position stored in onBindViewHolder; it is unboxed from Integer.
            int position = (int) v.getTag();
            mFeeds.get(position).setAdded(true);
            // A full rebind is needed because the previously added row's icon must also switch
            // back.
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextTitle;
            public ImageView mImage, mAddFeed;
            public TextView mTextFeedDomain;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextTitle = (TextView) itemView.findViewById(R.id.publisherNameView);
                mTextFeedDomain = (TextView) itemView.findViewById(R.id.publisherUrl);
                mImage = (ImageView) itemView.findViewById(R.id.publisherImage);
                mAddFeed = (ImageView) itemView.findViewById(R.id.add_feed_to_section);
            }
        }

        @Override
        public void onBindViewHolder(final FeedsPickerAdapter.ViewHolder holder, int position) {
            holder.mTextTitle.setText(mFeeds.get(position).getTitle());
            holder.mTextFeedDomain.setText(mFeeds.get(position).getSiteUrl());
            // A null thumbnail loads the default icon directly; a non-null URL falls back to that
            // icon only if loading fails.
            String imageUrl = mFeeds.get(position).getThumbnailString();
            if (imageUrl != null) {
                Glide.with(mContext)
                        .load(imageUrl)
                        .error(R.drawable.feed_icon)
                        .into(holder.mImage);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.feed_icon)
                        .into(holder.mImage);
            }
            // The trailing icon mirrors the isAdded flag: add_blue when not added, checked_yellow
            // when added.
            if (!mFeeds.get(position).isAdded()) {
                Glide.with(mContext)
                        .load(R.drawable.add_blue)
                        .into(holder.mAddFeed);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.checked_yellow)
                        .into(holder.mAddFeed);
            }
            // The position stored here is what onItemClicked reads back, so it must be rewritten
            // on every bind of a recycled view.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(mOnClick);

        }
    }

    public static class SectionsPickerAdapter extends RecyclerView.Adapter<SectionsPickerAdapter.ViewHolder>
            implements ItemTouchHelperAdapter {

        private ArrayList<Section> mSections;
        private Context mContext;
        private View.OnClickListener mOnClick;

        public SectionsPickerAdapter(ArrayList<Section> sectionList, Context context, View.OnClickListener onClickListener) {
            mSections = sectionList;
            mContext = context;
            mOnClick = onClickListener;
        }

        @Override
        public SectionsPickerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_section_item, parent, false);
            return new SectionsPickerAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return mSections.size();

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            String item = mSections.get(position).getTitle();
            holder.mText.setText(item);
            // Sections with a class name show their side icon; others show a text badge made of
            // the title's first two characters, so such a title needs at least two characters or
            // substring throws StringIndexOutOfBoundsException.
            if (mSections.get(position).getClassName() != null) {
                holder.mImage.setVisibility(View.VISIBLE);
                holder.mImageText.setVisibility(View.GONE);
                holder.mImage.setImageResource(mSections.get(position).getSideIcon());
            } else {
                holder.mImage.setVisibility(View.GONE);
                holder.mImageText.setVisibility(View.VISIBLE);
                holder.mImageText.setText(mSections.get(position).getTitle().substring(0, 2));
            }
            // Zero duration makes the colour appear at once. Because reveal returns early when the
            // colour matches its current ink colour, rebinding a row that already shows this
            // colour does nothing.
            if (mSections.get(position).isConnected()) {
                holder.mColorView.reveal(0, 0,
                        mSections.get(position).getColor(),
                        holder.mColorView.getHeight() / 2, 0, null);
                holder.mAddSection.setImageResource(R.drawable.checked);
            } else {
                // Unconnected rows get a grey item background and an instant hide that sets the
                // reveal view's background to the same grey.
                holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.lightGrayOne));
                holder.mColorView.hide(0, 0,
                        mContext.getResources().getColor(R.color.lightGrayOne),
                        0, 0, null);
                holder.mAddSection.setImageResource(R.drawable.addbutton);
            }
            Glide.with(mContext).load(R.drawable.scratch_bcg).into(holder.mScratchBcg);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(mOnClick);

        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mAddSection;
            public ImageView mImage;
            public TextView mImageText;
            public ImageView mScratchBcg;

            public RevealViewColor mColorView;

            public ViewHolder(View itemView) {
                super(itemView);
                // Long clicks are turned off so only the plain click listener reacts.
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mAddSection = (ImageView) itemView.findViewById(R.id.sectionAdd);
                mColorView = new RevealViewColor(mContext);
                mColorView = (RevealViewColor) itemView.findViewById(R.id.reveal);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);


            }

        }

        @Override
        public void onItemClicked(final View view) {

            // The position comes from the tag set in onBindViewHolder.
            int position = (int) view.getTag();
            ImageView mButton = (ImageView) view.findViewById(R.id.sectionAdd);
            RevealViewColor mView = (RevealViewColor) view.findViewById(R.id.reveal);
            // The point from AppHelper.getLocationInView, given the reveal view and the add
            // button, is used as the centre of the circle animation.
            Point location = AppHelper.getLocationInView(mView, mButton);

            // Toggle: an unconnected section gets the check icon and its colour grows over 340 ms
            // from a radius of half the button height; a connected one shrinks back to grey.
            if (!mSections.get(position).isConnected()) {
                mButton.setImageResource(R.drawable.checked);
                mView.reveal(location.x, location.y,
                        mSections.get(position).getColor(),
                        mButton.getHeight() / 2, 340L, null);
                mSections.get(position).setConnected(true);
            } else {
                mButton.setImageResource(R.drawable.addbutton);
                mView.hide(location.x, location.y,
                        mContext.getResources().getColor(R.color.lightGrayOne),
                        0, 340L, null);
                mSections.get(position).setConnected(false);
            }

            // Child views are mapped to list indices by adding the first visible position; e.g.
            // with item 4 first on screen, child 0 is section 4. This cast needs a
            // GridLayoutManager.
            for (int i = 0; ((RecyclerView) view.getParent()).getChildCount() > i; i++) {

                View mChildItem = ((RecyclerView) view.getParent()).getChildAt(i);
                ImageView addButton = (ImageView) mChildItem.findViewById(R.id.sectionAdd);
                RevealViewColor revealView = (RevealViewColor) mChildItem.findViewById(R.id.reveal);
                Point childLocation = AppHelper.getLocationInView(revealView, addButton);
                try {
                    int offset = ((GridLayoutManager)((RecyclerView) view.getParent()).getLayoutManager()).findFirstVisibleItemPosition();

                    // The flags are read before the clearing loop below, so the clicked row may
                    // still count as connected here; comparing titles keeps its own animation from
                    // being undone.
                    if (mSections.get(i + offset).isConnected()) {
                        TextView childText = (TextView) mChildItem.findViewById(R.id.sectionText);
                        if (!childText.getText().equals(mSections.get(position).getTitle())) {
                            addButton.setImageResource(R.drawable.addbutton);
                            revealView.hide(childLocation.x, childLocation.y,
                                    mContext.getResources().getColor(R.color.lightGrayOne),
                                    0, 340L, null);
                        }
                    }
                } catch (IndexOutOfBoundsException e) { /* The child's position is outside the section list; skip it.*/ }

            }
            // After this loop, at most one section (the clicked one) stays connected.
            for (int i = 0; mSections.size() > i; i++) {
                if (i != position)
                    mSections.get(i).setConnected(false);
            }
            // The rebind runs 350 ms later, just after the 340 ms animations end, so it doesn't
            // cut them short. The parent check skips rows detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() != null) {
                        ((RecyclerView) view.getParent()).getAdapter().notifyDataSetChanged();

                    }
                }
            }, 350);


        }
    }
}
