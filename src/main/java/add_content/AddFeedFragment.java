package add_content;

import activities.AddContent;
import activities.AppController;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newstab.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AnalyticsHelper;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.AddCustomSectionRequest;
import model.FeedResponse;
import model.InitialData;
import model.RssSearchResponse;
import model.Section;
import model.SubSection;
import model.TwitterSearchTag;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddFeedFragment extends Fragment {

    ArrayList<Section> mItemArray = new ArrayList<>();
    View mView;
    Activity mActivity;
    ImageView cancelSearchIcon,
            overflowIcon,
            lupaIcon,
            searchFeedByUrl;
    EditText editFeedTitleBox,
            searchBox,
            urlInput,
            location,
            locationFeedTitle,
            keywordFeedTitle;
    Button exportOpmlFile,
            cancelAddFeedToSection,
            addFeedToSection,
            cancelAddingTheSection,
            saveSection,
            createLocationFeed,
            cancelLocationFeed;
    LinearLayout navBarCont,
            searchListCont,
            feedsListCont,
            colorsCont,
            colorOfTheSection,
            createTopicCont,
            createLocationCont;
    ImageView editTitleIcon;
    TextView actionBarTitle;
    Handler handleToast;
    Runnable showToast;
    SmoothProgressBar mProgressBar,
            mProgressBarTopics,
            mProgressBarLocal,
            mProgressBarPopular;

    /**
     * Read once when the class is initialised, so later endpoint changes in AppController do not
     * affect this fragment.
     */
    public static final String ENDPOINT = AppController.getEndpoint();

    Section sectionToAddTheFeed;
    FeedResponse feedToAddToSection;
    String chosenColorForSection;
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();
    ArrayList<String> mColors = new ArrayList<>();

    LinearLayout toastWithBtn,
            exportOpmlCont;

    ImageView selectedFeedAddIcon;

    AddToSectionAdapter addToSectionAdapter;
    FeedsAdapter feedsAdapter;
    SearchItemAdapter listAdapter;

    RecyclerView sectionsRecycler,
            feedsRecycler,
            searchRecycler,
            localPublishersRecycler,
            popularPublishersRecycler,
            popularSectionsRecycler,
            usStatesRecycler;

    String selectedFeed,
            filename;

    Animation animationDown, animationUp, animationFadeIn, animationFadeOut;

    Button createKeywordFeed,
            previewKeywordFeedBtn,
            cancelKeywordFeed,
            previewLocationFeed,
            importOpmlToNewstab;

    Button importOpmlFile;

    LinearLayout popularFeedsCont,
            importRssUrl;

    RelativeLayout selectedFileCont;

    TextView sectionInitials,
            searchLabel,
            errorKeyword,
            errorLocation;

    EditText sectionNameAdd;

    String selectedSection;

    ArrayList<Section> listOfSections = new ArrayList<>();

    Uri opmlUri;

    RestAdapter adapter_stg;
    NewsTabApi api_stg;

    RestAdapter adapter_stg_auth;
    NewsTabApi api_stg_auth;

    LinearLayoutManager feedsLayoutManager;
    int visibleItemCount, totalItemCount, pastVisibleItems;
    boolean loading = true;

    int openingOption;

    LinearLayout importOpmlCont;

    RelativeLayout regionFlag,
            searchCont,
            twitterFeedsCont;

    RecyclerView twitterFeedsRecycler;

    TwitterFeedsAdapter twitterFeedsAdapter;
    TwitterAuthClient mTwitterAuthClient;
    boolean isPreviewingTwitterFeed;
    boolean isAddingTwitterFeed;
    TwitterSearchTag previewingTwitterTag;
    boolean isPreviewingTopicFeed;

    ArrayList<Section> mItemArrayBeforeOpmlImport = new ArrayList<>();
    ArrayList<Section> mItemArrayAllBeforeOpmlImport = new ArrayList<>();
    RssSearchResponse feedToAddToSectionTopic;
    ViewPager viewPager;
    int searchType;
    int queryLength;
    EditText searchTerm;

    LinearLayout addSectionCont,
            sectionsListCont;

    /**
     * This creates a custom section on the server, inserts it locally, selects it, and then adds
     * the pending feed to it. Both callbacks stop early if the activity has been destroyed.
     */
    private void addCustomSection(AddCustomSectionRequest addCustomSectionRequest) {
        initializeAuthAdapter();

        api_stg_auth.addNewSection(
        addCustomSectionRequest,
        new Callback<Section>() {
            @Override
            public void failure(RetrofitError error) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                AppController.logError("post_custom_section", error);

                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(Section _section, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // A null section, a missing title, or an id starting with "00000000" with no class
                // name means no new section was created. The local section with the same name,
                // compared case-insensitively, is selected and the pending feed is still added to
                // it.
                if (_section == null
                || _section.getTitle() == null || (_section.getId().startsWith("00000000")
                && _section.getClassName() == null)) {
                    // If the section already exists, show it
                    for (int i = 0; mItemArray.size() > i; i++) {
                        // Every section is reset, so only matching titles stay selected. If
                        // several match, the last one decides the selected category.
                        if (mItemArray.get(i).getTitle().toLowerCase().equals(addCustomSectionRequest.Name.toLowerCase())) {
                            SectionsViewPager.setCategorySelected(mItemArray.get(i).getTitle());
                            SectionsViewPager.setCategorySelectedId(mItemArray.get(i).getId());

                            AppController.setShouldRefreshDashboard(true);

                            mItemArray.get(i).setIsSelected(true);

                        } else {
                            mItemArray.get(i).setIsSelected(false);
                        }
                    }

                    addToSectionAdapter.notifyDataSetChanged();

                    // Continue with adding feed to the section after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addFeedToSection(true);
                        }
                    }, 100);

                    return;
                }


                // The section is inserted at index 2 in stored data only when the user data passes
                // the check. The data is saved either way.
                InitialData user = AppController.loadInitialData();
                if (AppController.checkIfUserDataIsSafe(user)) {
                    user.getUser().getSections().add(2, _section);
                }
                AppController.saveInitialData(user);

                // add(2, ...) needs at least two sections already in the list, otherwise it throws
                // IndexOutOfBoundsException.
                mItemArray.add(2, _section);

                SectionsViewPager.setCategorySelected(_section.getTitle());
                SectionsViewPager.setCategorySelectedId(_section.getId());

                AppController.getAllSections().add(_section);
                // Inserted at index 1 here, not 2, so this list needs at least one entry.
                listOfSections.add(1, _section);

                // Reset all sections to not selected state and make it selected only for a matching one
                for (int i = 0; i < mItemArray.size(); i++) {
                    if (_section.getTitle().equals(mItemArray.get(i).getTitle())) {
                        mItemArray.get(i).setIsSelected(true);
                    } else {
                        mItemArray.get(i).setIsSelected(false);
                    }
                }

                saveSections();

                addToSectionAdapter.notifyDataSetChanged();

                // Pager position 1 must hold an AddSectionFragment, and mActivity must be an
                // AddContent, or the casts throw. The fragment may not be created yet, so null is
                // skipped.
                AddSectionFragment addSectionFragment = (AddSectionFragment) ((AddContentFragmentPagerAdapter) ((AddContent) mActivity).getViewPager().getAdapter()).getRegisteredFragment(1);
                if (addSectionFragment != null) {
                    addSectionFragment.filterListOfNormalSections();
                    addSectionFragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

                // This is sent after the local lists hold the new section, so the order posted
                // includes it.
                AppController.postNewSectionsOrder();

                // Refresh dashboard
                AppController.setShouldRefreshDashboard(true);
                // Send event to analytics
                AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_SECTION");

                // Continue with adding feed to the section after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addFeedToSection(true);
                    }
                }, 100);
            }
        });

    }

    /**
     * Add normal feed to the specific section
     */
    private void addFeedToSection(final boolean addingFeedToNewlyCreatedSection) {
        // This adds feedToAddToSection to the selected section. The name must be 1 to 350
        // characters, counted before encoding. A new RestAdapter is built on each call so the
        // headers carry this feed's details.
        final String feedName = String.valueOf(editFeedTitleBox.getText());

        if (feedName.length() > 350) {
            AppController.showToast("Feed name is too long", mActivity);
            return;
        }
        if (feedName.length() == 0) {
            AppController.showToast("Feed name has to contain at least one character", mActivity);
            return;
        }
        hideKeyboard();
        mProgressBar.setVisibility(View.VISIBLE);

        final RestAdapter adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // The interceptor runs when the request is built, so it reads
                        // feedToAddToSection and selectedSection as they are then, not as they
                        // were when this method was called; only feedName is fixed at call time.
                        requestFacade.addHeader("FeedId", feedToAddToSection.feedId);
                        requestFacade.addHeader("IconUrl", feedToAddToSection.iconUrl);
                        try {
                            // Header values are URL-encoded as UTF-8, so "Tech & Science" is sent
                            // as "Tech+%26+Science". The Java platform always supports UTF-8, so
                            // the catch is not reached.
                            requestFacade.addHeader("Name", URLEncoder.encode(feedName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Only Google News URLs are encoded; all other feed URLs go into the
                        // header unchanged.
                        if (feedToAddToSection.feedUrl.contains("news.google.com")) {
                            try {
                                requestFacade.addHeader("RssUrl", URLEncoder.encode(feedToAddToSection.feedUrl, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            requestFacade.addHeader("RssUrl", feedToAddToSection.feedUrl);
                        }
                        requestFacade.addHeader("SiteUrl", feedToAddToSection.domain);

                        requestFacade.addHeader("SectionId", selectedSection);

                        requestFacade.addHeader("Authorization", "Bearer " + getToken());
                        requestFacade.addHeader("Content-Encoding", "deflate");
                    }
                })
                .build();

        NewsTabApi api_stg = adapter_stg.create(NewsTabApi.class);

        api_stg.addFeedToSection(
                new Callback<SubSection>() {
                    @Override
                    public void failure(RetrofitError error) {
                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                            return;
                        }
                        AppController.logError("add_feed_to_section", error);

                        AppController.showToast("Adding feed to the section failed", mActivity);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void success(SubSection subSection, Response response) {
                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                            return;
                        }
                        mProgressBar.setVisibility(View.GONE);
                        if (subSection == null) {
                            AppController.showToast("Something went wrong", mActivity);
                            return;
                        }
                        if (addingFeedToNewlyCreatedSection) {
                            addSectionCont.setVisibility(View.GONE);
                        }
                        int allIndex = 0;
                        // This branch needs the exact message text, and getMessage() must not be
                        // null here. allIndex becomes the last subsection whose id equals the feed
                        // id, and stays 0 if none match.
                        if (subSection.getMessage().equals("Feed is already in section.")) {
                            for (int j = 0; sectionToAddTheFeed.getSubSections().size() > j; j++) {
                                if (sectionToAddTheFeed.getSubSections().get(j).getId().equals(feedToAddToSection.feedId)) {
                                    allIndex = j;
                                }
                            }

                            showToastWithButton("Feed is already in section.");
                        } else {
                            // The new feed goes right after "All" when there is more than one
                            // subsection, else at the front. For example, [All, A, B] becomes
                            // [All, new, A, B] with allIndex 1, and [X] becomes [new, X].
                            if (sectionToAddTheFeed.getSubSections().size() > 1) {
                                allIndex = 1;
                            }
                            sectionToAddTheFeed.getSubSections().add(allIndex, subSection);


                            // A section that now has two or more subsections gets an "All" entry
                            // at the front if it lacks one, which pushes the new feed to index 1.
                            // For example, [new, X] becomes [All, new, X]. An empty section only
                            // gets [new], with allIndex 0.
                            if (sectionToAddTheFeed.getSubSections().size() > 1 && (!sectionToAddTheFeed.getSubSections().get(0).getTitle().equals("All"))) {

                                SubSection allSubsection = new SubSection();
                                allSubsection.setTitle("All");
                                // The "All" subsection id is the section id with "-100" appended.
                                allSubsection.setId(sectionToAddTheFeed.getId() + "-100");

                                sectionToAddTheFeed.getSubSections().add(0, allSubsection);

                                allIndex = 1;
                            }

                            // Track add feed event
                            AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_FEED");

                            AppController.addFeed(subSection, sectionToAddTheFeed.getId());

                            showToastWithButton("Feed added to " + sectionToAddTheFeed.getTitle());
                        }

                        // If allIndex is outside the subsection list, the selection falls back to
                        // "All" at index 0.
                        try {
                            // Set as lastActiveFeed
                            PagerSlidingTabStrip.setSelectedFeed(sectionToAddTheFeed.getSubSections().get(allIndex).getTitle());
                            PagerSlidingTabStrip.setSelectedFeedIndex(allIndex);


                            sectionToAddTheFeed.setLastActiveFeedIndex(allIndex);

                            SectionsViewPager.setCategorySelected(sectionToAddTheFeed.getTitle());
                            SectionsViewPager.setCategorySelectedId(sectionToAddTheFeed.getId());

                            saveSections();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();

                            // Set as lastActiveFeed
                            PagerSlidingTabStrip.setSelectedFeed("All");
                            PagerSlidingTabStrip.setSelectedFeedIndex(0);
                        }

                        // Runs on both paths, so the section list is saved even when the try block
                        // failed part-way.
                        saveSections();

                        sectionsListCont.setVisibility(View.GONE);
                        sectionsListCont.startAnimation(animationDown);

                        if (selectedFeedAddIcon != null) {
                            selectedFeedAddIcon.setImageResource(R.drawable.checked_yellow);
                        }

                        cancelSearchIcon.setVisibility(View.GONE);
                        editFeedTitleBox.setVisibility(View.GONE);
                        editTitleIcon.setVisibility(View.GONE);
                        actionBarTitle.setVisibility(View.VISIBLE);
                        actionBarTitle.setText("New Feed");

                        if (createTopicCont != null) {
                            if (createTopicCont.getVisibility() == View.VISIBLE) {
                                keywordFeedTitle.setText("");
                                searchTerm.setText("");
                            }
                        }

                        // When the topic form is showing, the region flag and the alert title come
                        // back for the next entry; otherwise the flag is hidden but keeps its
                        // space.
                        if (createTopicCont.getVisibility() == View.VISIBLE) {
                            regionFlag.setVisibility(View.VISIBLE);
                            regionFlag.startAnimation(animationUp);

                            actionBarTitle.setText("Create Google Alert");
                        } else {
                            regionFlag.setVisibility(View.INVISIBLE);
                            actionBarTitle.setText("New Feed");
                        }


                        AppController.setShouldRefreshDashboard(true);
                        AppController.setIsFeedAdded(true);
                    }
                }
        );

    }

    /**
     * This connects an existing section by id on the server. mTwitterAuthClient is cleared after
     * both success and failure.
     */
    private void addSection(final Section section) {
        initializeAuthAdapter();

        api_stg_auth.addSection(
                section.getId(),
                new Callback<Section>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        mTwitterAuthClient = null;

                        AppController.logError("add_section", error);

                        AppController.showToast("Something went wrong", mActivity);
                    }

                    @Override
                    public void success(Section _section, Response response) {

                        if (_section == null) {
                            return;
                        }

                        _section.setConnected(true);

                        // The side icon comes from the local section passed in, replacing whatever
                        // the response carried.
                        _section.setSideIcon(section.getSideIcon());


                        SectionsViewPager.setCategorySelected(_section.getTitle());
                        SectionsViewPager.setCategorySelectedId(_section.getId());


                        // AppController.getSections() needs at least two entries for this insert
                        // at index 2.
                        AppController.getSections().add(2, _section);

                        showToastWithButton("Twitter successfully added");

                        mProgressBar.setVisibility(View.GONE);

                        initializeTwitterFeedsCont();

                        mTwitterAuthClient = null;

                        AppController.getTwitterLists(_section, null, null);
                        AppController.setShouldRefreshDashboard(true);
                    }
                }
        );
    }

    /**
     * The first section whose title equals the given name exactly decides the path. If it is
     * already connected, AppController.getTwitterSection() is used and no server call is made. If
     * no title matches, the blank Section created here goes to addSection.
     */
    private void addSectionToUserSections(String section) {
        Section sectionToAdd = new Section();

        boolean alreadyConnected = false;

        for (int i = 0; AppController.getAllSections().size() > i; i++) {
            if (AppController.getAllSections().get(i).getTitle().equals(section)) {
                if (AppController.getAllSections().get(i).isConnected()) {
                    sectionToAdd = AppController.getTwitterSection();
                    alreadyConnected = true;
                } else {
                    // Marked connected before the server answers; addSection's failure path does
                    // not reset this.
                    AppController.getAllSections().get(i).setConnected(true);
                    sectionToAdd = AppController.getAllSections().get(i);
                }

                break;
            }

        }

        if (!alreadyConnected) {
            addSection(sectionToAdd);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTwitterAuthClient = null;

            if (sectionToAdd != null) {
                SectionsViewPager.setCategorySelected(sectionToAdd.getTitle());
                SectionsViewPager.setCategorySelectedId(sectionToAdd.getId());

                showToastWithButton("Twitter successfully connected");

                initializeTwitterFeedsCont();
                AppController.setShouldRefreshDashboard(true);
                AppController.getTwitterLists(sectionToAdd, null, null);

            }
        }
    }

    /**
     * The Twitter section is the last one with this fixed section type id whose title contains
     * "Twitter". Without one, nothing happens and no progress is shown.
     */
    private void addTwitterFeed(final TwitterSearchTag twitterTag, final int position) {
        int indexOfTwitter = -1;
        for (int i = 0; i < mItemArray.size(); i++) {
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")
                    && mItemArray.get(i).getTitle().contains("Twitter")) {
                indexOfTwitter = i;
            }
        }

        if (indexOfTwitter == -1) {
            return;
        }
        final int finalIndexOfTwitter = indexOfTwitter;

        mProgressBar.setVisibility(View.VISIBLE);
        initializeAuthAdapter();
        api_stg_auth.addSpecialSocialFeed(
                "twitter",
                twitterTag.getTagType(),
                mItemArray.get(indexOfTwitter).getId(),
                twitterTag.getUsername(),

                new Callback<SubSection>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        AppController.logError("add_twitter_feed", error);
                        AppController.showToast("Adding twitter feed failed", mActivity);
                    }

                    @Override
                    public void success(final SubSection _subSection, Response response) {
                        if (_subSection == null) {
                            AppController.showToast("Adding twitter feed failed", mActivity);
                            return;
                        }
                        int index = mItemArray.get(finalIndexOfTwitter).getSubSections().size();
                        // The new feed goes before the first subsection titled with "@" or "#",
                        // otherwise at the end. For example, [Timeline, Mentions, @a, #b] gives
                        // index 2.
                        for (int i = 0; i < mItemArray.get(finalIndexOfTwitter).getSubSections().size(); i++) {
                            if (mItemArray.get(finalIndexOfTwitter).getSubSections().get(i).getTitle().startsWith("@") || mItemArray.get(finalIndexOfTwitter).getSubSections().get(i).getTitle().startsWith("#")) {
                                index = i;
                                break;
                            }
                        }

                        mItemArray.get(finalIndexOfTwitter).getSubSections().add(index, _subSection);
                        saveSections();

                        AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_FEED");

                        AppController.addFeed(_subSection, mItemArray.get(finalIndexOfTwitter).getId());

                        showToastWithButton("Feed added to Twitter");

                        try {
                            // Set as lastActiveFeed
                            PagerSlidingTabStrip.setSelectedFeed(twitterTag.getUsername());
                            PagerSlidingTabStrip.setSelectedFeedIndex(index);
                            mItemArray.get(finalIndexOfTwitter).setLastActiveFeedIndex(index);

                            SectionsViewPager.setCategorySelected(mItemArray.get(finalIndexOfTwitter).getTitle());
                            SectionsViewPager.setCategorySelectedId(mItemArray.get(finalIndexOfTwitter).getId());

                            saveSections();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();

                            // Set as lastActiveFeed
                            PagerSlidingTabStrip.setSelectedFeed("Timeline");
                            PagerSlidingTabStrip.setSelectedFeedIndex(0);
                        }
                        // Only the tapped row is refreshed, so position must still match
                        // twitterTag in the adapter.
                        twitterTag.setAdded(true);
                        twitterFeedsAdapter.notifyItemChanged(position);
                        mProgressBar.setVisibility(View.GONE);


                        final LinearLayout twitterFeedAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
                        // Hidden only when visible, so the slide-down animation never plays on a
                        // panel already gone.
                        if (twitterFeedAddCont.getVisibility() == View.VISIBLE) {
                            twitterFeedAddCont.setVisibility(View.GONE);
                            twitterFeedAddCont.startAnimation(animationDown);
                        }
                        AppController.setShouldRefreshDashboard(true);
                        AppController.setIsFeedAdded(true);
                    }
                });

    }

    /**
     * This always returns true at once; the real result arrives later in the callback. The country
     * is fixed to "US".
     */
    private boolean checkGoogleNewsLocation(String locationName, final boolean isForPreview) {
        initializeAuthAdapter();

        api_stg_auth.checkGoogleNewsLocation(
                locationName,
                "US",
                new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        AppController.logError("check_google_news_location", error);
                        AppController.showToast("Something went wrong", mActivity);
                    }

                    @Override
                    public void success(String _res, Response response) {
                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                            return;
                        }
                        // Only the exact string "true" counts as a recognised location.
                        // isForPreview then chooses preview or create, and any other reply shows
                        // the location error.
                        if (_res.equals("true") && !isForPreview) {
                            createLocationFeed();

                        } else if (_res.equals("true") && isForPreview) {
                            previewLocationFeed();

                        } else {
                            showLocationError("Can't recognize location");
                        }
                    }
                }
        );

        return true;
    }

}
