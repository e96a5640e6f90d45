package add_content;
import activities.AppController;
import activities.PreviewFeed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newstab.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.views.ResizeAnimation;
import daltador.views.WrapContentLinearLayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import model.FeedResponse;
import model.FeedsDataResponse;
import model.GoogleAlert.GoogleAlertItemResponse;
import model.GoogleAlert.GoogleAlertResponse;
import model.GoogleAlert.GoogleCategory;
import model.RssSearchResponse;
import model.Section;
import model.SocialAccountResponse;
import model.SocialNetwork;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Call;

public class AddFeedFragment extends Fragment {

    SmoothProgressBar mProgressBar, mProgressBarLocal;
    Runnable showToast;
    TextView searchLabel, errorKeyword, errorLocation, actionBarTitle;
    String selectedFeed;
    LinearLayout feedsListCont, sectionsListCont;
    String selectedSection;
    int searchType;
    AddToSectionAdapter addToSectionAdapter;
    View mView;
    RecyclerView sectionsRecycler, searchRecycler, feedsRecycler, popularPublishersRecycler;
    RecyclerView popularSectionsRecycler, usStatesRecycler, localPublishersRecycler;
    EditText searchBox, location, locationFeedTitle;
    ImageView cancelSearchIcon, lupaIcon, searchFeedByUrl;
    Button addFeedToSection, previewLocationFeed;
    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<FeedResponse> feedsArray = new ArrayList<>();
    ArrayList<Section> listOfSections = new ArrayList<>();
    FeedsAdapter feedsAdapter;
    Section sectionToAddTheFeed;
    FeedResponse feedToAddToSection;
    RssSearchResponse feedToAddToSectionTopic;
    TwitterAuthClient mTwitterAuthClient;
    Animation animationUp;
    Activity mActivity;
    boolean isAddingTwitterFeed, isPreviewingTwitterFeed, isPreviewingTopicFeed;
    RelativeLayout searchCont, twitterFeedsCont;
    NewsTabApi api_stg_auth;
    public static final String ENDPOINT = AppController.getEndpoint();

    private void initializePopularPublishersRecycler() {
        popularPublishersRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
    }

    private void initializePopularSectionsRecycler() {
        popularSectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
    }

    private void initializeSearchBar(View view) {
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
        searchRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only vertical movement hides the keyboard. Horizontal-only scroll events leave
                // it open.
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
                        // URL input goes to the URL lookup, and any other text runs a keyword
                        // search. In Twitter mode the text is always treated as a hashtag or user
                        // search.
                        if (searchBox.getText().toString().startsWith("http://") ||
                                searchBox.getText().toString().startsWith("https://") ||
                                searchBox.getText().toString().startsWith("wwww.")) {


                            if (feedsArray != null) {
                                feedsArray.clear();

                                if (feedsAdapter != null) {
                                    feedsAdapter.notifyDataSetChanged();
                                }
                            }

                            // The text is read before setText("") clears the box. Reversing these
                            // two lines would send an empty string.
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
                            // The query is captured in selectedFeed before the box is cleared, for
                            // the same reason.
                            selectedFeed = String.valueOf(searchBox.getText());
                            searchLabel.setText("Results for " + selectedFeed + ":");
                            searchType = 3;
                            // This requests the first page at offset 0. The page size is 20 on
                            // tablets and 10 on phones.
                            getFeeds(selectedFeed, searchType, 0, AppController.isTablet() ? 20 : 10, true);
                            searchBox.setText("");
                        }
                    }
                    // Returning true consumes the search action. Returning false for other actions
                    // leaves them to the default editor handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void initializeSectionsList() {
        // Nothing is set up if the activity is already destroyed, so the sections grid then stays
        // without a layout manager or adapter.
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }

        sectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
        listOfSections = getSectionsOnly();
        addToSectionAdapter = new AddToSectionAdapter(listOfSections, R.layout.add_feed_to_section_item, R.id.item_layout, true);
        sectionsRecycler.setAdapter(addToSectionAdapter);

        // The scroll is delayed 500ms so the grid can lay out its items after setAdapter. A smooth
        // scroll issued before layout has no positions to move to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sectionsRecycler.smoothScrollToPosition(getSelectedSectionIndex(listOfSections));
            }
        }, 500);
    }

    private void initializeTwitterFeedsCont() {
        AppController.logUserAction("Open Twitter feeds layout layout");
        isAddingTwitterFeed = true;
        actionBarTitle.setText("Twitter Feeds");
        twitterFeedsCont = (RelativeLayout) mView.findViewById(R.id.twitter_feeds_cont);
        twitterFeedsCont.setVisibility(View.VISIBLE);
        twitterFeedsCont.startAnimation(animationUp);
        searchBox.setHint("Search twitter hashtag or user");
    }

    private void initializeUsStates() {
        if (mProgressBarLocal != null) {
            mProgressBarLocal.setVisibility(View.VISIBLE);
        }

        initializeAuthAdapter();
        api_stg_auth.getUsSates(new Callback<model.UsStates>() {
            @Override
            public void success(model.UsStates usStates, Response response) {
                // Callbacks can arrive after the activity is gone, so view work is skipped in that
                // case.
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
        if (Build.VERSION.SDK_INT >= 23) {
            if (storageAccessType == 1) {
                if (mActivity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    // The request code is the storageAccessType value itself, so the permission
                    // result arrives with 1 for read and the caller's value for write.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storageAccessType);
                    return false;
                }
            } else {
                // In the write branch, only a value of 2 can return true. Any other value always
                // triggers a permission request and returns false, even when the permission is
                // already granted.
                if (storageAccessType == 2
                        && mActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageAccessType);
                    return false;
                }
            }
        } else {
            // Before API 23, storage permissions are granted at install time, so no runtime check
            // is made.
            return true;
        }
    }

    private ArrayList<Section> loadSections() {
        return AppController.getSections();
    }

    /**
     * converters helpers
     */
    private FeedResponse mapGoogleAlertOnFeedResponse(GoogleAlertItemResponse googleAlertsItem) {
        FeedResponse formattedResponse = new FeedResponse();
        formattedResponse.title = googleAlertsItem.title;
        formattedResponse.description = "";
        formattedResponse.domain = googleAlertsItem.siteUrl;
        formattedResponse.feedId = googleAlertsItem.id;
        formattedResponse.feedUrl = googleAlertsItem.feedUrl;
        formattedResponse.iconUrl = googleAlertsItem.iconUrl;
        formattedResponse.flagUrl = googleAlertsItem.flagUrl;
        formattedResponse.query = googleAlertsItem.query;
        // All three mappers set the same fixed iconUrlHeight and an empty, non-null description.
        formattedResponse.iconUrlHeight = 500;

        return formattedResponse;
    }

    private ArrayList<FeedResponse> mapGoogleCategoryOnFeedResponse(ArrayList<GoogleCategory> googleCategoryResponse) {
        ArrayList<FeedResponse> mResponse = new ArrayList<>();
        String countryFlagUrl = AppController.getUserCountryFlagUrl();

        // An empty input gives an empty list. The flag URL is read once and shared by all entries.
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
                // The icon, flag and query are written onto the response object before mapping,
                // because mapGoogleAlertOnFeedResponse copies those three fields from it.
                googleAlertResponse.getTopics().iconUrl = "https://upload.wikimedia.org/wikipedia/commons/0/09/Google_News_Logo.png";
                googleAlertResponse.getTopics().flagUrl = AppController.getUserCountryFlagUrl();
                googleAlertResponse.getTopics().query = query;
                // The first card is replaced only when the response has a channel with at least
                // one item. Otherwise the card stays as it was, though the progress bar is still
                // hidden.
                if (googleAlertResponse.getTopics().getChannel() != null && googleAlertResponse.getTopics().getChannel().getItems().size() != 0) {
                    FeedResponse formattedResponse = mapGoogleAlertOnFeedResponse(googleAlertResponse.getTopics());
                    if (formattedResponse != null) {
                        // feedsArray must already hold at least one entry, because set(0, ...)
                        // replaces the first card and never appends; on an empty list it throws
                        // IndexOutOfBoundsException. feedsAdapter must also be non-null, since
                        // notifyItemChanged is called without a check.
                        feedsArray.set(0, formattedResponse);
                        feedsAdapter.notifyItemChanged(0);
                    }
                }

            }
        });
    }

    private void previewLocationFeed() {
        errorLocation.setVisibility(View.GONE);
        hideKeyboard();

        feedToAddToSectionTopic = new RssSearchResponse();
        // A new random feedId is created on every preview, so repeated previews of the same
        // location never share an id.
        feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
        feedToAddToSectionTopic.iconUrl = "http://app-assets.example/Images/googleNewsIcon_Location.png";
        feedToAddToSectionTopic.title = String.valueOf(locationFeedTitle.getText());
        // The location text is inserted into the URL path as typed, and the edition code is
        // lowercased before use.
        feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/headlines/section/geo/" + location.getText() + "?ned="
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

        // These flags record that the pending preview is a topic feed, not a Twitter one, and they
        // are set before the activity starts. The request code 9999 must match the one checked
        // when the result comes back.
        isPreviewingTopicFeed = true;
        isPreviewingTwitterFeed = false;

        startActivityForResult(i, 9999);
    }

    private void readSingleFeed(String key, String uid) {
        // The response and any failure are ignored, so this call has no effect on the UI.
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

    private void registerSocialAccount(String oauthToken, String accessToken, String id, final String profilePictureUrl,
                                       final String userName, final int networkId, String reauthenicationToken, String userGender) {
        // This call uses a plain adapter built on ENDPOINT, not the api_stg_auth instance from
        // initializeAuthAdapter.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .build();

        NewsTabApi service = restAdapter.create(NewsTabApi.class);
        service.registerSocialAccount(oauthToken, accessToken, id, profilePictureUrl, userName, networkId,
                reauthenicationToken, userGender, false, new Callback<SocialAccountResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        // On failure the Twitter auth client is dropped as well as the progress
                        // bar being hidden.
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

                        // The dashboard refresh flag is set for every network, not just Twitter.
                        AppController.setShouldRefreshDashboard(true);
                    }
                });
    }

    private void saveSections() {
        AppController.setSections(mItemArray);
    }

    private void searchFeedByUrl(NewsTabApi api) {
        api.getFeedsByUrl(new Callback<ArrayList<RssSearchResponse>>() {
            @Override
            public void success(ArrayList<RssSearchResponse> rssSearchResponses, Response response) {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                // The list is cleared and the old adapter notified before any result is handled,
                // so a failed lookup still leaves an empty list.
                feedsArray.clear();

                if (feedsAdapter != null) {
                    feedsAdapter.notifyDataSetChanged();
                }

                mProgressBar.setVisibility(View.GONE);

                if (rssSearchResponses == null || rssSearchResponses.size() == 0) {
                    AppController.showToast("Invalid Rss Url! Please try again.", mActivity);
                } else {
                    // Only the first match is shown, even when several feeds are returned. A new
                    // adapter is built for each lookup.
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

    private void setSectionSelection(View view, boolean isSelected, List<Section> sections) {
        if (!isSelected) {
            view.setPadding(0, 0, 0, 0);
            view.setBackgroundResource(R.color.dark2Color);
        } else {
            // The view tag must be an Integer index into sections, because the cast and get() fail
            // on any other tag or an out-of-range index. Selecting also enables the add button,
            // but deselecting never disables it.
            selectedSection = sections.get((int) view.getTag()).getId();
            sectionToAddTheFeed = sections.get((int) view.getTag());
            int paddingDp = 3;
            float density = getResources().getDisplayMetrics().density;
            // This converts dp to pixels by truncation. For example, 3dp at density 2.0 gives 6px,
            // and at density 1.5 gives 4px (4.5 truncated).
            int paddingPixel = (int) (paddingDp * density);
            view.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
            view.setBackgroundColor(AppHelper.getLighterShade(sectionToAddTheFeed.getColor(), 0.7f));
            addFeedToSection.setEnabled(true);
            addFeedToSection.setBackgroundResource(R.drawable.light_blue_button);
        }
    }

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

    private void toggleFeedDetails(LinearLayout itemLayout) {
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        TextView feedDescription = (TextView) itemLayout.findViewById(R.id.feedDescription);
        TextView feedDescriptionText = (TextView) itemLayout.findViewById(R.id.feedURL);

        // A height of 0 means the details are collapsed, so this branch expands from 0 to the
        // computed height. The other branch shrinks from the same height back to 0, so both
        // formulas must stay identical or the item ends at the wrong size. Example with row height
        // 20px, 2 description lines, 1 URL line, item bottom padding 8, description bottom padding
        // 4 and button height 40: (2+1)*20 + 8*2 + 4*3 + 1*20 + 40 = 148px.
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
            ResizeAnimation resizeAnim = new ResizeAnimation(itemLayout);
            resizeAnim.setDuration(200);
            resizeAnim.setParams((feedDescription.getLineCount() + 1) * (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    itemLayout.getPaddingBottom() * 2 + feedDescription.getPaddingBottom() * 3 + feedDescriptionText.getLineCount() *
                    (int) getResources().getDimension(R.dimen.feed_description_row_height) +
                    (int) getResources().getDimension(R.dimen.oblevex_button), 0);
            itemLayout.startAnimation(resizeAnim);
        }
    }

    private void toggleTwitterFeedDetails(LinearLayout itemLayout) {
        ViewGroup.LayoutParams lp = itemLayout.getLayoutParams();
        // Twitter items have no description rows, so the expanded height is only twice the bottom
        // padding plus the preview button. For example, 8*2 + 40 = 56px.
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
            // The text is cleared only while the box is visible, but the keyboard is hidden in
            // every case.
            if (searchBox.getVisibility() == View.VISIBLE) {
                searchBox.setText("");
            }

            hideKeyboard();
        }
    }

}
