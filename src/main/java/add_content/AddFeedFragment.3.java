package add_content;

import activities.AddContent;
import activities.AppController;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newstab.R;
import com.squareup.okhttp.OkHttpClient;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import model.FeedResponse;
import model.GoogleAlert.GoogleAlertResponse;
import model.GoogleAlert.GoogleCategory;
import model.SearchResponse;
import model.Section;
import model.SubSection;
import model.TwitterSearchTag;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

@SuppressWarnings("ALL")
public class AddFeedFragment extends Fragment {

    /**
     * Read once, when the class is loaded.
     */
    public static final String ENDPOINT = AppController.getEndpoint();

    View mView;
    Activity mActivity;
    SmoothProgressBar mProgressBar;
    SmoothProgressBar mProgressBarPopular;
    SmoothProgressBar mProgressBarTopics;

    NewsTabApi api_stg;
    NewsTabApi api_stg_auth;

    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<Section> mItemArrayBeforeOpmlImport = new ArrayList<>();
    ArrayList<Section> mItemArrayAllBeforeOpmlImport = new ArrayList<>();
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();

    Animation animationUp;

    Uri opmlUri;
    boolean loading = true;

    LinearLayout feedsListCont;
    RecyclerView feedsRecycler;
    FeedsAdapter feedsAdapter;
    TwitterFeedsAdapter twitterFeedsAdapter;
    RecyclerView twitterFeedsRecycler;
    RecyclerView popularSectionsRecycler;
    RecyclerView popularPublishersRecycler;
    RelativeLayout regionFlag;
    Button importOpmlFile;
    String selectedFeed;
    TextView searchLabel;
    Runnable showToast;

    /**
     * Requests up to 100 categories from offset 0 for the user's edition and replaces the whole
     * feeds list with them.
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

                // Clearing and notifying before addAll lets the old adapter, which shares
                // feedsArray, see the empty state before it is replaced.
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
     * Inserts up to three feeds at the head of feedsArray in the order topic, keyword, location.
     * index keeps them ahead of entries already in the list.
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

                // Created here when the categories list has not built the adapter yet. The adapter
                // wraps the same feedsArray.
                if(feedsAdapter == null) {
                    feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                    feedsRecycler.setAdapter(feedsAdapter);
                }

                // Icons, flag and query are set on the response parts before they are mapped to
                // feed entries.
                googleAlertResponse.getKeywords().iconUrl = "http://cdn.example/Images/googleNewsIcon_Keyword.png";
                googleAlertResponse.getLocations().iconUrl = "http://cdn.example/Images/googleNewsIcon_Location.png";
                googleAlertResponse.getTopics().iconUrl = "https://upload.wikimedia.org/wikipedia/commons/0/09/Google_News_Logo.png";
                googleAlertResponse.getTopics().flagUrl = AppController.getUserCountryFlagUrl();
                googleAlertResponse.getTopics().query = title;

                FeedResponse googleLocation;
                FeedResponse googleTopic;
                FeedResponse googleKeyword;


                // The topic feed is added only when its channel has at least one item. The keyword
                // feed needs a non-empty title, and the location feed a non-empty channel.
                if(googleAlertResponse.getTopics().getChannel() != null && googleAlertResponse.getTopics().getChannel().getItems().size() != 0) {
                    googleTopic = mapGoogleAlertOnFeedResponse(googleAlertResponse.getTopics());

                    index = 0;

                    if(googleTopic != null) {
                        loading = true;
                        feedsArray.add(index, googleTopic);
                        index++;
                    }

                    googleTopic.feedUrl.replace("num=10", "num=30");

                    regionFlag.setVisibility(View.VISIBLE);
                    regionFlag.startAnimation(animationUp);
                }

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

                if(index > 0) {
                    feedsAdapter.notifyItemRangeChanged(0, 10);
                }

                // The count label is only written when fewer than 10 feeds are listed, e.g.
                // "Results for X (3 feeds):".
                if(feedsArray.size() < 10)
                    searchLabel.setText("Results for " + selectedFeed + " (" + feedsArray.size() + " feeds):");
            }
        });
    }

    /**
     * The value is stored under "OO" in the arguments bundle, which survives fragment recreation.
     */
    public static AddFeedFragment getNewInstance(int oo) {
        Bundle bundle = new Bundle();
        bundle.putInt("OO", oo);

        AddFeedFragment f = new AddFeedFragment();
        f.setArguments(bundle);
        return f;
    }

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

                        // getResources() needs the fragment to be attached. When it is not,
                        // iconInt keeps its default. The drawable name is the lowercased topic
                        // name plus "sidenew", e.g. "Sports" gives "sportssidenew". A missing
                        // drawable yields 0.
                        if(isAdded())
                            searchResponse.iconInt = getResources().getIdentifier(searchResponse.name.toLowerCase() + "sidenew" , "drawable", mActivity.getPackageName());

                        topics.add(searchResponse);
                    }
                }

                // Position 0 of the topics list is always an empty SearchResponse, so real topics
                // start at index 1.
                topics.add(0, new SearchResponse());

                PopularPublishersAdapter adapter = new PopularPublishersAdapter(sites, R.layout.popular_publisher_item, R.id.item_layout, true);
                popularPublishersRecycler.setAdapter(adapter);

                PopularTopicsAdapter topicsAdapter = new PopularTopicsAdapter(topics, R.layout.popular_section_item, R.id.item_layout, true);
                popularSectionsRecycler.setAdapter(topicsAdapter);

                // The Handler binds to the looper of the thread running this callback. Both
                // popular-list progress bars are hidden 5 seconds after a successful load.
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
     * Maps a raw popularity count to a banded score, e.g. 150 gives 20 and 50001 gives 51.
     * Anything above 500000, and any negative value, falls through to 104.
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

    private ArrayList<Section> getSectionsOnly() {
        ArrayList<Section> sectionsOnly = new ArrayList<>();

        for(Section section : mItemArray) {
            if(section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                sectionsOnly.add(section);
            }
        }

        // Index 0 is always an empty placeholder Section, so real sections start at 1.
        sectionsOnly.add(0, new Section());

        return sectionsOnly;
    }

    private int getSelectedSectionIndex(ArrayList<Section> sectionsOnly) {
        for(int i = 0; sectionsOnly.size() > i; i++) {
            if(sectionsOnly.get(i).isSelected()) return i;
        }
        // With no selected section this falls back to 1, the first real section after the
        // placeholder.
        return 1;
    }

    /**
     * Mode 0 is MODE_PRIVATE. The default is returned when no token is stored.
     */
    private String getToken() {
        SharedPreferences prefs = mActivity.getSharedPreferences("TokenKey", 0);
        return prefs.getString("tokenkey", "");
    }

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

                // Each tag passes through checkIfTwitterFeedAlreadyAdded before the adapter is
                // built, so whatever it sets is in place when rows first bind.
                for(int i = 0; i < tags.size(); i++) {
                    checkIfTwitterFeedAlreadyAdded(tags.get(i));
                }

                mProgressBar.setVisibility(View.GONE);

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

    private void hideKeyboard() {
        // Without a focused view there is no window token to hide the keyboard from.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stops unless storage permission is granted. The picker accepts any MIME type, and its result
     * returns under request code 8888, which the result handler has to match.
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
     * Copies the picked content into private storage, uploads it, and merges the returned sections
     * into the device sections.
     */
    private void importOpmlFileToNewstab() {
        try {
            copy(mActivity.getContentResolver().openInputStream(opmlUri), "opml_temp");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // getDir names a private directory, "opml" with Android's "app_" prefix. This must resolve
        // to the same opml_temp file that copy() wrote above.
        ContextWrapper cw = new ContextWrapper(mActivity);
        File directory = cw.getDir("opml", Context.MODE_PRIVATE);

        File opmlFileTemp = new File(directory, "opml_temp");
        TypedFile typedFile = new TypedFile("multipart/form-data", opmlFileTemp);

        OkHttpClient okHttpClient = new OkHttpClient();
        // 300 seconds each for connect and read. A separate client keeps these timeouts on this
        // upload only.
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
                        // The token is read from preferences each time a request is sent, not when
                        // the adapter is built.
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

                // Both snapshots are cloned before the merge loop changes mItemArray and the
                // global section list.
                mItemArrayBeforeOpmlImport = AppHelper.cloneListOfSections(mItemArray);
                mItemArrayAllBeforeOpmlImport = AppHelper.cloneListOfSections(AppController.getAllSections());

                int updatedSections = 0;
                int newSections = 0;
                int newFeeds = 0;

                //add feeds to each api section
                for(int i = 0; sections.size() > i; i++) {
                    Section apiSection = sections.get(i);
                    boolean updated = false;

                    for(int j = 0; mItemArray.size() > j; j++) {
                        Section deviceSection = mItemArray.get(j);

                        // Sections are matched by exact, case-sensitive title. A title shared by
                        // several device sections merges into each of them and counts once per
                        // match in updatedSections.
                        if(apiSection.getTitle().equals(deviceSection.getTitle())) {
                            updatedSections++;

                            //add all feeds
                            for(int k = 0; sections.get(i).getSubSections().size() > k; k++) {

                                //change addedFromOpml flag to TRUE
                                sections.get(i).getSubSections().get(k).setAddedFromOpml(true);

                                // Every imported feed of a matched section goes through addFeed,
                                // whichever list-merge branch below applies. It is flagged as
                                // added from OPML first.
                                AppController.addFeed(sections.get(i).getSubSections().get(k), mItemArray.get(j).getId());
                            }


                            // && binds tighter than ||, so the "All" entry is added in two cases:
                            // the device section has no feeds and the import brings more than one,
                            // or it has exactly one and the import brings at least one. For
                            // example, device [d1] plus imported [a1, a2] becomes [All, a1, a2,
                            // d1]. The "All" id is built from the imported section's id.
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
                            else if(mItemArray.get(j).getSubSections().size() > 1 && sections.get(i).getSubSections().size() > 1) {

                                //device - add after all - insert at position 1 because the first sub-section is "ALL"
                                mItemArray.get(j).getSubSections().addAll(1, sections.get(i).getSubSections());
                                mItemArray.get(j).setSource("Modified");
                            }

                            updated = true; //there is a similar section in the api and in the device
                        }
                    }

                    //add new section if it's not already in the tab
                    if(!updated) {

                        //set source
                        sections.get(i).setSource("New");

                        if(sections.get(i).getClassName() != null)
                            sections.get(i).setSideIcon(mActivity.getResources().getIdentifier(sections.get(i).getClassName().toLowerCase() + "sidenew" , "drawable", mActivity.getPackageName()));

                        AppController.addSection(sections.get(i));

                        // Only sections of these two type ids with more than one feed get an "All"
                        // entry. Afterwards index 1 is the first real feed, which is the one read
                        // here.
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
                        // Sections whose class name is "default" count as countries. They reach
                        // the global list but not mItemArray. Others go in at position 2, which
                        // needs mItemArray to hold at least two entries.
                        if(!isCountry)
                            mItemArray.add(2, sections.get(i));

                        newSections++;
                    }

                    // For new sections this count includes the "All" entry inserted above. A new
                    // section with 3 feeds adds 4. For matched sections "All" goes into the device
                    // list, so only the imported feeds are counted.
                    newFeeds += sections.get(i).getSubSections().size();
                }

                AppController.setShouldRefreshDashboard(true);

                //refresh normal sections
                AddSectionFragment addSectionFragment = (AddSectionFragment)((AddContentFragmentPagerAdapter) ((AddContent)mActivity).getViewPager().getAdapter())
                        .getRegisteredFragment(1);

                // The page-1 fragment may not be registered yet. The cast chain requires mActivity
                // to be an AddContent.
                if(addSectionFragment != null) {
                    addSectionFragment.filterListOfNormalSections();
                    addSectionFragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

                initializeConfirmOpmlCont(newSections, newFeeds, updatedSections);
            }
        });
    }

}
