/*
 * Drives the screen where a user finds feeds and files them into sections: it searches publishers,
 * topics and URLs, shows popular, local and US-state publishers, builds Google News keyword and
 * location feeds, imports and exports OPML files and adds Twitter user or hashtag feeds. For
 * publisher, topic, URL, keyword and location feeds, the chosen item ends up in
 * feedToAddToSection, the sections grid opens, a selected tile sets selectedSection and
 * sectionToAddTheFeed through setSectionSelection, and addFeedToSection posts the feed with its
 * details in request headers. Result rows live in feedsArray, which FeedsAdapter reads directly,
 * while mItemArray mirrors AppController's section list and saveSections writes it back. mActivity
 * is set in onAttach and the view fields in onCreate and onCreateView before any handler runs, and
 * each REST adapter is built lazily just before its first call.
 */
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
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import com.bumptech.glide.Glide;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import model.FeedsResponse;
import model.SectionsAndFeedsToDiscard;
import model.SectionsAndFeedsToDiscardInner;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import com.squareup.okhttp.OkHttpClient;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import model.GoogleAlert.GoogleAlertResponse;
import model.GoogleAlert.GoogleCategory;
import model.SearchResponse;
import retrofit.client.OkClient;
import retrofit.mime.TypedFile;
import activities.OrganizeSections;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import daltador.views.WrapContentLinearLayoutManager;
import activities.PreviewFeed;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import daltador.views.ResizeAnimation;
import model.FeedsDataResponse;
import model.GoogleAlert.GoogleAlertItemResponse;
import model.SocialAccountResponse;
import model.SocialNetwork;
import retrofit2.Call;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import daltador.views.SlidingTabLayout;
import com.woxthebox.draglistview.DragItemAdapter;
import java.util.Random;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.StyleSpan;
import java.util.regex.PatternSyntaxException;
import model.Country;

/**
 * The fields hold two kinds of state: view references looked up in onCreate and onCreateView, and
 * the selection state that passes between the search, preview and add steps. Several header views
 * (actionBarTitle, editTitleIcon, regionFlag, editFeedTitleBox, overflowIcon) are found in the
 * host activity's layout, not in this fragment's view.
 */
public class AddFeedFragment extends Fragment {

    //Section lists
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
    //Main containers & interface elements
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
            //Progress bar of the popular feeds
            mProgressBarPopular;

    /**
     * Static and read once when the class is loaded, so every adapter built in this fragment,
     * shared or per call, targets the same base URL for the life of the process.
     */
    public static final String ENDPOINT = AppController.getEndpoint();

    /**
     * Target section of the next add. setSectionSelection sets it when the selected grid tile is
     * bound, and addFeedToSection inserts the returned SubSection into its list. It is the same
     * object as the matching entry of mItemArray, because getSectionsOnly copies references, which
     * is how that insert reaches saveSections.
     */
    Section sectionToAddTheFeed;
    //Used when adding feed to section
    FeedResponse feedToAddToSection;
    /**
     * Hex color chosen in the new-section form. It stays null until a swatch is clicked; opening
     * the form clicks a random swatch, and OnCreateCustomSectionClick falls back to mColors index
     * 2 if it is still null.
     */
    String chosenColorForSection;
    /**
     * Backing list for FeedsAdapter, which is constructed with this very list, so every clear, add
     * or insert here needs a matching notify call on feedsAdapter. Its size is also the offset
     * sent for the next page.
     */
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();
    /**
     * Color strings parsed with Color.parseColor, replaced in onCreate by
     * AppController.getColors(). Index 2 is the default, and one of the first seven swatches is
     * clicked at random, so the palette needs at least seven entries.
     */
    ArrayList<String> mColors = new ArrayList<>();

    LinearLayout toastWithBtn,
            exportOpmlCont;

    /**
     * Plus icon of the result row that last opened the sections grid or a preview; after a
     * successful addFeedToSection it is switched to the checked image.
     */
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

    /**
     * selectedFeed is the query or publisher name behind the current results; the scroll listener
     * reuses it for later pages and the result labels show it. filename is the display name of the
     * picked OPML file.
     */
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

    /**
     * Id of the target section, sent as the SectionId header by addFeedToSection; set together
     * with sectionToAddTheFeed.
     */
    String selectedSection;

    /**
     * Items of the sections grid: the list from getSectionsOnly, whose index 0 is a blank
     * placeholder drawn as the New Section tile, so real sections start at 1.
     */
    ArrayList<Section> listOfSections = new ArrayList<>();

    /**
     * Content URI of the OPML file picked through the chooser (request code 8888);
     * importOpmlFileToNewstab copies from it.
     */
    Uri opmlUri;

    /**
     * Shared adapter without an Authorization header, built lazily by initializeCommonAdapter and
     * used for suggestions, feed pages, URL lookups and popular and local publishers.
     */
    RestAdapter adapter_stg;
    NewsTabApi api_stg;

    /**
     * Shared adapter whose interceptor adds the bearer token, built lazily by
     * initializeAuthAdapter; calls that need extra headers build their own adapter instead.
     */
    RestAdapter adapter_stg_auth;
    NewsTabApi api_stg_auth;

    LinearLayoutManager feedsLayoutManager;
    /**
     * Scroll metrics refreshed on every scroll of the results list and compared in the listener to
     * decide when to load the next page.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Paging gate: the scroll listener clears it when it asks for a page and each non-empty page
     * sets it again, so at most one page request is in flight. The Google News category list sets
     * it false so that list is never paged.
     */
    boolean loading = true;

    /**
     * The "OO" argument from getNewInstance. Once the pager is ready, 9 opens OPML import, 10 OPML
     * export, 11 the publisher tabs on the local page and 12 the Twitter panel; other values
     * change nothing.
     */
    int openingOption;

    LinearLayout importOpmlCont;

    RelativeLayout regionFlag,
            searchCont,
            twitterFeedsCont;

    RecyclerView twitterFeedsRecycler;

    TwitterFeedsAdapter twitterFeedsAdapter;
    TwitterAuthClient mTwitterAuthClient;
    /**
     * These flags tell onActivityResult which kind of preview came back with request code 9999: a
     * Twitter tag, a built Google News feed, or, with both false, a result row.
     */
    boolean isPreviewingTwitterFeed;
    //Twitter specific variables
    boolean isAddingTwitterFeed;
    /**
     * The Twitter tag whose preview is open; onActivityResult marks it selected when the preview
     * returns OK.
     */
    TwitterSearchTag previewingTwitterTag;
    boolean isPreviewingTopicFeed;

    /**
     * Deep copies made by AppHelper.cloneListOfSections just before an OPML import is merged, so
     * discardOpmlDataImport can restore both lists.
     */
    ArrayList<Section> mItemArrayBeforeOpmlImport = new ArrayList<>();
    ArrayList<Section> mItemArrayAllBeforeOpmlImport = new ArrayList<>();
    /**
     * Google News keyword or location feed built from a form; feedToAddToSection is mapped from it
     * before the sections grid opens.
     */
    RssSearchResponse feedToAddToSectionTopic;
    ViewPager viewPager;
    /**
     * Category argument for getFeedsByQuery, kept for paging: 1 topic, 2 site, 3 publisher. 9
     * marks that the Google News category list is showing, which notifyGoogleNewsCategories
     * checks.
     */
    int searchType;
    /**
     * Length of the newest suggestion query; a reply for a shorter query is dropped by
     * getSearchResults.
     */
    int queryLength;
    EditText searchTerm;

    //Custom section form
    LinearLayout addSectionCont,
            sectionsListCont;

    /**
     * Creates a custom section on the server, then after 100 ms on a new Handler continues with
     * addFeedToSection(true) so the pending feed goes into it. A null or untitled reply, or one
     * whose id has the prefix tested below and no class name, is handled as an existing section:
     * the local section with the same name, ignoring case, is selected, and the add continues with
     * whatever section selectedSection then names.
     */
    private void addCustomSection(AddCustomSectionRequest addCustomSectionRequest) {
        // Builds api_stg_auth on first use. Both callbacks touch views, so they return early once
        // the activity is destroyed.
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
                if (_section == null
                || _section.getTitle() == null || (_section.getId().startsWith("00000000")
                && _section.getClassName() == null)) {
                    // If the section already exists, show it
                    for (int i = 0; mItemArray.size() > i; i++) {
                        // Case-insensitive title match against the requested name. The match
                        // becomes the dashboard's selected category and every other section is
                        // deselected, so only one grid tile stays highlighted.
                        if (mItemArray.get(i).getTitle().toLowerCase().equals(addCustomSectionRequest.Name.toLowerCase())) {
                            SectionsViewPager.setCategorySelected(mItemArray.get(i).getTitle());
                            SectionsViewPager.setCategorySelectedId(mItemArray.get(i).getId());

                            AppController.setShouldRefreshDashboard(true);

                            mItemArray.get(i).setIsSelected(true);

                        } else {
                            mItemArray.get(i).setIsSelected(false);
                        }
                    }

                    // Rebinding the grid runs setSectionSelection for the highlighted tile, which
                    // is how selectedSection and sectionToAddTheFeed move to the matched section.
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


                // The new section is recorded in several places: persisted InitialData at index 2
                // (only when checkIfUserDataIsSafe accepts it), mItemArray at 2,
                // AppController.getAllSections() at the end, and listOfSections at 1, right after
                // the placeholder. add(2, ...) needs at least two entries or it throws
                // IndexOutOfBoundsException.
                InitialData user = AppController.loadInitialData();
                if (AppController.checkIfUserDataIsSafe(user)) {
                    user.getUser().getSections().add(2, _section);
                }
                AppController.saveInitialData(user);

                mItemArray.add(2, _section);

                SectionsViewPager.setCategorySelected(_section.getTitle());
                SectionsViewPager.setCategorySelectedId(_section.getId());

                AppController.getAllSections().add(_section);
                listOfSections.add(1, _section);

                // Reset all sections to not selected state and make it selected only for a matching one
                for (int i = 0; i < mItemArray.size(); i++) {
                    // Unlike the duplicate path this match is exact and case-sensitive.
                    // listOfSections now holds the new object, so the rebind makes it the target
                    // through setSectionSelection.
                    if (_section.getTitle().equals(mItemArray.get(i).getTitle())) {
                        mItemArray.get(i).setIsSelected(true);
                    } else {
                        mItemArray.get(i).setIsSelected(false);
                    }
                }

                // mItemArray is pushed to AppController before the new order is posted, so
                // postNewSectionsOrder and the dashboard see the inserted section.
                saveSections();

                addToSectionAdapter.notifyDataSetChanged();

                // Page 1 of the host activity's pager is the section list fragment; it is
                // refreshed only if it has already been created and registered.
                AddSectionFragment addSectionFragment = (AddSectionFragment) ((AddContentFragmentPagerAdapter) ((AddContent) mActivity).getViewPager().getAdapter()).getRegisteredFragment(1);
                if (addSectionFragment != null) {
                    addSectionFragment.filterListOfNormalSections();
                    addSectionFragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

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
        // The title comes from the editable header box, which callers fill with the feed's title,
        // so any rename typed there is what gets stored. Names longer than 350 characters or empty
        // are refused with a toast before any request.
        final String feedName = String.valueOf(editFeedTitleBox.getText());

        if (feedName.length() > 350) {
            AppController.showToast("Feed name is too long", mActivity);
            return;
        }
        if (feedName.length() == 0) {
            AppController.showToast("Feed name has to contain at least one character", mActivity);
            return;
        }
        // The progress bar is shown before the request; both callback outcomes hide it again
        // unless the activity is gone.
        hideKeyboard();
        mProgressBar.setVisibility(View.VISIBLE);

        // A fresh adapter per call, because the feed's details travel as request headers. The
        // interceptor reads feedToAddToSection and selectedSection when the request is made, so
        // they must stay unchanged until then.
        final RestAdapter adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        requestFacade.addHeader("FeedId", feedToAddToSection.feedId);
                        requestFacade.addHeader("IconUrl", feedToAddToSection.iconUrl);
                        try {
                            // The name is URL-encoded as UTF-8 so spaces and non-ASCII titles fit
                            // in a header; UTF-8 is a standard charset, so the catch is not
                            // expected to run.
                            requestFacade.addHeader("Name", URLEncoder.encode(feedName, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Only feed URLs pointing at Google News are URL-encoded, which escapes
                        // the ?, & and = of the built search and location URLs; other RSS URLs are
                        // sent unchanged.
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

                        // The token is read from preferences at request time.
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
                        // A null body is reported as an error and nothing local changes.
                        if (subSection == null) {
                            AppController.showToast("Something went wrong", mActivity);
                            return;
                        }
                        // Only the call from addCustomSection passes true, and only then is the
                        // new-section form hidden.
                        if (addingFeedToNewlyCreatedSection) {
                            addSectionCont.setVisibility(View.GONE);
                        }
                        // allIndex ends up as the tab to open in the section: the position of the
                        // existing or new feed, or 0 by default.
                        int allIndex = 0;
                        // Duplicates are reported through the message text. The loop finds the
                        // existing feed's position by id, the last match winning, and nothing is
                        // inserted or registered.
                        if (subSection.getMessage().equals("Feed is already in section.")) {
                            for (int j = 0; sectionToAddTheFeed.getSubSections().size() > j; j++) {
                                if (sectionToAddTheFeed.getSubSections().get(j).getId().equals(feedToAddToSection.feedId)) {
                                    allIndex = j;
                                }
                            }

                            showToastWithButton("Feed is already in section.");
                        } else {
                            // New feeds go in at 1, just after the leading "All" tab, when the
                            // section already has two or more feeds, otherwise at 0. Example:
                            // [All, A, B] becomes [All, new, A, B] with allIndex 1.
                            if (sectionToAddTheFeed.getSubSections().size() > 1) {
                                allIndex = 1;
                            }
                            sectionToAddTheFeed.getSubSections().add(allIndex, subSection);


                            // A section that reaches two feeds without a leading "All" tab gets
                            // one, with id "<section id>-100", which pushes the new feed to 1.
                            // Example: [A] becomes [new, A] and then [All, new, A], with allIndex
                            // 1.
                            if (sectionToAddTheFeed.getSubSections().size() > 1 && (!sectionToAddTheFeed.getSubSections().get(0).getTitle().equals("All"))) {

                                SubSection allSubsection = new SubSection();
                                allSubsection.setTitle("All");
                                allSubsection.setId(sectionToAddTheFeed.getId() + "-100");

                                sectionToAddTheFeed.getSubSections().add(0, allSubsection);

                                allIndex = 1;
                            }

                            // Track add feed event
                            AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_FEED");

                            // Registers the feed with AppController under the section's id, in
                            // addition to the local list change above.
                            AppController.addFeed(subSection, sectionToAddTheFeed.getId());

                            showToastWithButton("Feed added to " + sectionToAddTheFeed.getTitle());
                        }

                        // Makes the dashboard open on the added or existing feed. If allIndex is
                        // out of range, the catch falls back to the "All" tab at 0, and the save
                        // below still runs.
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

                        // Saved again so the list is stored even when the try block stopped before
                        // its own save.
                        saveSections();

                        // Closes the grid and resets the header to its search state.
                        sectionsListCont.setVisibility(View.GONE);
                        sectionsListCont.startAnimation(animationDown);

                        // Null until a result row's plus or preview button has run; the Google
                        // alert and location forms do not set it.
                        if (selectedFeedAddIcon != null) {
                            selectedFeedAddIcon.setImageResource(R.drawable.checked_yellow);
                        }

                        cancelSearchIcon.setVisibility(View.GONE);
                        editFeedTitleBox.setVisibility(View.GONE);
                        editTitleIcon.setVisibility(View.GONE);
                        actionBarTitle.setVisibility(View.VISIBLE);
                        actionBarTitle.setText("New Feed");

                        // When the Google alert form is still open, its fields are cleared and its
                        // title and region flag restored so another alert can be made right away.
                        if (createTopicCont != null) {
                            if (createTopicCont.getVisibility() == View.VISIBLE) {
                                keywordFeedTitle.setText("");
                                searchTerm.setText("");
                            }
                        }

                        if (createTopicCont.getVisibility() == View.VISIBLE) {
                            regionFlag.setVisibility(View.VISIBLE);
                            regionFlag.startAnimation(animationUp);

                            actionBarTitle.setText("Create Google Alert");
                        } else {
                            regionFlag.setVisibility(View.INVISIBLE);
                            actionBarTitle.setText("New Feed");
                        }


                        // Flags read by the dashboard so it reloads after this screen.
                        AppController.setShouldRefreshDashboard(true);
                        AppController.setIsFeedAdded(true);
                    }
                }
        );

    }

    /**
     * Connects a predefined section on the server by id, used here for the Twitter section. The
     * returned copy is marked connected, takes the side icon of the section that was sent, is
     * inserted at index 2 of AppController's sections and becomes the selected category; the
     * Twitter panel then opens and its lists are fetched.
     */
    private void addSection(final Section section) {
        initializeAuthAdapter();

        api_stg_auth.addSection(
                section.getId(),
                new Callback<Section>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        // Clearing mTwitterAuthClient ends the login flow on both outcomes, so
                        // proceedTwitterAuthentication stops forwarding results.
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

                        // The side icon is a local drawable id, so it is copied from the local
                        // section rather than taken from the reply.
                        _section.setSideIcon(section.getSideIcon());


                        SectionsViewPager.setCategorySelected(_section.getTitle());
                        SectionsViewPager.setCategorySelectedId(_section.getId());


                        // add(2, ...) needs at least two sections already present.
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
     * Looks for a section titled exactly as given in AppController.getAllSections(). A connected
     * match reuses AppController.getTwitterSection() and only updates the UI; an unconnected match
     * is flagged connected and sent to addSection. With no match, an empty new Section is sent to
     * addSection.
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
                    AppController.getAllSections().get(i).setConnected(true);
                    sectionToAdd = AppController.getAllSections().get(i);
                }

                // Only the first title match is used.
                break;
            }

        }

        if (!alreadyConnected) {
            addSection(sectionToAdd);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTwitterAuthClient = null;

            // When no Twitter section is available, only the progress bar and the login client are
            // reset.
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

    private void addTwitterFeed(final TwitterSearchTag twitterTag, final int position) {
        int indexOfTwitter = -1;
        // The Twitter section is found by a fixed section type id together with a title containing
        // "Twitter"; the last match wins, and without a match nothing is sent and no message is
        // shown.
        for (int i = 0; i < mItemArray.size(); i++) {
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")
                    && mItemArray.get(i).getTitle().contains("Twitter")) {
                indexOfTwitter = i;
            }
        }

        if (indexOfTwitter == -1) {
            return;
        }
        // A final copy so the callback can read the index.
        final int finalIndexOfTwitter = indexOfTwitter;

        mProgressBar.setVisibility(View.VISIBLE);
        initializeAuthAdapter();
        // getTagType() was set when the row was bound ("usertag" or "hashtag"), so only tags
        // already shown by TwitterFeedsAdapter can be added.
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
                        // The default insert point is the end of the list, used when no tag feed
                        // exists yet.
                        int index = mItemArray.get(finalIndexOfTwitter).getSubSections().size();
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

                        // Same tab selection as addFeedToSection; an out-of-range index falls back
                        // to "Timeline" at 0.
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
                        // Marks the tag added so its row shows the checked icon and
                        // OnAddTwitterFeeds skips it next time.
                        twitterTag.setAdded(true);
                        twitterFeedsAdapter.notifyItemChanged(position);
                        mProgressBar.setVisibility(View.GONE);


                        // The add bar closes after each successful feed, even while other selected
                        // tags are still being added.
                        final LinearLayout twitterFeedAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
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
     * Asks the server whether a location name is recognized, with the country fixed to "US". Only
     * a reply of exactly "true" continues, to createLocationFeed or previewLocationFeed depending
     * on isForPreview; any other reply shows "Can't recognize location". The returned value is
     * fixed at true and carries no result.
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

    /**
     * Closes the new-section form and returns to the sections grid for the pending feed: the
     * header shows its title again and the edit icon returns.
     */
    private class OnCancelAddingTheSectionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Cancel adding custom section");

            addSectionCont.setVisibility(View.GONE);
            addSectionCont.startAnimation(animationDown);
            actionBarTitle.setText(feedToAddToSection.title);
            sectionNameAdd.setText("");
            editTitleIcon.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * User clicks on the color of the section
     */
    private class OnColorLayoutClick implements View.OnClickListener {

        /**
         * Each swatch's tag is its index in both mColors and colorsCont. Padding 10 on the chosen
         * swatch lets its lighter outer layer show as a frame around the inner color; all others
         * go back to 0.
         */
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Pick color for custom section");

            for (int i = 0; mColors.size() > i; i++) {
                colorsCont.getChildAt(i).setPadding(0, 0, 0, 0);
            }

            colorsCont.getChildAt((int)v.getTag()).setPadding(10,10,10,10);
            chosenColorForSection = mColors.get((int)v.getTag());
            colorOfTheSection.setBackgroundColor(Color.parseColor(chosenColorForSection));
        }
    }

    /**
     * Typing into section name box, display the first two characters of the custom section
     */
    public class OnCustomSectionBoxChange implements TextWatcher {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Shows the first two typed characters as the section badge; fewer than two leaves it
            // blank. Example: "Science" gives "Sc", "S" gives an empty badge.
            if (s.length() > 1) {
                sectionInitials.setText(s.toString().substring(0, 2));
            } else {
                sectionInitials.setText("");
            }
        }
    }

    /**
     * Fetches one page of feeds for a query from the shared unauthenticated API and appends it to
     * feedsArray. skipRecord is the offset, 0 for a fresh search and feedsArray.size() when
     * paging; every caller passes 20 on tablets or 10 otherwise as isMain. isTopicFeed also asks
     * Google News for matching feeds, which getGoogleNewsFeeds puts at the top.
     */
    private void getFeeds(final String query, int categoryId, final int skipRecord, int isMain, final boolean isTopicFeed) {
        this.mProgressBar.setVisibility(View.VISIBLE);
        initializeCommonAdapter();
        this.api_stg.getFeedsByQuery(query, categoryId, skipRecord, isMain, new Callback<FeedsResponse>() {
            @Override
            public void success(FeedsResponse feedsResponse, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // An empty page means "no feeds" only when isTopicFeed is false; topic searches go
                // on so the Google News lookup still runs. The toast appears only for the first
                // page.
                if (feedsResponse == null || feedsResponse.getFeeds() == null || (feedsResponse.getFeeds().size() == 0 && !isTopicFeed)) {
                    if (skipRecord == 0) {
                        AppController.showToast("There are no active feeds for this publisher", mActivity);
                    }
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (isTopicFeed) {
                        // Capitalizes the first letter for the Google News lookup: "science"
                        // becomes "Science"; a one-character query is uppercased whole, so "x"
                        // becomes "X".
                        String g1 = query.length() > 1 ? query.substring(0, 1).toUpperCase() + query.substring(1) : query.toUpperCase();
                        getGoogleNewsFeeds(g1, AppController.getUserGoogleNewsEditionCode());
                    }

                    mProgressBar.setVisibility(View.GONE);
                    // Only the first page resets the header and hides the region flag.
                    if (skipRecord == 0) {
                        regionFlag.setVisibility(View.INVISIBLE);
                        actionBarTitle.setText("New Feed");
                    }

                    if (feedsResponse.getFeeds().size() != 0) {
                        loading = true;
                        feedsArray.addAll(feedsResponse.getFeeds());

                        // While the list is shorter than 21 items on tablets or 11 on phones it is
                        // treated as the first page: a new adapter is attached and the container
                        // animated in. Later pages are announced as an inserted range. Phone
                        // example: first page of 10 gives size 10, under 11, so a new adapter; a
                        // second page of 10 gives size 20 and notifyItemRangeInserted(10, 10).
                        int pageLimit = AppController.isTablet() ? 21 : 11;
                        if (feedsArray.size() < pageLimit) {
                            feedsListCont.setVisibility(View.VISIBLE);
                            feedsListCont.startAnimation(animationUp);

                            feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                            feedsRecycler.setAdapter(feedsAdapter);
                        } else {

                            // The insert is the page just appended.
                            feedsAdapter.notifyItemRangeInserted(feedsArray.size() - feedsResponse.getFeeds().size(), feedsResponse.getFeeds().size());

                        }
                    }

                    // The count goes into the label only while fewer than 10 results are loaded.
                    if (feedsArray.size() < 10) {
                        searchLabel.setText("Results for " + selectedFeed + " (" + feedsArray.size() + " feeds):");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // loading is not set back here, so after a failed page the scroll listener asks
                // for no more pages in this list.
                AppController.logError("get_feeds_by_query", error);
                AppController.showToast("Something went wrong", mActivity);
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Looks up feeds for a typed URL and appends them with the same first-page rule as getFeeds. A
     * null reply or a failure leaves the list as it is, with no message.
     */
    private void getFeedByUrl(String feedUrl) {
        initializeCommonAdapter();
        this.api_stg.getByFeedUrl(feedUrl, new Callback<FeedsResponse>() {
            @Override
            public void success(FeedsResponse feedsResponse, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                if (feedsResponse == null) {
                    return;
                }
                if (feedsResponse.getFeeds().size() != 0) {
                    loading = true;
                    feedsArray.addAll(feedsResponse.getFeeds());

                    // The first page creates the adapter, later pages are appended to it
                    if (feedsArray.size() < (AppController.isTablet() ? 21 : 11)) {
                        feedsListCont.setVisibility(View.VISIBLE);
                        feedsListCont.startAnimation(animationUp);

                        feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                        feedsRecycler.setAdapter(feedsAdapter);
                    } else {
                        // The insert is the page just appended.
                        feedsAdapter.notifyItemRangeInserted(feedsArray.size() - feedsResponse.getFeeds().size(), feedsResponse.getFeeds().size());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_by_feed_url", error);
            }
        });
    }

    /**
     * Draws grid position 0 as the New Section tile. Its int tag 0 is what AddToSectionAdapter's
     * click handler tests to open the new-section form.
     */
    private void createAddSectionListItem(AddToSectionAdapter.ViewHolder mHolder) {
        mHolder.mText.setText("New Section");
        mHolder.mText.setTextColor(getResources().getColor(R.color.lightBlue));

        mHolder.mImageText.setVisibility(View.GONE);
        mHolder.mImage.setImageResource(R.drawable.addbuttonblue);
        mHolder.mItemCont.setBackgroundResource(R.color.dark2Color);

        Glide.with(mActivity)
                .load(R.drawable.scratch_bcg)
                .into(mHolder.mScratchBcg);

        mHolder.mImage.setPadding(20, 20, 20, 20);

        mHolder.itemView.setTag(0);
    }

    /**
     * Draws position 0 of the topics grid as the "Create Google Alert" tile. Its tag is the String
     * "0", which PopularTopicsAdapter's click handler compares with equals; other topic tiles
     * carry their topic name.
     */
    private void createTopicFeedItem(PopularTopicsAdapter.ViewHolder mHolder) {

        mHolder.mText.setText("Create Google Alert");
        mHolder.mText.setPadding(0, 0, 0, 0);
        mHolder.sectionImage.setImageResource(R.drawable.addbutton);
        mHolder.sectionImage.setPadding(20, 20, 20, 20);

        Glide.with(mActivity)
                .load(R.drawable.scratch_bcg)
                .into(mHolder.mScratchBcg);

        mHolder.mBackground.setVisibility(View.VISIBLE);
        mHolder.mBackground.setBackgroundColor(getResources().getColor(R.color.darkColor));
        mHolder.mPoweredByGoogle.setVisibility(View.VISIBLE);

        // The line_height dimension is used as padding on all four sides.
        int largePadding = (int) getResources().getDimension(R.dimen.line_height);
        mHolder.itemView.setPadding(largePadding, largePadding, largePadding, largePadding);
        mHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));

        mHolder.itemView.setTag("0");
    }

    /**
     * Finds the new-section form's views in the fragment layout and wires save, cancel and the
     * name watcher; the color swatches are added later by createColorsContainer.
     */
    private void createAddSectionLayout(View rootView) {
        addSectionCont = (LinearLayout) rootView.findViewById(R.id.addSectionCont);
        colorOfTheSection = (LinearLayout) rootView.findViewById(R.id.colorOfTheSection);

        cancelAddingTheSection = (Button) rootView.findViewById(R.id.cancelAddingTheSection);
        cancelAddingTheSection.setOnClickListener(new OnCancelAddingTheSectionClick());

        saveSection = (Button) rootView.findViewById(R.id.saveSection);
        saveSection.setOnClickListener(new OnCreateCustomSectionClick());

        sectionNameAdd = (EditText) rootView.findViewById(R.id.sectionNameAdd);
        sectionNameAdd.setTypeface(AppController.getLightFont());
        sectionNameAdd.setText("");
        sectionNameAdd.addTextChangedListener(new OnCustomSectionBoxChange());

        sectionInitials = (TextView) rootView.findViewById(R.id.sectioInitials);
    }

    /**
     * Builds the swatch row only once; later calls return because colorsCont is already set. Each
     * swatch is an outer layout in the shade AppHelper.getLighterShade returns for factor 0.7,
     * holding a full-size inner layout in the exact color.
     */
    private void createColorsContainer(LinearLayout rootView) {

        // Empty then-branch: building continues only while colorsCont is still null.
        if (colorsCont == null) {
        } else {
            return;
        }

        // Looked up inside the given root, which is addSectionCont.
        colorsCont = (LinearLayout) rootView.findViewById(R.id.colorsCont);

        for (int i = 0; mColors.size() > i; i++) {
            LinearLayout color = new LinearLayout(mActivity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            color.setLayoutParams(param);

            // The params just set are edited in place: width 0 with weight 1 shares the row
            // evenly, with 4 px margins on each side.
            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)color.getLayoutParams();
            lparams.width = 0;
            lparams.weight = 1;
            lparams.leftMargin = 4;
            lparams.rightMargin = 4;

            color.setBackgroundColor(AppHelper.getLighterShade(Color.parseColor(mColors.get(i)), 0.7f));

            LinearLayout color2 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            color2.setLayoutParams(param2);
            color2.setBackgroundColor(Color.parseColor(mColors.get(i)));
            color.addView(color2);

            color.setOnClickListener(new OnColorLayoutClick());
            // The index tag ties the swatch to mColors for OnColorLayoutClick.
            color.setTag(i);

            colorsCont.addView(color);
        }

        // The default preview uses index 2, the same fallback color OnCreateCustomSectionClick
        // sends.
        colorOfTheSection.setBackgroundColor(Color.parseColor(mColors.get(2)));
    }

    private void checkIfTwitterFeedAlreadyAdded(TwitterSearchTag feedResponse) {
        Section twitterSection = AppController.getTwitterSection();

        String tagTitle = feedResponse.getProfilePictureUrl().startsWith("#") ? "#" + feedResponse.getUsername() : "@" + feedResponse.getUsername();
        for (int i = 0; i < twitterSection.getSubSections().size(); i++) {
            // Null entries in the subsection list are skipped.
            if (twitterSection.getSubSections().get(i) == null) {
                continue;
            }

            if (((SubSection) twitterSection.getSubSections().get(i)).getTitle().equals(tagTitle)) {
                feedResponse.setAdded(true);
            }
        }

    }

    /**
     * Starts the Twitter SDK login. The client is kept in mTwitterAuthClient so
     * proceedTwitterAuthentication can pass the login's activity result back to it. On success the
     * active session's token, user id, secret and user name go to registerSocialAccount with
     * network id 2, together with the user's full name.
     */
    private void connectToTwitter() {
        mProgressBar.setVisibility(View.VISIBLE);
        this.mTwitterAuthClient = new TwitterAuthClient();
        this.mTwitterAuthClient.authorize(this.mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            public void success(Result<TwitterSession> result) {
                TwitterSession session = (TwitterSession) Twitter.getSessionManager().getActiveSession();
                registerSocialAccount(session.getAuthToken().token, Long.toString(session.getUserId()), AppController.getUser_2().getFullName(), "http://unexpected123unexpected.png", session.getUserName(), 2, session.getAuthToken().secret, session.getUserName());
            }

            // Failure only resets the progress bar and drops the client; no message is shown.
            public void failure(TwitterException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mTwitterAuthClient = null;
            }
        });
    }

    /**
     * Writes the stream to a file of the given name in the app-private "opml" directory, 1 KB at a
     * time, until read returns 0 or less. The finally block closes both streams on every exit,
     * including the early returns when no directory is available.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copy(InputStream in, String name) throws IOException {
        OutputStream out = null;
        try {
            ContextWrapper cw = new ContextWrapper(this.mActivity);
            File directory;
            try {
                // getDir with mode 0 (Context.MODE_PRIVATE) creates the directory if it does not
                // exist yet.
                directory = cw.getDir("opml", 0);
            } catch (NullPointerException e) {
                return;
            }
            if (directory == null) {
                return;
            }
            File d = new File(directory, name);
            out = new FileOutputStream(d);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Export flow. Without write permission the permission is requested and
     * onRequestPermissionsResult comes back with code 2. Otherwise a token is fetched and built
     * into a download URL for DownloadManager, which saves the file to the public Downloads folder
     * under a name made from the user's full name and today's date in yyyy-MM-dd form.
     */
    private void generateOpmlFileToken() {
        if (isStoragePermissionGranted(2)) {
            initializeAuthAdapter();
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.api_stg_auth.generateOpmlFileToken(new Callback<String>() {
                public void success(String response, Response s) {
                    String url = "";
                    try {
                        // The token is URL-encoded because it is sent as a query parameter.
                        url = ApplicationEnvironment.getEndpoint() + "/api/global/downloadOpmlFile?opmlToken=" + URLEncoder.encode(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription("Export Newstab OPML file");
                    request.setTitle("NewsTabOpml-" + AppController.getUser_2().getFullName() + "-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".opml");
                    request.allowScanningByMediaScanner();
                    // 1 is DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the
                    // notification stays after the download completes.
                    request.setNotificationVisibility(1);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "NewsTabOpml-" + AppController.getUser_2().getFullName() + "-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".opml");
                    ((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    mProgressBar.setVisibility(View.GONE);
                    AppController.showToast("File is stored into your Download folder", mActivity);
                }

                public void failure(RetrofitError error) {
                    mProgressBar.setVisibility(View.GONE);
                    AppController.showToast("Something went wrong.", mActivity);
                }
            });
        }
    }

    /**
     * After the server discards the imported data, local state is rolled back to the snapshots
     * taken when the import was merged: mItemArray and AppController's section and all-section
     * lists are replaced, the section list page is refreshed, and the import panel returns to its
     * pick-a-file state.
     */
    private void discardOpmlDataImport(SectionsAndFeedsToDiscard mSectionsAndFeedsToDiscard, final LinearLayout confirmImportCont) {
        initializeAuthAdapter();
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.api_stg_auth.discardOpmlDataImport(mSectionsAndFeedsToDiscard, new Callback<String>() {
            public void success(String sectionsAndFeedsToDiscard, Response response2) {
                mProgressBar.setVisibility(View.GONE);
                mItemArray = mItemArrayBeforeOpmlImport;
                AppController.setAllSections(mItemArrayAllBeforeOpmlImport);
                AppController.setSections(mItemArrayBeforeOpmlImport);
                AppController.setShouldRefreshDashboard(true);
                int secPos = 1;

                AddContentFragmentPagerAdapter mAdapter = (AddContentFragmentPagerAdapter) ((AddContent) mActivity).getViewPager().getAdapter();
                AddSectionFragment fragment = (AddSectionFragment) mAdapter.getRegisteredFragment(1);

                if (fragment != null) {
                    fragment.filterListOfNormalSections();
                    fragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

                // Selects index 2 when there are more than two sections, else index 1. Example:
                // three sections select the third.
                if (mItemArray.size() > 2) {
                    secPos = 2;
                }
                SectionsViewPager.setCategorySelected(((Section) AppController.getSections().get(secPos)).getTitle());
                SectionsViewPager.setCategorySelectedId(((Section) AppController.getSections().get(secPos)).getId());

                confirmImportCont.setVisibility(View.GONE);
                importOpmlFile.setVisibility(View.VISIBLE);
                importOpmlToNewstab.setVisibility(View.GONE);
                selectedFileCont.setVisibility(View.GONE);
            }

            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong.", mActivity);
            }
        });
    }

    /**
     * Builds the discard request from the source markers set during the import. Sections marked
     * "New" are discarded whole and removed locally; "Modified" sections list only the subsections
     * flagged addedFromOpml, which are also removed locally. Sections with any other source are
     * left out.
     */
    private void discardOpmlImport(LinearLayout confirmImportCont) {
        ArrayList<SectionsAndFeedsToDiscardInner> sectionsAndFeedsToDiscardInnerModel = new ArrayList<SectionsAndFeedsToDiscardInner>();
        for (int i = 0; this.mItemArray.size() > i; i++) {
            if (this.mItemArray.get(i).getSource().equals("New")) {
                SectionsAndFeedsToDiscardInner mSectionsAndFeedsToDiscardInner = new SectionsAndFeedsToDiscardInner();
                mSectionsAndFeedsToDiscardInner.setSectionId(this.mItemArray.get(i).getId());
                mSectionsAndFeedsToDiscardInner.setDiscardThisSection(true);
                sectionsAndFeedsToDiscardInnerModel.add(mSectionsAndFeedsToDiscardInner);

                AppController.removeSection(this.mItemArray.get(i).getId());
            } else if (this.mItemArray.get(i).getSource().equals("Modified")) {
                SectionsAndFeedsToDiscardInner secInner = new SectionsAndFeedsToDiscardInner();
                secInner.setSectionId(this.mItemArray.get(i).getId());
                secInner.setDiscardThisSection(false);
                ArrayList<String> feedIds = new ArrayList<String>();
                for (int j = 0; this.mItemArray.get(i).getSubSections().size() > j; j++) {
                    if (((SubSection) this.mItemArray.get(i).getSubSections().get(j)).isAddedFromOpml()) {
                        feedIds.add(((SubSection) this.mItemArray.get(i).getSubSections().get(j)).getId());
                        AppController.removeFeed(((SubSection) this.mItemArray.get(i).getSubSections().get(j)).getId(), this.mItemArray.get(i).getId());
                    }
                }
                secInner.setFeedsToDiscard(feedIds);
                sectionsAndFeedsToDiscardInnerModel.add(secInner);
            }
        }
        SectionsAndFeedsToDiscard mSectionAndFeedsToDiscard = new SectionsAndFeedsToDiscard(sectionsAndFeedsToDiscardInnerModel);
        discardOpmlDataImport(mSectionAndFeedsToDiscard, confirmImportCont);
    }

    /**
     * Builds a Google News location feed from the form and opens the sections grid to file it, the
     * same way OnCreateKeywordFeed does for keywords. The id is a random UUID, so each creation
     * yields a new feed.
     */
    private void createLocationFeed() {
        this.errorLocation.setVisibility(View.GONE);
        hideKeyboard();
        // mItemArray is reloaded before the grid is rebuilt from it.
        this.mItemArray = loadSections();
        initializeSectionsList();
        this.sectionsListCont.setVisibility(View.VISIBLE);
        this.sectionsListCont.startAnimation(this.animationUp);
        this.editTitleIcon.setVisibility(View.VISIBLE);
        this.editTitleIcon.startAnimation(this.animationUp);
        this.regionFlag.setVisibility(View.GONE);
        this.feedToAddToSectionTopic = new RssSearchResponse();
        this.feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
        this.feedToAddToSectionTopic.iconUrl = "http://newstab.com/Images/googleNewsIcon_Location.png";
        this.feedToAddToSectionTopic.title = String.valueOf(this.locationFeedTitle.getText());
        // The location text is encoded into the path. Location "Paris" with edition code "US"
        // gives ".../section/geo/Paris?ned=us&num=30".
        this.feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/headlines/section/geo/" + Uri.encode(String.valueOf(this.location.getText())) + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
        this.feedToAddToSectionTopic.siteUrl = "news.google.com";
        this.feedToAddToSection = mapRssSearchResponseOnFeedResponse(this.feedToAddToSectionTopic);
        this.actionBarTitle.setText(this.feedToAddToSection.title);
        this.editFeedTitleBox.setText(this.feedToAddToSection.title);
        // The add button stays disabled until a section tile is selected, which
        // setSectionSelection handles.
        this.addFeedToSection.setEnabled(false);
    }

    /**
     * Replaces the results with the Google News categories for the user's edition, each mapped to
     * a FeedResponse with the Google News logo and the user's country flag. loading is set false
     * so the scroll listener never pages this list through getFeeds.
     */
    private void getGoogleNewsCategories() {

        mProgressBar.setVisibility(View.VISIBLE);

        initializeAuthAdapter();
        api_stg_auth.getGoogleNewsCategories(true, AppController.getUserGoogleNewsEditionCode(), 0, 100, new Callback<ArrayList<GoogleCategory>>() {

            @Override
            public void failure(RetrofitError error) {

                AppController.logError("get_google_news_categories", error);

                AppController.showToast("Something went wrong", mActivity);

                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(ArrayList<GoogleCategory> results, Response response) {
                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                if(results == null) return;

                ArrayList<FeedResponse> googleTopics = mapGoogleCategoryOnFeedResponse(results);

                regionFlag.setVisibility(View.VISIBLE);
                regionFlag.startAnimation(animationUp);

                loading = false;

                // The list is cleared and the old adapter told before the new items go in, then a
                // new adapter is attached.
                feedsArray.clear();

                if(feedsAdapter != null)
                    feedsAdapter.notifyDataSetChanged();

                feedsArray.addAll(googleTopics);

                mProgressBar.setVisibility(View.GONE);
                feedsListCont.setVisibility(View.VISIBLE);
                feedsListCont.startAnimation(animationUp);

                feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                feedsRecycler.setAdapter(feedsAdapter);
            }
        });
    }

    /**
     * Asks for the Google News topic, keyword and location feeds matching a title and inserts
     * those present at the top of feedsArray in that order, ahead of any publisher results already
     * loaded. Used after topic searches and for the search list's alert item.
     */
    private void getGoogleNewsFeeds(final String title, String regionCode) {

        mProgressBar.setVisibility(View.VISIBLE);

        initializeAuthAdapter();
        api_stg_auth.getGoogleNewsFeedsNew(title, regionCode, new Callback<GoogleAlertResponse>() {

            @Override
            public void failure(RetrofitError error) {

                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                AppController.logError("get_google_news_feeds", error);

                AppController.showToast("Something went wrong", mActivity);

                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(GoogleAlertResponse googleAlertResponse, Response response) {
                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                mProgressBar.setVisibility(View.GONE);
                feedsListCont.setVisibility(View.VISIBLE);
                int index = 0;

                // The adapter may not exist yet when this is reached from the search list's alert
                // item.
                if(feedsAdapter == null) {
                    feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                    feedsRecycler.setAdapter(feedsAdapter);
                }

                // Icons and flag are overwritten on the response objects before they are mapped
                // into rows.
                googleAlertResponse.getKeywords().iconUrl = "http://cdn.example/Images/googleNewsIcon_Keyword.png";
                googleAlertResponse.getLocations().iconUrl = "http://cdn.example/Images/googleNewsIcon_Location.png";
                googleAlertResponse.getTopics().iconUrl = "https://upload.wikimedia.org/wikipedia/commons/0/09/Google_News_Logo.png";
                googleAlertResponse.getTopics().flagUrl = AppController.getUserCountryFlagUrl();
                // The title is stored as the topic's query so notifyGoogleNewsCategories can
                // recognise and refetch this row when the edition changes.
                googleAlertResponse.getTopics().query = title;

                FeedResponse googleLocation;
                FeedResponse googleTopic;
                FeedResponse googleKeyword;


                // The topic row is added only when its channel has items; index restarts at 0 so
                // it comes first.
                if(googleAlertResponse.getTopics().getChannel() != null && googleAlertResponse.getTopics().getChannel().getItems().size() != 0) {
                    googleTopic = mapGoogleAlertOnFeedResponse(googleAlertResponse.getTopics());

                    index = 0;

                    if(googleTopic != null) {
                        loading = true;
                        feedsArray.add(index, googleTopic);
                        index++;
                    }

                    // The URL is rewritten on the object already in the list, so "num=10" becomes
                    // "num=30" for the shown and the added feed.
                    googleTopic.feedUrl = googleTopic.feedUrl.replace("num=10", "num=30");

                    regionFlag.setVisibility(View.VISIBLE);
                    regionFlag.startAnimation(animationUp);
                }

                // The keyword row needs a non-empty title rather than channel items; it goes after
                // the topic when one was added.
                if(googleAlertResponse.getKeywords().title != null && !googleAlertResponse.getKeywords().title.equals("")) {
                    googleKeyword = mapGoogleAlertOnFeedResponse(googleAlertResponse.getKeywords());

                    if(googleKeyword != null) {
                        loading = true;
                        feedsArray.add(index, googleKeyword);
                        index++;
                    }
                }

                if(googleAlertResponse.getLocations().getChannel() != null && googleAlertResponse.getLocations().getChannel().getItems().size() != 0) {
                    googleLocation = mapGoogleAlertOnFeedResponse(googleAlertResponse.getLocations());

                    if(googleLocation != null) {
                        loading = true;
                        feedsArray.add(index, googleLocation);
                        index++;
                    }
                }

                // One refresh covers the up to three inserted rows.
                if(index > 0) {
                    feedsAdapter.notifyDataSetChanged();
                }

                if(feedsArray.size() < 10)
                    searchLabel.setText("Results for " + selectedFeed + " (" + feedsArray.size() + " feeds):");
            }
        });
    }

    /**
     * Factory that stores the opening option under "OO"; onCreate reads it back into
     * openingOption.
     */
    public static AddFeedFragment getNewInstance(int oo) {
        Bundle bundle = new Bundle();
        bundle.putInt("OO", oo);

        AddFeedFragment f = new AddFeedFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Loads the popular list and splits it by type: "SITE" entries go to the publishers grid and
     * "TOPIC" entries to the topics grid; other types are dropped.
     */
    private void getPopularPublishers() {

        initializeCommonAdapter();
        api_stg.getPopularPublishers(new Callback<List<SearchResponse>>() {
            @Override
            public void failure(RetrofitError error) {

                AppController.logError("get_popular_publishers", error);

                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(List<SearchResponse> results, Response response) {
                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                ArrayList<SearchResponse> sites = new ArrayList<>();
                ArrayList<SearchResponse> topics = new ArrayList<>();

                for(int i = 0; results.size() > i; i++) {
                    SearchResponse searchResponse = results.get(i);

                    if(searchResponse.type.equals("SITE")) {
                        sites.add(searchResponse);
                    }
                    else if(searchResponse.type.equals("TOPIC")) {

                        // Topic icons are drawable resources named after the lowercased topic plus
                        // "sidenew", looked up only while the fragment is attached. Example:
                        // "Science" looks for "sciencesidenew"; a missing resource gives 0.
                        if(isAdded())
                            searchResponse.iconInt = getResources().getIdentifier(searchResponse.name.toLowerCase() + "sidenew" , "drawable", mActivity.getPackageName());

                        topics.add(searchResponse);
                    }
                }

                // A blank entry at 0 holds the place of the "Create Google Alert" tile that
                // PopularTopicsAdapter draws there.
                topics.add(0, new SearchResponse());

                PopularPublishersAdapter adapter = new PopularPublishersAdapter(sites, R.layout.popular_publisher_item, R.id.item_layout, true);
                popularPublishersRecycler.setAdapter(adapter);

                PopularTopicsAdapter topicsAdapter = new PopularTopicsAdapter(topics, R.layout.popular_section_item, R.id.item_layout, true);
                popularSectionsRecycler.setAdapter(topicsAdapter);

                // Both progress bars are hidden 5 seconds after the grids are attached, however
                // long the images take.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBarPopular.setVisibility(View.GONE);
                        mProgressBarTopics.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
    }

    /**
     * Maps a subscriber count to the layout weight of a row's popularity bar using fixed bands.
     * Examples: 0 gives 0, 50 gives 9, 75,000 gives 51 and 600,000 gives 104; a negative count
     * falls through every band and also gives 104.
     */
    private float getPopularityScore(int popularity) {
        float score;

        if (popularity == 0) {
            score = 0;
        } else if (popularity > 0 && popularity <= 10) {
            score = 5;
        } else if (popularity > 10 && popularity <= 100) {
            score = 9;
        } else if (popularity > 100 && popularity <= 1000) {
            score = 20;
        } else if (popularity > 1000 && popularity <= 10000) {
            score = 30;
        } else if (popularity > 10000 && popularity <= 50000) {
            score = 41;
        } else if (popularity > 50000 && popularity <= 100000) {
            score = 51;
        } else if (popularity > 100000 && popularity <= 200000) {
            score = 62;
        } else if (popularity > 200000 && popularity <= 300000) {
            score = 72;
        } else if (popularity > 300000 && popularity <= 400000) {
            score = 83;
        } else if (popularity > 400000 && popularity <= 500000) {
            score = 93;
        } else
            score = 104;

        return score;
    }

    /**
     * Keeps the sections of two fixed type ids, the ones offered in the grid, and puts a blank
     * Section first as the New Section placeholder, so real sections start at index 1. The entries
     * are the same objects as in mItemArray.
     */
    private ArrayList<Section> getSectionsOnly() {
        ArrayList<Section> sectionsOnly = new ArrayList<>();

        for(Section section : mItemArray) {
            if(section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                sectionsOnly.add(section);
            }
        }

        sectionsOnly.add(0, new Section());

        return sectionsOnly;
    }

    /**
     * Returns the first selected entry's index, or 1, the first real section, when none is
     * selected; the grid scrolls there.
     */
    private int getSelectedSectionIndex(ArrayList<Section> sectionsOnly) {
        for(int i = 0; sectionsOnly.size() > i; i++) {
            if(sectionsOnly.get(i).isSelected()) return i;
        }
        return 1;
    }

    /**
     * Read on every call, so the interceptors pick up a refreshed token without rebuilding any
     * adapter.
     */
    private String getToken() {
        SharedPreferences prefs = mActivity.getSharedPreferences("TokenKey", 0);
        return prefs.getString("tokenkey", "");
    }

    /**
     * Searches Twitter users and hashtags for the query, marks results already in the Twitter
     * section, and shows them with a summary of the query and the result count.
     */
    private void getTwitterSearchTags(final String query) {

        initializeAuthAdapter();

        mProgressBar.setVisibility(View.VISIBLE);

        api_stg_auth.getTwitterSearchTags(query, new Callback<ArrayList<TwitterSearchTag>>() {
            @Override
            public void failure(RetrofitError error) {

                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                AppController.logError("get_twitter_search_tags", error);

                mProgressBar.setVisibility(View.GONE);

                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(ArrayList<TwitterSearchTag> tags, Response response) {
                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                // Each result is checked before binding, so tags already in the Twitter section
                // show the checked icon.
                for(int i = 0; i < tags.size(); i++) {
                    checkIfTwitterFeedAlreadyAdded(tags.get(i));
                }

                mProgressBar.setVisibility(View.GONE);

                // The recycler and its layout manager are set up again on each search, with a new
                // adapter over the fresh list.
                twitterFeedsRecycler = (RecyclerView) mView.findViewById(R.id.twitter_search_results_recycler);
                twitterFeedsRecycler.setLayoutManager(new LinearLayoutManager(mActivity));

                twitterFeedsAdapter = new TwitterFeedsAdapter(tags, R.layout.twitter_feed_item_add, R.id.feed_layout_add, true);

                twitterFeedsRecycler.setAdapter(twitterFeedsAdapter);
                twitterFeedsRecycler.setVisibility(View.VISIBLE);
                twitterFeedsRecycler.setAnimation(animationUp);

                LinearLayout resultsSummary = (LinearLayout) mView.findViewById(R.id.tw_result_summary);
                TextView twTag = (TextView) mView.findViewById(R.id.twitter_tag);
                TextView resultsCount = (TextView) mView.findViewById(R.id.twitter_results_count);

                resultsSummary.setVisibility(View.VISIBLE);
                resultsSummary.startAnimation(animationUp);

                twTag.setText(query);
                resultsCount.setText("(" + Integer.toString(tags.size()) + " feeds)");
            }
        });
    }

    /**
     * Hides the soft keyboard only when some view in the activity has focus.
     */
    private void hideKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Import step one. Without read permission the permission is requested and
     * onRequestPermissionsResult comes back with code 1. The chooser accepts any type, and
     * onActivityResult handles request code 8888.
     */
    private void importOpmlFile() {
        if(!isStoragePermissionGranted(1)) return;

        AppController.logUserAction("Search opml file");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    8888);
        } catch (ActivityNotFoundException ex) {
            AppController.showToast("Please install a File Manager.", mActivity);
        }
    }

    /**
     * Import step two. The picked document is copied to a private temp file named "opml_temp",
     * because TypedFile needs a File rather than a content URI, and then uploaded as a multipart
     * file with long timeouts. A copy error hides the progress bar and stops.
     */
    private void importOpmlFileToNewstab() {
        try {
            copy(mActivity.getContentResolver().openInputStream(opmlUri), "opml_temp");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            AppController.showToast("Something went wrong", mActivity);
            return;
        } catch (IOException e1) {
            e1.printStackTrace();
            mProgressBar.setVisibility(View.GONE);
            AppController.showToast("Something went wrong", mActivity);
            return;
        }

        ContextWrapper cw = new ContextWrapper(mActivity);
        File directory = cw.getDir("opml", Context.MODE_PRIVATE);

        File opmlFileTemp = new File(directory, "opml_temp");
        TypedFile typedFile = new TypedFile("multipart/form-data", opmlFileTemp);

        OkHttpClient okHttpClient = new OkHttpClient();
        // 5 * 60 = 300 seconds, used for both connect and read.
        final long connectTimeout = 5 * 60L;
        final long readTimeout = 5 * 60L;
        okHttpClient.setReadTimeout(readTimeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(connectTimeout, TimeUnit.SECONDS);
        OkClient okClient = new OkClient(okHttpClient);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .setClient(okClient)
                .build();

        NewsTabApi apiUpload = restAdapter.create(NewsTabApi.class);

        apiUpload.uploadOpmlFile(typedFile, new Callback<ArrayList<Section>>() {
            @Override
            public void failure(RetrofitError error) {

                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                mProgressBar.setVisibility(View.GONE);

                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(ArrayList<Section> sections, Response response) {
                if(AppController.checkIfActivityIsDestroyed(mActivity)) return;

                mProgressBar.setVisibility(View.GONE);

                // Snapshots for discardOpmlDataImport are taken before anything is merged.
                mItemArrayBeforeOpmlImport = AppHelper.cloneListOfSections(mItemArray);
                mItemArrayAllBeforeOpmlImport = AppHelper.cloneListOfSections(AppController.getAllSections());

                int updatedSections = 0;
                int newSections = 0;
                int newFeeds = 0;

                //add feeds to each api section
                for(int i = 0; sections.size() > i; i++) {
                    Section apiSection = sections.get(i);
                    boolean updated = false;

                    // Each returned section is matched to device sections by exact title. A match
                    // counts as updated: its feeds are flagged addedFromOpml, registered with
                    // AppController under the device section's id, and merged into the device list
                    // by the size rules below.
                    for(int j = 0; mItemArray.size() > j; j++) {
                        Section deviceSection = mItemArray.get(j);

                        if(apiSection.getTitle().equals(deviceSection.getTitle())) {
                            updatedSections++;

                            //add all feeds
                            for(int k = 0; sections.get(i).getSubSections().size() > k; k++) {

                                //change addedFromOpml flag to TRUE
                                sections.get(i).getSubSections().get(k).setAddedFromOpml(true);

                                AppController.addFeed(sections.get(i).getSubSections().get(k), mItemArray.get(j).getId());
                            }


                            // Merge rules by size. Device empty with two or more incoming, or
                            // device holding one feed with any incoming: "All" with id "<imported
                            // id>-100" goes to 0 and the incoming feeds to 1. Device empty with
                            // one incoming: just that feed. Device with two or more: incoming go
                            // in at 1, after its existing "All". Example: device [X], incoming [A]
                            // gives [All, A, X]. Every merged section is marked "Modified".
                            if(mItemArray.get(j).getSubSections().size() == 0 && sections.get(i).getSubSections().size() > 1 || mItemArray.get(j).getSubSections().size() == 1 && sections.get(i).getSubSections().size() >= 1) {

                                //add "all" feed on top
                                SubSection allFeed = new SubSection();
                                allFeed.setTitle("All");
                                allFeed.setId(sections.get(i).getId() + "-100");

                                //device
                                mItemArray.get(j).getSubSections().add(0, allFeed);
                                mItemArray.get(j).getSubSections().addAll(1, sections.get(i).getSubSections());

                                mItemArray.get(j).setSource("Modified");
                            }
                            else if(mItemArray.get(j).getSubSections().size() == 0 && sections.get(i).getSubSections().size() == 1) {
                                //device
                                mItemArray.get(j).getSubSections().addAll(0, sections.get(i).getSubSections());
                                mItemArray.get(j).setSource("Modified");
                            }
                            else if(mItemArray.get(j).getSubSections().size() > 1 && sections.get(i).getSubSections().size() >= 1) {

                                //device - add after all - insert at position 1 because the first sub-section is "ALL"
                                mItemArray.get(j).getSubSections().addAll(1, sections.get(i).getSubSections());
                                mItemArray.get(j).setSource("Modified");
                            }

                            // A title found on both sides counts once per matching device section.
                            updated = true; //there is a similar section in the api and in the device
                        }
                    }

                    //add new section if it's not already in the tab
                    if(!updated) {

                        //set source
                        sections.get(i).setSource("New");

                        // Unmatched sections are new: marked "New", given a side icon named after
                        // the lowercased class name plus "sidenew", and registered with
                        // AppController.
                        if(sections.get(i).getClassName() != null)
                            sections.get(i).setSideIcon(mActivity.getResources().getIdentifier(sections.get(i).getClassName().toLowerCase() + "sidenew" , "drawable", mActivity.getPackageName()));

                        AppController.addSection(sections.get(i));

                        // For two or more feeds in the two fixed section types, an "All" tab is
                        // put first and the first real feed, now at index 1, is fetched once
                        // through readSingleFeed.
                        if(sections.get(i).getSubSections().size() > 1 && (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005"))) {
                            //add "all" feed on top
                            SubSection allFeed = new SubSection();
                            allFeed.setTitle("All");
                            allFeed.setId(sections.get(i).getId() + "-100");
                            sections.get(i).getSubSections().add(0, allFeed);

                            readSingleFeed(sections.get(i).getSubSections().get(1).getId(), sections.get(i).getSubSections().get(1).getUrl());
                        }

                        AppController.getAllSections().add(sections.get(i));

                        //distinguish countries
                        boolean isCountry = sections.get(i).getClassName() != null && sections.get(i).getClassName().equals("default");
                        // Sections whose class name is "default" stay out of mItemArray but remain
                        // in the all-sections list; the rest go in at index 2.
                        if(!isCountry)
                            mItemArray.add(2, sections.get(i));

                        newSections++;
                    }

                    // The count includes an added "All" tab for new sections, so a new section
                    // with three feeds counts four; matched sections count only the incoming
                    // feeds.
                    newFeeds += sections.get(i).getSubSections().size();
                }

                AppController.setShouldRefreshDashboard(true);

                //refresh normal sections
                AddSectionFragment addSectionFragment = (AddSectionFragment)((AddContentFragmentPagerAdapter) ((AddContent)mActivity).getViewPager().getAdapter())
                        .getRegisteredFragment(1);

                if(addSectionFragment != null) {
                    addSectionFragment.filterListOfNormalSections();
                    addSectionFragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

                initializeConfirmOpmlCont(newSections, newFeeds, updatedSections);
            }
        });
    }

    // Opens the matching custom feed panel for each add-content card
    private class OnAddCustomClickListener implements View.OnClickListener{
        View mView;

        public OnAddCustomClickListener(View view){
            mView = view;
        }

        @Override
        public void onClick(View view) {

            // Each card of the custom tab opens its panel: RSS URL import, Google alert form,
            // location form, OPML import and OPML export.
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

        // The header text's last character is replaced by the feed icon, so the text must not be
        // empty.
        CharSequence txt = feedHeader.getText();

        SpannableStringBuilder builder = new SpannableStringBuilder(txt);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_small);

        // replace the last char of the text with the image, as a separate span
        builder.setSpan(new ImageSpan(icon), txt.length()-1, txt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // make sure that the resulting string is still Spannable
        feedHeader.setText(builder, TextView.BufferType.SPANNABLE);

        // All five cards share one listener class that switches on the clicked id.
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

        // Panels opened from the custom tab, kept for the public getters and the init methods.
        importRssUrl = (LinearLayout) mView.findViewById(R.id.import_rss_url);
        createLocationCont = (LinearLayout) mView.findViewById(R.id.create_location_cont);
        importOpmlCont = (LinearLayout) mView.findViewById(R.id.import_ompl_cont);
        exportOpmlCont = (LinearLayout) mView.findViewById(R.id.export_ompl_cont);

    }

    /**
     * Initialize the authorized rest adapter.
     */
    private void initializeAuthAdapter(){

        // Built once per fragment. The interceptor runs for each request, so getToken is read
        // fresh every time.
        if (adapter_stg_auth != null){
            return;
        }

        // Request interceptor
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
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

        // Built once per fragment; calls through api_stg carry no Authorization header.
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

        // Shows the import summary and wires its three buttons; the listeners are set anew on
        // every import, replacing the previous ones.
        final LinearLayout confirmImportCont = (LinearLayout)importOpmlCont.findViewById(R.id.confirm_opml_import);
        confirmImportCont.setVisibility(View.VISIBLE);
        confirmImportCont.startAnimation(animationUp);

        TextView importStatus = (TextView)importOpmlCont.findViewById(R.id.import_status);
        // Example text: "2 new sections created, 1 existing sections modified and 9 new feeds
        // added".
        importStatus.setText(newSectionsCount + " new sections created, " + updatedSectionsCount + " existing sections modified and " + newFeedsCount + " new feeds added");

        Button discard = (Button)importOpmlCont.findViewById(R.id.discardOpml);
        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Discard sends the "New" and "Modified" markers to the server and restores the
                // snapshots.
                discardOpmlImport(confirmImportCont);

            }
        });

        Button organize = (Button)importOpmlCont.findViewById(R.id.organizeOpml);
        organize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the organizer without closing this panel, so discard or finish can still
                // be chosen afterwards.
                Intent i = new Intent(mActivity, OrganizeSections.class);
                getActivity().startActivity(i);

            }
        });

        Button finish = (Button)importOpmlCont.findViewById(R.id.finishOpml);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finish keeps the import: it closes the panel, resets it to the pick-a-file
                // state, saves mItemArray and selects section 2, or 1 when there are two or fewer.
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

                if (mItemArray.size()>2) {
                    category = 2;

                }else{
                    category = 1;
                }

                SectionsViewPager.setCategorySelected(AppController.getSections().get(category).getTitle());
                SectionsViewPager.setCategorySelectedId(AppController.getSections().get(category).getId());

                // After the sources are cleared, a later discardOpmlImport sends none of these
                // sections.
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

        // Results list with a scroll listener that loads further pages into feedsArray.
        feedsRecycler.setVerticalScrollBarEnabled(false);

        // Kept in a field because the scroll listener reads its counts.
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

                // Asks for the next page when the last item is on screen, the list is scrolled
                // past its first item, and no page is pending. Phone example: 10 items, first
                // visible 3, 7 visible; 7 + 3 >= 10, so a page at offset 10 follows. A list that
                // fits on one screen never scrolls past item 0 and so never pages.
                if (loading && (visibleItemCount + pastVisibleItems >= totalItemCount) && pastVisibleItems!=0)
                {

                    // The next page reuses selectedFeed and searchType, with topic handling off so
                    // the Google News rows are not added again.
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

        // Waits 20 ms and retries with no limit until the fragment is attached (getResources
        // throws IllegalStateException before that) and the pager has inflated its pages. Then it
        // binds the popular, local and topic grids and the custom cards, starts both loads and
        // applies openingOption.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // retry until the fragment is attached
                try {
                    getResources();
                } catch (IllegalStateException e) {
                    initializeFeedsViewpagerContent();
                    return;
                }

                // The pager creates its pages on its own schedule; until the popular page's list
                // exists, the check is retried.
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

                initializeAddCustomLayout();

                // Both loads start together; the local one uses the user's country code, which for
                // "US" shows the states list instead.
                getPopularPublishers();
                getLocalPublishers(AppController.getUserCountryCode());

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

                    // Page 1 is the LOCAL page in CustomPagerEnum order.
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

        // Shows the RSS URL panel; its search icon sends the typed URL through OnSearchFeedByUrl.
        AppController.logUserAction("Open Import Rss Url layout");

        urlInput = (EditText)mView.findViewById(R.id.editText);
        urlInput.setTypeface(AppController.getLightFont());

        searchFeedByUrl = (ImageView)mView.findViewById(R.id.searchFeedByUrl);
        searchFeedByUrl.setOnClickListener(new OnSearchFeedByUrl());

        importRssUrl.setVisibility(View.VISIBLE);
        importRssUrl.startAnimation(animationUp);

        actionBarTitle.setText("Import RSS Url");

        // Focus and keyboard are requested 100 ms after the panel starts showing.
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

        /**
         * Builds an adapter per click whose interceptor sends the typed URL as a "Url" header
         * along with the bearer token; searchFeedByUrl then shows the first match.
         */
        @Override
        public void onClick(View view) {

            AppController.logUserAction("Search feed by url");

            hideKeyboard();

            mProgressBar.setVisibility(View.VISIBLE);

            RestAdapter adapter_feed = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade requestFacade) {

                            // Read when the request is made, so the text at that moment is what is
                            // sent.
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

        // Finds the Google alert form's views on each opening, wires preview, create and cancel,
        // and shows the form with the region flag.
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

                // The cancel title depends on what lies under the form: "New Feed" over the
                // publisher tabs, "Add Content" otherwise.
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

        createTopicCont.setVisibility(View.VISIBLE);
        createTopicCont.startAnimation(animationUp);

        actionBarTitle.setText("Create Google Alert");

        regionFlag.setVisibility(View.VISIBLE);
        regionFlag.startAnimation(animationUp);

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

        // The column count comes from AppController, as for every grid on this screen.
        localPublishersRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));

    }

    /**
     * Initialize Location Feed container.
     */
    private void initializeLocationFeedCont(){

        // Same structure as the Google alert form, for a title and a location name.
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

                // Same title rule as the Google alert form's cancel.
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

            // Title and location must be non-empty, checked in that order; then the server decides
            // whether the location is recognized before createLocationFeed runs.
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

        // Wires each menu entry to a FeedsFragmentNavigation listener, which picks the action by
        // view id: navMenu5 opens the Google alert form, navMenu6 the RSS URL panel, navMenu8 the
        // location form and navMenu11 the sections screen, whatever the local variable names say.
        try{

            navBarCont = (LinearLayout) view.findViewById(R.id.navigation_main);
            popularFeedsCont = (LinearLayout) view.findViewById(R.id.popular_feeds_cont);

            LinearLayout popularFeeds = (LinearLayout) view.findViewById(R.id.navMenu3);
            popularFeeds.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout viewFavorites = (LinearLayout) view.findViewById(R.id.navMenu7);
            viewFavorites.setOnClickListener(new FeedsFragmentNavigation());

            LinearLayout localSources = (LinearLayout) view.findViewById(R.id.navMenu4);
            localSources.setOnClickListener(new FeedsFragmentNavigation()); // Show local sources

            // The local entry shows the user's country flag and name.
            ImageView countryFlag = (ImageView) localSources.findViewById(R.id.countryFlag);
            Glide.with(mActivity)
                    .load(AppController.getUserCountryFlagUrlForLocal())
                    .into(countryFlag);

            TextView countryName = (TextView)localSources.findViewById(R.id.countryName);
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
            // A failure here leaves the remaining menu entries unwired.
            e.printStackTrace();
        }

    }

    private void initializePopularPublishersRecycler() {
        popularPublishersRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
    }

    private void initializePopularSectionsRecycler() {
        popularSectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
    }

    private void initializeSearchBar(View view) {
        // One search box serves publisher search and Twitter search; isAddingTwitterFeed tells the
        // two apart.
        searchBox = (EditText) view.findViewById(R.id.search_box);
        searchBox.setTypeface(AppController.getLightFont());
        searchBox.addTextChangedListener(new OnSearchBoxChange());

        cancelSearchIcon = (ImageView) view.findViewById(R.id.cancel_icon);
        cancelSearchIcon.setOnClickListener(new OnCancelSearch());

        lupaIcon = (ImageView) view.findViewById(R.id.lupa_icon);
        searchCont = (RelativeLayout) view.findViewById(R.id.searchCont);
    }

    private void initializeSearchRecycler() {
        searchRecycler.setLayoutManager(new WrapContentLinearLayoutManager(mActivity));
        // Any vertical scroll of the suggestions hides the keyboard.
        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy != 0) {
                    hideKeyboard();
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (isAddingTwitterFeed) {
                        hideKeyboard();
                        getTwitterSearchTags(searchBox.getText().toString());
                    } else {
                        if (searchBox.getText().toString().startsWith("http://") ||
                                searchBox.getText().toString().startsWith("https://") ||
                                searchBox.getText().toString().startsWith("www.")) {


                            // Old results are cleared and the adapter told before either lookup
                            // appends.
                            if (feedsArray != null) {
                                feedsArray.clear();

                                if (feedsAdapter != null) {
                                    feedsAdapter.notifyDataSetChanged();
                                }
                            }

                            getFeedByUrl(searchBox.getText().toString());
                            searchBox.setText("");
                            hideKeyboard();
                        } else {
                            feedsArray.clear();

                            if (feedsAdapter != null) {
                                feedsAdapter.notifyDataSetChanged();
                            }

                            searchRecycler.setVisibility(View.GONE);
                            sectionsListCont.setVisibility(View.GONE);
                            cancelSearchIcon.setVisibility(View.GONE);
                            actionBarTitle.setText("New Feed");
                            actionBarTitle.setVisibility(View.VISIBLE);
                            selectedFeed = String.valueOf(searchBox.getText());
                            searchLabel.setText("Results for " + selectedFeed + ":");
                            // searchType is stored so later pages use the same category.
                            searchType = 3;
                            getFeeds(selectedFeed, searchType, 0, AppController.isTablet() ? 20 : 10, true);
                            searchBox.setText("");
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds the grid from mItemArray, so callers reload mItemArray first. A new adapter is made
     * each time; 500 ms later the grid scrolls to the selected section, or to 1 if none is
     * selected.
     */
    private void initializeSectionsList() {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }

        sectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
        listOfSections = getSectionsOnly();
        addToSectionAdapter = new AddToSectionAdapter(listOfSections, R.layout.add_feed_to_section_item, R.id.item_layout, true);
        sectionsRecycler.setAdapter(addToSectionAdapter);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sectionsRecycler.smoothScrollToPosition(getSelectedSectionIndex(listOfSections));
            }
        }, 500);
    }

    /**
     * Switches the shared search box to Twitter mode: isAddingTwitterFeed stops suggestion fetches
     * in OnSearchBoxChange and routes the search action to getTwitterSearchTags.
     * FeedsFragmentNavigation clears the flag on any menu click.
     */
    private void initializeTwitterFeedsCont() {
        AppController.logUserAction("Open Twitter feeds layout layout");
        isAddingTwitterFeed = true;
        actionBarTitle.setText("Twitter Feeds");
        twitterFeedsCont = (RelativeLayout) mView.findViewById(R.id.twitter_feeds_cont);
        twitterFeedsCont.setVisibility(View.VISIBLE);
        twitterFeedsCont.startAnimation(animationUp);
        searchBox.setHint("Search twitter hashtag or user");
    }

    /**
     * For US users the states list replaces the local publishers grid; tapping a state calls
     * getLocalPublishers with its code.
     */
    private void initializeUsStates() {
        if (mProgressBarLocal != null) {
            mProgressBarLocal.setVisibility(View.VISIBLE);
        }

        initializeAuthAdapter();
        api_stg_auth.getUsSates(new Callback<model.UsStates>() {
            @Override
            public void success(model.UsStates usStates, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                usStatesRecycler.setVisibility(View.VISIBLE);
                localPublishersRecycler.setVisibility(View.GONE);
                usStatesRecycler.startAnimation(animationUp);
                usStatesRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
                UsStates usStatesAdapter = new UsStates(usStates.getStates(), R.layout.us_state_item, R.id.item_layout, true);
                usStatesRecycler.setAdapter(usStatesAdapter);
                mProgressBarLocal.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_us_states", error);
                AppController.showToast("Something went wrong", mActivity);
            }
        });
    }

    // storageAccessType: 1 = read access, any other value = write access
    private boolean isStoragePermissionGranted(int storageAccessType) {
        // Below API 23 permissions are granted at install, so true is returned. Otherwise the
        // matching permission is checked and, if missing, requested with the access type as
        // request code so onRequestPermissionsResult can resume import (1) or export (2). A type
        // other than 1 or 2 never reports granted and requests write access.
        if (Build.VERSION.SDK_INT >= 23) {
            if (storageAccessType == 1) {
                if (mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storageAccessType);
                    return false;
                }
            } else {
                if (storageAccessType == 2
                        && mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageAccessType);
                    return false;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Every reload of mItemArray goes through here.
     */
    private ArrayList<Section> loadSections() {
        return AppController.getSections();
    }

    /**
     * converters helpers
     */
    private FeedResponse mapGoogleAlertOnFeedResponse(GoogleAlertItemResponse googleAlertsItem) {
        // Converts a Google alert item to the row model. iconUrlHeight is set to 500 so
        // FeedsAdapter shows the icon, since it hides icons under 200; flag and query carry over
        // for notifyGoogleNewsCategories.
        FeedResponse formattedResponse = new FeedResponse();
        formattedResponse.title = googleAlertsItem.title;
        formattedResponse.description = "";
        formattedResponse.domain = googleAlertsItem.siteUrl;
        formattedResponse.feedId = googleAlertsItem.id;
        formattedResponse.feedUrl = googleAlertsItem.feedUrl;
        formattedResponse.iconUrl = googleAlertsItem.iconUrl;
        formattedResponse.flagUrl = googleAlertsItem.flagUrl;
        formattedResponse.query = googleAlertsItem.query;
        formattedResponse.iconUrlHeight = 500;

        return formattedResponse;
    }

    /**
     * Same mapping for a category list, with the Google News logo and the user's flag on each row
     * and the category's RSS URL as feed URL.
     */
    private ArrayList<FeedResponse> mapGoogleCategoryOnFeedResponse(ArrayList<GoogleCategory> googleCategoryResponse) {
        ArrayList<FeedResponse> mResponse = new ArrayList<>();
        String countryFlagUrl = AppController.getUserCountryFlagUrl();

        for (int i = 0; googleCategoryResponse.size() > i; i++) {
            FeedResponse formattedResponse = new FeedResponse();
            GoogleCategory field = googleCategoryResponse.get(i);
            formattedResponse.title = field.title;
            formattedResponse.description = "";
            formattedResponse.domain = field.siteUrl;
            formattedResponse.feedId = field.id;
            formattedResponse.feedUrl = field.rssUrl;
            formattedResponse.iconUrlHeight = 500;
            formattedResponse.iconUrl = "https://upload.wikimedia.org/wikipedia/commons/0/09/Google_News_Logo.png";
            formattedResponse.flagUrl = countryFlagUrl;
            mResponse.add(formattedResponse);
        }

        return mResponse;
    }

    /**
     * Mapping for built or URL-found feeds; no flag or query is set, so these rows show no flag
     * and are not refetched when the edition changes.
     */
    private FeedResponse mapRssSearchResponseOnFeedResponse(RssSearchResponse rssSearchResponse) {
        FeedResponse formattedResponse = new FeedResponse();
        formattedResponse.title = rssSearchResponse.title;
        formattedResponse.description = "";
        formattedResponse.domain = rssSearchResponse.siteUrl;
        formattedResponse.feedId = rssSearchResponse.feedId;
        formattedResponse.feedUrl = rssSearchResponse.feedUrl;
        formattedResponse.iconUrl = rssSearchResponse.iconUrl;
        formattedResponse.iconUrlHeight = 500;

        return formattedResponse;
    }

    /**
     * Refetches the topic feed for the given edition and replaces row 0 with it;
     * notifyGoogleNewsCategories calls this only when row 0 is such a topic.
     */
    private void notifyTopicFeed(final String query, String language) {
        mProgressBar.setVisibility(View.VISIBLE);
        initializeAuthAdapter();
        api_stg_auth.getGoogleNewsFeedsNew(query, language, new Callback<GoogleAlertResponse>() {
            @Override
            public void failure(RetrofitError error) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                AppController.logError("get_google_news_feeds", error);
                AppController.showToast("Something went wrong", mActivity);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void success(GoogleAlertResponse googleAlertResponse, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                googleAlertResponse.getTopics().iconUrl = "https://upload.wikimedia.org/wikipedia/commons/0/09/Google_News_Logo.png";
                googleAlertResponse.getTopics().flagUrl = AppController.getUserCountryFlagUrl();
                googleAlertResponse.getTopics().query = query;
                if (googleAlertResponse.getTopics().getChannel() != null && googleAlertResponse.getTopics().getChannel().getItems().size() != 0) {
                    FeedResponse formattedResponse = mapGoogleAlertOnFeedResponse(googleAlertResponse.getTopics());
                    if (formattedResponse != null) {
                        // Replaces rather than inserts, so the list length and the other rows stay
                        // as they were.
                        feedsArray.set(0, formattedResponse);
                        feedsAdapter.notifyItemChanged(0);
                    }
                }

            }
        });
    }

    /**
     * Builds the same location feed as createLocationFeed, with its own icon URL and a new random
     * id, and opens PreviewFeed with request code 9999. isPreviewingTopicFeed makes
     * onActivityResult rebuild feedToAddToSection from feedToAddToSectionTopic when the preview
     * returns OK.
     */
    private void previewLocationFeed() {
        errorLocation.setVisibility(View.GONE);
        hideKeyboard();

        feedToAddToSectionTopic = new RssSearchResponse();
        feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
        feedToAddToSectionTopic.iconUrl = "http://app-assets.example/Images/googleNewsIcon_Location.png";
        feedToAddToSectionTopic.title = String.valueOf(locationFeedTitle.getText());
        // The location text is encoded into the URL path, and the edition code is
        // lowercased before use.
        feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/headlines/section/geo/" + Uri.encode(String.valueOf(location.getText())) + "?ned="
                + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
        feedToAddToSectionTopic.siteUrl = "news.google.com";

        feedToAddToSection = mapRssSearchResponseOnFeedResponse(feedToAddToSectionTopic);

        Intent i = new Intent(mActivity, PreviewFeed.class);
        i.putExtra("feedId", feedToAddToSection.feedId);
        i.putExtra("feedUrl", feedToAddToSection.feedUrl);
        i.putExtra("feedIcon", feedToAddToSection.iconUrl);
        i.putExtra("feedTitle", feedToAddToSection.title);
        i.putExtra("feedDomain", feedToAddToSectionTopic.siteUrl);
        i.putExtra("feedColor", R.color.lightBlue);
        i.putExtra("isAddFeedDisabled", false);

        isPreviewingTopicFeed = true;
        isPreviewingTwitterFeed = false;

        startActivityForResult(i, 9999);
    }

    /**
     * Sends one request for a feed of a freshly imported section and ignores both outcomes.
     */
    private void readSingleFeed(String key, String uid) {
        AppController.getFeedApi().getSingleFeedData(key, uid, 20, 1, "").enqueue(new retrofit2.Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
                //do nothing
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
                //do nothing

            }
        });
    }

    /**
     * Registers the Twitter login with the server through an unauthenticated adapter built for
     * this call. On success with network id 2, the account is added to AppController's social
     * sections and the Twitter section is connected through addSectionToUserSections.
     */
    private void registerSocialAccount(String oauthToken, String accessToken, String id, final String profilePictureUrl,
                                       final String userName, final int networkId, String reauthenicationToken, String userGender) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .build();

        NewsTabApi service = restAdapter.create(NewsTabApi.class);
        // The arguments pass through in the order received, followed by false.
        service.registerSocialAccount(oauthToken, accessToken, id, profilePictureUrl, userName, networkId,
                reauthenicationToken, userGender, false, new Callback<SocialAccountResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        mTwitterAuthClient = null;
                        AppController.logError("exchange_token", error);
                        AppController.showToast("Something went wrong", mActivity);
                    }

                    @Override
                    public void success(SocialAccountResponse socialAccountResponse, Response response) {
                        // provider 2 is Twitter
                        if (networkId == 2) {
                            SocialNetwork socialNetwork = new SocialNetwork();
                            socialNetwork.profilePictureUrl = profilePictureUrl;
                            socialNetwork.sourceId = networkId;
                            socialNetwork.username = userName;
                            AppController.getSocialSections().add(socialNetwork);
                            addSectionToUserSections("Twitter");
                        }

                        // Set on every success, whatever the network id.
                        AppController.setShouldRefreshDashboard(true);
                    }
                });
    }

    /**
     * Hands mItemArray back to AppController; called after each local change to the sections.
     */
    private void saveSections() {
        AppController.setSections(mItemArray);
    }

    /**
     * The list is cleared before the reply is checked, so an unknown URL also empties earlier
     * results. Only the first match is shown, mapped with mapRssSearchResponseOnFeedResponse.
     */
    private void searchFeedByUrl(NewsTabApi api) {
        api.getFeedsByUrl(new Callback<ArrayList<RssSearchResponse>>() {
            @Override
            public void success(ArrayList<RssSearchResponse> rssSearchResponses, Response response) {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                feedsArray.clear();

                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }

                mProgressBar.setVisibility(View.GONE);

                if (rssSearchResponses == null || rssSearchResponses.size() == 0) {
                    AppController.showToast("Invalid Rss Url! Please try again.", mActivity);
                } else {
                    feedsArray.add(mapRssSearchResponseOnFeedResponse(rssSearchResponses.get(0)));
                    feedsListCont.setVisibility(View.VISIBLE);
                    feedsListCont.startAnimation(animationUp);
                    feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                    feedsRecycler.setAdapter(feedsAdapter);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Invalid Rss Url! Please try again.", mActivity);
            }
        });
    }

    /**
     * Called while each grid tile is bound. An unselected tile gets no padding and the dark
     * background. The selected tile becomes the target, taking selectedSection and
     * sectionToAddTheFeed from the list entry at its position tag, gets a 3 dp frame in a lighter
     * shade of its color, and enables the add button.
     */
    private void setSectionSelection(View view, boolean isSelected, List<Section> sections) {
        if (!isSelected) {
            view.setPadding(0, 0, 0, 0);
            view.setBackgroundResource(R.color.dark2Color);
        } else {
            selectedSection = sections.get((int) view.getTag()).getId();
            sectionToAddTheFeed = sections.get((int) view.getTag());
            // 3 dp scaled by screen density: at density 2.0 the padding is 6 px.
            int paddingDp = 3;
            float density = getResources().getDisplayMetrics().density;
            int paddingPixel = (int) (paddingDp * density);
            view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            view.setBackgroundColor(AppHelper.getLighterShade(sectionToAddTheFeed.getColor(), 0.7f));
            addFeedToSection.setEnabled(true);
            addFeedToSection.setBackgroundResource(R.drawable.light_blue_button);
        }
    }

    /**
     * Shows the message under the Google alert form; OnCreateKeywordFeed hides it again once the
     * input passes.
     */
    private void showKeywordError(String error) {
        errorKeyword.setText(error);
        errorKeyword.setVisibility(View.VISIBLE);
        errorKeyword.startAnimation(animationUp);
    }

    private void showLocationError(String error) {
        errorLocation.setText(error);
        errorLocation.setVisibility(View.VISIBLE);
        errorLocation.startAnimation(animationUp);
    }

    /**
     * Expands a collapsed details panel (height 0) or collapses an open one over 200 ms. Open
     * height = (description lines + 1) × row height + 2 × panel bottom padding + 3 × description
     * bottom padding + URL lines × row height + button height. Example: 3 description lines, 1 URL
     * line, row 20, paddings 8 and 4, button 40 give 80 + 16 + 12 + 20 + 40 = 168.
     */
    private void toggleFeedDetails(LinearLayout itemLayout) {
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        TextView feedDescription = (TextView) itemLayout.findViewById(R.id.feedDescription);
        TextView feedDescriptionText = (TextView) itemLayout.findViewById(R.id.feedURL);

        if (lp.height == 0) {
            ResizeAnimation resizeAnim = new ResizeAnimation(itemLayout);
            resizeAnim.setDuration(200);
            resizeAnim.setParams(0, (feedDescription.getLineCount() + 1) * (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    itemLayout.getPaddingBottom() * 2 +
                    feedDescription.getPaddingBottom() * 3 +
                    feedDescriptionText.getLineCount() * (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    (int) getResources().getDimension(R.dimen.oblevex_button));
            itemLayout.startAnimation(resizeAnim);
        } else {
            // Collapsing starts from the same computed height, so it assumes the line counts have
            // not changed since the panel opened.
            ResizeAnimation resizeAnim = new ResizeAnimation(itemLayout);
            resizeAnim.setDuration(200);
            resizeAnim.setParams((feedDescription.getLineCount() + 1) * (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    itemLayout.getPaddingBottom() * 2 + feedDescription.getPaddingBottom() * 3 + feedDescriptionText.getLineCount() *
                    (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    (int) getResources().getDimension(R.dimen.oblevex_button), 0);
            itemLayout.startAnimation(resizeAnim);
        }
    }

    /**
     * Same toggle for a Twitter row, whose panel holds only the button: open height = 2 × bottom
     * padding + button height, so 8 and 40 give 56.
     */
    private void toggleTwitterFeedDetails(LinearLayout itemLayout) {
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        if (lp.height == 0) {
            ResizeAnimation resizeAnim = new ResizeAnimation(itemLayout);
            resizeAnim.setDuration(200);
            resizeAnim.setParams(0, itemLayout.getPaddingBottom() * 2 +
                    (int) getResources().getDimension(R.dimen.oblevex_button));
            itemLayout.startAnimation(resizeAnim);
        } else {
            ResizeAnimation resizeAnim = new ResizeAnimation(itemLayout);
            resizeAnim.setDuration(200);
            resizeAnim.setParams(itemLayout.getPaddingBottom() * 2 + (int) getResources().getDimension(R.dimen.oblevex_button), 0);
            itemLayout.startAnimation(resizeAnim);
        }

    }

    private class OnCancelSearch implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Cancel search");
            // Clears the box only while it is shown; the cleared text then runs
            // OnSearchBoxChange's reset.
            if (searchBox.getVisibility() == View.VISIBLE) {
                searchBox.setText("");
            }

            hideKeyboard();
        }
    }

    public class OnAddFeedToSection implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Add feed to section");
            // false because the target section already existed, so the new-section form is left as
            // it is.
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

    /**
     * One page per CustomPagerEnum value, inflated from its layout; the page object is the view
     * itself, so isViewFromObject compares identity.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            // Position indexes the enum in declaration order, the same order the setCurrentItem
            // calls rely on.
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

    public LinearLayout getExportOpmlCont() {
        return exportOpmlCont;
    }

    public LinearLayout getFeedsListCont() {
        return feedsListCont;
    }

    /**
     * For content URIs the provider's "_display_name" column is used; otherwise, or when that is
     * missing, the part of the URI path after the last "/". Example: a path ending in
     * "/Download/feeds.opml" gives "feeds.opml".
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

    public LinearLayout getImportOpmlCont() {
        return importOpmlCont;
    }

    public LinearLayout getImportRssUrlCont() {
        return importRssUrl;
    }

    /**
     * Used for the user's country and for a tapped US state. "US" shows the states list instead;
     * any other code loads publishers for that code and resets the local menu entry's flag and
     * label.
     */
    public void getLocalPublishers(String countryCode) {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        if (mProgressBarLocal != null) {
            mProgressBarLocal.setVisibility(View.VISIBLE);
        }
        if (countryCode.equals("US")) {
            initializeUsStates();
            return;
        }
        LinearLayout localMenu = (LinearLayout) navBarCont.findViewById(R.id.navMenu4);
        Glide.with(mActivity).load(AppController.getUserCountryFlagUrlForLocal())
                .into((ImageView) localMenu.findViewById(R.id.countryFlag));
        ((TextView) localMenu.findViewById(R.id.countryName))
                .setText("Local Publishers - " + AppController.getUserCountryName());
        // Publishers come from the unauthenticated adapter.
        initializeCommonAdapter();
        api_stg.getLocalPublishers(countryCode, new Callback<List<SearchResponse>>() {
            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_local_publishers", error);
                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(List<SearchResponse> list, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // The switch from the states list to publishers happens here, so a state tap
                // replaces the states grid.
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
        // Recorded on every keystroke: a reply renders only if its query is at least as long as
        // the newest one, so a late reply for "sci" cannot overwrite results for "scie".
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
                int firstItem = 0;
                // Non-URL queries get a "Create Google Alert" entry at 0 whose bindType routes a
                // tap to getGoogleNewsFeeds with the query.
                if (!query.startsWith("http://") && !query.startsWith("https://") && !query.startsWith("www.")) {
                    SearchResponse googleItem = new SearchResponse();
                    googleItem.name = query + " - Create Google Alert";
                    googleItem.publisherName = query;
                    googleItem.iconUrl = "http://feed-icons.example/Images/googleNewsIcon_Keyword.png";
                    googleItem.color = "";
                    googleItem.bindType = "GOOGLE_ITEM";
                    list.add(0, googleItem);
                    firstItem = 1;
                }
                // The alert item, when prepended, is not classified. Every other item keeps its
                // icon and bindType unless its type is TOPIC, SITE or PUBLISHER.
                for (int i = firstItem; i < list.size(); i++) {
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
                // A new adapter per reply, given the query so matches can be bolded.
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

    /**
     * Shows the export panel and wires its button to generateOpmlFileToken.
     */
    public void initializeExportOpmlCont() {
        AppController.logUserAction("Open Export Opml layout");
        exportOpmlFile = (Button) mView.findViewById(R.id.export_ompl_file);
        exportOpmlFile.setOnClickListener(new OnExportOpmlFile());
        exportOpmlCont.setVisibility(View.VISIBLE);
        exportOpmlCont.startAnimation(animationUp);
        actionBarTitle.setText("Export OPML file");
    }

    /**
     * Resets the panel to its pick-a-file state each time it opens, hiding the upload button and
     * the selected-file row.
     */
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
        // Listeners are set on every opening, replacing earlier ones.
        importOpmlFile.setOnClickListener(new OnImportOpmlFile());
        importOpmlToNewstab.setOnClickListener(new OnImportOpmlFileToNewstab());
    }

    public void notifyGoogleNewsCategories() {
        // Only acts while the feeds list is showing. Search type 9 reloads the Google News
        // categories. Otherwise, if the first loaded feed is a topic (it has the Google News
        // logo icon and a query), that topic is fetched again for the user's current edition. The
        // size check keeps an empty list from throwing.
        if (searchType == 9 && feedsListCont.getVisibility() == View.VISIBLE) {
            getGoogleNewsCategories();
        } else if (feedsListCont.getVisibility() == View.VISIBLE && feedsArray.size() > 0
                && feedsArray.get(0).iconUrl.contains("Google_News_Logo") && feedsArray.get(0).query != null) {
            notifyTopicFeed(feedsArray.get(0).query, AppController.getUserGoogleNewsEditionCode());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == Activity.RESULT_OK) {
            // A Twitter preview only selects its tag and shows the add bar; the sections grid is
            // not opened.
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
            // Built feeds are mapped now; for a row preview, feedToAddToSection was already set by
            // the preview button.
            if (isPreviewingTopicFeed) {
                feedToAddToSection = mapRssSearchResponseOnFeedResponse(feedToAddToSectionTopic);
            }
            // Opens the sections grid with the add button disabled until a section is chosen.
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
            // The chosen file is shown and the button swaps to the upload step.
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
        // mActivity is used throughout in place of getActivity().
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the opening option from the bundle that getNewInstance sets.
        openingOption = getArguments().getInt("OO");
        animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.abc_shrink_fade_out_from_bottom);
        mItemArray = loadSections();
        // These views come from the host activity's layout, so they are found here, before this
        // fragment's own view is inflated.
        overflowIcon = (ImageView) mActivity.findViewById(R.id.overflow_menu);
        actionBarTitle = (TextView) mActivity.findViewById(R.id.txtTitle);
        editTitleIcon = (ImageView) mActivity.findViewById(R.id.editTitleIcon);
        regionFlag = (RelativeLayout) mActivity.findViewById(R.id.flagCont);
        editFeedTitleBox = (EditText) mActivity.findViewById(R.id.edit_title_box);
        mColors = AppController.getColors();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeFeedsViewpagerContent only posts its work, so fields set later in this method,
        // such as navBarCont and searchBox, are in place when it runs.
        View view = inflater.inflate(R.layout.add_feed_fragment, container, false);
        mView = view;
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new CustomPagerAdapter(mActivity));
        // A limit of 4 keeps all four pages alive, so lookups by id through viewPager find every
        // list.
        viewPager.setOffscreenPageLimit(4);
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        // The region flag is handed to the tab strip along with the pager.
        slidingTabLayout.setViewPager(viewPager, regionFlag);
        slidingTabLayout.setDistributeEvenly(true);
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
        // Disabled until a section tile is selected; setSectionSelection enables it.
        addFeedToSection.setEnabled(false);
        addFeedToSection.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
        addFeedToSection.setOnClickListener(new OnAddFeedToSection());
        createAddSectionLayout(view);
        // Handler used to hide the toast with a button after 3 seconds.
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
        if (menuVisible) {
            mItemArray = loadSections();
        }
    }

    public void showSearchListView() {
        searchRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the in-layout toast with a button that finishes the activity, and hides it 3 seconds
     * later through showToast. A call while it is shown cancels the pending hide and schedules a
     * new one, so the last message stays a full 3 seconds.
     */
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
            handleToast.postDelayed(showToast, 3000L);
        } else {
            // Already shown: restart the hide delay
            handleToast.removeCallbacks(showToast);
            // Later calls remove the pending hide from this new Handler.
            handleToast = new Handler();
            handleToast.postDelayed(showToast, 3000L);
        }
    }


    /**
     * Cancel adding feed to section
     */
    public class OnCancelAddFeedToSection implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Closes the grid without adding; the header returns to the Google alert form when
            // that form is still open, otherwise to "New Feed".
            AppController.logUserAction("Cancel adding feed to section");
            sectionsListCont.setVisibility(View.GONE);
            sectionsListCont.startAnimation(animationDown);
            addFeedToSection.setEnabled(false);
            editTitleIcon.setVisibility(View.GONE);
            editFeedTitleBox.setVisibility(View.GONE);
            cancelSearchIcon.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarTitle.setText("New Feed");
            if(createTopicCont.getVisibility() == View.VISIBLE){
                regionFlag.setVisibility(View.VISIBLE);
                regionFlag.startAnimation(animationUp);
                actionBarTitle.setText("Create Google Alert");
            } else {
                regionFlag.setVisibility(View.INVISIBLE);
            }
            hideKeyboard();
        }
    }


    /**
    * Click to create custom section
    */
    private class OnCreateCustomSectionClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Create custom section");

            // Section names must be 2 to 29 characters long.
            if (sectionNameAdd.getText().toString().length() < 2) {
                AppController.showToast("Section name has to contain more than one character", mActivity);
            } else if (sectionNameAdd.getText().toString().length() > 29) {
                AppController.showToast("Section name is too long", mActivity);
            } else {
                //Display progress bar, create a call to add custom section
                mProgressBar.setVisibility(View.VISIBLE);
                hideKeyboard();
                // Falls back to mColors index 2 when no swatch was chosen; the name box is cleared
                // as soon as the request is sent.
                addCustomSection(new AddCustomSectionRequest(chosenColorForSection == null ? mColors.get(2) : chosenColorForSection, sectionNameAdd.getText().toString()));
                //Reset section form
                sectionNameAdd.setText("");
            }
        }
    }


    /**
     * ADAPTER
     */
    public class AddToSectionAdapter extends DragItemAdapter<Section, AddToSectionAdapter.ViewHolder> {

        /**
         * mGrabHandleId is passed to every holder as its drag handle id.
         */
        private int mLayoutId;
        private int mGrabHandleId;

        public AddToSectionAdapter(ArrayList<Section> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;

            // Item ids are positions, and getItemViewType also returns the position, so each row
            // has its own view type and a holder is only reused for the same position.
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public AddToSectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddToSectionAdapter.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Position 0 is the placeholder from getSectionsOnly.
            if (position == 0) {
                createAddSectionListItem(holder);
            } else {
                //Customise list item
                String text = mItemList.get(position).getTitle();
                holder.mText.setText(text);

                //Format the image depending if we have symbol to diplay or icon
                if ((mItemList.get(position).getIconUrl() != null && !mItemList.get(position).getIconUrl().equals(""))
                        && !mItemList.get(position).getIconUrl().contains("Google_News_Logo")) {
                    // Image choice: an icon URL that is not the Google News logo is loaded;
                    // otherwise a section with a class name shows its side icon; otherwise the
                    // first two letters of the title show, e.g. "Weekend" gives "We", which needs
                    // a title of at least two characters.
                    holder.mImage.setVisibility(View.VISIBLE);
                    int padding = (int) getResources().getDimension(R.dimen.side_menu_publisher_icon_padding);
                    holder.mImage.setPadding(padding, padding, padding, padding);
                    holder.mImageText.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(mItemList.get(position).getIconUrl()).into(holder.mImage);
                } else if (mItemList.get(position).getClassName() != null) {
                    holder.mImage.setVisibility(View.VISIBLE);
                    holder.mImageText.setVisibility(View.GONE);
                    holder.mImage.setImageResource(mItemList.get(position).getSideIcon());
                } else {
                    holder.mImage.setVisibility(View.GONE);
                    holder.mImageText.setVisibility(View.VISIBLE);
                    holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
                }

                // Selected tiles take the section's own color as background.
                if (!mItemList.get(position).isSelected()) {
                    holder.mItemCont.setBackgroundResource(R.color.tw__transparent);
                    Glide.with(mActivity).load(R.drawable.scratch_bcg).into(holder.mScratchBcg);
                } else {
                    holder.mItemCont.setBackgroundColor(mItemList.get(position).getColor());
                }
                // The position tag is read by setSectionSelection and by the click handler.
                holder.itemView.setTag(position);
                setSectionSelection(holder.itemView, mItemList.get(position).isSelected(), mItemList);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public TextView mImageText;
            public ImageView mImage;
            public ImageView mScratchBcg;
            public RelativeLayout mItemCont;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mItemCont = (RelativeLayout) itemView.findViewById(R.id.item_cont);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
            }

            /**
             * Tag 0 opens the new-section form; any other tag selects that section.
             */
            @Override
            public void onItemClicked(View view) {
                int tag = (int) view.getTag();
                if (tag == 0) {
                    AppController.logUserAction("Create custom section");
                    createColorsContainer(addSectionCont);
                    addSectionCont.setVisibility(View.VISIBLE);
                    addSectionCont.startAnimation(animationUp);
                    actionBarTitle.setText("Create New Section");
                    cancelSearchIcon.setVisibility(View.GONE);
                    editTitleIcon.setVisibility(View.INVISIBLE);
                    actionBarTitle.setVisibility(View.VISIBLE);
                    editFeedTitleBox.setVisibility(View.GONE);

                    //Pick random color by default
                    int item = new Random().nextInt(7);
                    // Picks one of the first seven swatches at random; performClick runs
                    // OnColorLayoutClick, which sets chosenColorForSection and the preview color.
                    colorsCont.getChildAt(item).performClick();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sectionNameAdd.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(sectionNameAdd, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                } else {
                    AppController.logUserAction("Select section to add feed");
                    // Selection flags are set on mItemArray by id; because the grid's list holds
                    // the same objects, the rebind shows the change and runs setSectionSelection,
                    // which makes the tapped section the target.
                    for(int i = 0; i< mItemArray.size(); i++) {
                        if(mItemList.get(tag).getId().equals(mItemArray.get(i).getId())) {
                            //Section selected
                            mItemArray.get(i).setIsSelected(true);
                        } else {
                            mItemArray.get(i).setIsSelected(false);
                        }
                    }

                    saveSections();
                    sectionsRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Click on an item of the navigation menu
     */
    public class FeedsFragmentNavigation implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Any menu click leaves Twitter mode and restores the default hint.
            searchBox.setHint("Search publisher, domain or topic");
            isAddingTwitterFeed = false;
            switch(v.getId()){
                case R.id.navMenu3:
                    navBarCont.setVisibility(View.GONE);
                    mProgressBarPopular = (SmoothProgressBar) viewPager.findViewById(R.id.progressBarPopular);
                    AppHelper.initializeProgressBar(getResources(), mProgressBarPopular, getActivity());
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    // Page numbers follow CustomPagerEnum: 0 popular, 1 local, 2 topics.
                    viewPager.setCurrentItem(0);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu4:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    regionFlag.setVisibility(View.VISIBLE);
                    regionFlag.startAnimation(animationUp);
                    viewPager.setCurrentItem(1);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu5:
                    initializeKeywordFeedCont();
                    break;
                case R.id.navMenu6:
                    initializeImportRssUrlCont();
                    break;
                case R.id.navMenu7:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    viewPager.setCurrentItem(2);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu8:
                    initializeLocationFeedCont();
                    break;
                case R.id.navMenu9:
                    initializeImportOpmlCont();
                    break;
                case R.id.navMenu10:
                    initializeExportOpmlCont();
                    break;
                // navMenu11 hands over to the host activity's sections screen.
                case R.id.navMenu11:
                    ((AddContent)getActivity()).gotoSections();
                    break;
                case R.id.navMenu12:
                    //Show Twitter feeds if the account is connected, otherwise connect it
                    if (AppController.checkIfSocialAccountIsConnected(2)) {
                        initializeTwitterFeedsCont();
                    } else {
                        connectToTwitter();
                    }
                    break;
                default:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    }

    /**
     * Opens a feed's URL in the browser from the URL text of a result row.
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


    public class OnSearchBoxChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            ;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // With text, suggestions are fetched (outside Twitter mode) and the magnifier gives
            // way to the cancel icon. When the text is cleared, the bar is reset only if neither
            // the sections grid nor the results list is open.
            if (s.length() != 0) {

                if (!isAddingTwitterFeed) {
                    getSearchResults(s.toString());
                    showSearchListView();
                }

                lupaIcon.setVisibility(View.GONE);

                if (cancelSearchIcon.getVisibility() == View.GONE) {

                    cancelSearchIcon.setVisibility(View.VISIBLE);
                    cancelSearchIcon.startAnimation(animationUp);

                }

            } else {

                if (s.length() == 0 && getSectionsListCont().getVisibility() != View.VISIBLE &&
                        getFeedsListCont().getVisibility() != View.VISIBLE) {

                    hideSearchListView();
                    hideKeyboard();

                    // Moving focus to the parent, which must be a RelativeLayout, takes it off the
                    // search box.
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

    /**
     * Result rows backed by feedsArray itself. Row ids come from each item's index field, and each
     * position has its own view type.
     */
    public class FeedsAdapter extends DragItemAdapter<FeedResponse, FeedsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;


        public FeedsAdapter (ArrayList<FeedResponse> list, int layoutId, int grabHandleId,
            boolean dragOnLongPress) {

            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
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

        @Override
        public int getItemViewType(int position) {

            int type = position;

            return type;

        }

        @Override
        public void onBindViewHolder(FeedsAdapter.ViewHolder holder, int position) {

            super.onBindViewHolder(holder, position);

            // Line breaks are removed from titles and descriptions so each shows as running text.
            String title = mItemList.get(position).title;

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

            // Icons shorter than 200 px, or missing, are replaced by a generic feed icon over the
            // item's color; the mapping helpers set 500 so their icons pass.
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

            // The bar's weight comes from getPopularityScore, so more subscribers draw a longer
            // bar.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.mFeedPopularity.
                    getLayoutParams();

            // get popularity from number of subscribers

            layoutParams.weight = getPopularityScore(mItemList.get(position).totalSubscribers);

            holder.mFeedPopularity.setLayoutParams(layoutParams);

            // The position tag is read by the row's buttons when clicked.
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

                  itemView.setLongClickable(false);

                mTextTitle = (TextView) itemView.findViewById(R.id.publisherNameView);
                mTextDescription = (TextView) itemView.findViewById(R.id.feedDescription);
                mTextFeedUrl = (TextView) itemView.findViewById(R.id.feedURL);
                mTextUrl = (TextView) itemView.findViewById(R.id.publisherUrl);
                mImage = (ImageView) itemView.findViewById(R.id.publisherImage);
                mFlag = (ImageView) itemView.findViewById(R.id.flag);
                mAddFeed = (ImageView) itemView.findViewById(R.id.add_feed_to_section);
                // Plus button: reloads the sections, opens the grid and makes this row the pending
                // feed. The row is found from the tag at click time, so it follows whatever
                // position the holder was last bound to.
                mAddFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // add feed to section

                        AppController.logUserAction("Add feed to section (plus)");

                        mItemArray = AddFeedFragment.this.loadSections();

                        initializeSectionsList();

                        sectionsListCont.setVisibility(View.VISIBLE);
                        sectionsListCont.startAnimation(animationUp);
                        editTitleIcon.setVisibility(View.VISIBLE);
                        editTitleIcon.startAnimation(animationUp);

                        regionFlag.setVisibility(View.GONE);

                        feedToAddToSection = feedsArray.get((Integer) itemView.getTag());

                        actionBarTitle.setText(feedToAddToSection.title);

                        editFeedTitleBox.setText(feedToAddToSection.title);

                        // Remembered so a successful add can turn this icon into the checked one.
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
                        // The preview gets an empty icon when the row's icon is too small, the
                        // same rule the row applies.
                        previewFeed.putExtra("feedIcon",(feedsArray.get((Integer) itemView.getTag()).iconUrlHeight < 200)?"":feedsArray.get((Integer) itemView.getTag()).iconUrl);
                        previewFeed.putExtra("feedTitle",feedsArray.get((Integer) itemView.getTag()).title);
                        previewFeed.putExtra("feedDomain",feedsArray.get((Integer) itemView.getTag()).domain);
                        previewFeed.putExtra("feedColor",feedsArray.get((Integer) itemView.getTag()).getColor());

                        previewFeed.putExtra("isAddFeedDisabled", false);

                        feedToAddToSection = feedsArray.get((Integer) itemView.getTag());
                        selectedFeedAddIcon = mAddFeed;

                        // Both flags false tell onActivityResult that feedToAddToSection already
                        // holds this row.
                        isPreviewingTopicFeed = false;
                        isPreviewingTwitterFeed = false;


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

                // Child 1 of the row layout is the details panel that toggleFeedDetails resizes.
                LinearLayout aView = (LinearLayout) ((LinearLayout) view).getChildAt(1);

                toggleFeedDetails(aView);

            }
        }


    }

    /**
     * Suggestion rows; the query is kept so its match can be bolded in each name.
     */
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

            // Only the first row shows the divider.
            if(position == 0){

                holder.mDividerLine.setVisibility(View.VISIBLE);

            }

            String name = mItemList.get(position).name;

            // Icon and label suffix depend on bindType, set in getSearchResults. For a topic in
            // row 1, a section whose lowercased class name equals the topic name lends its side
            // icon, with "technology" read as "tech" and "sport" as "sports".
            if (mItemList.get(position).bindType == "TOPIC") {

                Drawable icon = null;

                boolean found = false;

                if(position == 1) {

                    for (int i = 0; i < AppController.getAllSections().size(); i++) {

                        String section = "";

                        if(AppController.getAllSections().get(i).getClassName() != null){

                            section = AppController.getAllSections().get(i).getClassName().toLowerCase();
                        }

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


                // A found section icon, or a missing icon URL, uses a drawable; otherwise the URL
                // is loaded, with the hashtag image on error.
                if (found || mItemList.get(position).iconUrl == null || mItemList.get(position).iconUrl.equals("")) {

                    holder.mSearchType.setImageDrawable(!found || icon == null ? mItemList.get(position).icon : icon);

                    if ((mItemList.get(position).color != null) && !mItemList.get(position).color.equals("")) {

                        holder.mImage.setBackgroundColor(Color.parseColor(mItemList.get(position).color));
                    }

                    // Section icons get extra padding, sized with the progress bar height
                    // dimension.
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

            // Bolds the first match of the query: split with limit 2 gives the text before and
            // after it, and the query is put back between them in bold. Example: "science (Topic)"
            // with query "sci" gives "" and "ence (Topic)", shown as bold "sci" then "ence
            // (Topic)". The query is a regular expression; an invalid one keeps the plain name.
            String[] parts = {name};

            try {

                parts = name.split(query, 2);

            } catch (PatternSyntaxException e){

                e.printStackTrace();

            }

            if(parts.length == 1){

                holder.mTitle.setText(name);

            } else {

                final SpannableStringBuilder sb = new SpannableStringBuilder("");

                // the matched query goes in bold between the parts before and after it
                for (int i = 0; parts.length > i; i++) {

                    if (i > 0) {

                        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder(query);

                        spanBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, query.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        sb.append(spanBuilder);

                    }

                    sb.append(parts[i]);

                }

                holder.mTitle.setText(sb);

            }


            // The position tag is read by onItemClicked.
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

            /**
             * Opens results for the tapped suggestion. TOPIC, SITE and PUBLISHER run getFeeds with
             * categories 1, 2 and 3, topic handling on for TOPIC and PUBLISHER; the alert item
             * asks Google News with the user's edition; anything else is looked up as a feed URL
             * through publisherName.
             */
            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Get feeds (search)");

                hideKeyboard();
                feedsArray.clear();

                if(feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }

                searchRecycler.setVisibility(View.GONE);
                sectionsListCont.setVisibility(View.GONE);
                cancelSearchIcon.setVisibility(View.GONE);

                actionBarTitle.setText("New Feed");
                actionBarTitle.setVisibility(View.VISIBLE);

                // The results header uses the suggestion's numberOfFeeds count.
                final int position = ((int) view.getTag());

                selectedFeed = mItemList.get(position).name;
                searchLabel.setText("Results for " + selectedFeed + " (" + mItemList.get(position).numberOfFeeds +" feeds):");

                if (mItemList.get(position).bindType == "TOPIC") {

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

                    getFeedByUrl(mItemList.get(position).publisherName);

                }


            }
        }

    }

    /**
     * Same checks as OnCreateLocationFeed, after which the server check leads to
     * previewLocationFeed.
     */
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
            // Title and search term must be non-empty, in that order. Then the keyword feed is
            // built with a random id and the sections grid opens to file it.
            if (String.valueOf(keywordFeedTitle.getText()).equals("")) {
                showKeywordError("Please provide a title");
            }
            else if (String.valueOf(searchTerm.getText()).equals("")) {
                showKeywordError("Please provide a search term");
            }
            else {
                errorKeyword.setVisibility(View.GONE);
                hideKeyboard();
                mItemArray = loadSections();
                initializeSectionsList();
                sectionsListCont.setVisibility(View.VISIBLE);
                sectionsListCont.startAnimation(animationUp);
                editTitleIcon.setVisibility(View.VISIBLE);
                editTitleIcon.startAnimation(animationUp);
                regionFlag.setVisibility(View.GONE);
                feedToAddToSectionTopic = new RssSearchResponse();
                feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
                feedToAddToSectionTopic.iconUrl = "http://feeds-host.example/Images/googleNewsIcon_Keyword.png";
                feedToAddToSectionTopic.title = String.valueOf(keywordFeedTitle.getText());
                // The search term is encoded and appended and the edition code is lowercased, e.g.
                // term "mars" with edition "US" gives ".../q/mars?ned=us&num=30".
                feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/search/section/q/" +
                                                    Uri.encode(String.valueOf(searchTerm.getText())) + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
                feedToAddToSectionTopic.siteUrl = "news.google.com";
                feedToAddToSection = mapRssSearchResponseOnFeedResponse(feedToAddToSectionTopic);
                actionBarTitle.setText(feedToAddToSectionTopic.title);
                editFeedTitleBox.setText(feedToAddToSectionTopic.title);
                // The add button stays disabled until a section tile is selected.
                addFeedToSection.setEnabled(false);
            }
        }
    }

    /**
     * Builds the keyword feed and opens PreviewFeed with request code 9999. feedToAddToSection is
     * not set here; onActivityResult maps it from feedToAddToSectionTopic because
     * isPreviewingTopicFeed is true.
     */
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
                feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/search/section/q/" + Uri.encode(String.valueOf(searchTerm.getText())) + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
                feedToAddToSectionTopic.siteUrl = "news.google.com";
                Intent feedPreviwIntent = new Intent(mActivity, PreviewFeed.class);
                feedPreviwIntent.putExtra("feedId", feedToAddToSectionTopic.feedId);
                feedPreviwIntent.putExtra("feedUrl", feedToAddToSectionTopic.feedUrl);
                feedPreviwIntent.putExtra("feedIcon", feedToAddToSectionTopic.iconUrl);
                feedPreviwIntent.putExtra("feedTitle", feedToAddToSectionTopic.title);
                feedPreviwIntent.putExtra("feedDomain", feedToAddToSectionTopic.siteUrl);
                feedPreviwIntent.putExtra("feedColor", R.color.lightBlue);
                feedPreviwIntent.putExtra("isAddFeedDisabled", false);
                isPreviewingTopicFeed = true;
                isPreviewingTwitterFeed = false;
                startActivityForResult(feedPreviwIntent, 9999);
            }
        }
    }

    /**
     * Twitter search results. Ids and view types are positions, and the list is the one
     * getTwitterSearchTags received, shared with OnAddTwitterFeeds and OnCancelTwitterFeeds.
     */
    public class TwitterFeedsAdapter extends DragItemAdapter<TwitterSearchTag, TwitterFeedsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public TwitterFeedsAdapter(ArrayList<TwitterSearchTag> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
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

            // A profile picture URL starting with "#" marks a hashtag. The tag type is set during
            // binding, and addTwitterFeed sends it.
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

            // Icon states in priority order: added, then selected, then neither.
            if (tag.isAdded()) {
                Glide.with(mActivity).load(R.drawable.checked_yellow).into(holder.mAddFeed);
            }
            else if (tag.isSelected()){
                Glide.with(mActivity).load(R.drawable.add_yellow).into(holder.mAddFeed);
            }
            else {
                Glide.with(mActivity).load(R.drawable.add_blue).into(holder.mAddFeed);
            }

            holder.itemView.setTag(position);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {

            public TextView mUserName, mFullName;
            public ImageView mImage;
            public ImageView mAddFeed;
            public Button mPreviewFeed;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);

                mUserName = (TextView) itemView.findViewById(R.id.username);
                mFullName = (TextView) itemView.findViewById(R.id.fullname);
                mImage = (ImageView) itemView.findViewById(R.id.image);
                mAddFeed = (ImageView) itemView.findViewById(R.id.add_feed_to_twitter);
                // The plus button toggles the row's selection. The add bar shows while at least
                // one row is selected and hides when none is; the bar's buttons are rewired to
                // this adapter's list on each click.
                mAddFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.logUserAction("Add twitter feed (plus)");
                        mItemList.get((Integer) itemView.getTag()).setSelected(!mItemList.get((Integer) itemView.getTag()).isSelected());
                        notifyItemChanged((Integer) itemView.getTag());
                        int feedsCount = 0;
                        for (int i=0; i<mItemList.size(); i++) {
                            if (mItemList.get(i).isSelected())
                                feedsCount++;
                        }
                        if (feedsCount > 0) {
                            LinearLayout twitterFeedsAddCont = (LinearLayout) mView.findViewById(R.id.twitter_feed_add_cont);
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
                        Button addFeeds = (Button) mView.findViewById(R.id.add_twitter_feeds);
                        addFeeds.setOnClickListener(new OnAddTwitterFeeds(mItemList));
                        Button cancelAdd = (Button) mView.findViewById(R.id.cancel_adding_twitter_feeds);
                        cancelAdd.setOnClickListener(new OnCancelTwitterFeeds(mItemList));
                    }
                });
                // Preview button: remembers the tag for onActivityResult, sets the Twitter preview
                // flag and wires the add bar before opening PreviewFeed with request code 9999.
                mPreviewFeed = (Button) itemView.findViewById(R.id.oblevex);
                mPreviewFeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppController.logUserAction("Preview feed");
                        Intent feedPreviwIntent = new Intent(mActivity, PreviewFeed.class);
                        feedPreviwIntent.putExtra("feedIcon", mItemList.get((Integer)itemView.getTag()).getProfilePictureUrl());
                        feedPreviwIntent.putExtra("feedTitle", mItemList.get((Integer)itemView.getTag()).getUsername());
                        feedPreviwIntent.putExtra("feedColor", getResources().getColor(R.color.twitter_color));
                        // An already added tag opens the preview with adding disabled.
                        feedPreviwIntent.putExtra("isAddFeedDisabled", mItemList.get((Integer)itemView.getTag()).isAdded());
                        feedPreviwIntent.putExtra("isTwitterFeed", true);
                        previewingTwitterTag = mItemList.get((Integer)itemView.getTag());
                        isPreviewingTopicFeed = false;
                        isPreviewingTwitterFeed = true;
                        Button addFeeds = (Button) mView.findViewById(R.id.add_twitter_feeds);
                        addFeeds.setOnClickListener(new OnAddTwitterFeeds(mItemList));
                        Button cancelAdd = (Button) mView.findViewById(R.id.cancel_adding_twitter_feeds);
                        cancelAdd.setOnClickListener(new OnCancelTwitterFeeds(mItemList));
                        itemView.performClick();
                        startActivityForResult(feedPreviwIntent, 9999);
                    }
                });
            }

            /**
             * Child 1 of the row layout is the details panel that toggleTwitterFeedDetails
             * resizes.
             */
            @Override
            public void onItemClicked(View view) {
                AppController.logUserAction("Toggle feed details");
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
            // Clears every selection and hides the add bar.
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
            // Sends one request per selected tag not yet added; i is the tag's list position,
            // which is also its adapter row for notifyItemChanged.
            for(int i=0; i<mList.size(); i++) {
                if (mList.get(i).isSelected() && !mList.get(i).isAdded()) {
                    addTwitterFeed(mList.get(i), i);
                }
            }
        }
    }

    /**
     * Popular publishers grid; each tile's tag is the publisher name, used as the query.
     */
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
        public void onBindViewHolder(PopularPublishersAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);
            // Row 0 gets a fixed logo URL written onto the item, replacing the icon it came with.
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
                feedsArray.clear();
                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }
                selectedFeed = feedPublisherSrc;
                searchLabel.setText("Results for " + selectedFeed + ":");

                // The Google News entry lists categories (searchType 9) instead of querying
                // publishers; other names run a publisher search (type 3) with topic handling off.
                if (selectedFeed.equals("news.google.com")) {
                    getGoogleNewsCategories();
                    searchType = 9;
                } else {
                    searchType = 3;
                    getFeeds(selectedFeed, searchType, 0, (AppController.isTablet()) ? 20 : 10, false);

                }

            }


        }


    }


    /**
     * Popular topics grid; row 0 is the blank entry added in getPopularPublishers.
     */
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

        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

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
            // Row 0 skips the parent binding and is drawn by createTopicFeedItem.
            if (position == 0) {
                createTopicFeedItem(holder);

            } else {
                super.onBindViewHolder(holder, position);
                // Capitalizes the first letter, so "science" shows as "Science"; the name must be
                // non-empty.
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

            /**
             * Tag "0" marks the Create Google Alert tile; other tiles start a topic search with
             * their name.
             */
            @Override
            public void onItemClicked(View view) {

                // Tag "0" marks the item that opens the keyword feed form
                if (view.getTag().equals("0")) {
                    AppController.logUserAction("Open Create google alert layout");

                    initializeKeywordFeedCont();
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


    /**
     * US states grid; a tap loads local publishers for the state's code.
     */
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
                // The position tag finds the state, whose code goes to getLocalPublishers.
                final String state = mItemList.get((Integer) view.getTag()).getCode();
                getLocalPublishers(state);

            }

        }

    }

    /**
     * Local publishers grid showing a site screenshot, a color overlay, the publisher name and its
     * site.
     */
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
            // The site text prefers domain and falls back to name when domain is null or empty;
            // the publisher name prefers publisherName the same way. Either one left empty shows
            // "Unknown".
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
            // The screenshot address is the site text plus ".png", built before any "Unknown"
            // substitution.
            url_hash = URL_CDN_PUBLISHERS + url + ".png";
            Glide.with(mActivity).load(url_hash).into(holder.mImage);

            String color = mItemList.get(position).color;
            // A "#RRGGBB" color becomes "#CCRRGGBB", the same hue at alpha 0xCC (about 80%):
            // "#1A2B3C" gives "#CC1A2B3C". Null, empty or "000000" colors use the fixed default
            // overlay. The split needs a leading "#".
            if (color != null) {
                if (!color.equals("") && !color.equals("000000")) {
                    color = color.split("#")[1];
                    holder.mColorOverlay.setBackgroundColor(Color.parseColor("#CC" + color));
                } else {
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

            // First letter upper, rest lower: "THE DAILY" shows as "The daily".
            holder.mPublisherName.setText(publisherName.substring(0, 1).toUpperCase() + publisherName.substring(1).toLowerCase());
            holder.mPublisherSite.setText(url);
            // The tag is the name, which the click handler uses as the query.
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

                // The Google News entry lists categories; any other name runs a publisher search
                // (type 3).
                if (selectedFeed.equals("news.google.com")) {
                    getGoogleNewsCategories();
                } else {
                    searchType = 3;
                    getFeeds(selectedFeed, searchType, 0, (AppController.isTablet()) ? 20 : 10, false);

                }

            }

        }

    }


    /**
     * Declaration order fixes page positions: 0 popular, 1 local, 2 topics, 3 custom;
     * CustomPagerAdapter and the setCurrentItem calls rely on it.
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

}
