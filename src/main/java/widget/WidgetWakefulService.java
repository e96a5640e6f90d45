/*
 * Refreshes the articles shown by one home-screen widget in the background. onHandleIntent finds
 * the Widget from the intent and checks the connectivity, Wi-Fi-only and charging-only settings.
 * It then uses cached InitialData, or fetches it in getUserData, and initializeWidgetContent picks
 * a single-feed, multiple-feed or trending request. handleFeedResponse adds publisher data to the
 * returned articles, sorts them and saves them through finalizeWidget, then asks for full data for
 * each article not yet parsed. Errors go through logErrorAndCloseService, and the retryCounter
 * field is shared by the three feed requests for their short retries.
 */
package widget;

import activities.AppController;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;
import daltador.main.Power;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import model.Article;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.InitialData;
import model.Section;
import model.SubSection;
import model.Widget;

import ralvato.NewsTabApi;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most of the work runs in asynchronous Retrofit callbacks and delayed Handler runnables started
 * from onHandleIntent, not in onHandleIntent itself.
 */
public class WidgetWakefulService extends IntentService {

    /**
     * Read once when the class loads and used as the base URL of the Retrofit 1 RestAdapter built
     * in getUserData.
     */
    public static final String ENDPOINT = AppController.getEndpoint();

    /**
     * Counts delayed retries of feed requests and is shared by getSingleFeedData,
     * getMultipleFeedData and getTrendingFeedData, so retries of any of them use the same count. A
     * retry is scheduled only while it is below 4, and the count goes up after the retried call
     * has been issued.
     */
    private int retryCounter;

    /**
     * Android needs a public no-argument constructor to create a service declared in the manifest.
     */
    public WidgetWakefulService() {
        super("WidgetWakefulService");
    }

    public WidgetWakefulService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs first so that logErrorAndCloseService, which reports to Crashlytics only when
        // Fabric is initialized, can report failures from any later step.
        ApplicationEnvironment.initializeFabric(this);

        // A missing extra gives INVALID_APPWIDGET_ID, and the lookup result decides whether the
        // run goes on.
        int widgetId = intent.getIntExtra("widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);

        final Widget widget = AppController.getWidgetByWidgetId(this, widgetId);
        // work only when service is started for a particular widget
        if (widget == null) {
            Log.i("WidgetWakefulService", "Aborted service @ WIDGET_NULL");
            // The wakeful intent is completed here directly because logErrorAndCloseService needs
            // a Widget to record status and cannot be used without one.
            WidgetReceiver.completeWakefulIntent(intent);
            return;
        }

        // A stored count of 0 becomes 20, so the feed requests, which send getNumberOfStories,
        // never ask for zero articles.
        if (widget.getNumberOfStories() == 0) {
            widget.setNumberOfStories(20);
        }

        // Both settings default to false, so with no saved settings only a live connection is
        // needed.
        SharedPreferences prefs = getSharedPreferences("settingsPrefs", MODE_PRIVATE);
        boolean onlyWifi = prefs.getBoolean("onlyWifi", false);
        boolean onlyCharging = prefs.getBoolean("onlyCharging", false);

        // The checks run in order: no connection, then Wi-Fi only, then charging only. Each ends
        // through logErrorAndCloseService with a POSTPONED_ reason, which can schedule a retry
        // alarm.
        if (!Connectivity.isConnected(this)) {
            logErrorAndCloseService(widget, intent, "POSTPONED_NO_CONNECTION", null);
            return;
        }
        else if (onlyWifi && !Connectivity.isConnectedWifi(this)) {
            logErrorAndCloseService(widget, intent, "POSTPONED_ONLY_WIFI", null);
            return;
        }
        else if (onlyCharging && !Power.isConnected(this)) {
            logErrorAndCloseService(widget, intent, "POSTPONED_ONLY_CHARGING", null);
            return;

        }

        // Status 0 with count 0 is recorded before any request. Success later sets 1 with the
        // article count, and an abort sets 2 with 0.
        AppController.setWidgetDownloadStatus(this, widget.getWidgetId(), 0, 0);

        // Cached data is used only if it has at least one section. For example, a cached user with
        // an empty section list leads to a fresh fetch in getUserData.
        InitialData data = AppController.loadInitialData();
        if (data == null || data.getUser() == null || data.getUser().getSections() == null || data.getUser().getSections().size() <= 0) {
            getUserData(widget, this, intent);
        }
        else {
            initializeWidgetContent(data, widget, this, intent);
        }
    }

    /**
     * Flattens the articles of all feeds into one list and fills missing author name, username and
     * favicon from the subsection that matches each feed, using "Unknown" when there is no value.
     * It then sorts the list in place by the widget's sort setting and feed URL.
     */
    private ArrayList<Article> addPublisherToFeedArticles(ArrayList<FeedDataResponse> feeds, ArrayList<Section> sections, String sort, String feedUrl) {
        ArrayList<Article> feedArticles = new ArrayList<>();

        for (int j = 0; feeds.size() > j; j++) {
            ArrayList<Article> articles = feeds.get(j).getArticles();
            // Looked up once per feed, not per article. When the feed id is not found the map is
            // empty, so every fallback below becomes "Unknown".
            HashMap<String, String> feedUrls = getPublisherNameById(feeds.get(j).getFeedId(), sections);
            for (int i = 0; articles.size() > i; i++) {
                // Articles with a null author keep it null. Only the name and username of an
                // existing author are filled in.
                if (articles.get(i).getAuthor() != null) {
                    if (articles.get(i).getAuthor().getFullName() == null) {
                        articles.get(i).getAuthor().setFullName(feedUrls.get("publisher") != null ? feedUrls.get("publisher") : "Unknown");
                    }
                }
                if (articles.get(i).getAuthor() != null) {
                    if (articles.get(i).getAuthor().getUsername() == null) {
                        articles.get(i).getAuthor().setUsername(feedUrls.get("publisherSiteUrl") != null ? feedUrls.get("publisherSiteUrl") : "Unknown");
                    }
                }
                if (articles.get(i).getFavIconUrl() == null) {
                    articles.get(i).setFavIconUrl(feedUrls.get("favicon") != null ? feedUrls.get("favicon") : "Unknown");
                }

                // Unlike the fields above, feedUrl is always overwritten, so any feed URL that
                // came in the response is replaced.
                articles.get(i).setFeedUrl(feedUrls.get("feedUrl") != null ? feedUrls.get("feedUrl") : "Unknown");

                // Marks the article as a Google article only when the publisher site URL is known
                // and contains "google.com".
                if (feedUrls.get("publisherSiteUrl") != null && feedUrls.get("publisherSiteUrl").contains("google.com")) {
                    articles.get(i).setIsGoogleArticle(true);
                }
            }
            feedArticles.addAll(articles);
        }

        // sort
        if (sort.equals("by Time")) {
            // Newest first. When either date is null, the expression puts null dates last. For
            // example, o1 null and o2 set gives 1 - 0 = 1, so o1 sorts after o2, and two null
            // dates compare equal.
            Collections.sort(feedArticles, new Comparator<Article>() {
                public int compare(Article o1, Article o2) {
                    if (o2.getPubDate() != null && o1.getPubDate() != null)
                        return o2.getPubDate().compareTo(o1.getPubDate());
                    return (o1.getPubDate() == null ? 1 : 0) - (o2.getPubDate() == null ? 1 : 0);
                }
            });
        }
        else if (sort.equals("by Relevance")) {
            // "by Relevance" sorts by descending customOrder for feed URLs containing "ntoasis"
            // and by descending rsr otherwise. Any other sort value keeps the order the response
            // gave.
            if (feedUrl != null && feedUrl.contains("ntoasis")) {
                Collections.sort(feedArticles, new Comparator<Article>() {
                    @Override
                    public int compare(Article article, Article t1) {
                        return Long.valueOf(t1.getCustomOrder()).compareTo(Long.valueOf(article.getCustomOrder()));
                    }
                });
            } else {
                Collections.sort(feedArticles, new Comparator<Article>() {
                    @Override
                    public int compare(Article a1, Article a2) {
                        return Double.valueOf(a2.getRsr()).compareTo(Double.valueOf(a1.getRsr()));
                    }
                });
            }
        }

        return feedArticles;
    }

    /**
     * Collects the subsections to request and turns them into one string with
     * AppController.getUrlHashes. Sections at index 0 and 1 never add feeds. When sectionId
     * matches the first section, feedId is ignored and every remaining section except the excluded
     * type is used.
     */
    private String createUrlHashes(ArrayList<Section> sections, String sectionId, String feedId) {
        // create string with all sources url hashes
        ArrayList<SubSection> allFeeds = new ArrayList<>();

        // home, all
        if (sections.get(0).getId().equals(sectionId)) {
            // skip the first two sections and the MEDIA section
            for (int i = 2; sections.size() > i; i++) {
                if (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    continue;
                }

                ArrayList<SubSection> arrayOfFeeds = sections.get(i).getSubSections();
                for (int j = 0; arrayOfFeeds.size() > j; j++) {
                    allFeeds.add(arrayOfFeeds.get(j));
                }
            }
        } else { // rest (only specific feed within specific section if feedId != null or all feeds within specific section)
            for (int i = 2; sections.size() > i; i++) {
                if (sectionId.equals(sections.get(i).getId())) {
                    ArrayList<SubSection> arrayOfFeeds = sections.get(i).getSubSections();
                    for (int j = 0; arrayOfFeeds.size() > j; j++) {
                        // A null or empty feedId takes every subsection of the matching section.
                        // Otherwise only the subsection with that id is taken, so an unknown id
                        // gives no feeds.
                        if (feedId == null || feedId.equals("") || feedId.equals(arrayOfFeeds.get(j).getId())) {
                            allFeeds.add(arrayOfFeeds.get(j));
                        }
                    }
                }
            }
        }

        String urlHashes = AppController.getUrlHashes(allFeeds);

        return urlHashes;
    }

    /**
     * Saves the list at once under id and sets status 1 with the article count, then posts two
     * delayed runnables on the calling thread's Handler. The first updates the widget, and the
     * second saves again and completes the intent.
     */
    private void finalizeWidget(final ArrayList<Article> articles, final String id, final Context context, final Widget widget,  final Intent intent) {
        AppController.saveFeed(articles, id, context, "widget");
        AppController.setWidgetDownloadStatus(context, widget.getWidgetId(), 1, articles.size());

        // Update widgets after 3 seconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // Resets the stored index for this widget to -1. commit is synchronous, so the
                // value is written before the update broadcast below is sent.
                editor.putInt("widget_index" + widget.getWidgetId(), -1);
                editor.commit();

                Intent updateWidgetIntent = new Intent(WidgetWakefulService.this, ArticlesWidget.class);
                updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Only this widget's id is put in the update broadcast, so other ArticlesWidget
                // instances are not refreshed by it.
                updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widget.getWidgetId()});
                sendBroadcast(updateWidgetIntent);
            }
        }, 3000);

        // The second save writes the same list object that getArticleFullData callbacks change, so
        // full data that has arrived by then is stored. On the success path the wakeful intent is
        // completed only here, 15 seconds after the first save.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                AppController.saveFeed(articles, id, context, "widget");

                // complete time-limited service
                Log.i("WidgetWakefulService", "Completed service @ " + SystemClock.elapsedRealtime());
                WidgetReceiver.completeWakefulIntent(intent);
            }
        },15000);

    }

    /**
     * Requests parsed full data for one article URL and copies it into articles at index. The list
     * and index come from handleFeedResponse's loop, and each successful response saves the whole
     * list again under id.
     */
    private void getArticleFullData(final ArrayList<Article> articles, final String articleUrl, String feedUrl, final int index, final String id, final Context context, Widget widget) {
        String f = feedUrl;
        // A null feed URL is sent as a single space.
        if (f == null) {
            f = " ";
        }
        retrofit2.Call<Article> call = AppController.getArticleParseApi().getFullArticleData(articleUrl, f);
        call.enqueue(new Callback<Article>() {

            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {

                // Responses without a body, and an empty list, are ignored and the article is left
                // unchanged.
                if (response != null && response.body() != null && articles != null && articles.size() != 0) {

                    Article articleFiltered = null;
                    // An index out of range is caught and leaves articleFiltered null, so nothing
                    // is copied.
                    try {
                        articleFiltered = articles.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (articleFiltered == null) {
                        return;
                    }

                    articleFiltered.setImageUrl(response.body().getImageUrl());
                    articleFiltered.setFullArticleText(response.body().getFullArticleText());
                    articleFiltered.setImageUrlReal(response.body().getImageUrlReal());
                    articleFiltered.setThumbnailUrlReal(response.body().getThumbnailUrlReal());

                    // Favicon and simplified summary are copied only when they are not null, not
                    // the text "null" and not empty. Image, text and id fields above and below are
                    // overwritten as received.
                    if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                        articleFiltered.setFavIconUrl(response.body().getFavIconUrl());
                    }
                    if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                        articleFiltered.setSimplifiedSummary(response.body().getSimplifiedSummary());
                    }

                    articleFiltered.setId(response.body().getId());
                    // handleFeedResponse checks this flag before asking for full data, and the
                    // save below stores it with the article.
                    articleFiltered.setFullHtmlParsed(true);

                    // A video URL from the response is used only when the article has none,
                    // meaning null, "null" or empty.
                    if ((articleFiltered.getVideoUrl() == null || articleFiltered.getVideoUrl().equals("null") || articleFiltered.getVideoUrl().equals("")) && response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals("")) {
                        articleFiltered.setVideoUrl(response.body().getVideoUrl());
                    }

                    AppController.saveFeed(articles, id, context, "widget");
                }

            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // On failure the article is marked parsed without copying any data.
                articles.get(index).setFullHtmlParsed(true);
            }
        });

    }

    /**
     * Requests the feeds chosen by createUrlHashes together and handles the result with sectionId
     * as the save id. An empty hash string ends the run before any request.
     */
    private void getMultipleFeedData(final Context context, final ArrayList<Section> sections, final String sectionId, final String feedId, final Widget widget,  final Intent intent) {

        String urlHashes = createUrlHashes(sections, sectionId, feedId);

        if (urlHashes.equals("")) {
            logErrorAndCloseService(widget, intent, "EMPTY_URL_HASHES_GET_MULTIPLE_FEEDS", null);
            return;
        }

        Callback<FeedsDataResponse> cb = new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("WidgetReceiver", "GET_MULTIPLE_FEED SUCCESS");
                handleFeedResponse(response.body(), context, sectionId, sections, widget, intent);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable error) {
                // Retries only while retryCounter is below 4 and the error message contains
                // "closed", "shutdown" or "REFUSED_STREAM". It calls again with the same arguments
                // after 1 second. For example, at count 3 one more retry is scheduled and the
                // count becomes 4, and the next such failure aborts.
                if (retryCounter < 4 && error != null && error.getMessage() != null && (error.getMessage().contains("closed") || error.getMessage().contains("shutdown") || error.getMessage().contains("REFUSED_STREAM"))) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMultipleFeedData(context, sections, sectionId, feedId, widget, intent);
                            retryCounter++;
                        }
                    }, 1000);
                }
                else {
                    logErrorAndCloseService(widget, intent, "GET_MULTIPLE_FEED_FAILED", error);
                }
            }
        };

        retrofit2.Call<FeedsDataResponse> call = AppController.getFeedApi().getMultipleFeedData(urlHashes, widget.getNumberOfStories(), 1, "");
        call.enqueue(cb);
    }

    /**
     * Scans sections from index 2 and returns at the first subsection whose id equals feedId, with
     * keys publisher, publisherSiteUrl, favicon and feedUrl. With no match, or a null feedId, the
     * map is empty.
     */
    private HashMap<String, String> getPublisherNameById(String feedId, ArrayList<Section> sections) {

        HashMap<String, String> feedUrls = new HashMap<>();
        // skip the first two sections
        for (int i = 2; sections.size() > i; i++) {
            // feed
            for (int j = 0; sections.get(i).getSubSections().size() > j; j++) {
                if (sections.get(i).getSubSections().get(j).getId() != null && sections.get(i).getSubSections().get(j).getId().equals(feedId)) {
                    feedUrls.put("publisher", sections.get(i).getSubSections().get(j).getTitle());
                    feedUrls.put("publisherSiteUrl", sections.get(i).getSubSections().get(j).getSiteUrl());
                    feedUrls.put("favicon", sections.get(i).getSubSections().get(j).getThumbnailString());
                    feedUrls.put("feedUrl", sections.get(i).getSubSections().get(j).getUrl());
                    return feedUrls;
                }
            }
        }
        return feedUrls;
    }

    /**
     * Requests one feed by id together with the widget's feed URL. The result is saved under
     * feedId, not the section id, and it uses the same retry rule as getMultipleFeedData.
     */
    private void getSingleFeedData(final Context context, final ArrayList<Section> sections, final String feedId, final Widget widget,  final Intent intent) {
        Callback<FeedsDataResponse> cb = new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("WidgetReceiver", "GET_SINGLE_FEED SUCCESS");
                handleFeedResponse(response.body(), context, feedId, sections, widget, intent);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable error) {
                if (retryCounter < 4 && error != null && error.getMessage() != null && (error.getMessage().contains("closed") || error.getMessage().contains("shutdown") || error.getMessage().contains("REFUSED_STREAM"))) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSingleFeedData(context, sections, feedId, widget, intent);
                            retryCounter++;
                        }
                    }, 1000);
                }
                else {
                    logErrorAndCloseService(widget, intent, "GET_SINGLE_FEED_FAILED", error);
                }
            }
        };

        retrofit2.Call<FeedsDataResponse> call = AppController.getFeedApi().getSingleFeedData(feedId, widget.getFeedUrl(), widget.getNumberOfStories(), 1, "");
        call.enqueue(cb);
    }

    /**
     * Uses the same hash selection as getMultipleFeedData. The save id depends on load type:
     * feedId for FEED, and sectionId for TRENDING or SECTION.
     */
    private void getTrendingFeedData(final Context context, final ArrayList<Section> sections, final String sectionId, final String feedId, final Widget widget,  final Intent intent) {

        String urlHashes = createUrlHashes(sections, sectionId, feedId);

        if (urlHashes.equals("")) {
            logErrorAndCloseService(widget, intent, "EMPTY_URL_HASHES_GET_TRENDING", null);
            return;
        }

        Callback<FeedsDataResponse> cb = new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("WidgetReceiver", "GET_TRENDING SUCCESS");
                if (widget.getLoadType().equals("FEED")) {
                    handleFeedResponse(response.body(), context, feedId, sections, widget, intent);
                } else if (widget.getLoadType().equals("TRENDING") || widget.getLoadType().equals("SECTION")) {
                    handleFeedResponse(response.body(), context, sectionId, sections, widget, intent);
                }
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable error) {
                if (retryCounter < 4 && error != null && error.getMessage() != null && (error.getMessage().contains("closed") || error.getMessage().contains("shutdown") || error.getMessage().contains("REFUSED_STREAM"))) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getTrendingFeedData(context, sections, sectionId, feedId, widget, intent);
                            retryCounter++;
                        }
                    }, 1000);
                }
                else {
                    logErrorAndCloseService(widget, intent, "GET_TRENDING_FAILED", error);
                }
            }
        };

        retrofit2.Call<FeedsDataResponse> call = AppController.getFeedApi().getTrendingFeedData(urlHashes, widget.getNumberOfStories(), "");
        call.enqueue(cb);
    }

    /**
     * Builds a Retrofit 1 RestAdapter for each call to fetch InitialData. A result with at least
     * one section goes on to initializeWidgetContent, and empty data or a failure aborts the run.
     */
    private void getUserData(final Widget widget, final Context context, final Intent intent) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The interceptor runs for each request, so the token is read from
                        // AppController when the request is made, not when the adapter is built.
                        request.addHeader("Authorization", "Bearer " + AppController.getToken());
                        request.addHeader("Content-Encoding", "deflate");
                    }
                })
                .build();

        NewsTabApi newsTabApi = restAdapter.create(NewsTabApi.class);

        retrofit.Callback<InitialData> cb = new retrofit.Callback<InitialData>() {
            @Override
            public void success(InitialData o, retrofit.client.Response response) {
                Log.i("WidgetReceiver", "USERDATA SUCCESS");
                if (o != null && o.getUser() != null && o.getUser().getSections() != null && o.getUser().getSections().size() != 0) {
                    initializeWidgetContent(o, widget, context, intent);
                } else {
                    logErrorAndCloseService(widget, intent, "GET_USER_DATA_EMPTY", null);
                }

            }

            @Override
            public void failure(RetrofitError error) {
                logErrorAndCloseService(widget, intent, "GET_USER_DATA_FAILED", error);
            }
        };

        newsTabApi.getInitialData(cb);

    }

    /* Private Methods */

    private void handleFeedResponse(FeedsDataResponse feedsResponse, Context context, String id, ArrayList<Section> sections, Widget widget,  final Intent intent) {
        // A Retrofit 2 response that was not successful has a null body, so it ends here with
        // ARTICLES_RESPONSE_EMPTY.
        if (feedsResponse == null) {
            logErrorAndCloseService(widget, intent, "ARTICLES_RESPONSE_EMPTY", null);
            return;
        }

        final ArrayList<Article> articles = addPublisherToFeedArticles(feedsResponse.getFeeds(), sections, widget.getSortContent(), widget.getFeedUrl());

        if (articles.size() != 0) {
            // The sorted list is saved first, then a full-data request goes out for each unparsed
            // article using its position k. This works because sorting is already done and the
            // positions do not change afterwards.
            finalizeWidget(articles, id, context, widget, intent);

            for (int k = 0; articles.size() > k; k++) {
                if (!articles.get(k).isFullHtmlParsed()) {
                    getArticleFullData(articles, articles.get(k).getUrlToFullArticle(), articles.get(k).getFeedUrl(), k, id, context, widget);
                }
            }
        } else { // unsuccessful response
            logErrorAndCloseService(widget, intent, "ARTICLES_RESPONSE_EMPTY", null);
        }
    }

    /**
     * Reorders the sections with swapHomeAndPin, then picks the request. For FEED it uses a single
     * feed when the feed URL contains "ntoasis" or the sort is "by Time", otherwise trending. For
     * SECTION or TRENDING it uses multiple feeds for "by Time", otherwise trending. For example,
     * FEED sorted "by Relevance" with a plain URL goes to trending with both section and feed ids.
     */
    private void initializeWidgetContent(InitialData initialData, Widget widget, Context context, Intent intent) {

        ArrayList<Section> sections = AppController.swapHomeAndPin(initialData.getUser().getSections());

        // set view history
        AppController.setViewHistory(initialData.getUser().getViewHistory());

        if (widget.getLoadType().equals("FEED")) {
            if ((widget.getFeedUrl() != null && widget.getFeedUrl().contains("ntoasis")) || widget.getSortContent().equals("by Time")) {
                getSingleFeedData(context, sections, widget.getFeedId(), widget, intent);
            } else {
                getTrendingFeedData(context, sections, widget.getSectionId(), widget.getFeedId(), widget, intent);
            }
        } else if (widget.getLoadType().equals("SECTION") || widget.getLoadType().equals("TRENDING")) {
            if (widget.getSortContent().equals("by Time")) {
                getMultipleFeedData(context, sections, widget.getSectionId(), widget.getFeedId(), widget, intent);
            } else {
                getTrendingFeedData(context, sections, widget.getSectionId(), widget.getFeedId(), widget, intent);
            }
        }
    }

    /**
     * Logs the reason under both tags and sets status 2 with 0 articles. It schedules a widget
     * alarm while the Widget's own retry count, separate from this service's retryCounter, is
     * below 12. It then reports to Crashlytics if Fabric is initialized and completes the wakeful
     * intent in every case.
     */
    private void logErrorAndCloseService(Widget widget, Intent intent, String error, Throwable t) {
        Log.i("WidgetWakefulService", "Aborted service @ " + error);
        Log.i("WidgetReceiver", error);
        AppController.setWidgetDownloadStatus(this, widget.getWidgetId(), 2, 0);

        if (widget.getRetryCounter() < 12) {
            AppController.setWidgetAlarm(this, widget, true);
        }

        // Sends the reason, load type, title, any throwable message and cause, and the connection
        // type, then logs a non-fatal exception so the breadcrumbs are attached to one report.
        if (Fabric.isInitialized()) {
            Crashlytics.log(Log.ERROR, "WidgetWakefulService", error);
            Crashlytics.log(Log.ERROR, "LoadType", widget.getLoadType());
            Crashlytics.log(Log.ERROR, "WidgetTitle", widget.getWidgetTitle());
            Crashlytics.setString("Widget_Error", error);
            if (t != null) {
                Crashlytics.log(Log.ERROR, "Error", t.getMessage());
                Crashlytics.log(Log.ERROR, "Cause", t.getCause() != null ? t.getCause().toString() : "Unknown");
            }
            final String connectionType = Connectivity.getConnectionType(this);
            Crashlytics.log(Log.ERROR, "Connectivity", connectionType);
            Crashlytics.logException(new Exception("Aborted service @ " + error));
        }

        WidgetReceiver.completeWakefulIntent(intent);
    }

}
