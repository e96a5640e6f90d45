package add_content;
import activities.AppController;
import activities.PreviewFeed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;
import daltador.main.AppHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;
import model.FeedResponse;
import model.SearchResponse;
import model.Section;

/**
 * Screen for finding feeds: typing shows search results, tapping a result loads its feeds, and a
 * feed's plus icon opens the section list to add it.
 */
public class AddFeedFragment extends Fragment {

    int searchType;

    String selectedFeed;

    Animation animationUp;

    FeedResponse feedToAddToSection;

    LinearLayout sectionsListCont;
    EditText editFeedTitleBox;
    EditText searchBox;
    RecyclerView searchRecycler;
    ImageView lupaIcon;

    ImageView editTitleIcon;
    RelativeLayout regionFlag;

    TextView searchLabel;

    Button addFeedToSection;

    TextView actionBarTitle;

    /**
     * Opens the given feed URL in the browser through mActivity.
     */
    public class OnFeedUrlClick implements View.OnClickListener {

        String mFeedUrl;

        public OnFeedUrlClick(String feedUrl) {

            this.mFeedUrl = feedUrl;

        }

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Preview feed in browser");
            AppHelper.openUrlInBrowser(mActivity, this.mFeedUrl);

        }
    }


    ImageView cancelSearchIcon;


    public class OnSearchBoxChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            ;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Each non-empty change runs a new search, except while adding a Twitter feed.
            if (s.length() != 0) {

                if (!isAddingTwitterFeed) {
                    getSearchResults(s.toString());
                    showSearchListView();
                }

                lupaIcon.setVisibility(View.GONE);

                // The cancel icon animates only when it first appears, not on every keystroke.
                if (cancelSearchIcon.getVisibility() == View.GONE) {

                    cancelSearchIcon.setVisibility(View.VISIBLE);
                    cancelSearchIcon.startAnimation(animationUp);

                }

            } else {

                // Clearing the box resets the search only when neither the sections list nor the
                // feeds list is open, so clearing it there keeps them on screen.
                if (s.length() == 0 && getSectionsListCont().getVisibility() != View.VISIBLE &&
                        getFeedsListCont().getVisibility() != View.VISIBLE) {

                    hideSearchListView();
                    hideKeyboard();

                    // Focus moves to the parent so the search box gives it up.
                    final RelativeLayout parentLayout = (RelativeLayout) searchBox.getParent();
                    parentLayout.requestFocus();

                    cancelSearchIcon.setVisibility(View.GONE);

                    lupaIcon.setVisibility(View.VISIBLE);
                    lupaIcon.startAnimation(animationUp);

                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            ;

        }

    }

    private class OnCancelSearch implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Cancel search");

            if (searchBox.getVisibility() == View.VISIBLE) {
                // Emptying the text fires onTextChanged with no text, which does the reset.
                searchBox.setText("");
            }

            hideKeyboard();
            


        }
    }

    boolean isAddingTwitterFeed = false;
    boolean isPreviewingTopicFeed;
    boolean isPreviewingTwitterFeed;

    Activity mActivity;

    ImageView selectedFeedAddIcon;

    FeedsAdapter feedsAdapter;

    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();

    public class FeedsAdapter extends DragItemAdapter<FeedResponse, FeedsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        /**
         * Starts at -1 so the first row animates; only rows past the furthest one shown so far
         * animate, so scrolling back does not replay it.
         */
        private int lastPosition = -1;


        public FeedsAdapter (ArrayList<FeedResponse> list, int layoutId, int grabHandleId,
            boolean dragOnLongPress) {

            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            // Stable ids come from each item's index, which must be unique within the list.
            setHasStableIds(true);
            setItemList(list);

        }

        private void setAnimation(View viewToAnimate, int position)
        {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition)
            {
                Animation animation = AnimationUtils.loadAnimation(getContext(),
                        AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }


        @Override
        public long getItemId(int position) {
            return mItemList.get(position).index;
        }

        /**
         * Each position has its own view type, so a holder is never rebound to another row; flag
         * and divider visibility are only ever turned on and rely on this.
         */
        @Override
        public int getItemViewType(int position) {

            int type = position;

            return type;

        }

        @Override
        public void onBindViewHolder(FeedsAdapter.ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            String title = mItemList.get(position).title;

            // "\n " is removed before "\n" so a line break followed by a space leaves no gap: "A\n
            // B" becomes "AB". A null title is passed through.
            if(title != null){
                title = title.replace("\n ","");
                title = title.replace("\n","");
            }

            holder.mTextTitle.setText(title);

            String url = mItemList.get(position).domain;

            holder.mTextUrl.setText(url);

            String url1 = mItemList.get(position).description;

            if(url1 != null){
                url1 = url1.replace("\n ","");
                url1 = url1.replace("\n","");
            }

            holder.mTextDescription.setText(url1);

            String url2 = mItemList.get(position).feedUrl;

            holder.mTextFeedUrl.setText(url2);

            holder.mTextFeedUrl.setOnClickListener(new OnFeedUrlClick(mItemList.get(position).
                    feedUrl));

            if (mItemList.get(position).flagUrl != null) {

                holder.mFlag.setVisibility(View.VISIBLE);

                Glide.with(mActivity).
                        load(mItemList.get(position).flagUrl).
                        into(holder.mFlag);

            }

            // Icons shorter than 200 or missing get a placeholder on the feed's colour instead;
            // the preview intent below uses the same 200 cut-off, so change both together.
            if((mItemList.get(position).iconUrlHeight < 200) || (mItemList.get(position).iconUrl == null)){

                holder.mImage.setVisibility(View.INVISIBLE);

                Glide.with(mActivity).
                        load(R.drawable.scratch_bcg).
                        into(holder.mFeedScratch);

                Glide.with(mActivity).
                        load(R.drawable.feed_icon_tr).
                        into(holder.mFeedIcon);

                holder.mFeedImageBcg.setVisibility(View.VISIBLE);

                holder.mFeedImageBcg.setBackgroundColor(mItemList.get(position).getColor());

            }else {

                holder.mFeedImageBcg.setVisibility(View.INVISIBLE);
                holder.mImage.setVisibility(View.VISIBLE);

                Glide.with(mActivity).
                        load(mItemList.get(position).iconUrl).
                        error(R.drawable.feed_icon).
                        into(holder.mImage);

            }

            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mFeedPopularity.
                    getLayoutParams();

            // get popularity from number of subscribers

            layoutParams.weight = getPopularityScore(mItemList.get(position).totalSubscribers);

            holder.mFeedPopularity.setLayoutParams(layoutParams);

            // The click handlers read this tag as an index into feedsArray, so this adapter must
            // be built on that same list.
            holder.itemView.setTag(position);

        }

        @Override
        public FeedsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(mLayoutId, parent, false);

            return new ViewHolder(view);

        }

        public class ViewHolder extends DragItemAdapter<FeedResponse, ViewHolder>.ViewHolder {

            public TextView mTextTitle;
            public TextView mTextDescription;
            public TextView mTextFeedUrl;
            public TextView mTextUrl;
            public ImageView mImage;
            public ImageView mFlag;
            public ImageView mAddFeed;
            public Button mPreviewFeed;
            public LinearLayout mFeedPopularity;
            public RelativeLayout mFeedImageBcg;
            public ImageView mFeedScratch;
            public ImageView mFeedIcon;

            public ViewHolder(final View itemView) {

                super(itemView, mGrabHandleId);

                  // Long clicks are turned off on the row view.
                  itemView.setLongClickable(false);

                mTextTitle = (TextView) itemView.findViewById(R.id.publisherNameView);
                mTextDescription = (TextView) itemView.findViewById(R.id.feedDescription);
                mTextFeedUrl = (TextView) itemView.findViewById(R.id.feedURL);
                mTextUrl = (TextView) itemView.findViewById(R.id.publisherUrl);
                mImage = (ImageView) itemView.findViewById(R.id.publisherImage);
                mFlag = (ImageView) itemView.findViewById(R.id.flag);
                mAddFeed = (ImageView) itemView.findViewById(R.id.add_feed_to_section);
                mAddFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // add feed to section

                        AppController.logUserAction("Add feed to section (plus)");

                        // Sections are reloaded on every tap so the list matches the current
                        // sections.
                        mItemArray = AddFeedFragment.this.loadSections();

                        initializeSectionsList();

                        sectionsListCont.setVisibility(View.VISIBLE);
                        sectionsListCont.startAnimation(animationUp);
                        editTitleIcon.setVisibility(View.VISIBLE);
                        editTitleIcon.startAnimation(animationUp);

                        regionFlag.setVisibility(View.GONE);

                        // The feed is fixed before its title fills the action bar and the title
                        // box.
                        feedToAddToSection = feedsArray.get((Integer) itemView.getTag());

                        actionBarTitle.setText(feedToAddToSection.title);

                        editFeedTitleBox.setText(feedToAddToSection.title);

                        selectedFeedAddIcon = mAddFeed;

                        addFeedToSection.setEnabled(false);

                    }
                });
                mPreviewFeed = (Button) itemView.findViewById(R.id.oblevex);
                mPreviewFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // preview feed

                        AppController.logUserAction("Preview feed");

                        Intent previewFeed = new Intent(mActivity, PreviewFeed.class);

                        previewFeed.putExtra("feedId",feedsArray.get((Integer) itemView.getTag()).feedId);
                        previewFeed.putExtra("feedUrl",feedsArray.get((Integer) itemView.getTag()).feedUrl);
                        // An empty string tells the preview to skip icons under the same 200
                        // cut-off used when binding.
                        previewFeed.putExtra("feedIcon",(feedsArray.get((Integer) itemView.getTag()).iconUrlHeight < 200)?"":feedsArray.get((Integer) itemView.getTag()).iconUrl);
                        previewFeed.putExtra("feedTitle",feedsArray.get((Integer) itemView.getTag()).title);
                        previewFeed.putExtra("feedDomain",feedsArray.get((Integer) itemView.getTag()).domain);
                        previewFeed.putExtra("feedColor",feedsArray.get((Integer) itemView.getTag()).getColor());

                        previewFeed.putExtra("isAddFeedDisabled", false);

                        // The feed and its plus icon are kept so the preview result can be applied
                        // to this row.
                        feedToAddToSection = feedsArray.get((Integer) itemView.getTag());
                        selectedFeedAddIcon = mAddFeed;

                        // Marks this as a regular feed preview, not a topic or Twitter one.
                        isPreviewingTopicFeed = false;
                        isPreviewingTwitterFeed = false;


                        // The result comes back to this fragment under request code 9999.
                        startActivityForResult(previewFeed,9999);

                    }
                });
                mFeedPopularity = (LinearLayout) itemView.findViewById(R.id.feedPopularityNew);

                mFeedImageBcg = (RelativeLayout) itemView.findViewById(R.id.feed_image_bcg);
                mFeedScratch = (ImageView) itemView.findViewById(R.id.feed_image_bcg_scratch);
                mFeedIcon = (ImageView) itemView.findViewById(R.id.feed_image_bcg_feed_icon);

            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Toggle feed details");

                // Expects the row root to be a LinearLayout whose second child holds the details;
                // a layout change here breaks the casts.
                LinearLayout aView = (LinearLayout) ((LinearLayout) view).getChildAt(1);

                toggleFeedDetails(aView);

            }
        }


    }

    public class SearchItemAdapter extends DragItemAdapter<SearchResponse, SearchItemAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        private String query;

        public SearchItemAdapter (List<SearchResponse> list, int layoutId, int grabHandleId,
                                  boolean dragOnLongPress, String query) {

            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
            this.query = query;

        }

        @Override
        public long getItemId(int position) {
            return mItemList.get(position).index;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(SearchItemAdapter.ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            // Only the first row shows the divider line.
            if(position == 0){

                holder.mDividerLine.setVisibility(View.VISIBLE);

            }

            String name = mItemList.get(position).name;

            if (mItemList.get(position).bindType == "TOPIC") {

                Drawable icon = null;

                boolean found = false;

                // Built-in section icons are only looked up for the row at position 1.
                if(position == 1) {

                    for (int i = 0; i < AppController.getAllSections().size(); i++) {

                        String section = "";

                        if(AppController.getAllSections().get(i).getClassName() != null){

                            section = AppController.getAllSections().get(i).getClassName().toLowerCase();
                        }

                        // Section class names are lowercased and mapped to the search names,
                        // "technology" to "tech" and "sport" to "sports", then compared with the
                        // item name; if several match, the last one wins.
                        if(section.equals("technology")){

                            section = "tech";

                        }else if(section.equals("sport")){

                            section = "sports";

                        }

                        if (section.equals(mItemList.get(position).name)) {

                            icon = getResources().getDrawable(AppController.getAllSections().get(i).getSideIcon());
                            found = true;

                        }

                    }

                }


                // The local icon is used when a section matched or there is no icon URL; otherwise
                // the remote icon loads with a hashtag fallback.
                if (found || mItemList.get(position).iconUrl == null || mItemList.get(position).iconUrl.equals("")) {

                    // Without a section match the item's own drawable is used.
                    holder.mSearchType.setImageDrawable(!found || icon == null ? mItemList.get(position).icon : icon);

                    // Color.parseColor throws on text it cannot read, so null and empty colours
                    // are skipped.
                    if ((mItemList.get(position).color != null) && !mItemList.get(position).color.equals("")) {

                        holder.mImage.setBackgroundColor(Color.parseColor(mItemList.get(position).color));
                    }

                    if(found){

                        int pad = (int) getResources().getDimension(R.dimen.smooth_progress_bar_height);
                        holder.mSearchType.setPadding(pad,pad,pad,pad);

                    }

                } else {

                    Glide.with(mActivity).
                            load(mItemList.get(position).iconUrl).
                            error(R.drawable.hashtag).
                            into(holder.mImage);

                }

                name = mItemList.get(position).name + " (Topic)";

            } else if (mItemList.get(position).bindType == "SITE") {

                if (mItemList.get(position).iconUrl == null || mItemList.get(position).iconUrl.equals("")) {

                    holder.mSearchType.setImageDrawable(mItemList.get(position).icon);

                    if ((mItemList.get(position).color != null) && !mItemList.get(position).color.equals("")) {

                        holder.mImage.setBackgroundColor(Color.parseColor(mItemList.get(position).color));

                    }

                } else {

                    Glide.with(mActivity).
                            load(mItemList.get(position).iconUrl).
                            error(R.drawable.feed_icon_tr).
                            into(holder.mImage);

                }

                name = mItemList.get(position).name + " (Site)";

            } else if (mItemList.get(position).bindType == "PUBLISHER") {

                if (mItemList.get(position).iconUrl == null || mItemList.get(position).iconUrl.equals("")) {

                    holder.mSearchType.setImageDrawable(mItemList.get(position).icon);

                    if ((mItemList.get(position).color != null) && !mItemList.get(position).color.equals("")) {

                        holder.mImage.setBackgroundColor(Color.parseColor(mItemList.get(position).color));

                    }

                } else {

                    Glide.with(mActivity).
                            load(mItemList.get(position).iconUrl).
                            error(R.drawable.feed_icon_tr).
                            into(holder.mImage);

                }

                name = mItemList.get(position).name + " (Publisher)";

            } else if (mItemList.get(position).bindType == "GOOGLE_ITEM") {

                Glide.with(mActivity).
                        load(mItemList.get(position).iconUrl).
                        into(holder.mImage);

            }

            // Default to the whole name so a failed split still leaves one part.
            String[] parts = {name};

            try {

                // split treats the query as a regex and the limit of 2 cuts at the first match
                // only; "world news" with query "news" gives ["world ", ""], shown as "world "
                // plus a bold "news".
                parts = name.split(query, 2);

            } catch (PatternSyntaxException e){

                // A query that is not a valid regex, such as "c++", lands here and the title is
                // shown plain.
                e.printStackTrace();

            }

            if(parts.length == 1){

                holder.mTitle.setText(name);

            } else {

                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                // the matched query goes in bold between the parts before and after it
                for (int i = 0; parts.length > i; i++) {

                    if (i > 0) {

                        // The bold text is the query itself, not the slice of the name it matched.
                        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder(query);

                        spanBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, query.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        sb.append(spanBuilder);

                    }

                    sb.append(parts[i]);

                }

                holder.mTitle.setText(sb);

            }


            holder.itemView.setTag(position);

        }

        @Override
        public SearchItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final View view = LayoutInflater.from(parent.getContext()).
                    inflate(mLayoutId, parent, false);

            return new ViewHolder(view);

        }

        public class ViewHolder extends DragItemAdapter<SearchResponse, ViewHolder>.ViewHolder {

            public TextView mTitle;
            public TextView mNumberOfFeeds;
            public ImageView mImage;
            public ImageView mSearchType;
            public LinearLayout mDividerLine;


            public ViewHolder(final View itemView) {

                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mImage = (ImageView) itemView.findViewById(R.id.publisherImage);
                mSearchType = (ImageView) itemView.findViewById(R.id.searchType);
                mTitle = (TextView) itemView.findViewById(R.id.publisherNameView);
                mNumberOfFeeds = (TextView) itemView.findViewById(R.id.numberOfFeeds);
                mDividerLine = (LinearLayout) itemView.findViewById(R.id.divider_line);

            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Get feeds (search)");

                hideKeyboard();
                // Old results are cleared and the adapter notified before the new fetch, so stale
                // rows are not shown while loading.
                feedsArray.clear();

                if(feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }

                searchRecycler.setVisibility(View.GONE);
                sectionsListCont.setVisibility(View.GONE);
                cancelSearchIcon.setVisibility(View.GONE);

                actionBarTitle.setText("New Feed");
                actionBarTitle.setVisibility(View.VISIBLE);

                // The position comes from the tag set in onBindViewHolder.
                final int position = ((int) view.getTag());

                selectedFeed = mItemList.get(position).name;
                searchLabel.setText("Results for " + selectedFeed + " (" + mItemList.get(position).numberOfFeeds +" feeds):");

                if (mItemList.get(position).bindType == "TOPIC") {

                    // Search types are 1 for topics, 2 for sites and 3 for publishers; pages start
                    // at offset 0 with 20 items on tablets and 10 otherwise.
                    searchType = 1;

                    getFeeds(selectedFeed, searchType, 0,
                            AppController.isTablet()?20:10, true);

                } else if (mItemList.get(position).bindType == "SITE") {

                    searchType = 2;
                    getFeeds(selectedFeed, searchType, 0,
                            AppController.isTablet()?20:10, false);

                } else if (mItemList.get(position).bindType == "PUBLISHER") {

                    searchType = 3;
                    getFeeds(selectedFeed, searchType, 0,
                            AppController.isTablet()?20:10, true);

                } else if (mItemList.get(position).bindType == "GOOGLE_ITEM") {

                    String countryCode = AppController.getUserGoogleNewsEditionCode();
                    getGoogleNewsFeeds(mItemList.get(position).publisherName, countryCode);

                } else {

                    // Any other bind type treats publisherName as a feed URL.
                    getFeedByUrl(mItemList.get(position).publisherName);

                }


            }
        }

    }

}
