package add_content;
import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.views.SlidingTabLayout;
import java.util.ArrayList;
import java.util.List;
import model.FeedResponse;
import model.RssSearchResponse;
import model.SearchResponse;
import model.Section;
import model.TwitterSearchTag;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class AddFeedFragment extends Fragment {

    View mView;
    EditText searchBox, editFeedTitleBox;
    TextView searchLabel, actionBarTitle;
    LinearLayout searchListCont, feedsListCont, sectionsListCont, importRssUrl, popularFeedsCont,
                createTopicCont, addSectionCont, importOpmlCont, exportOpmlCont, createLocationCont,
                navBarCont, toastWithBtn;

    Button cancelAddFeedToSection, addFeedToSection, importOpmlFile, importOpmlToNewstab,
           exportOpmlFile;
    ImageView overflowIcon, editTitleIcon;
    SearchItemAdapter listAdapter;
    RecyclerView searchRecycler, feedsRecycler, sectionsRecycler, twitterFeedsRecycler,
                 localPublishersRecycler, usStatesRecycler;
    FeedsAdapter feedsAdapter;
    TwitterFeedsAdapter twitterFeedsAdapter;

    Handler handleToast;
    Runnable showToast;

    String selectedFeed;
    int queryLength, searchType;

    ViewPager viewPager;
    Activity mActivity;
    NewsTabApi api_stg;

    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<String> mColors = new ArrayList<>();
    int openingOption;
    RelativeLayout regionFlag, selectedFileCont, twitterFeedsCont;
    boolean isPreviewingTwitterFeed, isPreviewingTopicFeed;

    Animation animationUp, animationDown, animationFadeOut, animationFadeIn;
    RssSearchResponse feedToAddToSectionTopic;
    FeedResponse feedToAddToSection;
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();
    TwitterAuthClient mTwitterAuthClient;
    SmoothProgressBar mProgressBar, mProgressBarLocal;
    TwitterSearchTag previewingTwitterTag;

    Uri opmlUri;
    String filename;

    public class OnAddFeedToSection implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Add feed to section");
            addFeedToSection(false);
        }
    }

    private class OnExportOpmlFile implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            generateOpmlFileToken();
        }
    }

    public class OnImportOpmlFileToNewstab implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Import OPML file to Newstab");
            // The auth adapter is set up before the import request, and the progress bar is shown
            // before the call starts.
            initializeAuthAdapter();
            mProgressBar.setVisibility(View.VISIBLE);
            importOpmlFileToNewstab();
        }
    }

    public class OnImportOpmlFile implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            importOpmlFile();
        }
    }

    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // Pages follow the declaration order of CustomPagerEnum; position indexes its values
            // directly.
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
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
        public CharSequence getPageTitle(int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself, so identity is the correct
            // match.
            return view == object;
        }
    }

    public void clearTwitterFeedsList() {
        if (twitterFeedsRecycler != null) {
            twitterFeedsRecycler.setVisibility(View.GONE);
        }
        ((LinearLayout) mView.findViewById(R.id.tw_result_summary)).setVisibility(View.GONE);
    }

    public LinearLayout getAddSectionCont() {
        return addSectionCont;
    }

    public LinearLayout getCreateTopicCont() {
        return createTopicCont;
    }

    public LinearLayout getExportOmplCont() {
        return exportOpmlCont;
    }

    public LinearLayout getFeedsListCont() {
        return feedsListCont;
    }

    /**
     * Returns the display name for content URIs. Otherwise, or when the provider gives none, it
     * returns the text after the last '/' of the path, so "/sdcard/feeds.opml" gives "feeds.opml"
     * and a path without '/' is returned whole. The cursor is closed even if reading it throws.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Fall back to the last path segment
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public LinearLayout getImportOmplCont() {
        return importOpmlCont;
    }

    public LinearLayout getImportRssUrlCont() {
        return importRssUrl;
    }

    public void getLocalPublishers(String countryCode) {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        if (mProgressBarLocal != null) {
            mProgressBarLocal.setVisibility(View.VISIBLE);
        }
        // US users get the per-state list instead. This returns after showing the progress bar and
        // before the flag, name and request below.
        if (countryCode.equals("US")) {
            initializeUsStates();
            return;
        }
        LinearLayout localMenu = (LinearLayout) navBarCont.findViewById(R.id.navMenu4);
        Glide.with(mActivity).load(AppController.getUserCountryFlagUrlForLocal())
                .into((ImageView) localMenu.findViewById(R.id.countryFlag));
        ((TextView) localMenu.findViewById(R.id.countryName))
                .setText("Local Publishers - " + AppController.getUserCountryName());
        initializeCommonAdapter();
        api_stg.getLocalPublishers(countryCode, new Callback<List<SearchResponse>>() {
            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_local_publishers", error);
                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(List<SearchResponse> list, Response response) {
                // The callback can arrive after the activity is gone; touching views then would
                // fail, so it stops here.
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // The local list replaces the states list; only one of the two is visible at a
                // time.
                localPublishersRecycler.setVisibility(View.VISIBLE);
                usStatesRecycler.setVisibility(View.GONE);
                localPublishersRecycler.startAnimation(animationUp);
                LocalPublishersAdapter adapter = new LocalPublishersAdapter(list, R.layout.local_publisher_item,
                        R.id.item_layout, true);
                localPublishersRecycler.setAdapter(adapter);
                mProgressBarLocal.setVisibility(View.GONE);
            }
        });
    }

    public RecyclerView getLocalPublishersListView() {
        return localPublishersRecycler;
    }

    public LinearLayout getLocationCont() {
        return createLocationCont;
    }

    public LinearLayout getNavBarCont() {
        return navBarCont;
    }

    public LinearLayout getPoplarsCont() {
        return popularFeedsCont;
    }

    public EditText getSearchBox() {
        return searchBox;
    }

    public RecyclerView getSearchCont() {
        return searchRecycler;
    }

    public void getSearchResults(final String query) {
        // Records the length of the newest query. A response is dropped when its own query is
        // shorter, so typing "ne" then "new" sets this to 3 and the late "ne" answer is ignored. A
        // different query of the same length still gets through.
        queryLength = query.length();
        initializeCommonAdapter();
        api_stg.getSearchSuggestions(query, new Callback<List<SearchResponse>>() {
            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_suggestions", error);
            }

            @Override
            public void success(List<SearchResponse> list, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // Ignore answers to queries older than the current one
                if (query.length() < queryLength) {
                    return;
                }
                // The alert entry is added at position 0 only for queries that start with none of
                // the listed prefixes, so it always heads the list when present.
                if (!query.startsWith("http://") && !query.startsWith("https://") && !query.startsWith("wwww.")) {
                    SearchResponse googleItem = new SearchResponse();
                    googleItem.name = query + " - Create Google Alert";
                    googleItem.publisherName = query;
                    googleItem.iconUrl = "http://feed-icons.example/Images/googleNewsIcon_Keyword.png";
                    googleItem.color = "";
                    googleItem.bindType = "GOOGLE_ITEM";
                    list.add(0, googleItem);
                }
                // Index 0 is never classified. When the alert item was prepended it sits there,
                // and every later item keeps its icon and bindType unless its type is TOPIC, SITE
                // or PUBLISHER.
                for (int i = 1; i < list.size(); i++) {
                    SearchResponse item = list.get(i);
                    if (item.type.equals("TOPIC")) {
                        item.icon = getResources().getDrawable(R.drawable.hashtag);
                        item.bindType = "TOPIC";
                    } else if (item.type.equals("SITE")) {
                        item.icon = getResources().getDrawable(R.drawable.feed_icon_tr);
                        item.bindType = "SITE";
                    } else if (item.type.equals("PUBLISHER")) {
                        item.icon = getResources().getDrawable(R.drawable.feed_icon_tr);
                        item.bindType = "PUBLISHER";
                    }
                }
                listAdapter = new SearchItemAdapter(list, R.layout.search_list_item,
                        R.id.search_item, true, query);
                searchRecycler.setAdapter(listAdapter);
            }
        });
    }

    public LinearLayout getSectionsListCont() {
        return sectionsListCont;
    }

    public RelativeLayout getTwitterFeedsCont() {
        return twitterFeedsCont;
    }

    public RecyclerView getUsStatesListView() {
        return usStatesRecycler;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void hideSearchListView() {
        if (searchRecycler.getVisibility() == View.VISIBLE) {
            searchRecycler.setVisibility(View.GONE);
        }
    }

    public void initializeExportOpmlCont() {
        AppController.logUserAction("Open Export Opml layout");
        exportOpmlFile = (Button) mView.findViewById(R.id.export_ompl_file);
        exportOpmlFile.setOnClickListener(new OnExportOpmlFile());
        exportOpmlCont.setVisibility(View.VISIBLE);
        exportOpmlCont.startAnimation(animationUp);
        actionBarTitle.setText("Export OPML file");
    }

    public void initializeImportOpmlCont() {
        AppController.logUserAction("Open Import Opml layout");
        importOpmlFile = (Button) mView.findViewById(R.id.import_ompl_file);
        importOpmlFile.setVisibility(View.VISIBLE);
        importOpmlToNewstab = (Button) mView.findViewById(R.id.import_ompl_to_newstab);
        importOpmlToNewstab.setVisibility(View.GONE);
        selectedFileCont = (RelativeLayout) mView.findViewById(R.id.selected_ompl_file);
        selectedFileCont.setVisibility(View.GONE);
        importOpmlCont.setVisibility(View.VISIBLE);
        importOpmlCont.startAnimation(animationUp);
        actionBarTitle.setText("Import OPML file");
        importOpmlFile.setOnClickListener(new OnImportOpmlFile());
        importOpmlToNewstab.setOnClickListener(new OnImportOpmlFileToNewstab());
    }

    public void notifyGoogleNewsCategories() {
        // Only acts while the feeds list is showing. Search type 9 reloads the Google News
        // categories. Otherwise, if the first loaded feed is a topic (its icon URL contains
        // "Topic"), that topic is fetched again for the user's current edition. The size check
        // keeps an empty list from throwing.
        if (searchType == 9 && feedsListCont.getVisibility() == View.VISIBLE) {
            getGoogleNewsCategories();
        } else if (feedsListCont.getVisibility() == View.VISIBLE && feedsArray.size() > 0
                && feedsArray.get(0).iconUrl.contains("Topic")) {
            notifyTopicFeed(feedsArray.get(0).query, AppController.getUserGoogleNewsEditionCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            // A Twitter preview only marks the tag selected and shows its add bar, then returns,
            // so the sections list below is not opened for it.
            if (isPreviewingTwitterFeed) {
                previewingTwitterTag.setSelected(true);
                twitterFeedsAdapter.notifyDataSetChanged();
                LinearLayout twitterFeedAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
                if (twitterFeedAddCont.getVisibility() == View.GONE) {
                    twitterFeedAddCont.setVisibility(View.VISIBLE);
                    twitterFeedAddCont.startAnimation(animationUp);
                }
                return;
            }
            if (isPreviewingTopicFeed) {
                // This must come before the title is read below, because for a topic preview
                // feedToAddToSection is only filled in here.
                feedToAddToSection = mapRssSearchResponseOnFeedResponse(feedToAddToSectionTopic);
            }
            // Sections are reloaded so the list shows any section created since the screen opened.
            // The add button stays disabled until a section is picked.
            mItemArray = loadSections();
            initializeSectionsList();
            sectionsListCont.setVisibility(View.VISIBLE);
            sectionsListCont.startAnimation(animationUp);
            addFeedToSection.setEnabled(false);
            editTitleIcon.setVisibility(View.VISIBLE);
            editTitleIcon.startAnimation(animationUp);
            regionFlag.setVisibility(View.GONE);
            actionBarTitle.setText(feedToAddToSection.title);
            editFeedTitleBox.setText(feedToAddToSection.title);
        } else if (requestCode == 8888 && resultCode == Activity.RESULT_OK) {
            // An OPML file was picked
            opmlUri = data.getData();
            // getFileName needs mActivity, and selectedFileCont must already be set by
            // initializeImportOpmlCont, which is where the picker is started from.
            filename = getFileName(opmlUri);
            selectedFileCont.setVisibility(View.VISIBLE);
            selectedFileCont.startAnimation(animationUp);
            ((TextView) selectedFileCont.findViewById(R.id.filename)).setText(filename);
            importOpmlFile.setVisibility(View.GONE);
            importOpmlToNewstab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments containing "OO". Without them getArguments() returns null and this
        // throws.
        openingOption = getArguments().getInt("OO");
        animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.abc_shrink_fade_out_from_bottom);
        mItemArray = loadSections();
        // These views belong to the activity layout, not this fragment. mActivity is already set
        // because onAttach runs before onCreate.
        overflowIcon = (ImageView) mActivity.findViewById(R.id.overflow_menu);
        actionBarTitle = (TextView) mActivity.findViewById(R.id.txtTitle);
        editTitleIcon = (ImageView) mActivity.findViewById(R.id.editTitleIcon);
        regionFlag = (RelativeLayout) mActivity.findViewById(R.id.flagCont);
        editFeedTitleBox = (EditText) mActivity.findViewById(R.id.edit_title_box);
        mColors = AppController.getColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_feed_fragment, container, false);
        mView = view;
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new CustomPagerAdapter(mActivity));
        // Keeps up to four pages on each side of the current one alive, so their content is not
        // rebuilt when swiping between tabs.
        viewPager.setOffscreenPageLimit(4);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setViewPager(viewPager, regionFlag);
        slidingTabLayout.setDistributeEvenly(true);
        // Returns false so every touch still reaches the tabs themselves.
        slidingTabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        initializeFeedsViewpagerContent();
        initializeNavBarCont(view);
        initializeSearchBar(view);
        searchRecycler = (RecyclerView) view.findViewById(R.id.search_list_view);
        searchLabel = (TextView) view.findViewById(R.id.searchLabel);
        initializeSearchRecycler();
        feedsRecycler = (RecyclerView) view.findViewById(R.id.feeds_list_view);
        initializeFeedsList();
        sectionsRecycler = (RecyclerView) view.findViewById(R.id.sections_list_view);
        searchListCont = (LinearLayout) view.findViewById(R.id.searchListCont);
        feedsListCont = (LinearLayout) view.findViewById(R.id.feedsListCont);
        sectionsListCont = (LinearLayout) view.findViewById(R.id.sectionsListCont);
        createTopicCont = (LinearLayout) view.findViewById(R.id.create_topic_cont);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.progressBarSmooth);
        AppHelper.initializeProgressBar(getResources(), mProgressBar, getActivity());
        cancelAddFeedToSection = (Button) view.findViewById(R.id.cancleAddFeedToSection);
        cancelAddFeedToSection.setOnClickListener(new OnCancelAddFeedToSection());
        addFeedToSection = (Button) view.findViewById(R.id.addFeedToSection);
        addFeedToSection.setEnabled(false);
        addFeedToSection.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
        addFeedToSection.setOnClickListener(new OnAddFeedToSection());
        createAddSectionLayout(view);
        handleToast = new Handler();
        animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_in);
        toastWithBtn = (LinearLayout) view.findViewById(R.id.custom_toast_layout_with_btn);
        // Hides the toast with button after its delay
        showToast = new Runnable() {
            @Override
            public void run() {
                if (toastWithBtn.getVisibility() == View.VISIBLE) {
                    toastWithBtn.setVisibility(View.GONE);
                    toastWithBtn.startAnimation(animationFadeOut);
                }
            }
        };
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1: import an OPML file, 2: export an OPML file
        if (grantResults.length > 0 && grantResults[0] == 0) {
            if (requestCode == 1) {
                importOpmlFile();
            } else if (requestCode == 2) {
                generateOpmlFileToken();
            }
        }
    }

    public void openTopicFeeds(String selectedFeed) {
        feedsArray.clear();
        if (feedsAdapter != null) {
            feedsAdapter.notifyDataSetChanged();
        }
        searchLabel.setText("Results for " + selectedFeed + ":");
        searchType = 1;
        this.selectedFeed = selectedFeed;
        // Starts from offset 0 with a page of 20 items on tablets and 10 otherwise. The list is
        // cleared first so old results do not mix with the new ones.
        getFeeds(this.selectedFeed, searchType, 0, AppController.isTablet() ? 20 : 10, true);
    }

    public void proceedTwitterAuthentication(int requestCode, int resultCode, Intent data) {
        if (mTwitterAuthClient != null) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Sections are reloaded each time the fragment becomes visible, so ones added elsewhere
        // show up.
        if (menuVisible) {
            mItemArray = loadSections();
        }
    }

    public void showSearchListView() {
        searchRecycler.setVisibility(View.VISIBLE);
    }

    public void showToastWithButton(String text) {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        ((TextView) toastWithBtn.findViewById(R.id.textToShow)).setText(text);
        ((Button) toastWithBtn.findViewById(R.id.toastButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Go back from add_feed screen");
                mActivity.finish();
            }
        });
        if (toastWithBtn.getVisibility() == View.GONE) {
            toastWithBtn.setVisibility(View.VISIBLE);
            toastWithBtn.startAnimation(animationFadeIn);
            // The toast hides itself 3000 ms after it is shown, unless another call restarts the
            // delay.
            handleToast.postDelayed(showToast, 3000L);
        } else {
            // Already shown: restart the hide delay
            handleToast.removeCallbacks(showToast);
            // The new Handler binds to the calling thread's looper, so this must be called on the
            // main thread.
            handleToast = new Handler();
            handleToast.postDelayed(showToast, 3000L);
        }
    }
}
