package activities;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.newstab.R;
import dashboard.SectionsPagerAdapter;
import dashboard.SectionsViewPager;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import daltador.views.RevealViewColor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import model.Comment;
import model.Section;

import util.IabBroadcastReceiver;

@SuppressWarnings("deprecation")
public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener, CountrySelect.OnListItemClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    private RecyclerView sideMenuRecycler;
    private ArrayList<Section> mItemArray = new ArrayList<>();

    private SectionsViewPager sectionsPager;

    private DrawerLayout mDrawerLayout;
    private CoverFlowView mCoverflow;
    private Resources res;

    private DatabaseReference mDataBaseRef;

    /**
     * Stays empty until a color is picked in the custom section dialog.
     */
    private String chosenColorForSection = "";
    /**
     * Holds 1, 3 or 5 once a smile is picked.
     */
    private int rating;

    private class OnPostCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // With no signed-in user, nothing is posted and the input is kept.
            if (AppController.getFirebaseUser() == null) {
                return ;
            }

            EditText commentText = (EditText) findViewById(R.id.comment_input);

            Comment comment = new Comment();

            if (AppController.getFirebaseUser().getEmail().contains("@app-guests.example")) {
                comment.setUsername("guest_" + AppController.getFirebaseUser().getEmail().split("@")[0]);
            } else if (AppController.getFirebaseUser().getEmail().contains("@")) {
                comment.setUsername(AppController.getFirebaseUser().getEmail().split("@")[0]);
            } else {
                comment.setUsername(AppController.getFirebaseUser().getEmail());
            }

            comment.setUserId(AppController.getFirebaseUser().getUid());
            comment.setText(commentText.getText().toString());
            comment.setDate(new Date().toString());

            // The avatar is set only when a profile picture URL exists.
            if (AppController.getUser_2().getProfilePictureUrl() != null) {
                comment.setAvatar(AppController.getUser_2().getProfilePictureUrl().toString());
            }

            // push() adds the comment under a new child key, so comments never overwrite each
            // other.
            mDataBaseRef.child("comments").push().setValue(comment);
            commentText.setText("");
        }
    }

    private class OnColorLayoutClick implements View.OnClickListener {

        ArrayList<String> mColors;
        LinearLayout mColorsCont;

        public OnColorLayoutClick(ArrayList<String> colors, LinearLayout colorsCont) {
            this.mColors = colors;
            this.mColorsCont = colorsCont;
        }

        @Override
        public void onClick(View view) {

            AppController.logUserAction("Pick color for custom section");

            for (int i = 0; mColors.size() > i ; i++) {
                mColorsCont.getChildAt(i).setPadding(0, 0, 0, 0);
            }

            // The tag of the clicked view is an index into both mColors and the container's
            // children. All padding is cleared first, so only the chosen color shows the 10 px
            // frame.
            mColorsCont.getChildAt((int) view.getTag()).setPadding(10, 10, 10, 10);
            chosenColorForSection = mColors.get((int) view.getTag());
        }
    }

    private class OnSectionClickListener implements View.OnClickListener {

        private ArrayList<Section> mItemList;

        public OnSectionClickListener(ArrayList<Section> itemList) {
            this.mItemList = itemList;
        }

        @Override
        public void onClick(View view) {

            int pos = (int) view.getTag();

            ImageView imageToToggle = (ImageView) view.findViewById(R.id.sectionAdd);
            RevealViewColor revealViewColor = (RevealViewColor) view.findViewById(R.id.reveal);
            Point p = AppHelper.getLocationInView(revealViewColor, imageToToggle); //get position of add button in the item
            if (!mItemList.get(pos).isConnected()) {
                imageToToggle.setImageResource(R.drawable.checked);
                revealViewColor.reveal(p.x, p.y, mItemList.get(pos).getColor(), imageToToggle.getHeight() / 2, 340, null);

                mItemList.get(pos).setConnected(true);
            } else {
                imageToToggle.setImageResource(R.drawable.addbutton);
                revealViewColor.hide(p.x, p.y, getResources().getColor(R.color.lightGrayOne), 0, 340, null);

                mItemList.get(pos).setConnected(false);
            }

            // unmark every other visible item that is still connected
            for (int i = 0; ((RecyclerView)view.getParent()).getChildCount() > i; i++) {

                View itemView = ((RecyclerView)view.getParent()).getChildAt(i);
                ImageView imageToToggle1 = (ImageView) itemView.findViewById(R.id.sectionAdd);
                RevealViewColor revealViewColor1 = (RevealViewColor) itemView.findViewById(R.id.reveal);
                Point p1 = AppHelper.getLocationInView(revealViewColor1, imageToToggle1);

                GridLayoutManager gridLayoutManager = (GridLayoutManager) ((RecyclerView)view.getParent()).getLayoutManager();

                // Child i of the RecyclerView is adapter position firstVisible + i, because only
                // visible items have child views. The clicked item is skipped by comparing titles.
                if (mItemList.get(gridLayoutManager.findFirstVisibleItemPosition() + i).isConnected() &&
                        !((TextView)itemView.findViewById(R.id.sectionText)).getText().equals(mItemList.get(pos).getTitle())) {
                    imageToToggle1.setImageResource(R.drawable.addbutton);
                    revealViewColor1.hide(p1.x, p1.y, getResources().getColor(R.color.lightGrayOne), 0, 340, null);

                }
            }

            // Only the clicked item may stay connected, so at most one section is connected after
            // a click.
            for (int i = 0; mItemList.size() > i; i++) {
                if (i != pos) {
                    mItemList.get(i).setConnected(false);
                }
            }

            // The 350 ms delay outlasts the 340 ms reveal and hide animations, so rebinding does
            // not cut them short.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((RecyclerView)view.getParent()).getAdapter().notifyDataSetChanged();
                }
            }, 350);
        }
    }

    public class SectionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Section> mItemList;

        public SectionsAdapter(ArrayList<Section> itemList) {
            // Stable ids let the RecyclerView match items across notifyDataSetChanged calls.
            setHasStableIds(true);
            this.mItemList = itemList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_section_item, parent, false);

            return new ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final ViewHolder mholder = (ViewHolder) holder;
            String section = mItemList.get(position).getTitle();
            mholder.mText.setText(section);

            // An empty URL, a null URL or the Google News logo falls back to the local side icon,
            // if the section has a class name and a nonzero icon. Otherwise it shows the title's
            // first two letters, so the title needs at least two characters.
            if (mItemList.get(position).getIconUrl() == null || mItemList.get(position).getIconUrl().equals("") ||
                    mItemList.get(position).getIconUrl().contains("Google_News_Logo")) {

                if (mItemList.get(position).getClassName() != null && mItemList.get(position).getSideIcon() != 0) {

                    mholder.mImage.setVisibility(View.VISIBLE);
                    mholder.mImageText.setVisibility(View.GONE);
                    mholder.mImage.setImageResource(mItemList.get(position).getSideIcon());
                } else {
                    mholder.mImage.setVisibility(View.GONE);
                    mholder.mImageText.setVisibility(View.VISIBLE);
                    mholder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
                }
            } else {



                mholder.mImage.setVisibility(View.VISIBLE);
                int padding = (int) res.getDimension(R.dimen.side_menu_publisher_icon_padding);
                mholder.mImage.setPadding(padding, padding, padding, padding);
                mholder.mImageText.setVisibility(View.GONE);
                Glide.with(MainActivity.this).load(mItemList.get(position).getIconUrl()).into(mholder.mImage);
            }

            // Connected items are revealed with duration 0, so a rebind shows the final state at
            // once. Holders are reused, so the unconnected branch also resets the background and
            // the icon.
            if (mItemList.get(position).isConnected()) {
                mholder.mColorView.reveal(0, 0, mItemList.get(position).getColor(), mholder.mColorView.getHeight() / 2, 0, null);
                mholder.mAddSection.setImageResource(R.drawable.checked);
            } else {
                mholder.itemView.setBackgroundColor(res.getColor(R.color.lightGrayOne));
                mholder.mColorView.hide(0, 0, getResources().getColor(R.color.lightGrayOne), 0, 0, null);
                mholder.mAddSection.setImageResource(R.drawable.addbutton);
            }

            Glide.with(MainActivity.this).load(R.drawable.scratch_bcg).into(mholder.mScratchBcg);



            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(new OnSectionClickListener(mItemList));

        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a holder is never rebound to a different
            // position. Stable ids are the positions too.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mImage;
            public TextView mImageText;
            public ImageView mAddSection;
            public RevealViewColor mColorView;
            public ImageView mScratchBcg;

            public ViewHolder(View view) {
                super(view);

                view.setLongClickable(false);

                mText = (TextView) view.findViewById(R.id.sectionText);
                mImage = (ImageView) view.findViewById(R.id.sectionImage);
                mImageText = (TextView) view.findViewById(R.id.sectionImageText);
                mAddSection = (ImageView) view.findViewById(R.id.sectionAdd);

                mColorView = new RevealViewColor(MainActivity.this);
                mColorView = (RevealViewColor) view.findViewById(R.id.reveal);

                mScratchBcg = (ImageView) view.findViewById(R.id.scratch_bcg);
            }
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        //adapter for side menu recycler view
        private ArrayList<Section> mItemList;

        public ItemAdapter(ArrayList<Section> itemList) {
            this.mItemList = itemList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.side_section_item, parent, false);

            return new ViewHolder(itemLayoutView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            ViewHolder holder = (ViewHolder) viewHolder;
            String section = mItemList.get(position).getTitle();
            holder.mText.setText(section);
            holder.mItemLay.setBackgroundColor(mItemList.get(position).getColor());

            // Same icon fallback as the section picker: first the remote icon, then the local side
            // icon, then the title's first two letters.
            if (mItemList.get(position).getIconUrl() == null || mItemList.get(position).getIconUrl().equals("") ||
                    mItemList.get(position).getIconUrl().contains("Google_News_Logo")) {

                if (mItemList.get(position).getClassName() != null && mItemList.get(position).getSideIcon() != 0) {

                    holder.mImage.setVisibility(View.VISIBLE);
                    holder.mImageText.setVisibility(View.GONE);
                    holder.mImage.setImageResource(mItemList.get(position).getSideIcon());
                } else {
                    holder.mImageText.setVisibility(View.VISIBLE);
                    holder.mImage.setVisibility(View.GONE);
                    holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
                }
            } else {

                holder.mImage.setVisibility(View.VISIBLE);
                int padding = (int) res.getDimension(R.dimen.side_menu_publisher_icon_padding);
                holder.mImage.setPadding(padding, padding, padding, padding);
                holder.mImageText.setVisibility(View.GONE);
                Glide.with(MainActivity.this).load(mItemList.get(position).getIconUrl()).into(holder.mImage);
            }

            // Both tags hold the adapter position. The click listeners read them back as an int.
            holder.itemView.setTag(position);
            holder.mOverflow.setTag(position);
            holder.itemView.setOnClickListener(new OnSideMenuItemClickListener());
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            // Swapping neighbour by neighbour moves the item and shifts everything between by one,
            // which matches notifyItemMoved. Example: from 1 to 4 puts item 1 at 4 and items 2 to
            // 4 at 1 to 3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mItemList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mItemList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {

            if (fromPosition != toPosition) {
                if (fromPosition < toPosition) {
                    // Side menu position p maps to mItemArray index p + 2, the same offset the
                    // side menu click uses to open a page. Moving forward, the copy goes in one
                    // slot past the target because removing the old entry shifts it back. Example:
                    // from 0 to 2 copies index 2 to index 5, then removes index 2, so the item
                    // ends at index 4.
                    mItemArray.add(toPosition + 3 , mItemArray.get(fromPosition + 2));
                    mItemArray.remove(fromPosition + 2);
                } else {
                    // Moving backward, inserting earlier shifts the old entry up by one, so it is
                    // removed at fromPosition + 3. Example: from 3 to 1 copies index 5 to index 3,
                    // then removes index 6, so the item ends at index 3.
                    mItemArray.add(toPosition + 2, mItemArray.get(fromPosition + 2));
                    mItemArray.remove(fromPosition + 3);
                }

                // After reordering, the pager, its adapter, the cover flow, stored sections and
                // the posted order are all rebuilt from the same mItemArray, so they stay in one
                // order. The selected page is found again by id because its index may have
                // changed.
                sectionsPager.setSections(mItemArray);

                sectionsPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), MainActivity.this, mItemArray));
                sectionsPager.setCurrentItem(SectionsViewPager.getSelectedCategoryIndexById(SectionsViewPager.getCategorySelectedId()));

                mCoverflow.setBitmaps(mItemArray);

                saveSections();

                AppController.postNewSectionsOrder();
            }
        }

        @Override
        public void setItemList(ArrayList<Section> itemList) {
            this.mItemList = itemList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mText;
            public ImageView mImage;
            public ImageView mScratch;
            public TextView mImageText;
            public RelativeLayout mItemLay;
            public ImageView mOverflow;

            public ViewHolder(View view) {
                super(view);

                mText = (TextView) view.findViewById(R.id.sectionText);
                mImage = (ImageView) view.findViewById(R.id.sectionImage);
                mScratch = (ImageView) view.findViewById(R.id.scratch);
                mImageText = (TextView) view.findViewById(R.id.sectionImageText);
                mItemLay = (RelativeLayout) view.findViewById(R.id.item_rel_layout);
                mOverflow = (ImageView) view.findViewById(R.id.sectionOverflow);
            }
        }
    }

    private class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        int dragFrom = -1;
        int dragTo = -1;
        private ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            this.mAdapter = adapter;
        }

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
            // Drag is allowed in all four directions because the side menu items may sit in a
            // grid. Swipe flags are returned, but isItemViewSwipeEnabled() turns swiping off.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // dragFrom is set only on the first step of a drag, while dragTo follows every step,
            // so clearView sees the whole drag as a single move.
            if (dragFrom == -1) {
                dragFrom = source.getAdapterPosition();
            }
            dragTo = target.getAdapterPosition();

            // Every step is accepted, so the dragged item follows the finger through each target.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            // The move is committed once, on drop, and only if the item ended somewhere else. Both
            // markers are reset so the next drag starts fresh.
            if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                mAdapter.onItemMoved(dragFrom, dragTo);
                sideMenuRecycler.getAdapter().notifyDataSetChanged();
            }

            dragTo = -1;
            dragFrom = -1;


        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * onItemMove runs on each step of a drag and only reorders the adapter's list. onItemMoved
     * runs once on drop with the overall start and end positions.
     */
    public interface ItemTouchHelperAdapter {

        void onItemMove(int fromPosition, int toPosition);

        void onItemMoved(int fromPosition, int toPosition);

        void setItemList(ArrayList<Section> itemList);
    }

    private class OnSocialNetworksConnect implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Offline, the connect action stops after showing a toast.
            if (!Connectivity.isConnected(MainActivity.this)) {
                AppController.showToast("Not available while offline.", MainActivity.this);

                return ;
            }

            AppController.logUserAction("Connect twitter");
            connectSocialAccount(SectionsViewPager.getCategorySelected(), SectionsViewPager.getCategorySelectedIndex());
        }
    }

    private class OnStarClickListener implements View.OnClickListener {

        int mIndex;
        LinearLayout starsCont;
        TextView ratingText;
        Button applyButton;

        public OnStarClickListener(LinearLayout starsCont, int index, TextView ratingText, Button applyButton) {
            this.mIndex = index;
            this.starsCont = starsCont;
            this.ratingText = ratingText;
            this.applyButton = applyButton;
        }

        @Override
        public void onClick(View view) {

            AppController.logUserAction("Rate Newstab (pick star)");

            hideKeyboard();
            // All smiles are reset first. Only indexes 1, 3 and 5 light one of the three smiles
            // (children 0, 1 and 2) and set rating. Any other index enables the button but leaves
            // rating unchanged.
            setEmptySmiles(starsCont, ratingText, applyButton);
            applyButton.setEnabled(true);
            applyButton.setBackgroundResource(R.drawable.light_blue_button);

            switch (mIndex) {
                case 1:
                    ((ImageView)starsCont.getChildAt(0)).setImageResource(R.drawable.smile_1_pr);
                    ratingText.setText("Don't like it");
                    rating = 1;
                    break;
                case 3:
                    ((ImageView)starsCont.getChildAt(1)).setImageResource(R.drawable.smile_2_pr);
                    ratingText.setText("It's OK");
                    rating = 3;

                    break;
                case 5:
                    ((ImageView)starsCont.getChildAt(2)).setImageResource(R.drawable.smile_3_pr);
                    ratingText.setText("Love it");
                    rating = 5;
                    break;
            }
        }
    }

    private class OnThemeChangeListener implements View.OnClickListener {
        SharedPreferences mDisplaySettingsPrefs;
        int mThemeColor;
        int mTextColor;
        int mThemeOption;

        private OnThemeChangeListener(int themeOption, SharedPreferences mDisplaySettingsPrefs, int themeColor, int textColor) {
            this.mDisplaySettingsPrefs = mDisplaySettingsPrefs;
            this.mThemeColor = themeColor;
            this.mTextColor = textColor;
            this.mThemeOption = themeOption;
        }

        @Override
        public void onClick(View view) {

            SharedPreferences.Editor editor = mDisplaySettingsPrefs.edit();
            editor.putInt("theme_new", mThemeOption);
            // commit() writes synchronously, so the theme is stored before setTheme() runs.
            editor.commit();

            LinearLayout themeCont = (LinearLayout) findViewById(R.id.theme_option_cont);

            for (int i = 0; themeCont.getChildCount() > i; i++) {
                GradientDrawable border = (GradientDrawable) themeCont.getChildAt(i).getBackground();

                // mThemeOption starts at 1, so child i is highlighted when i equals mThemeOption -
                // 1.
                if (i == mThemeOption - 1) {
                    border.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
                } else {
                    border.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));
                }

                themeCont.getChildAt(i).invalidate();
            }

            setTheme();
        }
    }

    private class OnFontChangeListener implements View.OnClickListener {
        SharedPreferences mDisplaySettingsPrefs;

        private OnFontChangeListener(SharedPreferences displaySettingsPrefs) {
            this.mDisplaySettingsPrefs = displaySettingsPrefs;
        }

        @Override
        public void onClick(View view) {

            SharedPreferences.Editor editor = mDisplaySettingsPrefs.edit();

            // An unmatched view id writes no font but still highlights the first option.
            int fontIndex = 1;

            switch (view.getId()) {
                case R.id.font_family_1:
                    editor.putInt("fontFamily", 1);
                    fontIndex = 1;
                    break;
                case R.id.font_family_2:
                    editor.putInt("fontFamily", 2);
                    fontIndex = 2;
                    break;
                case R.id.font_family_3:
                    editor.putInt("fontFamily", 3);
                    fontIndex = 3;
                    break;
            }

            editor.commit();
            // List items are refreshed only after the new font has been committed.
            refreshListItems();

            LinearLayout fontCont = (LinearLayout) findViewById(R.id.font_family_cont);

            for (int i = 0; fontCont.getChildCount() > i; i++) {
                Drawable background = fontCont.getChildAt(i).getBackground();
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background).setColor(getResources().getColor(i == fontIndex - 1 ?  R.color.yellowLight : R.color.lightGrayPlus));
                }
            }
        }
    }

    private class OnSideMenuItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // The pager is hidden before the opening animation starts.
            sectionsPager.setVisibility(View.INVISIBLE);
            openSectionWithAnimation();
            try {
                // Side menu position p is pager page p + 2. An IllegalStateException from the
                // pager is only printed, and the drawer closes either way.
                sectionsPager.setCurrentItem((int) view.getTag() + 2);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mDrawerLayout.closeDrawers();

        }
    }
}
