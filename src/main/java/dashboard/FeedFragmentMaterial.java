package dashboard;

import activities.AppController;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.ApplicationEnvironment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Response;

import retrofit2.Call;

public class FeedFragmentMaterial extends Fragment {

    private static final int TYPE_SHARE_FACEBOOK = 8888;
    private static final int TYPE_SHARE_NEWSTAB = 8800;
    private static final int TYPE_RATE_ITEM = 9999;

    private static final int TYPE_AD_ITEM = 9876;
    private static final int TYPE_HOME_ALL_ITEM = 7700;
    private static final int TYPE_HOME_BEST_ITEM = 7770;
    private static final int TYPE_GOOGLE_ITEM = 9900;


    private static final int TYPE_OFFLINE_ITEM = 9990;



    public static final String ARG_PAGE = "ARG_PAGE" ;
    public static final String ARG_CATEGORY = "ARG_CATEGORY";
    public static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
    public static final String ENDPOINT = AppController.getEndpoint();
    public static final String ENDPOINT_FEED_API = AppController.getEndpointFeedApi();

    /**
     * Read once when the class loads, from system resources rather than the activity.
     */
    public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

    private static String SELECTED_FEED_ID = "";


    int mPage;
    int mSectionColor;
    String mSectionColorHex;
    int mainTextColor, secondaryTextColor, listItemBackground, imageBackgroundColor, dividerColor;
    float defaultFontSize, defaultLineSpacing, fontSizeIncrement, lineSpacingIncrement;
    String mCategory;
    int mCurrentPage = 1;
    String mCategoryId;
    String twitterLastId = "X";
    String categoryTitleIndex = "";
    boolean mInitialize;

    String feedId;
    String feedTitle;
    String feedUrl;
    String feedSiteUrl, additionalInfo;
    boolean isFeedVisible;

    ArrayList<SubSection> subSections;
    ArrayList<Section> sections;

    ArrayList<Article> feedArticles = new ArrayList<>();

    List<Article> pinnedArticles = new ArrayList<>();



    SharedPreferences settingsPrefs;
    private Resources res;

    RecyclerView articlesRecycler;
    RecyclerViewMaterialAdapter articlesAdapter;
    ProgressBar progressBar;
    LinearLayout emptyFeedLayout;
    SmoothProgressBar progressBarPaging;

    Call<FeedsDataResponse> call;//get feed

    private Animation animationUp, animationDown;

    int currentOffset, lastOffset;

    int cardWidth;

    private NewsTabApi api_stg;
    private RestAdapter adapter_stg;


    private NewsTabApi feed_api_update_top;
    private RestAdapter feed_adapter_update_top;
    private Client okCacheClientUpdateTop;

    RecyclerView.LayoutManager layoutManager;

    int parsedArticlesCounter;


    boolean isGoogleTipShown, isHomeAllTipShown, isHomeBestTipShown, isRateItemShown, isShareViaFacebookShown, isShareNewstabShown;

    boolean isFeedLoaded = false;

    boolean isFeedBinded;

    boolean isInOfflineMode = false;

    boolean internetConnection;

    boolean isRefreshing;

    boolean recyclerRegistered;

    boolean shouldAnimateListItems;

    int layoutType;

    RecyclerView.OnScrollListener onScrollListener;



    boolean shouldShowAd;
    int lastAdPosition = 0;
    AdListener nativeAdListener;



    boolean moreArticlesAvailable, isPagingInitiated, isFeedRequestSent, emptyFeed;

    int retryCounter;

    ArticlesAdapter.ViewHolderAdItem adHolder;

    ArticlesAdapter.ViewHolderRegionItem holder;

    boolean loadAdTried;

    NativeAd facebookNativeAd;
    NativeAppInstallAd nativeAppInstallAd;
    NativeContentAd nativeContentAd;

    private void addGoogleAdArticles() {
        // Add ads by default to all feeds
        shouldShowAd = (AppController.shouldLoadAd() && feedArticles.size() > 3);

        if (!shouldShowAd) {
            return;
        }

        // Zero means no ad has been inserted yet, so at most one ad goes in until lastAdPosition
        // is reset elsewhere.
        if (lastAdPosition == 0) {
            // Needs at least six articles, so the ad lands as the sixth item and is never the last
            // row. With only four or five articles, shouldShowAd is true but nothing is inserted.
            if(feedArticles.size() > 5) {
                    // A placeholder article that carries only the ad view type.
                    feedArticles.add(5, new Article(TYPE_AD_ITEM));
                    lastAdPosition = 5;
            }
        }


    }

    // Fills in missing publisher data for the articles of each feed, sorts them and appends them to the feed
    private void addPublisherToFeedArticles(ArrayList<FeedDataResponse> articlesArray) {


        ArrayList<Article> tempArticles = new ArrayList<>();

        //Add publishers data here
        for (int i = 0; articlesArray.size() > i; i++) {

            ArrayList<Article> currentFeedArticles = articlesArray.get(i).getArticles();

            // Looked up once per feed and shared by all of that feed's articles.
            HashMap<String, String> data = getPublisherNameById(articlesArray.get(i).getFeedId());
            for (int j = 0; currentFeedArticles.size() > j; j++) {

                // Author fields are filled only when an author exists and the value is missing.
                // Values already present are kept, and missing data falls back to "Unknown".
                if(currentFeedArticles.get(j).getAuthor() != null && currentFeedArticles.get(j).getAuthor().getFullName() == null) {
                    currentFeedArticles.get(j).getAuthor().setFullName(data.get("publisher") != null ? data.get("publisher") : "Unknown");
                }
                //add siteurl here
                if(currentFeedArticles.get(j).getAuthor() != null && currentFeedArticles.get(j).getAuthor().getUsername() == null) {
                    currentFeedArticles.get(j).getAuthor().setUsername(data.get("publisherSiteUrl") != null ? data.get("publisherSiteUrl") : "Unknown");
                }
                if(currentFeedArticles.get(j).getFavIconUrl() == null) {
                    currentFeedArticles.get(j).setFavIconUrl(data.get("favicon") != null ? data.get("favicon") : "Unknown");
                }
                // Unlike the other fields, the feed URL is always overwritten, even with
                // "Unknown".
                currentFeedArticles.get(j).setFeedUrl(data.get("feedUrl") != null ? data.get("feedUrl") : "Unknown");
                // This is a substring test, so any site URL containing "google.com" marks the
                // article as a Google article.
                if(data.get("publisherSiteUrl") != null && data.get("publisherSiteUrl").contains("google.com")) {
                    currentFeedArticles.get(j).setIsGoogleArticle(true);
                }
            }
            tempArticles.addAll(currentFeedArticles);

        }//end for

        // Only the newly fetched batch is sorted. It is appended after the existing articles, so
        // earlier pages keep their place at the top.
        if(feedUrl != null && feedUrl.contains("ntoasis")) {
            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    // Highest custom order comes first.
                    return Long.valueOf(o2.getCustomOrder()).compareTo(Long.valueOf(o1.getCustomOrder()));
                }
            });
        }
        //if we have home / best
        else if(mCategory.equals("Home") && mPage == 2) {

            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    // Articles without a publication date compare as equal, even though this
                    // ordering is by rsr.
                    if (o1.getPubDate() == null || o2.getPubDate() == null) {
                        return 0;
                    }

                    // Highest rsr comes first.
                    return Double.valueOf(o2.getRsr()).compareTo(Double.valueOf(o1.getRsr()));
                }
            });
        } else {
            //Sort by publication date
            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    if (o1.getPubDate() == null || o2.getPubDate() == null) {
                        return 0;
                    }

                    // Newest first. Articles lacking a date compare equal to every other article.
                    return o2.getPubDate().compareTo(o1.getPubDate());
                }
            });
        }





        feedArticles.addAll(tempArticles);

    }//end method

    private void applyFeedback(String feedbackText, final int rate, final String email) {

            final NewsTabApi api_stgNewTest;
            RestAdapter adapter_stgNewTest;

            // A new adapter is built on every call, independent of the fragment's other adapters.
            adapter_stgNewTest = new RestAdapter.Builder()
                    .setEndpoint("https://doorbell.io/api")
                    .build();

            api_stgNewTest = adapter_stgNewTest.create(NewsTabApi.class);
            JSONObject jsonObject = new JSONObject();
            try {
                // The rating is sent as a JSON string of properties. If the put fails, an empty
                // object "{}" is sent instead.
                jsonObject.put("Rating", rate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            api_stgNewTest.postFeedback(ApplicationEnvironment.getDoorbellId(),
                    ApplicationEnvironment.getDoorbellKey(), email,
                    feedbackText.equals("") ? "Just rating" : feedbackText,
                    jsonObject.toString(),
                    new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {

                            // Only success is acknowledged. A failed request shows nothing to the
                            // user.
                            AppController.showToast("Feedback sent", getActivity());
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
    }

}
