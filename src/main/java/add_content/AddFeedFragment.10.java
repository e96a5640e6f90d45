package add_content;
import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;
import daltador.main.AppHelper;
import java.util.ArrayList;
import java.util.List;
import model.Country;
import model.FeedResponse;
import model.SearchResponse;

public class AddFeedFragment extends Fragment {

    Activity mActivity;
    /**
     * Holds the name of the last tapped publisher, shown in searchLabel and passed to getFeeds.
     */
    String selectedFeed;
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();
    FeedsAdapter feedsAdapter;
    /**
     * The click handlers set this to 9 when news.google.com is picked on the popular tab and to 3
     * for any other publisher.
     */
    int searchType;
    TextView searchLabel;

    EditText keywordFeedTitle;

    public class PopularPublishersAdapter extends DragItemAdapter<SearchResponse, PopularPublishersAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;


        public PopularPublishersAdapter(List<SearchResponse> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        /**
         * Only positions beyond the highest one animated so far play the animation, so scrolling
         * back shows no replay. Starting at -1 lets the first row animate.
         */
        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        /**
         * Ids equal positions, so an id follows the slot rather than the item when rows move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(PopularPublishersAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Whatever item sits in the first slot has its iconUrl replaced on every bind, in the
            // shared model list itself.
            if (position == 0) {
                mItemList.get(position).iconUrl = "http://storage.example/cdnstaging/popularpublisherslogos/news.google.com.png";
            }
            Glide.with(mActivity).load(mItemList.get(position).iconUrl).into(holder.mImage);
            holder.itemView.setTag(mItemList.get(position).name);

        }

        @Override
        public PopularPublishersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new PopularPublishersAdapter.ViewHolder(view);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public ImageView mImage;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mImage = (ImageView) itemView.findViewById(R.id.publisher);

            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Get feeds (popular tab)");
                final String feedPublisherSrc = (String) view.getTag();
                // Old results are cleared and redrawn before the new request starts, so the list
                // never shows another publisher's feeds while loading.
                feedsArray.clear();
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
                selectedFeed = feedPublisherSrc;
                searchLabel.setText("Results for " + selectedFeed + ":");

                if (selectedFeed.equals("news.google.com")) {
                    getGoogleNewsCategories();
                    // searchType becomes 9 only after getGoogleNewsCategories returns, so that
                    // call still sees the previous value if it reads the field.
                    searchType = 9;
                } else {
                    searchType = 3;
                    // The request starts at offset 0 with a page of 20 on tablets and 10 on
                    // phones.
                    getFeeds(selectedFeed, searchType, 0, (AppController.isTablet()) ? 20 : 10, false);

                }

            }


        }


    }


    public class PopularTopicsAdapter extends DragItemAdapter<SearchResponse, PopularTopicsAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;


        public PopularTopicsAdapter(List<SearchResponse> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        /**
         * This follows the same first-time-only rule as in PopularPublishersAdapter.
         */
        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        /**
         * Every position gets its own view type, so RecyclerView only reuses a holder in the same
         * slot. The first slot is set up by createTopicFeedItem without the base bind, and its
         * layout is never handed to a topic row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(PopularTopicsAdapter.ViewHolder holder, int position) {
            // The first slot skips the base bind. Its content comes entirely from
            // createTopicFeedItem.
            if (position == 0) {
                createTopicFeedItem(holder);

            } else {
                super.onBindViewHolder(holder, position);
                // Only the first letter is raised and the rest is kept as is. The name must be
                // non-empty or substring throws.
                holder.mText.setText(mItemList.get(position).name.substring(0, 1).toUpperCase() + mItemList.get(position).name.substring(1));
                Glide.with(mActivity).load(mItemList.get(position).iconUrl).into(holder.mImage);
                holder.itemView.setTag(mItemList.get(position).name);
            }
        }

        @Override
        public PopularTopicsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new PopularTopicsAdapter.ViewHolder(view);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public ImageView mImage;
            public ImageView sectionImage;
            public ImageView mScratchBcg;
            public LinearLayout mBackground;
            public LinearLayout mPoweredByGoogle;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                sectionImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImage = (ImageView) itemView.findViewById(R.id.image);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
                mBackground = (LinearLayout) itemView.findViewById(R.id.background);
                mPoweredByGoogle = (LinearLayout) itemView.findViewById(R.id.powerd_by_google_cont);

            }

            @Override
            public void onItemClicked(View view) {

                // Tag "0" marks the item that opens the keyword feed form
                if (view.getTag().equals("0")) {
                    AppController.logUserAction("Open Create google alert layout");

                    initializeKeywordFeedCont();
                    // This runs 100 ms later on this thread's looper, so the form set up by
                    // initializeKeywordFeedCont is in place before it takes focus and asks for the
                    // soft keyboard.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            keywordFeedTitle.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(keywordFeedTitle, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                } else {

                    AppController.logUserAction("Get feeds (topic tab)");
                    final String feedTopicSrc = (String) view.getTag();
                    openTopicFeeds(feedTopicSrc);

                }

            }

        }

    }


    public class UsStates extends DragItemAdapter<Country, UsStates.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;


        public UsStates(List<Country> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            holder.stateName.setText(mItemList.get(position).getName());
            String stateFlagSrc = mItemList.get(position).getFlagUrl();
            Glide.with(mActivity).load(stateFlagSrc).into(holder.stateFlag);
            // The tag keeps the position from the last bind. The click handler casts it back to
            // Integer and looks the state up in the current list.
            holder.itemView.setTag(position);

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new UsStates.ViewHolder(view);
        }


        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView stateName;
            public ImageView stateFlag;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                stateFlag = (ImageView) itemView.findViewById(R.id.state_flag);
                stateName = (TextView) itemView.findViewById(R.id.state_name);
            }

            @Override
            public void onItemClicked(View view) {
                AppController.logUserAction("Get feeds (us states)");
                final String state = mItemList.get((Integer) view.getTag()).getCode();
                getLocalPublishers(state);

            }

        }

    }

    public class LocalPublishersAdapter extends DragItemAdapter<SearchResponse, LocalPublishersAdapter.ViewHolder> {
        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;


        public LocalPublishersAdapter(List<SearchResponse> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(LocalPublishersAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            String url = "";
            String URL_CDN_PUBLISHERS = "http://cdn.example/cdnstaging/publishersscreenshots/";
            // The site text prefers the domain. It falls back to the name when the domain is empty
            // or null, and stays empty when both are null.
            if (mItemList.get(position).domain != null) {
                if (mItemList.get(position).domain.equals("")) {
                    url = mItemList.get(position).name;
                } else {
                    url = mItemList.get(position).domain;
                }
            } else if (mItemList.get(position).name != null) {
                url = mItemList.get(position).name;
            }
            String publisherName = "";

            // The display name follows the same fallback: publisherName first, then name.
            if (mItemList.get(position).publisherName != null) {
                if (mItemList.get(position).publisherName.equals("")) {
                    publisherName = mItemList.get(position).name;
                } else {
                    publisherName = mItemList.get(position).publisherName;
                }
            } else if (mItemList.get(position).name != null) {
                publisherName = mItemList.get(position).name;
            }

            String url_hash = "";
            // This path is built before the "Unknown" substitution below, so an entry with no
            // domain and no name requests just ".png" in that folder. For domain "example.org" the
            // path ends in "example.org.png".
            url_hash = URL_CDN_PUBLISHERS + url + ".png";
            Glide.with(mActivity).load(url_hash).into(holder.mImage);

            String color = mItemList.get(position).color;
            if (color != null) {
                if (!color.equals("") && !color.equals("000000")) {
                    // The stored color must hold a '#' followed by hex digits, e.g. "#3EC2D6"
                    // becomes "3EC2D6" and then "#CC3EC2D6". The "000000" check above compares the
                    // raw value, so it only matches a value stored without '#'.
                    color = color.split("#")[1];
                    // CC is the alpha byte, 204 of 255, so the overlay is about 80% opaque and the
                    // screenshot shows through it.
                    holder.mColorOverlay.setBackgroundColor(Color.parseColor("#CC" + color));
                } else {
                    // Empty and "000000" colors fall back to the same default tint at the same
                    // alpha.
                    holder.mColorOverlay.setBackgroundColor(Color.parseColor("#CC3EC2D6"));

                }
            } else {
                holder.mColorOverlay.setBackgroundColor(Color.parseColor("#CC3EC2D6"));

            }
            if (url.equals("")) {
                url = "Unknown";
            }
            if (publisherName.equals("")) {
                publisherName = "Unknown";
            }

            // The name is non-empty here because of the "Unknown" substitution above. "DAILY POST"
            // shows as "Daily post".
            holder.mPublisherName.setText(publisherName.substring(0, 1).toUpperCase() + publisherName.substring(1).toLowerCase());
            holder.mPublisherSite.setText(url);
            holder.itemView.setTag(mItemList.get(position).name);

        }

        @Override
        public LocalPublishersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new LocalPublishersAdapter.ViewHolder(view);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mPublisherName;
            public TextView mPublisherSite;
            public ImageView mImage;
            public ImageView mColorOverlay;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mImage = (ImageView) itemView.findViewById(R.id.site_screenshot);
                mColorOverlay = (ImageView) itemView.findViewById(R.id.color_overlay);
                mPublisherName = (TextView) itemView.findViewById(R.id.publisher_name);
                mPublisherSite = (TextView) itemView.findViewById(R.id.publisher_site);

            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Get feeds (local tab)");
                final String feedPublisherSrc = (String) view.getTag();
                feedsArray.clear();
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
                selectedFeed = feedPublisherSrc;
                searchLabel.setText("Results for " + selectedFeed + ":");

                // Unlike the popular tab, this branch leaves searchType unchanged.
                if (selectedFeed.equals("news.google.com")) {
                    getGoogleNewsCategories();
                } else {
                    searchType = 3;
                    // Same paging as the popular tab: offset 0, 20 items on tablets and 10 on
                    // phones.
                    getFeeds(selectedFeed, searchType, 0, (AppController.isTablet()) ? 20 : 10, false);

                }

            }

        }

    }


    /**
     * Declaration order is the tab order, because the pager indexes values() by position and uses
     * its length as the page count.
     */
    public enum CustomPagerEnum {

        POPULAR(R.string.popular, R.layout.add_feed_popular),
        LOCAL(R.string.local, R.layout.add_feed_local),
        TOPICS(R.string.topics, R.layout.add_feed_topics),
        CUSTOM(R.string.custom, R.layout.add_feed_custom);

        private int mTitleResId;
        private int mLayoutResId;

        CustomPagerEnum(int titleResId, int layoutResId) {
            mTitleResId = titleResId;
            mLayoutResId = layoutResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

    }


    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // The layout is inflated without attaching so it is added exactly once by hand. The
            // view itself is returned as the page key, which isViewFromObject compares by identity
            // and destroyItem removes.
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return CustomPagerEnum.values().length;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }

}
