package add_content;
import activities.AppController;
import activities.OrganizeSections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.views.WrapContentLinearLayoutManager;
import java.util.ArrayList;
import model.FeedResponse;
import model.Section;

import ralvato.NewsTabApi;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class AddFeedFragment extends Fragment {

    /**
     * This is read once, when the class is loaded, so a later endpoint change does not reach these
     * adapters.
     */
    public static final String ENDPOINT =  AppController.getEndpoint();

    Activity mActivity;
    View mView;
    RestAdapter adapter_stg;
    NewsTabApi api_stg;
    RestAdapter adapter_stg_auth;
    NewsTabApi api_stg_auth;

    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();

    ViewPager viewPager;

    SmoothProgressBar mProgressBarPopular, mProgressBarTopics, mProgressBarLocal;

    RecyclerView feedsRecycler, popularPublishersRecycler, localPublishersRecycler,
            usStatesRecycler, popularSectionsRecycler;
    LinearLayoutManager feedsLayoutManager;

    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;

    boolean loading = true;

    LinearLayout navBarCont, popularFeedsCont, importRssUrl, createTopicCont, createLocationCont,
            importOpmlCont, exportOpmlCont;
    RelativeLayout regionFlag;
    TextView actionBarTitle;
    Animation animationUp, animationDown;

    EditText urlInput;
    Button importOpmlFile, importOpmlToNewstab;
    RelativeLayout selectedFileCont;
    ImageView searchFeedByUrl;

    EditText locationFeedTitle, location;
    TextView errorLocation;
    Button previewLocationFeed, cancelLocationFeed, createLocationFeed;

    EditText searchTerm, keywordFeedTitle;
    TextView errorKeyword;
    Button previewKeywordFeedBtn, cancelKeywordFeed, createKeywordFeed;

    String selectedFeed;
    int searchType;

    int openingOption;

    // Opens the matching custom feed panel for each add-content card
    private class OnAddCustomClickListener implements View.OnClickListener{
        View mView;

        public OnAddCustomClickListener(View view){
            mView = view;
        }

        @Override
        public void onClick(View view) {

            // The action is chosen by the clicked view's id. The ids match the five cards wired in
            // initializeAddCustomLayout, and any other id does nothing.
            switch (view.getId()){

                case R.id.button1:
                    initializeImportRssUrlCont();
                    break;

                case R.id.button2:
                    initializeKeywordFeedCont();
                    break;

                case R.id.button3:
                    initializeLocationFeedCont();
                    break;

                case R.id.button4:
                    initializeImportOpmlCont();
                    break;

                case R.id.button5:
                    initializeExportOpmlCont();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Initialize the add custom feeds layout.
     */
    private void initializeAddCustomLayout(){

        TextView feedHeader = (TextView)mView.findViewById(R.id.textView19);

        CharSequence txt = feedHeader.getText();

        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_small);

        // replace the last char of the text with the image, as a separate span
        builder.setSpan(new ImageSpan(icon), txt.length()-1, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // make sure that the resulting string is still Spannable
        feedHeader.setText(builder, TextView.BufferType.SPANNABLE);

        LinearLayout card1 = (LinearLayout)mView.findViewById(R.id.button1);
        card1.setOnClickListener(new OnAddCustomClickListener(mView));

        LinearLayout card2 = (LinearLayout)mView.findViewById(R.id.button2);
        card2.setOnClickListener(new OnAddCustomClickListener(mView));

        LinearLayout card3 = (LinearLayout)mView.findViewById(R.id.button3);
        card3.setOnClickListener(new OnAddCustomClickListener(mView));

        LinearLayout card4 = (LinearLayout)mView.findViewById(R.id.button4);
        card4.setOnClickListener(new OnAddCustomClickListener(mView));

        LinearLayout card5 = (LinearLayout)mView.findViewById(R.id.button5);
        card5.setOnClickListener(new OnAddCustomClickListener(mView));

        importRssUrl = (LinearLayout) mView.findViewById(R.id.import_rss_url);
        createLocationCont = (LinearLayout) mView.findViewById(R.id.create_location_cont);
        importOpmlCont = (LinearLayout) mView.findViewById(R.id.import_ompl_cont);
        exportOpmlCont = (LinearLayout) mView.findViewById(R.id.export_ompl_cont);

    }

    /**
     * Initialize the authorized rest adapter.
     */
    private void initializeAuthAdapter(){

        // The adapter is built once and reused on later calls.
        if (adapter_stg_auth != null){
            return;
        }

        // Request interceptor
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The token is read on every request, not when the adapter is built, so a token
                // refreshed later is still used by this cached adapter.
                request.addHeader("Authorization", "Bearer " + getToken());
            }
        };

        adapter_stg_auth = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(requestInterceptor)
                .build();

        api_stg_auth = adapter_stg_auth.create(NewsTabApi.class);

    }

    /**
     * Initialize the common non authorized rest adapter.
     */
    private void initializeCommonAdapter(){

        // The adapter is built once and reused on later calls.
        if (adapter_stg != null){
            return;
        }

        adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);

    }

    /**
     * Confirm the opml import options: 1- Discard imported sections, 2- Go to organizeSections or 3- Finish this.
     */
    private void initializeConfirmOpmlCont(final int newSectionsCount, final int newFeedsCount, final int updatedSectionsCount){

        final LinearLayout confirmImportCont = (LinearLayout)importOpmlCont.findViewById(R.id.confirm_opml_import);
        confirmImportCont.setVisibility(View.VISIBLE);
        confirmImportCont.startAnimation(animationUp);

        TextView importStatus = (TextView)importOpmlCont.findViewById(R.id.import_status);
        // The text order differs from the parameter order. For example, (2, 5, 1) shows "2 new
        // sections created, 1 existing sections modified and 5 new feeds added".
        importStatus.setText(newSectionsCount + " new sections created, " + updatedSectionsCount + " existing sections modified and " + newFeedsCount + " new feeds added");

        Button discard = (Button)importOpmlCont.findViewById(R.id.discardOpml);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                discardOpmlImport(confirmImportCont);

            }
        });

        Button organize = (Button)importOpmlCont.findViewById(R.id.organizeOpml);
        organize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(mActivity, OrganizeSections.class);
                getActivity().startActivity(i);

            }
        });

        Button finish = (Button)importOpmlCont.findViewById(R.id.finishOpml);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This closes the import panel and puts its controls back in their pre-selection
                // state, so the next import starts from the file picker.
                importOpmlCont.setVisibility(View.GONE);
                importOpmlCont.startAnimation(animationDown);
                actionBarTitle.setText("Add Content");

                // Reset the opml imported sections
                confirmImportCont.setVisibility(View.GONE);
                importOpmlFile.setVisibility(View.VISIBLE);
                importOpmlToNewstab.setVisibility(View.GONE);
                selectedFileCont.setVisibility(View.GONE);

                // Save imported sections and select a section
                saveSections();

                int category;

                // AppController.getSections() must hold at least two entries, and at least three
                // when more than two items were imported, or get() throws.
                if (mItemArray.size()>2) {
                    category = 2;

                }else{
                    category = 1;
                }

                SectionsViewPager.setCategorySelected(AppController.getSections().get(category).getTitle());
                SectionsViewPager.setCategorySelectedId(AppController.getSections().get(category).getId());

                for (int i = 0; i<mItemArray.size(); i++){
                    mItemArray.get(i).setSource(""); // Change source on opml sections to empty to show they have been saved
                }

            }
        });

    }

    /**
     * Initialize Search Results Recycler View.
     */
    private void initializeFeedsList(){

        feedsRecycler.setVerticalScrollBarEnabled(false);

        feedsLayoutManager = new WrapContentLinearLayoutManager(mActivity);
        feedsRecycler.setLayoutManager(feedsLayoutManager);

        // Scroll listener loads more feeds
        feedsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Set indicators
                visibleItemCount = feedsLayoutManager.getChildCount();
                totalItemCount = feedsLayoutManager.getItemCount();
                pastVisibleItems = feedsLayoutManager.findFirstVisibleItemPosition();

                // This loads the next page only when the last item is on screen and the list has
                // been scrolled past its first item. For example, with 10 items, 6 visible and the
                // first visible at 4, 6 + 4 >= 10 triggers a load. At position 0 nothing loads, so
                // a short first page that fits the screen never asks for more.
                if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount) && pastVisibleItems!=0)
                {

                    // The flag is cleared before the request so later scroll events in the same
                    // gesture do not start duplicate loads. More pages load only once it is true
                    // again.
                    loading = false;

                    // Get more news
                    getFeeds(selectedFeed, searchType, feedsArray.size(), AppController.isTablet() ? 20 : 10, false);

                }

            }
        });

    }

    /**
     * Initialize the content of the fragment's viewpager.
     */
    private void initializeFeedsViewpagerContent(){

        // Each retry posts a fresh runnable 20 ms later rather than recursing on the stack, so a
        // long wait grows no stack. There is no retry limit: the loop runs until the fragment is
        // attached and the page holding the popular publishers list exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // retry until the fragment is attached
                try {
                    // Fragment.getResources() throws IllegalStateException while the fragment is
                    // not attached, so this call serves as the attachment test.
                    getResources();
                } catch (IllegalStateException e) {
                    initializeFeedsViewpagerContent();
                    return;
                }

                // The ViewPager inflates its pages lazily, so this list can still be missing after
                // attachment. Every recycler and progress bar below is looked up on the same
                // pages.
                if(viewPager.findViewById(R.id.popular_publishers_list_view) == null) {
                    initializeFeedsViewpagerContent();
                    return;
                }

                popularPublishersRecycler = (RecyclerView)viewPager.findViewById(R.id.popular_publishers_list_view);
                mProgressBarPopular = (SmoothProgressBar)viewPager.findViewById(R.id.progressBarPopular);
                AppHelper.initializeProgressBar(getResources(), mProgressBarPopular, getActivity());
                initializePopularPublishersRecycler();

                localPublishersRecycler = (RecyclerView)viewPager.findViewById(R.id.local_publishers_list_view);
                usStatesRecycler = (RecyclerView)viewPager.findViewById(R.id.us_states_list_view);
                mProgressBarLocal = (SmoothProgressBar)viewPager.findViewById(R.id.progressBarLocal);
                AppHelper.initializeProgressBar(getResources(),mProgressBarLocal , getActivity());
                initializeLocalPublishersRecycler();

                popularSectionsRecycler = (RecyclerView)viewPager.findViewById(R.id.popular_sections_list_view);
                mProgressBarTopics = (SmoothProgressBar)viewPager.findViewById(R.id.progressBarTopics);
                AppHelper.initializeProgressBar(getResources(), mProgressBarTopics, getActivity());
                initializePopularSectionsRecycler();

                // This must run before the openingOption branches, because the import and export
                // panels they open use containers that are looked up here.
                initializeAddCustomLayout();

                getPopularPublishers();
                getLocalPublishers(AppController.getUserCountryCode());

                // Values 9 to 12 each open one panel at start. Any other value leaves the default
                // navigation showing.
                if (openingOption==9){ // Show import opml layout
                    initializeImportOpmlCont();

                }else if (openingOption==10){ // Show export opml layout
                    initializeExportOpmlCont();

                }else if (openingOption==11){ // Show popular feeds

                    navBarCont.setVisibility(View.GONE);

                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);

                    regionFlag.setVisibility(View.VISIBLE);
                    regionFlag.startAnimation(animationUp);

                    // Page 1 is the popular feeds page opened by this option.
                    viewPager.setCurrentItem(1);

                }else if (openingOption==12){ // Add twitter feed
                    initializeTwitterFeedsCont();
                }

            }
        }, 20);

    }

    /**
     * Initialize import Rss Url Cont.
     */
    private void initializeImportRssUrlCont(){

        AppController.logUserAction("Open Import Rss Url layout");

        urlInput = (EditText)mView.findViewById(R.id.editText);
        urlInput.setTypeface(AppController.getLightFont());

        searchFeedByUrl = (ImageView)mView.findViewById(R.id.searchFeedByUrl);
        searchFeedByUrl.setOnClickListener(new OnSearchFeedByUrl());

        importRssUrl.setVisibility(View.VISIBLE);
        importRssUrl.startAnimation(animationUp);

        actionBarTitle.setText("Import RSS Url");

        // Focus and the soft keyboard are requested after the panel has been made visible and its
        // animation started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                urlInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

    }

    /**
     * Search a feed by Url.
     */
    public class OnSearchFeedByUrl implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            AppController.logUserAction("Search feed by url");

            hideKeyboard();

            mProgressBar.setVisibility(View.VISIBLE);

            // A new adapter is built on every click because the Url header carries the input
            // field's text. The interceptor reads that field when each request is sent, not when
            // this click fires.
            RestAdapter adapter_feed = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade requestFacade) {

                            // The text is sent as it was typed, and an empty field still sends an
                            // empty header.
                            requestFacade.addHeader("Url", String.valueOf(urlInput.getText())); // Set headers

                            requestFacade.addHeader("Authorization", "Bearer " + getToken());

                        }
                    })
                    .build();

            NewsTabApi api = adapter_feed.create(NewsTabApi.class);

            searchFeedByUrl(api);

        }
    }

    /**
     * Initialize Keyword Feed container.
     */
    private void initializeKeywordFeedCont(){

        AppController.logUserAction("Open Create Google alert layout");

        keywordFeedTitle = (EditText)mView.findViewById(R.id.set_keyword_feed_title);
        keywordFeedTitle.setTypeface(AppController.getLightFont());

        searchTerm = (EditText) mView.findViewById(R.id.enter_search_term);
        searchTerm.setTypeface(AppController.getLightFont());

        errorKeyword = (TextView) mView.findViewById(R.id.error_keyword);

        cancelKeywordFeed = (Button)mView.findViewById(R.id.cancel_keyword_feed);

        previewKeywordFeedBtn = (Button)mView.findViewById(R.id.preview_keyword_feed);
        previewKeywordFeedBtn.setOnClickListener(new OnPreviewKeywordFeed());

        createKeywordFeed = (Button)mView.findViewById(R.id.create_keyword_feed);
        createKeywordFeed.setOnClickListener(new OnCreateKeywordFeed());

        cancelKeywordFeed = (Button)mView.findViewById(R.id.cancel_keyword_feed);
        cancelKeywordFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createTopicCont.setVisibility(View.GONE);
                createTopicCont.startAnimation(animationDown);

                // The title goes back to whichever screen is under this panel: the popular feeds
                // list when it is visible, otherwise the main add-content view.
                if (popularFeedsCont.getVisibility()==View.VISIBLE){
                    actionBarTitle.setText("New Feed");

                }else{
                    actionBarTitle.setText("Add Content");
                }

                // The flag is made INVISIBLE rather than GONE, so it keeps its layout space.
                regionFlag.setVisibility(View.INVISIBLE);
                regionFlag.startAnimation(animationDown);

                hideKeyboard();

            }
        });

        createTopicCont.setVisibility(View.VISIBLE);
        createTopicCont.startAnimation(animationUp);

        actionBarTitle.setText("Create Google Alert");

        regionFlag.setVisibility(View.VISIBLE);
        regionFlag.startAnimation(animationUp);

        // Focus and the soft keyboard are requested after the panel has been made visible and its
        // animation started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                keywordFeedTitle.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(keywordFeedTitle, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

    }

    /**
     * Initialize Local Publishers container.
     */
    private void initializeLocalPublishersRecycler(){

        // The column count comes from AppController and is fixed when the fragment sets up its
        // content.
        localPublishersRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));

    }

    /**
     * Initialize Location Feed container.
     */
    private void initializeLocationFeedCont(){

        AppController.logUserAction("Open Create Google location layout");

        locationFeedTitle = (EditText)mView.findViewById(R.id.set_location_feed_title);
        locationFeedTitle.setTypeface(AppController.getLightFont());

        location = (EditText) mView.findViewById(R.id.enter_location);
        location.setTypeface(AppController.getLightFont());

        errorLocation = (TextView) mView.findViewById(R.id.error_location);

        createLocationCont.setVisibility(View.VISIBLE);
        createLocationCont.startAnimation(animationUp);

        actionBarTitle.setText("Create Location Feed");

        cancelLocationFeed= (Button)mView.findViewById(R.id.cancel_location_feed);

        previewLocationFeed= (Button)mView.findViewById(R.id.preview_location_feed);
        previewLocationFeed.setOnClickListener(new OnPreviewLocationFeed());

        createLocationFeed= (Button)mView.findViewById(R.id.create_location_feed);
        createLocationFeed.setOnClickListener(new OnCreateLocationFeed());

        cancelLocationFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createLocationCont.setVisibility(View.GONE);
                createLocationCont.startAnimation(animationDown);

                // The title goes back to whichever screen is under this panel: the popular feeds
                // list when it is visible, otherwise the main add-content view.
                if (popularFeedsCont.getVisibility()==View.VISIBLE){
                    actionBarTitle.setText("New Feed");

                }else{
                    actionBarTitle.setText("Add Content");
                }

                regionFlag.setVisibility(View.INVISIBLE);
                regionFlag.startAnimation(animationDown);

                hideKeyboard();

            }
        });

        regionFlag.setVisibility(View.VISIBLE);
        regionFlag.startAnimation(animationUp);

        // Focus and the soft keyboard are requested after the panel has been made visible and its
        // animation started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                locationFeedTitle.requestFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(locationFeedTitle, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);

    }

    /**
     * Create location alert for the input location.
     */
    public class OnCreateLocationFeed implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            AppController.logUserAction("Create location feed");

            // Only completely empty fields are rejected, so a title or location made of spaces
            // passes. The title is checked first, so only one error shows at a time.
            if (String.valueOf(locationFeedTitle.getText()).equals("")){
                showLocationError("Please provide a title");

            }else if (String.valueOf(location.getText()).equals("")){
                showLocationError("Please provide a location");

            }else{

                checkGoogleNewsLocation(String.valueOf(location.getText()), false);

            }

        }
    }

    /**
     * Initialize the navigation.
     */
    private void initializeNavBarCont(View view){

        // Glide.with throws IllegalArgumentException for a destroyed activity. When anything in
        // this block throws, the nav items after that point get no listener.
        try{

            navBarCont = (LinearLayout) view.findViewById(R.id.navigation_main);
            popularFeedsCont = (LinearLayout) view.findViewById(R.id.popular_feeds_cont);

            LinearLayout popularFeeds = (LinearLayout) view.findViewById(R.id.navMenu3);
            popularFeeds.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout viewFavorites = (LinearLayout) view.findViewById(R.id.navMenu7);
            viewFavorites.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout localSources = (LinearLayout) view.findViewById(R.id.navMenu4);
            localSources.setOnClickListener(new FeedsFragmentNavigation()); // Show local sources

            ImageView countryFlag = (ImageView) localSources.findViewById(R.id.countryFlag);
            Glide.with(mActivity)
                    .load(AppController.getUserCountryFlagUrlForLocal())
                    .into(countryFlag);

            TextView countryName = (TextView)localSources.findViewById(R.id.countryName);
            // The country name is read once, when the navigation is set up.
            countryName.setText("Local Publishers - " + AppController.getUserCountryName());

            LinearLayout popularTopics = (LinearLayout) view.findViewById(R.id.navMenu5);
            popularTopics.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout createAlert = (LinearLayout) view.findViewById(R.id.navMenu6);
            createAlert.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout importRss = (LinearLayout) view.findViewById(R.id.navMenu8);
            importRss.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout importOpml = (LinearLayout) view.findViewById(R.id.navMenu9);
            importOpml.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout exportOpml = (LinearLayout) view.findViewById(R.id.navMenu10);
            exportOpml.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout createLocation = (LinearLayout) view.findViewById(R.id.navMenu11);
            createLocation.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout addTwitterFeed = (LinearLayout) view.findViewById(R.id.navMenu12);
            addTwitterFeed.setOnClickListener(new FeedsFragmentNavigation());

        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

}
