/*
 * Downloads a digest of articles in the background, saves them for offline reading and posts a
 * notification, with every step reported through a download status and error logging.
 * onHandleIntent loads the stored digest and checks the connection, Wi-Fi and charging settings.
 * It then uses cached user sections, or fetches them, and picks one of three feed requests by load
 * type and sort order. Each feed response goes through handleFeedResponse, which fills in
 * publisher data, sorts the articles, passes them to finalizeDigest, then requests full article
 * data and preloads images. The wakeful intent is completed on the error path or by the last
 * delayed runnable in finalizeDigest, not when onHandleIntent returns, because all network work
 * finishes later in callbacks.
 */
package almelio;

import activities.AppController;
import activities.DigestPager;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.newstab.R;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;
import daltador.main.Power;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import model.Article;
import model.Digest;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.InitialData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves one run. Its two mutable fields are shared by every callback and delayed
 * runnable of that run.
 */
public class DigestWakefulService extends IntentService {

    /**
     * Base URL for the Retrofit 1 adapter built in getUserData. It is read once, when the class is
     * loaded.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    public static final String ENDPOINT_FEED_API = AppController.getEndpointFeedApi();

    /**
     * Counts retried transient failures. It is shared by getTrendingFeedData, getSingleFeedData
     * and getMultipleFeedData, so retries made by one request count toward the limit of the others
     * on the same instance. It is only ever incremented here.
     */
    private int retryCounter = 0;
    /**
     * Set once the first qualifying article image has been recorded as the digest image, so later
     * images from the same run do not replace it.
     */
    private boolean isDigestSaved;

    /**
     * No-argument constructor, which the platform needs to instantiate the service.
     */
    public DigestWakefulService() {
        super("DigestWakefulService");
    }

    public DigestWakefulService(String name) {
        super(name);
    }


    /**
     * Every abort path in the run ends here. It logs, writes the failed status, may reschedule the
     * alarm, reports to Crashlytics and releases the wakeful intent. Postponements such as no
     * connection also come through here, so they count as failures and get rescheduled.
     */
    private void logErrorAndCloseService(Digest digest, Intent intent, String error, Throwable t) {
        Log.i("SimpleWakefulReceiver", "Aborted service @ " + error);
        Log.i("DigestReceiver", error);

        // Status 2 is written on every abort. Compare 0, written when a download starts, and 1,
        // written after articles are saved.
        AppController.setDigestDownloadStatus(this, digest.getDigestId(), 2, intent.getBooleanExtra("is_one_time_download", false), 0);

        // The alarm is rescheduled only while the digest's own retry counter is below 18.
        if (digest.getRetryCounter() < 18) {
            AppController.setDigestAlarm(this, digest, true);
        }

        // Crash reporting runs only when Fabric is initialized, which onHandleIntent attempts
        // first through ApplicationEnvironment.
        if (Fabric.isInitialized()) {
            Crashlytics.log(Log.ERROR, "SimpleWakefulReceiver", error);
            Crashlytics.log(Log.ERROR, "LoadType", digest.getLoadType());
            Crashlytics.log(Log.ERROR, "DigestTitle", digest.getDigestTitle());
            Crashlytics.setString("Digest_Error", error);
            if (t != null) {
                Crashlytics.log(Log.ERROR, "Error", t.getMessage());
                Crashlytics.log(Log.ERROR, "Cause", t.getCause() != null ? t.getCause().toString() : "Unknown");
            }
            Crashlytics.log(Log.ERROR, "Connectivity", Connectivity.getConnectionType(this));
            Crashlytics.logException(new Exception("Aborted service @ " + error));
        }
        // Releases the wakeful intent for this run. No delayed runnable from finalizeDigest exists
        // on this path, so nothing releases it a second time.
        DigestReceiver.completeWakefulIntent(intent);
    }

    /**
     * Stores the article list, marks the download finished and schedules two delayed steps on a
     * Handler. At 7 seconds it saves again and notifies; at 15 seconds it saves a final time and
     * completes the wakeful intent. The repeated saves store whatever getArticleFullData callbacks
     * have added to the same list by then.
     */
    private void finalizeDigest(final ArrayList<Article> articles, final String id, final Context context, final Digest digest, final Intent intent) {
        // The first save happens at once, so the articles are stored before any detail request
        // returns. id is the section or feed id chosen by the caller.
        AppController.saveFeed(articles, id, context, Integer.toString(digest.getDigestId()));

        final boolean isOneTimeDownload = intent.getBooleanExtra("is_one_time_download", false);

        // Status 1 together with the article count marks a finished download.
        AppController.setDigestDownloadStatus(context, digest.getDigestId(), 1, isOneTimeDownload, articles.size());

        // Show notification
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Save again
                AppController.saveFeed(articles, id, context, Integer.toString(digest.getDigestId()));

                // The notify extra defaults to true, so only an explicit false suppresses the
                // notification. The feed is still saved either way.
                if (intent.getBooleanExtra("notify", true)) {
                    // Section and trending digests draw their large icon from a layout on the
                    // device. Every other load type loads the feed icon from the network.
                    if (digest.getLoadType().equals("SECTION") || digest.getLoadType().equals("TRENDING")) {
                        Bitmap b = createBitmapFromView(context, digest);
                        issueNotification(context, id, digest, b, isOneTimeDownload);
                    } else {
                        SimpleTarget target = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                issueNotification(context, id, digest, bitmap, isOneTimeDownload);

                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // If the feed icon cannot be loaded, the bundled notification icon
                                // is used instead, so a notification is still issued.
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_notification);
                                issueNotification(context, id, digest, bitmap, isOneTimeDownload);
                            }
                        };

                        // Glide delivers the bitmap to the target asynchronously.
                        // DiskCacheStrategy.SOURCE keeps the downloaded original on disk, and
                        // dontTransform leaves it unscaled.
                        Glide.with(context).load(digest.getFeedIconUrl()).asBitmap().dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
                    }
                }
            }
        }, 7000);


        // Save once again
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // This is the third save of the same list, 15 seconds after the first. On the
                // success path, this runnable is the only place the wakeful intent is completed.
                AppController.saveFeed(articles, id, context, Integer.toString(digest.getDigestId()));

                Log.i("SimpleWakefulReceiver", "Completed service @ " + SystemClock.elapsedRealtime());

                DigestReceiver.completeWakefulIntent(intent);
            }
        }, 15000);
    }

    /**
     * Loads an image through Glide so its source is cached on disk. If the image belongs to a
     * digest, it may also be recorded as that digest's image.
     */
    private void preloadImage(final String imageUrl, final int digestId, final Context context, final boolean isOneTimeDownload) {

        // Null, empty and the literal text null all count as no image, so no request is made.
        if (imageUrl == null || imageUrl.equals("") || imageUrl.equals("null")) return;

        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                // Remember the first loaded image wider than 200px as the digest image
                if (!isDigestSaved && digestId != -1 && bitmap != null && bitmap.getWidth() > 200) {
                    // Favicons are passed with digestId -1, so they can never become the digest
                    // image.
                    AppController.saveDigestImageUrl(context, digestId, imageUrl, isOneTimeDownload);
                    isDigestSaved = true;
                }

            }
        };

        // The target only inspects the bitmap. The load itself fills Glide's source disk cache.
        Glide.with(context).load(imageUrl).asBitmap().dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
    }

    /**
     * Fetches parsed details for the article at index i and merges them into that same list
     * element, then saves the whole list. articles is the list that finalizeDigest saved, so each
     * successful response makes the stored feed more complete.
     */
    private void getArticleFullData(final ArrayList<Article> articles, final String urlToFullArticle, final String feedUrl, final int i, final String ID, final Context context, final Digest digest, final boolean isOneTimeDownload) {

        // A single space is sent in place of a missing feed URL.
        Call<Article> c = AppController.getArticleParseApi().getFullArticleData(urlToFullArticle, feedUrl == null ? " " : feedUrl);
        c.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {

                if (response == null || response.body() == null) return;
                if (articles == null || articles.size() == 0) return;

                Article article = null;

                try {
                    // An out-of-range index is only printed. The null check below then ends the
                    // callback without changes.
                    article = articles.get(i);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (article == null) return;

                article.setImageUrl(response.body().getImageUrl());
                article.setFullArticleText(response.body().getFullArticleText());
                article.setImageUrlReal(response.body().getImageUrlReal());
                article.setThumbnailUrlReal(response.body().getThumbnailUrlReal());
                // Preloads the full image when the response has one, otherwise the thumbnail. The
                // digest id is passed so the first wide image can become the digest image.
                if (response.body().getImageUrl()!=null && !response.body().getImageUrl().equals(""))
                    preloadImage(response.body().getImageUrl(), digest.getDigestId(), context, isOneTimeDownload);
                else
                    preloadImage(response.body().getThumbnailUrl(), digest.getDigestId(), context, isOneTimeDownload);
                // The favicon and simplified summary replace the article's values only when the
                // response value is present, non-empty and not the text null. The favicon preload
                // still runs, and preloadImage drops empty values.
                if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                    article.setFavIconUrl(response.body().getFavIconUrl());
                }
                preloadImage(response.body().getFavIconUrl(), -1, context, isOneTimeDownload);
                if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                    article.setSimplifiedSummary(response.body().getSimplifiedSummary());
                }
                article.setId(response.body().getId());
                // Marks the article so handleFeedResponse treats its details as loaded.
                article.setFullHtmlParsed(true);
                // A video URL from the response fills only an article that has none. An existing
                // URL is kept.
                if ((article.getVideoUrl() == null || article.getVideoUrl().equals("null") || article.getVideoUrl().equals(""))
                        && response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals(""))
                    article.setVideoUrl(response.body().getVideoUrl());

                // Saves the whole list, not just this article, under the same id and digest id
                // used by finalizeDigest.
                AppController.saveFeed(articles, ID, context, Integer.toString(digest.getDigestId()));

            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // On failure, the article is still marked parsed, without any detail data.
                articles.get(i).setFullHtmlParsed(true);
            }
        });

    }

    /**
     * Flattens the articles of every feed in the response into one list. It fills in missing
     * publisher fields from the user's subsections, then sorts by the digest's sort setting. The
     * feed order of the response is kept before sorting, so with an unknown sortContent the result
     * is feed by feed.
     */
    private ArrayList<Article> addPublisherToFeedArticles(ArrayList<FeedDataResponse> feedsDataRes, ArrayList<Section> sections, String sortContent, String feedUrl) {
        ArrayList<Article> articles = new ArrayList<>();
        for (int l = 0; feedsDataRes.size() > l; l++) {
            ArrayList<Article> articlesTemp = feedsDataRes.get(l).getArticles();
            // Publisher data comes from the subsection whose id equals this feed's id. An empty
            // map makes each field below fall back to Unknown.
            HashMap<String, String> hashPublisherName = getPublisherNameById(feedsDataRes.get(l).getFeedId(), sections);

            for (int i = 0; articlesTemp.size() > i; i++) {
                // Author names are filled only when the author object exists and the field is
                // null. An article without an author stays without one.
                if (articlesTemp.get(i).getAuthor() != null && articlesTemp.get(i).getAuthor().getFullName() == null) {
                    articlesTemp.get(i).getAuthor().setFullName(hashPublisherName.get("publisher") != null ? hashPublisherName.get("publisher") : "Unknown");
                }
                if (articlesTemp.get(i).getAuthor() != null && articlesTemp.get(i).getAuthor().getUsername() == null) {
                    articlesTemp.get(i).getAuthor().setUsername(hashPublisherName.get("publisherSiteUrl") != null ? hashPublisherName.get("publisherSiteUrl") : "Unknown");
                }
                if (articlesTemp.get(i).getFavIconUrl() == null) {
                    articlesTemp.get(i).setFavIconUrl(hashPublisherName.get("favicon") != null ? hashPublisherName.get("favicon") : "Unknown");
                }
                // Unlike the fields above, the feed URL is always overwritten, even when the
                // article already has one.
                articlesTemp.get(i).setFeedUrl(hashPublisherName.get("feedUrl") != null ? hashPublisherName.get("feedUrl") : "Unknown");


                // Articles whose publisher site URL contains google.com are flagged.
                if (hashPublisherName.get("publisherSiteUrl") != null && hashPublisherName.get("publisherSiteUrl").contains("google.com")) {
                    articlesTemp.get(i).setIsGoogleArticle(true);
                }

            }
            articles.addAll(articlesTemp);
        }

        // Every branch sorts descending: newest pubDate, highest customOrder or highest rsr first.
        // Articles without a pubDate sort after those with one. Any other sortContent value keeps
        // the order from the response.
        if (sortContent.equals("by Time")) {
            Collections.sort(articles, new Comparator<Article>() {
                @Override
                public int compare(final Article object1, final Article object2) {
                    if (object2.getPubDate() != null && object1.getPubDate() != null) {
                        return object2.getPubDate().compareTo(object1.getPubDate());
                    } else if (object1.getPubDate() == null && object2.getPubDate() == null) {
                        return 0;
                    } else return object1.getPubDate() == null ? 1 : -1;
                }
            });
        } else if (sortContent.equals("by Relevance")) {

            // Relevance for feed URLs containing the ntoasis text sorts by customOrder. All other
            // feeds sort by rsr.
            if (feedUrl != null && feedUrl.contains("ntoasis")) {
                Collections.sort(articles, new Comparator<Article>() {
                    @Override
                    public int compare(final Article object1, final Article object2) {
                        // Boxed compareTo gives the descending order without subtraction, so large
                        // customOrder values cannot overflow the comparison.
                        return Long.valueOf(object2.getCustomOrder()).compareTo(Long.valueOf(object1.getCustomOrder()));
                    }
                });
            } else {
                Collections.sort(articles, new Comparator<Article>() {
                    @Override
                    public int compare(final Article object1, final Article object2) {
                        return Double.valueOf(object2.getRsr()).compareTo(Double.valueOf(object1.getRsr()));
                    }
                });
            }
        }
        return articles;
    }

    /**
     * Searches sections from index 2 on, so the first two sections are never searched. The first
     * subsection whose id matches returns immediately. For example, a match in section 3,
     * subsection 1 maps that subsection's title, site URL, thumbnail string and URL to publisher,
     * publisherSiteUrl, favicon and feedUrl. With no match, the map is empty.
     */
    private HashMap<String, String> getPublisherNameById(String id, ArrayList<Section> sections) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 2; sections.size() > i; i++) {
            for (int j = 0; sections.get(i).getSubSections().size() > j; j++) {
                if (sections.get(i).getSubSections().get(j).getId() != null && sections.get(i).getSubSections().get(j).getId().equals(id)) {
                    map.put("publisher", sections.get(i).getSubSections().get(j).getTitle());
                    map.put("publisherSiteUrl", sections.get(i).getSubSections().get(j).getSiteUrl());
                    map.put("favicon", sections.get(i).getSubSections().get(j).getThumbnailString());
                    map.put("feedUrl", sections.get(i).getSubSections().get(j).getUrl());
                    return map;
                }
            }
        }
        return map;
    }

    /**
     * Requests the relevance-ranked articles for the subsections chosen by createUrlHashes,
     * limited to the digest's number of stories. Transient failures are retried after a one-second
     * delay.
     */
    private void getTrendingFeedData(final Context context, final ArrayList<Section> sections, final String id, final String feedId, final Digest digest, final Intent intent) {

        final String urlHashes = createUrlHashes(sections, id, feedId);

        // An empty hash string means no subsection matched, so the run aborts before any request
        // is made.
        if (urlHashes.equals("")) {
            logErrorAndCloseService(digest, intent, "EMPTY_URL_HASHES_GET_TRENDING", null);
            return;
        }

        Call<FeedsDataResponse> c = AppController.getFeedApi().getTrendingFeedData(urlHashes, digest.getNumberOfStories(), "");
        c.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("DigestReceiver", "GET_TRENDING SUCCESS");

                // FEED digests are stored under the feed id, and section and trending digests
                // under the section id. That id is the key finalizeDigest and the notification
                // intent use.
                if (digest.getLoadType().equals("FEED")) {
                    handleFeedResponse(response.body(), context, feedId, sections, digest, intent);
                } else if (digest.getLoadType().equals("TRENDING") || digest.getLoadType().equals("SECTION")) {
                    handleFeedResponse(response.body(), context, id, sections, digest, intent);
                }
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable t) {

                // attempt to make the call 4 additional times (total of 5)
                if (retryCounter < 4 && t != null && t.getMessage() != null
                        && (t.getMessage().contains("closed") || t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
                    // Only failures whose message contains closed, shutdown or REFUSED_STREAM are
                    // retried. retryCounter is incremented right after re-issuing the request,
                    // which is before that request can fail again. With the shared counter
                    // starting at 0, the checks see 0, 1, 2 and 3, so the fifth failure goes to
                    // logErrorAndCloseService.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getTrendingFeedData(context, sections, id, feedId, digest, intent);
                            retryCounter++;
                        }
                    }, 1000);
                } else {
                    logErrorAndCloseService(digest, intent, "GET_TRENDING_FAILED", t);
                }
            }
        });
    }

    /**
     * Requests a single feed by its id and the digest's feed URL. The result is stored under the
     * feed id, and the same retry rule as getTrendingFeedData applies.
     */
    private void getSingleFeedData(final Context context, final ArrayList<Section> sections, final String feedId, final Digest digest, final Intent intent) {

        Call<FeedsDataResponse> c = AppController.getFeedApi().getSingleFeedData(feedId, digest.getFeedUrl(), digest.getNumberOfStories(), 1, "");
        c.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("DigestReceiver", "GET_SINGLE_FEED SUCCESS");

                handleFeedResponse(response.body(), context, feedId, sections, digest, intent);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable t) {

                // attempt to make the call 4 additional times (total of 5)
                if (retryCounter < 4 && t != null && t.getMessage() != null
                        && (t.getMessage().contains("closed") || t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSingleFeedData(context, sections, feedId, digest, intent);
                            retryCounter++;
                        }
                    }, 1000);
                } else {
                    logErrorAndCloseService(digest, intent, "GET_SINGLE_FEED_FAILED", t);
                }
            }
        });
    }

    /**
     * Requests the articles of every subsection chosen by createUrlHashes for a section or
     * trending digest sorted by time. The result is stored under the section id, with the same
     * retry rule as the other two requests.
     */
    private void getMultipleFeedData(final Context context, final ArrayList<Section> sections, final String id, final String feedId, final Digest digest, final Intent intent) {

        final String urlHashes = createUrlHashes(sections, id, feedId);

        if (urlHashes.equals("")) {
            logErrorAndCloseService(digest, intent, "EMPTY_URL_HASHES_GET_MULTIPLE_FEEDS", null);
            return;
        }

        Call<FeedsDataResponse> c = AppController.getFeedApi().getMultipleFeedData(urlHashes, digest.getNumberOfStories(), 1, "");
        c.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("DigestReceiver", "GET_MULTIPLE_FEED SUCCESS");

                handleFeedResponse(response.body(), context, id, sections, digest, intent);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable t) {

                // attempt to make the call 4 additional times (total of 5)
                if (retryCounter < 4 && t != null && t.getMessage() != null
                        && (t.getMessage().contains("closed") || t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMultipleFeedData(context, sections, id, feedId, digest, intent);
                            retryCounter++;
                        }
                    }, 1000);
                } else {
                    logErrorAndCloseService(digest, intent, "GET_MULTIPLE_FEED_FAILED", t);
                }
            }
        });
    }

    /**
     * Common success path of all three feed requests. A null body, or a body that yields no
     * articles, aborts the run. Otherwise the articles are finalized first and then enriched one
     * by one.
     */
    private void handleFeedResponse(FeedsDataResponse response, Context context, String id, ArrayList<Section> sections, Digest digest, Intent intent) {
        if (response == null) {
            logErrorAndCloseService(digest, intent, "ARTICLES_RESPONSE_EMPTY", null);
            return;
        }

        ArrayList<Article> articles = addPublisherToFeedArticles(response.getFeeds(), sections, digest.getSortContent(), digest.getFeedUrl());

        if (articles.size() == 0) {
            logErrorAndCloseService(digest, intent, "ARTICLES_RESPONSE_EMPTY", null);
            return;
        }

        // finalizeDigest only schedules its delayed work, so the loop below starts at once. Its
        // detail requests race with the 7- and 15-second saves.
        finalizeDigest(articles, id, context, digest, intent);

        // Articles already marked parsed only need their image or thumbnail preloaded. The rest go
        // to getArticleFullData, which preloads images once details arrive.
        for (int i = 0; articles.size() > i; i++) {
            if (!articles.get(i).isFullHtmlParsed()) {
                getArticleFullData(articles, articles.get(i).getUrlToFullArticle(), articles.get(i).getFeedUrl(), i, id, context, digest, intent.getBooleanExtra("is_one_time_download", false));
            } else if (articles.get(i).getImageUrl() != null && !articles.get(i).getImageUrl().equals("")) {
                preloadImage(articles.get(i).getImageUrl(), digest.getDigestId(), context, intent.getBooleanExtra("is_one_time_download", false));
            } else {
                preloadImage(articles.get(i).getThumbnailUrl(), digest.getDigestId(), context, intent.getBooleanExtra("is_one_time_download", false));
            }
        }
    }

    /**
     * Builds the subsection list for a request and passes it to AppController.getUrlHashes.
     * Callers treat an empty result as nothing to request and abort.
     */
    private String createUrlHashes(ArrayList<Section> sections, String id, String feedId) {
        ArrayList<SubSection> singleUrlList = new ArrayList<>();

        // handle trending
        if (sections.get(0).getId().equals(id)) {
            for (int i = 2; sections.size() > i; i++) {
                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    ArrayList<SubSection> tempList = sections.get(i).getSubSections();
                    for (int j = 0; tempList.size() > j; j++) {
                        singleUrlList.add(tempList.get(j));
                    }
                }
            }

            // handle section
        } else {
            for (int i = 2; sections.size() > i; i++) {
                // Otherwise only a section whose id matches is used, and a non-empty feedId
                // narrows it to that one subsection. For example, subsections A, B and C with
                // feedId B give [B]; with feedId null or empty they give [A, B, C].
                if (id.equals(sections.get(i).getId())) {

                    ArrayList<SubSection> tempList = sections.get(i).getSubSections();
                    for (int j = 0; tempList.size() > j; j++) {
                        if (feedId != null && !feedId.equals("")) {
                            if (feedId.equals(tempList.get(j).getId())) {
                                singleUrlList.add(tempList.get(j));
                            }
                        } else {
                            singleUrlList.add(tempList.get(j));
                        }
                    }
                }
            }
        }


        return AppController.getUrlHashes(singleUrlList);
    }

    /**
     * Fetches the user's initial data with a Retrofit 1 adapter and continues with
     * initializeDigestContent, or aborts when the sections are missing or the call fails.
     */
    private void getUserData(final Digest digest, final Context context, final Intent intent) {

        RestAdapter restAdapter2 = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // The interceptor runs for each request, so the token is read when the request is
                // made, not when the adapter is built.
                request.addHeader("Authorization", "Bearer " + AppController.getToken());
                request.addHeader("Content-Encoding", "deflate");

            }
        }).build();
        NewsTabApi service2 = restAdapter2.create(NewsTabApi.class);
        service2.getInitialData(new retrofit.Callback<InitialData>() {

            @Override
            public void success(InitialData initialData, retrofit.client.Response response) {
                Log.i("DigestReceiver", "USERDATA SUCCESS");

                // Missing or empty sections abort the run, because every feed request depends on
                // them.
                if (initialData == null || initialData.getUser() == null || initialData.getUser().getSections() == null || initialData.getUser().getSections().size() == 0) {
                    logErrorAndCloseService(digest, intent, "USER_DATA_NULL", null);
                    return;
                }

                initializeDigestContent(initialData, digest, context, intent);
            }

            @Override
            public void failure(RetrofitError error) {
                logErrorAndCloseService(digest, intent, "GET_USER_DATA_FAILED", error);
            }
        });

    }

    /**
     * Picks the feed request from the load type and sort order, after swapping the home and pinned
     * sections so the indexes used by the helpers line up.
     */
    private void initializeDigestContent(InitialData initialData, Digest digest, Context context, Intent intent) {
        //swap the home and pinned sections
        ArrayList<Section> sections = AppController.swapHomeAndPin(initialData.getUser().getSections());
        AppController.setViewHistory(initialData.getUser().getViewHistory());

        if (digest.getLoadType().equals("FEED")) {
            // FEED digests use the single-feed request when the feed URL contains the ntoasis text
            // or the sort is by Time. Otherwise they use the trending request, narrowed to the
            // feed id.
            if ((digest.getFeedUrl() != null && digest.getFeedUrl().contains("ntoasis")) || digest.getSortContent().equals("by Time")) {
                getSingleFeedData(context, sections, digest.getFeedId(), digest, intent);
            } else {
                getTrendingFeedData(context, sections, digest.getSectionId(), digest.getFeedId(), digest, intent);
            }
        } else if (digest.getLoadType().equals("SECTION") || digest.getLoadType().equals("TRENDING")) {
            // SECTION and TRENDING digests sorted by Time fetch every matching feed. Any other
            // sort uses the trending request.
            if (digest.getSortContent().equals("by Time")) {
                getMultipleFeedData(context, sections, digest.getSectionId(), digest.getFeedId(), digest, intent);
            } else {
                getTrendingFeedData(context, sections, digest.getSectionId(), digest.getFeedId(), digest, intent);
            }
        }
    }


    /**
     * Runs on the service's worker thread and returns as soon as the first request is enqueued.
     * The run continues in callbacks until logErrorAndCloseService or finalizeDigest completes the
     * intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ApplicationEnvironment.initializeFabric(this);

        // Get the digest
        Digest digest = AppController.getDigestByDigestId(this, intent.getIntExtra("digest_id", 0), intent.getBooleanExtra("is_one_time_download", false));

        // Without a digest there is no alarm to reschedule, so only the wakeful intent is
        // released.
        if (digest == null) {
            Log.i("SimpleWakefulReceiver", "Aborted service @ DIGEST_NULL");
            DigestReceiver.completeWakefulIntent(intent);
            return;
        }

        // Get the Settings
        SharedPreferences prefs = getSharedPreferences("settingsPrefs", 0);
        boolean wifiOnly = prefs.getBoolean("onlyWifi", false);
        boolean chargingOnly = prefs.getBoolean("onlyCharging", false);


        // Check for minimum requirements
        boolean overwrite = intent.getBooleanExtra("download_always", false);

        // NO CONNECTION
        if (!Connectivity.isConnected(this)) {
            // Postponements use the error path, which writes status 2 and reschedules the alarm
            // while the digest's retry counter allows it.
            logErrorAndCloseService(digest, intent, "POSTPONED_NO_CONNECTION", null);
            return;
        }

        // OVERWRITE -- ONLY WIFI
        if (!overwrite && wifiOnly && !Connectivity.isConnectedWifi(this)) {
            logErrorAndCloseService(digest, intent, "POSTPONED_ONLY_WIFI", null);
            return;
        }

        // OVERWRITE -- ONLY CHARGING
        if (!overwrite && chargingOnly && !Power.isConnected(this)) {
            logErrorAndCloseService(digest, intent, "POSTPONED_ONLY_CHARGING", null);
            return;
        }


        // Status 0 marks the download as started, before any network call.
        AppController.setDigestDownloadStatus(this, digest.getDigestId(), 0, intent.getBooleanExtra("is_one_time_download", false), 0);

        InitialData initialData = AppController.loadInitialData();
        // Cached initial data is used when it has at least one section. Otherwise getUserData
        // fetches it first.
        if (initialData == null || initialData.getUser() == null || initialData.getUser().getSections() == null || initialData.getUser().getSections().size() <= 0) {
            getUserData(digest, this, intent);
        } else {
            initializeDigestContent(initialData, digest, this, intent);
        }
    }

    /**
     * Renders the section or trending notification layout off-screen into a bitmap used as the
     * notification's large icon.
     */
    public Bitmap createBitmapFromView(Context context, Digest digest) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = digest.getLoadType().equals("TRENDING")
                ? inflater.inflate(R.layout.notification_trending_item, null) : inflater.inflate(R.layout.notification_section_item, null);


        // The same exact spec is used for width and height, so the view is measured as a square
        // with the section_measure dimension as its side.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(
                (int) getResources().getDimension(R.dimen.section_measure),
                View.MeasureSpec.EXACTLY);
        v.measure(measureSpec, measureSpec);


        // A positive icon resource shows that icon. Otherwise the first two characters of the
        // section name are shown as text.
        if(digest.getSectionIconString(context) > 0)
           ((ImageView) v.findViewById(R.id.sectionImage)).setImageResource(digest.getSectionIconString(context));
        else
            ((TextView) v.findViewById(R.id.sectionName)).setText(digest.getSectionName().substring(0,2));

        // Trending uses color 0, which in ARGB is fully transparent. Sections use their own color.
        v.setBackgroundColor(digest.getLoadType().equals("TRENDING") ? 0 : digest.getSectionColor());


        // Layout must come after measure and before draw, so the children have positions when they
        // are drawn onto the bitmap's canvas.
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.draw(c);

        return b;
    }

    /**
     * Posts the digest notification, unless digest notifications are turned off or the stored
     * account status for the current email is not signed in. Tapping it opens DigestPager for this
     * digest.
     */
    private void issueNotification(Context context, String id, Digest digest, Bitmap b, boolean isOneTimeDownload) {

        // check if digest notifications are allowed
        if (!getSharedPreferences("settingsPrefs", 0).getBoolean("digest_notif", true)) {
            return;
        }

        // only notify for a signed-in account
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The account status is read from default preferences, keyed by the stored user email.
        // Only the value acc_signed_in lets the notification through.
        String userEmail = getSharedPreferences("TokenKey", 0).getString("userEmail", "");
        String accStatus = prefs.getString(userEmail, "");
        if (!accStatus.equals("acc_signed_in")) {
            return;
        }


        // Get the Settings
        SharedPreferences settingsPrefs = getSharedPreferences("settingsPrefs", 0);
        boolean sound = settingsPrefs.getBoolean("notification_sound", true);
        boolean vibration = settingsPrefs.getBoolean("notification_vibration", true);


        Bundle b2 = new Bundle();
        b2.putString("test", "test");

        // Notifications are grouped by digest title and dismissed when tapped. The large icon is
        // the bitmap built or loaded in finalizeDigest.
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon_1)
                .setLargeIcon(b)
                .setColor(getResources().getColor(R.color.lightBlue))
                .setContentTitle(digest.getDigestTitle())
                .setGroupSummary(false)
                .setGroup(digest.getDigestTitle())
                .setAutoCancel(true)
                .setContentText(AppHelper.getHelloMessage() + " Your offline digest is here... :)");


        if (sound) {
            String ringtone = getSharedPreferences("settingsPrefs", 0).getString("notification_ringtone", "");

            // An empty stored ringtone uses the system default notification sound. Otherwise the
            // stored string is parsed as a URI.
            if (TextUtils.isEmpty(ringtone)) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                mBuilder.setSound(Uri.parse(ringtone));
            }
        }

        if (vibration) {
            // Waits 0 ms, then vibrates once for 1000 ms.
            long[] vibrationPattern = {0, 1000};
            mBuilder.setVibrate(vibrationPattern);
        }


        // DigestPager receives the save id, the digest id and the one-time flag, so it can open
        // the same stored feed that finalizeDigest saved.
        Intent notificationIntent = new Intent(context, DigestPager.class);
        // Pass the digest to the activity
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("digestId", digest.getDigestId());
        notificationIntent.putExtra("is_one_time_download", isOneTimeDownload);

        // Use TaskStackBuilder to build the back stack and get the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent to the intent, from the closest to farthest needed
        stackBuilder.addParentStack(DigestPager.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notificationIntent);
        // The digest id is both the request code and the notification id. A later run for the same
        // digest replaces the earlier notification, and FLAG_UPDATE_CURRENT gives the existing
        // PendingIntent the new extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(digest.getDigestId(), PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(digest.getDigestId(), mBuilder.build());

        // Trending digests and all other digests log different analytics events.
        if (digest.getLoadType().equals("TRENDING")) {
            AnalyticsHelper.createEvent(context, "BOMN_DIGEST_NOTIFICATION_RECEIVED");
        } else {
            AnalyticsHelper.createEvent(context, "CUSTOM_DIGEST_NOTIFICATION_RECEIVED");
        }
    }
}
