package add_content;
import activities.AppController;
import activities.PreviewFeed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import model.FeedResponse;
import model.RssSearchResponse;
import model.Section;
import model.TwitterSearchTag;

import ralvato.NewsTabApi;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Drag-and-drop list of Twitter user and hashtag search results; each row can be selected for
 * adding or opened in a preview.
 */
public class AddFeedFragment extends Fragment {

    /**
     * Read once when the class loads; later endpoint changes are not seen here.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    TextView actionBarTitle;
    Button addFeedToSection;
    Animation animationDown;
    Animation animationUp;
    EditText editFeedTitleBox;
    ImageView editTitleIcon;
    TextView errorKeyword;
    FeedResponse feedToAddToSection;
    RssSearchResponse feedToAddToSectionTopic;
    Button importOpmlFile;
    boolean isPreviewingTopicFeed;
    boolean isPreviewingTwitterFeed;
    EditText keywordFeedTitle;
    EditText location;
    EditText locationFeedTitle;
    Activity mActivity;
    SmoothProgressBar mProgressBar;
    View mView;
    TwitterSearchTag previewingTwitterTag;
    RelativeLayout regionFlag;
    ImageView searchFeedByUrl;
    EditText searchTerm;
    LinearLayout sectionsListCont;
    TwitterFeedsAdapter twitterFeedsAdapter;
    EditText urlInput;
    ArrayList<Section> mItemArray = new ArrayList<>();

    private class OnExportOpmlFile implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            generateOpmlFileToken();
        }
    }

    public class OnImportOpmlFile implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            importOpmlFile();
        }
    }

    public class OnImportOpmlFileToNewstab implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Import OPML file to Newstab");
            initializeAuthAdapter();
            mProgressBar.setVisibility(View.VISIBLE);
            importOpmlFileToNewstab();
        }
    }

    public class OnSearchFeedByUrl implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Search feed by url");
            hideKeyboard();
            mProgressBar.setVisibility(View.VISIBLE);

            // A new adapter per click. The interceptor reads urlInput when the request is made,
            // not when the button is pressed, and sends it as the "Url" header with the bearer
            // token.
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            request.addHeader("Url", String.valueOf(urlInput.getText()));
                            request.addHeader("Authorization", "Bearer " + getToken());
                        }
                    }).build();

            NewsTabApi newsTabApi = restAdapter.create(NewsTabApi.class);
            searchFeedByUrl(newsTabApi);
        }
    }

    public class OnCreateLocationFeed implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Create location feed");
            // Only an empty title or location is rejected; whitespace-only text passes. The title
            // is checked first, so only one error shows at a time.
            if (String.valueOf(locationFeedTitle.getText()).equals("")) {
                showLocationError("Please provide a title");
            }
            else if (String.valueOf(location.getText()).equals("")) {
                showLocationError("Please provide a location");
            }
            else
                checkGoogleNewsLocation(String.valueOf(location.getText()), false);
        }
    }

    public class OnPreviewLocationFeed implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Preview location feed");
            if (String.valueOf(locationFeedTitle.getText()).equals("")) {
                showLocationError("Please provide a title");
            }
            else if (String.valueOf(location.getText()).equals("")) {
                showLocationError("Please provide a location");
            }
            else
                checkGoogleNewsLocation(String.valueOf(location.getText()), true);
        }
    }

    public class OnCreateKeywordFeed implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Create google alert feed");
            if (String.valueOf(keywordFeedTitle.getText()).equals("")) {
                showKeywordError("Please provide a title");
            }
            else if (String.valueOf(searchTerm.getText()).equals("")) {
                showKeywordError("Please provide a search term");
            }
            else {
                errorKeyword.setVisibility(View.GONE);
                hideKeyboard();
                // Sections are loaded before the list is built from them.
                mItemArray = loadSections();
                initializeSectionsList();
                sectionsListCont.setVisibility(View.VISIBLE);
                sectionsListCont.startAnimation(animationUp);
                editTitleIcon.setVisibility(View.VISIBLE);
                editTitleIcon.startAnimation(animationUp);
                regionFlag.setVisibility(View.GONE);
                feedToAddToSectionTopic = new RssSearchResponse();
                // A new random id on every click, so pressing twice gives two different feeds.
                feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
                feedToAddToSectionTopic.iconUrl = "http://feeds-host.example/Images/googleNewsIcon_Keyword.png";
                feedToAddToSectionTopic.title = String.valueOf(keywordFeedTitle.getText());
                // The search term is appended as typed and the edition code is lowercased, e.g.
                // term "mars" with edition "US" gives ".../q/mars?ned=us&num=30".
                feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/search/section/q/" +
                                                    searchTerm.getText() + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
                feedToAddToSectionTopic.siteUrl = "news.google.com";
                // The topic result is also mapped to a FeedResponse, and that mapped form is what
                // the section list works with.
                feedToAddToSection = mapRssSearchResponseOnFeedResponse(feedToAddToSectionTopic);
                actionBarTitle.setText(feedToAddToSectionTopic.title);
                editFeedTitleBox.setText(feedToAddToSectionTopic.title);
                addFeedToSection.setEnabled(false);
            }
        }
    }

    public class OnPreviewKeywordFeed implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Preview google alert feed");
            if (String.valueOf(keywordFeedTitle.getText()).equals("")) {
                showKeywordError("Please provide a title");
            }
            else if (String.valueOf(searchTerm.getText()).equals("")) {
                showKeywordError("Please provide a search term");
            }
            else {
                errorKeyword.setVisibility(View.GONE);
                hideKeyboard();
                feedToAddToSectionTopic = new RssSearchResponse();
                feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
                feedToAddToSectionTopic.iconUrl = "http://feeds-host.example/Images/googleNewsIcon_Keyword.png";
                feedToAddToSectionTopic.title = String.valueOf(keywordFeedTitle.getText());
                // Built the same way as in OnCreateKeywordFeed; keep the two URLs in step.
                feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/search/section/q/" + searchTerm.getText() + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
                feedToAddToSectionTopic.siteUrl = "news.google.com";
                Intent feedPreviwIntent = new Intent(mActivity, PreviewFeed.class);
                feedPreviwIntent.putExtra("feedId", feedToAddToSectionTopic.feedId);
                feedPreviwIntent.putExtra("feedUrl", feedToAddToSectionTopic.feedUrl);
                feedPreviwIntent.putExtra("feedIcon", feedToAddToSectionTopic.iconUrl);
                feedPreviwIntent.putExtra("feedTitle", feedToAddToSectionTopic.title);
                feedPreviwIntent.putExtra("feedDomain", feedToAddToSectionTopic.siteUrl);
                feedPreviwIntent.putExtra("feedColor", R.color.lightBlue);
                feedPreviwIntent.putExtra("isAddFeedDisabled", false);
                // Marks a topic preview so the 9999 result is not taken for a Twitter one.
                isPreviewingTopicFeed = true;
                isPreviewingTwitterFeed = false;
                startActivityForResult(feedPreviwIntent, 9999);
            }
        }
    }

    public class TwitterFeedsAdapter extends DragItemAdapter<TwitterSearchTag, TwitterFeedsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public TwitterFeedsAdapter(ArrayList<TwitterSearchTag> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            // Stable ids are switched on before the list is set.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id follows the slot, not the tag, when items move or are
            // removed.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so a holder is only ever rebound to the position
            // it was created for. Visibility set on one row (e.g. the hidden full name of a
            // hashtag) is therefore never carried into another row.
            return position;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            TwitterSearchTag tag = mItemList.get(position);

            // A profile picture URL beginning with "#" marks a hashtag entry; anything else is
            // treated as a user. The tag type is written here while binding, so it is only set on
            // tags whose row has been shown.
            if (!tag.getProfilePictureUrl().startsWith("#")) {
                holder.mUserName.setText("@" + tag.getUsername());
                holder.mFullName.setText(tag.getFullName());
                Glide.with(mActivity).load(tag.getProfilePictureUrl()).error(R.drawable.avatar_rect).into(holder.mImage);
                tag.setTagType("usertag");
            }
            else {
                holder.mUserName.setText("#" + tag.getUsername());
                holder.mFullName.setVisibility(View.GONE);
                holder.mImage.setPadding(20, 20, 20, 20);
                holder.mImage.setBackgroundColor(getResources().getColor(R.color.dark3Color));
                Glide.with(mActivity).load(R.drawable.hashtag).into(holder.mImage);
                tag.setTagType("hashtag");
            }

            // Icon priority: already added wins over selected, which wins over unselected.
            if (tag.isAdded()) {
                Glide.with(mActivity).load(R.drawable.checked_yellow).into(holder.mAddFeed);
            }
            else if (tag.isSelected()){
                Glide.with(mActivity).load(R.drawable.add_yellow).into(holder.mAddFeed);
            }
            else {
                Glide.with(mActivity).load(R.drawable.add_blue).into(holder.mAddFeed);
            }

            // The click listeners in ViewHolder read the row's position back from this tag, so it
            // must be set on every bind.
            holder.itemView.setTag(position);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {

            public TextView mUserName, mFullName;
            public ImageView mImage;
            public ImageView mAddFeed;
            public Button mPreviewFeed;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                // Long clicks on the row itself are turned off; the grab handle id is passed to
                // the base holder.
                itemView.setLongClickable(false);

                mUserName = (TextView) itemView.findViewById(R.id.username);
                mFullName = (TextView) itemView.findViewById(R.id.fullname);
                mImage = (ImageView) itemView.findViewById(R.id.image);
                mAddFeed = (ImageView) itemView.findViewById(R.id.add_feed_to_twitter);
                mAddFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.logUserAction("Add twitter feed (plus)");
                        // Toggles selection on the tag at this row's position, then recounts every
                        // selected tag to decide whether the add bar is shown.
                        mItemList.get((Integer) itemView.getTag()).setSelected(!mItemList.get((Integer) itemView.getTag()).isSelected());
                        notifyItemChanged((Integer) itemView.getTag());
                        int feedsCount = 0;
                        for (int i=0; i<mItemList.size(); i++) {
                            if (mItemList.get(i).isSelected())
                                feedsCount++;
                        }
                        if (feedsCount > 0) {
                            LinearLayout twitterFeedsAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
                            // Shows and animates the bar only when its visibility actually
                            // changes, so repeated toggles don't replay the animation.
                            if (twitterFeedsAddCont.getVisibility() == View.GONE) {
                                twitterFeedsAddCont.setVisibility(View.VISIBLE);
                                twitterFeedsAddCont.startAnimation(animationUp);
                            }
                        }
                        else {
                            LinearLayout twitterFeedsAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
                            if (twitterFeedsAddCont.getVisibility() == View.VISIBLE) {
                                twitterFeedsAddCont.setVisibility(View.GONE);
                                twitterFeedsAddCont.startAnimation(animationDown);
                            }
                        }
                        // Add and cancel are rebound on every toggle so they act on this adapter's
                        // current list.
                        Button addFeeds = (Button) mView.findViewById(R.id.add_twitter_feeds);
                        addFeeds.setOnClickListener(new OnAddTwitterFeeds(mItemList));
                        Button cancelAdd = (Button) mView.findViewById(R.id.cancel_adding_twitter_feeds);
                        cancelAdd.setOnClickListener(new OnCancelTwitterFeeds(mItemList));
                    }
                });
                mPreviewFeed = (Button) itemView.findViewById(R.id.oblevex);
                mPreviewFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.logUserAction("Preview feed");
                        Intent feedPreviwIntent = new Intent(mActivity, PreviewFeed.class);
                        feedPreviwIntent.putExtra("feedIcon", mItemList.get((Integer)itemView.getTag()).getProfilePictureUrl());
                        feedPreviwIntent.putExtra("feedTitle", mItemList.get((Integer)itemView.getTag()).getUsername());
                        feedPreviwIntent.putExtra("feedColor", getResources().getColor(R.color.twitter_color));
                        // An already added tag opens the preview with adding turned off.
                        feedPreviwIntent.putExtra("isAddFeedDisabled", mItemList.get((Integer)itemView.getTag()).isAdded());
                        feedPreviwIntent.putExtra("isTwitterFeed", true);
                        previewingTwitterTag = mItemList.get((Integer)itemView.getTag());
                        // Both preview kinds use request code 9999, so these flags are what tells
                        // the two results apart.
                        isPreviewingTopicFeed = false;
                        isPreviewingTwitterFeed = true;
                        Button addFeeds = (Button) mView.findViewById(R.id.add_twitter_feeds);
                        addFeeds.setOnClickListener(new OnAddTwitterFeeds(mItemList));
                        Button cancelAdd = (Button) mView.findViewById(R.id.cancel_adding_twitter_feeds);
                        cancelAdd.setOnClickListener(new OnCancelTwitterFeeds(mItemList));
                        // Fires the row's own click handling before the preview activity starts.
                        itemView.performClick();
                        startActivityForResult(feedPreviwIntent, 9999);
                    }
                });
            }

            @Override
            public void onItemClicked(View view) {
                AppController.logUserAction("Toggle feed details");
                // Assumes the row is a LinearLayout whose second child is the LinearLayout holding
                // the details; any other layout fails the casts.
                LinearLayout detailedInfo = (LinearLayout) ((LinearLayout) view).getChildAt(1);
                toggleTwitterFeedDetails(detailedInfo);
            }
        }
    }

    private class OnCancelTwitterFeeds implements View.OnClickListener{

        List<TwitterSearchTag> mList;

        public OnCancelTwitterFeeds(List<TwitterSearchTag> list) {
            super();
            mList = list;
        }

        @Override
        public void onClick(View v) {
            // With an empty list nothing is cleared and the bar is left as it is.
            for(int i=0; i<mList.size(); i++) {
                mList.get(i).setSelected(false);
                twitterFeedsAdapter.notifyDataSetChanged();
                LinearLayout twitterFeedsAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
                twitterFeedsAddCont.setVisibility(View.GONE);
                twitterFeedsAddCont.startAnimation(animationDown);
            }
        }
    }

    private class OnAddTwitterFeeds implements View.OnClickListener{

        List<TwitterSearchTag> mList;

        public OnAddTwitterFeeds(List<TwitterSearchTag> list) {
            super();
            mList = list;
        }

        @Override
        public void onClick(View v) {
            for(int i=0; i<mList.size(); i++) {
                // Only selected tags not yet added are sent; the list index goes along with the
                // tag.
                if (mList.get(i).isSelected() && !mList.get(i).isAdded()) {
                    addTwitterFeed(mList.get(i), i);
                }
            }
        }
    }

    private class OnAddCustomClickListener implements View.OnClickListener {

        /**
         * This field shadows the fragment's mView, so inside this class mView is the view passed
         * in.
         */
        View mView;

        public OnAddCustomClickListener(View v) {
            super();
            mView = v;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.button1: // Import RSS feed
                    initializeImportRssUrlCont();
                    break;

                case R.id.button2: // Create Google Alert
                    initializeKeywordFeedCont();
                    break;

                case R.id.button3: // Create Location
                    initializeLocationFeedCont();
                    break;

                case R.id.button4: // Import OPML file
                    initializeImportOpmlCont();
                    break;

                case R.id.button5: // Export OPML file
                    initializeExportOpmlCont();
                default:
                    break;
            }

        }
    }

}
