package dashboard;

import activities.AppController;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.crashlytics.android.Crashlytics;
import com.newstab.R;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.Country;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.OtherFeedData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.client.Response;

import retrofit2.Call;

@SuppressWarnings("deprecation")
public class FeedFragmentMaterial extends Fragment {

    /**
     * The endpoint is read once, when the class is loaded, and shared by all instances.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    Call<FeedsDataResponse> call;
    FeedFragmentMaterial.ArticlesAdapter.ViewHolderRegionItem holder;
    String additionalInfo;
    int mPage;
    /**
     * Pages are 1-based; values above 1 mean paging has started.
     */
    int mCurrentPage = 1;
    String mCategory;
    String mCategoryId;
    int layoutType;
    RecyclerViewMaterialAdapter articlesAdapter;
    SmoothProgressBar progressBarPaging;
    String feedTitle;
    String feedSiteUrl;
    String feedUrl;
    String feedId;
    int parsedArticlesCounter;
    RecyclerView.LayoutManager layoutManager;
    private Animation animationUp;
    private Animation animationDown;
    ArrayList<Section> sections;
    ArrayList<SubSection> subSections;
    ArrayList<Article> feedArticles = new ArrayList<Article>();
    boolean isPagingInitiated;
    boolean isRefreshing;
    float defaultFontSize;
    float fontSizeIncrement;
    float defaultLineSpacing;
    float lineSpacingIncrement;
    int mainTextColor;
    int secondaryTextColor;
    int dividerColor;
    int imageBackgroundColor;
    int listItemBackground;
    private RestAdapter adapter_stg;
    private NewsTabApi api_stg;
    private Resources res;
    /**
     * This is the same marker the Twitter requests send when refreshing.
     */
    String twitterLastId = "X";
    private Client okCacheClientUpdateTop;

    private void getArticleFullData(String articleId, String url, final int index) {
        // A null url is replaced by a single space, so the call always gets a non-null argument.
        String urlForParsing = (url != null) ? url : " ";
        AppController.getArticleParseApi().getFullArticleData(articleId, urlForParsing).enqueue(new retrofit2.Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, retrofit2.Response<Article> response) {
                if (response != null && response.body() != null) {
                    if (feedArticles == null || feedArticles.size() == 0) {
                        return;
                    }

                    // The counter goes up for every successful response that reaches a non-empty
                    // list, even when the slot no longer exists further down.
                    parsedArticlesCounter++;
                    Article article = null;

                    try {
                        // The index was captured when the request was sent. If the list was
                        // cleared or replaced since then, the slot may be gone, and the response
                        // is dropped without touching the new list.
                        article = feedArticles.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (article == null) {
                        return;
                    }

                    article.setImageUrl(response.body().getImageUrl());
                    article.setFullArticleText(response.body().getFullArticleText());
                    article.setImageUrlReal(response.body().getImageUrlReal());
                    article.setThumbnailUrlReal(response.body().getThumbnailUrlReal());

                    /* preload the image so that when the user sees it it will appear instantly */
                    preloadImage(response.body().getImageUrl());

                    // The server may send the literal text "null"; only a real, non-empty favicon
                    // overwrites the one the article already has.
                    if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                        article.setFavIconUrl(response.body().getFavIconUrl());
                    }

                   /* preload the image so that when the user sees it it will appear instantly */
                    if (mCategory.equals("Twitter") && response.body().getAuthor() != null) {
                        preloadImage(response.body().getAuthor().getProfilePictureUrl());
                    } else {
                        preloadImage(response.body().getFavIconUrl());
                    }

                    if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                        article.setSimplifiedSummary(response.body().getSimplifiedSummary());
                    }

                    // Twitter items keep their own id; for other categories the id from the parse
                    // response replaces it.
                    if (!mCategory.equals("Twitter")) {
                        article.setId(response.body().getId());
                    }

                    article.setFullHtmlParsed(true);

                    /* only the first video url which is parsed will be taken into account */
                    if ((article.getVideoUrl() == null || article.getVideoUrl().equals("null") || article.getVideoUrl().equals("")) &&
                            (response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals(""))) {

                        article.setVideoUrl(response.body().getVideoUrl());
                        if (index + AppController.getNumberOfColumnsForFeedsLists() >= 0) {
                            // Adapter positions are shifted by the column count because the
                            // material adapter puts that many header cells before the articles.
                            // With 2 columns, the article at list index 3 sits at adapter position
                            // 5.
                            articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                        }

                    } else {

                        // Only rows currently on screen whose image is not yet bound are redrawn;
                        // other rows pick up the new data when they are next bound.
                        if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index <= AppHelper.findLastVisibleItemPosition(layoutManager) && !article.isImageBinded()) {
                            articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                        }

                        // Image preloading is triggered after every parsed response that does not
                        // set a new video url, and after every failed one.
                        startPreLoadingImages();
                    }

                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                if (feedArticles == null || feedArticles.size() == 0 || index >= feedArticles.size()) {
                    return;
                }

                parsedArticlesCounter++;
                startPreLoadingImages();
                // The article is marked parsed even though parsing failed, so it counts as handled
                // like a successful one.
                feedArticles.get(index).setFullHtmlParsed(true);

                // On failure, a row is redrawn only when its index is from the first visible
                // position up to, but not including, the last visible one.
                if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index < AppHelper.findLastVisibleItemPosition(layoutManager)) {
                    articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                }
            }
        });
    }

    private int getLayoutType() {
        // Any layout name not matched below keeps -1 and ends up with the card layout.
        int selectedColumnView = -1; // unknown layout types fall back to the card view
        // mPage is 1-based while layout settings are indexed from 0, so page 1 reads setting 0.
        String selectedLayoutType = AppController.getLayoutType(mPage - 1);

        switch (selectedLayoutType) {
            case "layout-list":
                selectedColumnView = 0;
                break;
            case "layout-compact":
                selectedColumnView = 1;
                break;
            case "layout-grid":
                selectedColumnView = 2;
                break;
        }

        // List and compact both use the same item layout; only grid, and the default, use the card
        // layout.
        switch (selectedColumnView) { // now, we have to choose the layout compatible with the selected layout type
            case 0:
                layoutType = R.layout.article_item;
                break;
            case 1:
                layoutType = R.layout.article_item;
                break;
            case 2:
                layoutType = R.layout.article_item_card;
                break;
            default:
                layoutType = R.layout.article_item_card;
                break;
        }

        return layoutType;
    }

    private void getListTwitterData() {
        String queryType = "listfeed";
        feedUrl = "api/twitter/get/" + queryType + "/{count}/{min_id}/{max_id}/" + additionalInfo;
        // While refreshing, "X" is sent instead of the last tweet id, which is the same value
        // twitterLastId starts with. Otherwise the request continues after the last loaded tweet.
        api_stg.getListTwitterData(additionalInfo, (isRefreshing) ? "X" : twitterLastId, new Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData feedData, Response response) {
                if (checkTwitterApiLimit(feedData)) {
                    return;
                }

                bindTwitterFeed(feedData, feedTitle);
            }

            @Override
            public void failure(RetrofitError error) {
                /* a network error happen */
                AppController.logError("read_normal_twitter_feed - " + feedTitle, error);
                showEmptyFeedLayout(false, true, false);
            }
        });
    }

    private void getMoreArticles() {
        if (!Connectivity.isConnected(getActivity())) {
            return;
        }

        // The flag is set before the request is sent, and even when the request ends in an error.
        isPagingInitiated = true;

        /* begin loading more articles */
        if (mCategory.equals("Twitter")) {
            getTwitterData();
        } else {
            // The first page of Home, or of a category with several sub-sections, loads all
            // sub-sections at once; every other page loads a single feed.
            if (mPage == 1 && (mCategory.equals("Home") || subSections.size() > 1)) {
                /* load articles for all the subcategories */
                getMultipleFeedData(mCurrentPage, false);
            } else {
                /* load articles for this subcategory */
                getSingleFeedData(mCurrentPage, false);
            }
        }

        /* show a progress bar at the bottom of the screen */
        if (progressBarPaging != null) {
            progressBarPaging.setVisibility(View.VISIBLE);
            progressBarPaging.startAnimation(animationUp);
        }
    }

    /**
     * The values go into the arguments bundle, under the keys "ARG_PAGE", "ARG_CATEGORY" and
     * "ARG_CATEGORY_ID".
     */
    public static FeedFragmentMaterial getNewInstance(int page, String category, String categoryId) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        args.putString("ARG_CATEGORY", category);
        args.putString("ARG_CATEGORY_ID", categoryId);

        FeedFragmentMaterial fragment = new FeedFragmentMaterial();
        fragment.setArguments(args);
        return fragment;
    }

    private void getNormalTwitterData() {
        // The title becomes the endpoint name: "My Tweets" gives "mytweetsfeed" and "Timeline"
        // gives "timelinefeed".
        String queryType = feedTitle.toLowerCase().replace(" ", "") + "feed";

        feedUrl = "api/twitter/get/" + queryType + "/{count}/{min_id}/{max_id}";

        api_stg.getNormalTwitterData(queryType, (isRefreshing) ? "X" : twitterLastId, new Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData feedData, Response response) {
                if (checkTwitterApiLimit(feedData)) {
                    return;
                }

                bindTwitterFeed(feedData, feedTitle);
            }

            @Override
            public void failure(RetrofitError error) {
                /* a network error happen */
                AppController.logError("read_normal_twitter_feed - " + feedTitle, error);
                showEmptyFeedLayout(false, true, false);
            }
        });
    }

    private HashMap<String, String> getPublisherNameById(String id) {
        HashMap<String, String> mappedValues = new HashMap<>();

        // Sections 0 and 1 are never searched. The first match ends the search; with no match, an
        // empty map is returned, never null.
        for (int i = 2; sections.size() > i; i++) {

            /* when a section has more than one sub-section, the first one is skipped */
            for (int j = (sections.get(i).getSubSections() != null && sections.get(i).getSubSections().size() > 1) ? 1 : 0; sections.get(i).getSubSections().size() > j; j++) {
                if (sections.get(i).getSubSections().get(j).getId() != null && sections.get(i).getSubSections().get(j).getId().equals(id)) {
                    mappedValues.put("publisher", sections.get(i).getSubSections().get(j).getTitle());
                    mappedValues.put("publisherSiteUrl", sections.get(i).getSubSections().get(j).getSiteUrl());
                    mappedValues.put("favicon", sections.get(i).getSubSections().get(j).getThumbnailString());
                    mappedValues.put("feedUrl", sections.get(i).getSubSections().get(j).getUrl());
                    return mappedValues;
                }
            }

        }

        /* no sub-section with this id */
        return mappedValues;
    }

    private ArrayList<SubSection> getSubSections() {
        ArrayList<SubSection> subSections = null;

        // There is no break, so the last section with a matching id wins. Null is returned when no
        // section matches.
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId().equals(mCategoryId)) {
                subSections = sections.get(i).getSubSections();
            }
        }
        return subSections;
    }

    private void getThemePreferences() {
        if (!AppController.isDarkThemeApplied()) {
            mainTextColor = res.getColor(R.color.black);
            secondaryTextColor = res.getColor(R.color.black);
            dividerColor = res.getColor(R.color.lightGray);
            imageBackgroundColor = res.getColor(R.color.lightWhite);
        } else { // otherwise, dark theme is applied
            mainTextColor = res.getColor(R.color.white);
            secondaryTextColor = res.getColor(R.color.lightBlue);
            dividerColor = res.getColor(R.color.lightGrayTwo);
            imageBackgroundColor = getResources().getColor(R.color.lightGrayTwo);
        }

        // A theme number outside 1-6 leaves listItemBackground at its previous value.
        switch (AppController.getSelectedTheme()) {
            case 1:
                listItemBackground = res.getColor(R.color.themeOption1);
                break;
            case 2:
                listItemBackground = res.getColor(R.color.themeOption2);
                break;
            case 3:
                listItemBackground = res.getColor(R.color.themeOption3);
                break;
            case 4:
                listItemBackground = res.getColor(R.color.themeOption4);
                break;
            case 5:
                listItemBackground = res.getColor(R.color.themeOption5);
                break;
            case 6:
                listItemBackground = res.getColor(R.color.themeOption6);
                break;
            default:
                break;
        }
    }

    /* get stored token */
    private String getToken() {
        // Mode 0 is MODE_PRIVATE. With no stored token, an empty string is returned.
        SharedPreferences pref = getActivity().getSharedPreferences("TokenKey", 0);
        return pref.getString("tokenkey", "");
    }

    @SuppressWarnings("WeakerAccess")
    private void getTop20TwitterData() {
        // "Top 20" gives "top20tweets".
        String queryType = feedTitle.toLowerCase().replace(" ", "") + "tweets";
        feedUrl = "api/twitter/get/" + queryType + "/{count}";

        api_stg.getTop20TwitterData(queryType, new Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData feedData, Response response) {
                if (checkTwitterApiLimit(feedData)) {
                    return;
                }

                bindTwitterFeed(feedData, feedTitle);
            }

            @Override
            public void failure(RetrofitError error) {
                /* a network error happen */
                AppController.logError("read_normal_twitter_feed - " + feedTitle, error);
                showEmptyFeedLayout(false, true, false);
            }
        });
    }

    private void getTwitterData() {
        initializeCommonAdapter();

        /* this might be a request for hashtag/twitter account feeds*/
        if (feedTitle.startsWith("@") || feedTitle.startsWith("#")) {
            getTwitterTaggedData();
        } else if (feedTitle.toLowerCase().equals("top 20")) {
            getTop20TwitterData();
        } else if (feedTitle.toLowerCase().equals("timeline") || feedTitle.toLowerCase().equals("my tweets")) {
            /* this is a normal twitter feed that's coming */
            getNormalTwitterData();
        } else {
            /* any other title is a list twitter feed */
            getListTwitterData();
        }
    }

    private void getTwitterTaggedData() {
        final String queryType;
        String specialParameter;

        if (feedTitle.startsWith("@")) {
            queryType = "usertagfeed";
            // Only the text between the marker and the next marker is used: "@news" gives "news",
            // and "@a@b" gives "a".
            specialParameter = feedTitle.split("@")[1];
        } else {
            queryType = "hashtagfeed";
            specialParameter = feedTitle.split("#")[1];
        }

        feedUrl = "api/twitter/get/" + queryType + "/{count}/{min_id}/{max_id}/{special_parameter}";

        api_stg.getTwitterTaggedData(queryType, (isRefreshing) ? "X" : twitterLastId, specialParameter, new Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData feedData, Response response) {
                if (checkTwitterApiLimit(feedData)) {
                    return;
                }

                // Tagged feeds are bound under feedId, while the other Twitter feeds use
                // feedTitle.
                bindTwitterFeed(feedData, feedId);
            }

            @Override
            public void failure(RetrofitError error) {
                /* a network error happen */
                AppController.logError("read_tagged_twitter_feed - " + feedTitle, error);
                showEmptyFeedLayout(false, true, false);
            }
        });
    }

    private void getUrlAndPageTitleArgs(ArrayList<SubSection> subSections, int currentPage) {
        try {
            // currentPage is 1-based. When it is out of range, all five fields keep the values
            // from the previous call.
            feedUrl = subSections.get(currentPage - 1).getUrl();
            feedSiteUrl = subSections.get(currentPage - 1).getSiteUrl();
            feedTitle = subSections.get(currentPage - 1).getTitle();
            feedId = subSections.get(currentPage - 1).getId();
            additionalInfo = subSections.get(currentPage - 1).getAdditionalInfo();
        } catch (IndexOutOfBoundsException e) {
        }
    }

    private void handleNormalFeedErrorResponse(Throwable error, String generalErrorMessage) {
        // A failure while paging (page above 1) is treated as the end of the list. A failure on
        // the first page is only logged, and only when Fabric is running and an error was passed.
        if (mCurrentPage > 1) {
            AppController.showToast("No more articles available", getActivity());

            /* hide the paging progress bar if it is still shown */
            if (progressBarPaging != null && progressBarPaging.getVisibility() == View.VISIBLE) {
                progressBarPaging.setVisibility(View.GONE);
                progressBarPaging.startAnimation(animationDown);
            }

        } else {
            if (Fabric.isInitialized() && error != null) {
                Crashlytics.log(Log.ERROR, "Action", generalErrorMessage + " - " + mCategory);

                /* log the error */
                Crashlytics.log(Log.ERROR, "Error", error.getMessage());

                /* log the cause of the error */
                Crashlytics.log(Log.ERROR, "Cause", error.getCause() != null ? error.getCause().toString() : "Unknown");

                Crashlytics.logException(new Exception(generalErrorMessage));

            }
        }
    }

    private void hideRatingItem(int position, boolean itemToShow) {
        // The rating option is saved even when there is no list to remove the row from.
        saveRateItemOption(itemToShow);

        if (feedArticles == null) {
            return;
        }

        feedArticles.remove(position);
        // The removed row's adapter position is shifted by the column count, just as in
        // getArticleFullData.
        articlesAdapter.notifyItemRemoved(position + AppController.getNumberOfColumnsForFeedsLists());
    }

    /* remove all read articles from the feeds */
    private FeedsDataResponse hideReadArticles(FeedsDataResponse data) {
        // A new response is built instead of filtering in place. A feed whose articles are all
        // read stays in the result with an empty list and its feed id.
        FeedsDataResponse newData = new FeedsDataResponse();

        for (int i = 0; data.getFeeds().size() > i; i++) {

            FeedDataResponse feedDataResponse = new FeedDataResponse();
            ArrayList<Article> articles = new ArrayList<>();

            for (int j = 0; data.getFeeds().get(i).getArticles().size() > j; j++) {

                /* first the mark as read property of every article should be updated using the local DB data */
                AppController.checkIfArticleIsRead(data.getFeeds().get(i).getArticles().get(j));

                if (!data.getFeeds().get(i).getArticles().get(j).getMarkAsRead()) {
                    articles.add(data.getFeeds().get(i).getArticles().get(j));
                }
            }

            feedDataResponse.setArticles(articles);
            feedDataResponse.setFeedId(data.getFeeds().get(i).getFeedId());
            newData.getFeeds().add(feedDataResponse);
        }

        newData.setMoreArticlesAvailable(data.isMoreArticlesAvailable());
        return newData;
    }

    /**
     * Author and error are copied over as well, so checkTwitterApiLimit still sees an error on the
     * filtered data.
     */
    private OtherFeedData hideReadTwitterArticles(OtherFeedData data) {
        OtherFeedData newData = new OtherFeedData();
        ArrayList<Article> articles = new ArrayList<>();

        for (int i = 0; data.getItems().size() > i; i++) {
            /* first the mark as read property of every article should be updated using the local DB data */
            AppController.checkIfArticleIsRead(data.getItems().get(i));

            if (!data.getItems().get(i).getMarkAsRead()) {
                articles.add(data.getItems().get(i));
            }
        }

        newData.setItems(articles);
        newData.setAuthor(data.getAuthor());
        newData.setError(data.getError());
        newData.setMoreArticlesAvailable(data.isMoreArticlesAvailable());

        return newData;
    }

    private void initResources() {
        // default article font size is 10.5sp
        defaultFontSize = 10.5f;

        // font size increment used when bigger text is needed
        fontSizeIncrement = 1.5f * 1.75f;

        defaultLineSpacing = res.getDimension(R.dimen.line_spacing_default);
        lineSpacingIncrement = res.getDimension(R.dimen.line_spacing_increment);
    }

    @SuppressWarnings("WeakerAccess")
    private void initializeCacheClient() {
        // The client is built once per fragment instance.
        if (okCacheClientUpdateTop != null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        File file = new File(getActivity().getCacheDir(), "updateTopFeeds");
        // 1024 * 1024 = 1,048,576 bytes, which is 1 MiB on disk under the "updateTopFeeds" folder
        // of the cache directory.
        int size = 1024 * 1024; /* the cache size in bytes */
        Cache cache = new Cache(file, size);
        okHttpClient.setCache(cache);

        okCacheClientUpdateTop = new OkClient(okHttpClient);
    }

    @SuppressWarnings("WeakerAccess")
    private void initializeCommonAdapter() {

        /* it has been already initialized */
        if (adapter_stg != null) {
            return;
        }

        adapter_stg = new RestAdapter.Builder()
                .setEndpoint(FeedFragmentMaterial.ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is read on every request rather than once when the adapter is
                        // built, so a token stored later is used. A missing token sends "Bearer "
                        // with an empty value.
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);
    }

    private void initializeCountrySelect(final FeedFragmentMaterial.ArticlesAdapter.ViewHolderRegionItem holderRegion) {
        holder = holderRegion;
        String selectedCountryId = AppController.getUserCountryIdSettings();
        ArrayList<Country> countries = AppController.getCountries();
        // With no match, the list scrolls to the first country.
        int selectedCountryIndex = 0; // by default, the first country is used for scrolling

        // All countries are cleared first, so at most the user's country is marked afterwards.
        for (int i = 0; countries.size() > i; i++) {
            countries.get(i).setSelected(false);
        }

        for (int i = 0; countries.size() > i; i++) {
            if (countries.get(i).getId().equals(selectedCountryId)) {
                setSelectedCountry(countries.get(i));
                // this value shows that the user has already a selected country
                selectedCountryIndex = i;
                break;
            }
        }

        // A final copy is needed so the click listener can read the index.
        final int finalSelectedCountryIndex = selectedCountryIndex;
        holderRegion.countrySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Open country select");

                final RecyclerView mCountriesListView = (RecyclerView) getActivity().findViewById(R.id.countries_list);
                final RelativeLayout mCountriesListViewCont = (RelativeLayout) getActivity().findViewById(R.id.countries_list_cont);

                mCountriesListViewCont.setVisibility(View.VISIBLE);
                mCountriesListViewCont.startAnimation(animationUp);

                /* prepare country select menu */
                EditText mSearchRegion = (EditText) getActivity().findViewById(R.id.search_region);
                mSearchRegion.setTypeface(AppController.getLightFont());

                CountrySelect mCountrySelect = new CountrySelect(getActivity(), mCountriesListView, mCountriesListViewCont, mSearchRegion, true);
                mCountrySelect.initialize();

                /* scroll to the current country to make it visible */
                Handler handler = new Handler();
                // The scroll is posted 300 ms later instead of running right away, after the list
                // has been shown and initialized.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCountriesListView.smoothScrollToPosition(finalSelectedCountryIndex);
                    }
                }, 300);

                final ImageView selectRegionBackButton = (ImageView) getActivity().findViewById(R.id.country_select_cancel);
                selectRegionBackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCountriesListViewCont.setVisibility(View.GONE);
                        mCountriesListViewCont.startAnimation(animationDown);
                    }
                });
            }
        });
    }
}
