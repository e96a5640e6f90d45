/*
 * Builds one article notification per widget alarm on a background IntentService. For the widget
 * named in the intent, it checks the user's notification switches, connectivity and charging. It
 * then takes the user's sections from cached data or fetches them, and requests either extension
 * feed articles or trending articles, alternating between them through a saved toggle. The
 * returned feeds are merged, tagged with publisher details and sorted. The first unseen article
 * from the last six hours is chosen, a top stories feed is tried once if none qualifies, and a
 * notification is posted with the first image that loads: article image, thumbnail, favicon, then
 * a bundled icon. The fields mSections, mRetryCounter and mIsTopStories carry state across these
 * asynchronous callbacks, and the ending paths hand the intent back to
 * WidgetReceiver.completeWakefulIntent.
 */
package widget;

import activities.AppController;
import activities.ArticlePager;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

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

// Alarm Service
public class ArticleWakefulService extends IntentService {
    // Properties
    public static final String ENDPOINT = AppController.getEndpoint();
    /**
     * Sections with Home and Pin swapped by AppController.swapHomeAndPin, stored before feeds are
     * requested; getSingleFeedData passes them to handleFeedResponse and getTopStories searches
     * them, so they must be set before either runs.
     */
    private ArrayList<Section> mSections;
    /**
     * Shared by the trending, single feed and multiple feed requests; each delayed retry reissues
     * the request and then increments it, and no further retry is made once it reaches 4.
     */
    private int mRetryCounter;
    /**
     * Set once the top stories fallback has been tried for the current intent. A second empty
     * result then ends the run with NO_NEW_ARTICLES.
     */
    private boolean mIsTopStories;

    /**
     * Default constructor for ArticleWakefulService.
     */
    public ArticleWakefulService() {
        // The name is handed to IntentService, which uses it to name its worker thread.
        super("ArticleWakefulService");
    }

    /**
     * Constructor for any Classes which inherit the ArticleWakefulService.
     *
     * @param name intent service name
     */
    public ArticleWakefulService(String name) {
        super(name);
    }

    // Methods
    private ArrayList<Article> addPublisherToFeedArticles(ArrayList<FeedDataResponse> feeds, ArrayList<Section> sections, int sortBy) {
        // Flattens every feed's articles into one list in feed order and fills gaps from the
        // publisher that owns the feed, then sorts in place. sortBy 1 sorts by custom order, 0 by
        // RSR and any other value by publication date, each largest or newest first. Example: a
        // feed whose id is found in no section gives an empty publisher map, so an article with an
        // author but no full name gets "Unknown" as its name, username, favicon when missing, and
        // feed URL.
        ArrayList<Article> articles = new ArrayList<>();

        // Get articles for each feed
        for (int i = 0; feeds.size() > i; i++) {
            ArrayList<Article> temp = feeds.get(i).getArticles();
            // Looked up again for every feed; an unmatched feed id yields an empty map, so every
            // get below returns null and the "Unknown" fallbacks apply.
            HashMap<String, String> publisher = getPublisherNameById(feeds.get(i).getFeedId(), sections);

            // Assign publisher to article
            for (int j = 0; temp.size() > j; j++) {
                // Name and username are only filled when an author object exists; an article with
                // a null author keeps it null.
                if (temp.get(j).getAuthor() != null && temp.get(j).getAuthor().getFullName() == null) {
                    temp.get(j).getAuthor().setFullName(publisher.get("publisher") != null ? publisher.get("publisher") : "Unknown");
                }
                if (temp.get(j).getAuthor() != null && temp.get(j).getAuthor().getUsername() == null) {
                    temp.get(j).getAuthor().setUsername(publisher.get("publisherSiteUrl") != null ? publisher.get("publisherSiteUrl") : "Unknown");
                }
                if (temp.get(j).getFavIconUrl() == null) {
                    temp.get(j).setFavIconUrl(publisher.get("favicon") != null ? publisher.get("favicon") : "Unknown");
                }
                // Unlike the fields above, the feed URL is overwritten even when the article
                // already has one; getArticleFullData later sends it with the parse request.
                temp.get(j).setFeedUrl(publisher.get("feedUrl") != null ? publisher.get("feedUrl") : "Unknown");
                // The flag is only ever set here, when the publisher's site URL contains the
                // checked host; otherwise the article's existing value stays.
                if (publisher.get("publisherSiteUrl") != null && publisher.get("publisherSiteUrl").contains("google.com")) {
                    temp.get(j).setIsGoogleArticle(true);
                }
            }
            articles.addAll(temp);
        }

        // Sort articles
        if (sortBy == 1) {// Sort by CustomOrder
            // Comparing article2 against article1 reverses the natural order, so custom orders 3,
            // 7, 5 end up as 7, 5, 3.
            Collections.sort(articles, new Comparator<Article>() {
                @Override
                public int compare(Article article1, Article article2) {
                    return Long.valueOf(article2.getCustomOrder()).compareTo(article1.getCustomOrder());
                }
            });
        } else if (sortBy == 0) {// Sort by RSR
            Collections.sort(articles, new Comparator<Article>() {
                @Override
                public int compare(Article article1, Article article2) {
                    // Only the pub dates are checked for null here, while RSR decides the order.
                    // Here, as in the date sort, an article without a pub date is placed after
                    // those with one.
                    if (article2.getPubDate() != null && article1.getPubDate() != null) {
                        // With both dates present only RSR decides, highest first; the dates'
                        // values play no part.
                        return Double.valueOf(article2.getRsr()).compareTo(article1.getRsr());
                    } else {
                        // Yields 1 when only article1 lacks a date, -1 when only article2 lacks
                        // one and 0 when both do. Example: article1 without a date and article2
                        // with one gives 1 - 0 = 1, so article1 sorts later.
                        return (article1.getPubDate() == null ? 1 : 0) - (article2.getPubDate() == null ? 1 : 0);
                    }
                }
            });
        } else {// Sort by Date
            Collections.sort(articles, new Comparator<Article>() {
                @Override
                public int compare(Article article1, Article article2) {
                    if (article2.getPubDate() != null && article1.getPubDate() != null) {
                        // Newest first, because article2's date is compared against article1's.
                        return article2.getPubDate().compareTo(article1.getPubDate());
                    } else {
                        return (article1.getPubDate() == null ? 1 : 0) - (article2.getPubDate() == null ? 1 : 0);
                    }
                }
            });
        }
        return articles;
    }

    /**
     * Gathers the sub-sections that define which feeds to request and turns them into the hash
     * string via AppController.getUrlHashes; callers stop when that string is empty. Indexes 0 and
     * 1 hold Home and Pin after the swap, so every search starts at index 2. A section id equal to
     * the first section's id gathers sub-sections from every later section except those of the one
     * skipped type. Any other id gathers only from the section with that id.
     */
    private String createUrlHashes(ArrayList<Section> sections, String sectionId, String feedId) {
        // Create urlHashes
        ArrayList<SubSection> subSections = new ArrayList<>();
        ArrayList<SubSection> tempSubSections;

        // Reads index 0 unguarded, so at least one section must be present.
        if (sections.get(0).getId().equals(sectionId)) { // Home || Pin
            // Loop through all sections, excluding Home and Pin
            for (int i = 2; sections.size() > i; i++) {
                // Skip sections of this section type
                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    tempSubSections = sections.get(i).getSubSections();
                    for (int j = 0; tempSubSections.size() > j; j++) {
                        subSections.add(tempSubSections.get(j));
                    }
                }
            }
        } else {
            // Loop through the matching section, excluding Home and Pin
            for (int i = 2; sections.size() > i; i++) {
                if (sectionId.equals(sections.get(i).getId())) {
                    tempSubSections = sections.get(i).getSubSections();
                    for (int j = 0; tempSubSections.size() > j; j++) {
                        // A null or empty feed id takes all sub-sections of the matching section.
                        // Otherwise only the one with that id is taken, e.g. feed id f2 with
                        // sub-sections f1, f2, f3 adds only f2.
                        if (feedId != null && !feedId.equals("")) {
                            if (feedId.equals(tempSubSections.get(j).getId())) {
                                subSections.add(tempSubSections.get(j));
                            }
                        } else {
                            subSections.add(tempSubSections.get(j));
                        }
                    }
                }
            }
        }
        return AppController.getUrlHashes(subSections);
    }

    /**
     * Last step of the image fallback chain. A failed favicon load still produces a notification,
     * using the bundled drawable decoded from resources.
     */
    private void downloadFavIcon(final Intent intent, final Context context, final Widget widget, final Article article) {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Decode image file into bitmap for notification
                final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feed_icon_notification);
                // Generate notification
                issueNotification(intent, context, widget, bitmap, article);
            }

            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                // Generate notification
                issueNotification(intent, context, widget, bitmap, article);
            }
        };
        // Glide loads asynchronously and delivers the bitmap to the target. dontTransform skips
        // resizing transformations, and SOURCE caches the original download on disk.
        Glide.with(context)
                .load(article.getFavIconUrl())
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * First step of the image chain started by finalizeWidget. Each step that loads a bitmap
     * issues the notification with it, and each failure moves on: image, then thumbnail, then
     * favicon, then the bundled icon.
     */
    private void downloadImage(final Intent intent, final Context context, final Widget widget, final Article article) {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                downloadThumbImage(intent, context, widget, article);
            }

            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                // Generate notification
                issueNotification(intent, context, widget, bitmap, article);
            }
        };
        // The image URL may have been replaced meanwhile by a getArticleFullData response that
        // arrived before this delayed call.
        Glide.with(context)
                .load(article.getImageUrl())
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Second step of the image chain, reached only when the main image fails to load.
     */
    private void downloadThumbImage(final Intent intent, final Context context, final Widget widget, final Article article) {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                downloadFavIcon(intent, context, widget, article);
            }

            @Override
            public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                // Generate notification
                issueNotification(intent, context, widget, bitmap, article);
            }
        };
        Glide.with(context)
                .load(article.getThumbnailUrl())
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Picks the article to notify about. The list is already sorted, so the first article that
     * passes both checks wins: its alias must be absent from the saved notification history, and
     * its publication date must be under 21600000 ms old (6 × 60 × 60 × 1000). The alias is saved
     * to the history at once, before any image loads, so later runs skip it even if the
     * notification is never shown.
     */
    private void finalizeWidget(ArrayList<Article> articles, String feedId, final Context context, final Widget widget, final Intent intent) {
        // Get first unseen article published within the last six hours
        Article newestArticle = null;
        // Status 1 with the article count, distinct from 0 set when loading starts and 2 set by
        // logErrorAndCloseService on retryable errors.
        AppController.setWidgetDownloadStatus(context, widget.getWidgetId(), 1, articles.size());

        ArrayList<String> notificationHistory = AppController.loadArticleNotificationHistory(context);

        for (int i = 0; articles.size() > i; i++) {
            Boolean isNewArticle = true;
            // There is no break on a match; later entries are still compared, but the result stays
            // false once set.
            for (int j = 0; j < notificationHistory.size(); j++) {
                // Article in notification history
                if (notificationHistory.get(j).equals(articles.get(i).getAlias())) {
                    // Article is not new
                    isNewArticle = false;
                }
            }
            if (isNewArticle && AppHelper.getTimeDifference(articles.get(i).getPubDate(), false) < 21600000) {
                // Load newest article for notification
                newestArticle = articles.get(i);
                // Add id to notification history
                notificationHistory.add(newestArticle.getAlias());
                AppController.saveArticleNotificationHistory(context, notificationHistory);
                break;
            }
        }
        if (newestArticle == null) {
            // The first empty result of an intent switches to the top stories feed. The flag is
            // set after getTopStories returns, which is before its request completes, so the next
            // pass through here with no candidate ends the run.
            if (!mIsTopStories) {
                getTopStories(context, widget, intent);
                mIsTopStories = true;
                return;
            }
            // Log error
            logErrorAndCloseService(widget, intent, "NO_NEW_ARTICLES", null, false);
            Log.i("ArticleWakefulService", "Completed service @ " + SystemClock.elapsedRealtime());
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WidgetReceiver.completeWakefulIntent(intent);
            return;
        }

        // Fetch full html for all unparsed articles
        for (int i = 0; articles.size() > i; i++) {
            if (!articles.get(i).isFullHtmlParsed()) {
                getArticleFullData(articles, articles.get(i).getUrlToFullArticle(), articles.get(i).getFeedUrl(), i);
            }
        }

        final Article finalNewestArticle = newestArticle;
        // The image chain starts 5000 ms later, so parse responses that arrive by then have
        // already updated the chosen article's image and favicon URLs. The Handler posts to the
        // Looper of the thread running this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load imageUrl
                downloadImage(intent, context, widget, finalNewestArticle);
            }
        }, 5000);
    }

    private void getArticleFullData(final ArrayList<Article> articles, String articleUrl, String feedUrl, final int index) {
        // A single space replaces a null feed URL in the request.
        Call<Article> callback = AppController.getArticleParseApi().getFullArticleData(articleUrl, (feedUrl == null) ? " " : feedUrl);
        callback.enqueue(new Callback<Article>() {
            @Override
            public void onFailure(Call<Article> call, Throwable e) {
                // Article is parsed
                articles.get(index).setFullHtmlParsed(true);
            }

            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // The index was captured when the request was made; the try below covers a list
                // that no longer holds that position.
                if (response != null && response.body() != null && articles != null && articles.size() != 0) {
                    Article tempArticle = null;

                    try {
                        tempArticle = articles.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (tempArticle == null) {
                        return;
                    }

                    // Save imageUrl
                    tempArticle.setImageUrl(response.body().getImageUrl());
                    // Save articleText
                    tempArticle.setFullArticleText(response.body().getFullArticleText());
                    // Save imageRealUrl
                    tempArticle.setImageUrlReal(response.body().getImageUrlReal());
                    // Save thumbRealUrl
                    tempArticle.setThumbnailUrlReal(response.body().getThumbnailUrlReal());
                    // Save favIconUrl
                    if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                        tempArticle.setFavIconUrl(response.body().getFavIconUrl());
                    }
                    // Save simplifiedSummary
                    if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                        tempArticle.setSimplifiedSummary(response.body().getSimplifiedSummary());
                    }
                    // Save id
                    tempArticle.setId(response.body().getId());
                    // Article is parsed
                    tempArticle.setFullHtmlParsed(true);

                    // Save videoUrl
                    if (tempArticle.getVideoUrl() == null || tempArticle.getVideoUrl().equals("null") || tempArticle.getVideoUrl().equals("")) {
                        if (response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals("")) {
                            tempArticle.setVideoUrl(response.body().getVideoUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the section with the extension type id, or null when none has it. The loop does not
     * stop at a match, so with duplicates the last one wins.
     */
    private Section getExtensionSection(ArrayList<Section> sections) {
        Section section = null;

        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                section = sections.get(i);
            }
        }
        return section;
    }

    private void getMultipleFeedData(final Context context, final ArrayList<Section> sections, final String sectionId, final String feedId, final Widget widget, final Intent intent) {
        // The extension section's id rarely equals the first section's id, so createUrlHashes
        // usually takes its single-section branch here, narrowed to the widget's feed id when one
        // is set.
        String urlHashes = createUrlHashes(sections, sectionId, feedId);

        // Log error if urlHashes empty
        if (urlHashes.equals("")) {
            // An empty hash string ends the run without scheduling a retry.
            logErrorAndCloseService(widget, intent, "EMPTY_URL_HASHES_GET_MULTIPLE_FEEDS", null, false);
            return;
        }

        Call<FeedsDataResponse> callback = AppController.getFeedApi().getMultipleFeedData(urlHashes, widget.getNumberOfStories(), 1, "");
        callback.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("DigestReceiver", "GET_MULTIPLE_FEED SUCCESS");
                // Sort option 2 falls through to the date sort. A null body is handled by
                // handleFeedResponse.
                handleFeedResponse(response.body(), context, sectionId, sections, widget, intent, 2);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable e) {
                // Retry if error is occurring due to Okhttp shutdown
                if (mRetryCounter < 4 && e != null && e.getMessage() != null &&
                        (e.getMessage().contains("closed") || e.getMessage().contains("shutdown") || e.getMessage().contains("REFUSED_STREAM"))) {
                    // Delay by 1 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMultipleFeedData(context, sections, sectionId, feedId, widget, intent);
                            mRetryCounter++;
                        }
                    }, 1000);
                } else {
                    // Log error
                    logErrorAndCloseService(widget, intent, "GET_MULTIPLE_FEED_FAILED", e, true);
                }
            }
        });
    }

    /**
     * Returns publisher details for a feed id under the keys "publisher", "publisherSiteUrl",
     * "favicon" and "feedUrl", taken from the first matching sub-section at section index 2 or
     * later. When no sub-section matches, the map is empty.
     */
    private HashMap<String, String> getPublisherNameById(String feedId, ArrayList<Section> sections) {
        ArrayList<SubSection> subSections;
        HashMap<String, String> publisherInfo = new HashMap<>();
        // Search sections
        for (int i = 2; sections.size() > i; i++) {
            subSections = sections.get(i).getSubSections();
            // Search section sub-sections
            for (int j = 0; subSections.size() > j; j++) {
                if (subSections.get(j).getId() != null && subSections.get(j).getId().equals(feedId)) {
                    publisherInfo.put("publisher", subSections.get(j).getTitle());
                    publisherInfo.put("publisherSiteUrl", subSections.get(j).getSiteUrl());
                    publisherInfo.put("favicon", subSections.get(j).getThumbnailString());
                    publisherInfo.put("feedUrl", subSections.get(j).getUrl());
                    return publisherInfo;
                }
            }
        }
        return publisherInfo;
    }

    private void getSingleFeedData(final Context context, final String feedId, final String feedUrl, final Widget widget, final Intent intent) {
        // Same retry rules as the multiple feed request. The widget's story count limits the
        // request.
        Call<FeedsDataResponse> callback = AppController.getFeedApi().getSingleFeedData(feedId, feedUrl, widget.getNumberOfStories(), 1, "");
        callback.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("WidgetReceiver", "GET_SINGLE_FEED SUCCESS");
                // Sorted by custom order (option 1) using mSections rather than a passed list; the
                // feed id fills handleFeedResponse's id parameter.
                handleFeedResponse(response.body(), context, feedId, mSections, widget, intent, 1);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable e) {
                // Retry if error is occurring due to Okhttp shutdown
                if (mRetryCounter < 4 && e != null && e.getMessage() != null &&
                        (e.getMessage().contains("closed") || e.getMessage().contains("shutdown") || e.getMessage().contains("REFUSED_STREAM"))) {
                    // Delay by 1 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getSingleFeedData(context, feedId, feedUrl, widget, intent);
                            mRetryCounter++;
                        }
                    }, 1000);
                } else {
                    // Log error
                    logErrorAndCloseService(widget, intent, "GET_SINGLE_FEED_FAILED", e, true);
                }
            }
        });
    }

    /**
     * Looks for a top stories feed: a sub-section of a section whose class name is "headlines",
     * with site URL exactly "news.google.com" and a URL containing "topic=h". A match starts a
     * single feed request, whose result comes back through handleFeedResponse to finalizeWidget.
     */
    private void getTopStories(final Context context, final Widget widget, final Intent intent) {
        if (mSections == null) {
            return;
        }

        // Find Topstories feed id
        SubSection topStoriesSection;
        boolean isTopStories = false;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.get(i) != null && mSections.get(i).getClassName() != null) {
                if (mSections.get(i).getClassName().equals("headlines") && mSections.get(i).getSubSections().size() > 0) {
                    for (int j = 0; j < mSections.get(i).getSubSections().size(); j++) {
                        if (mSections.get(i).getSubSections() != null) {
                            topStoriesSection = (SubSection) mSections.get(i).getSubSections().get(j);
                            if (topStoriesSection != null && topStoriesSection.getSiteUrl() != null && topStoriesSection.getSiteUrl().equals("news.google.com") &&
                                    topStoriesSection.getUrl() != null && topStoriesSection.getUrl().contains("topic=h")) {
                                // The break ends only the sub-section loop; the search over
                                // sections continues.
                                getSingleFeedData(context, topStoriesSection.getId(), topStoriesSection.getUrl(), widget, intent);
                                isTopStories = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // No matching feed ends the run as NO_NEW_ARTICLES without a retry alarm.
        if (!isTopStories) {
            // Log error
            logErrorAndCloseService(widget, intent, "NO_NEW_ARTICLES", null, false);
            Log.i("ArticleWakefulService", "Completed service @ " + SystemClock.elapsedRealtime());
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WidgetReceiver.completeWakefulIntent(intent);
        }
    }

    private void getTrendingFeedData(final Context context, final ArrayList<Section> sections, final String sectionId, final String feedId, final Widget widget, final Intent intent) {
        String urlHashes = createUrlHashes(sections, sectionId, feedId);

        // Stop if urlHashes empty
        if (urlHashes.equals("")) {
            logErrorAndCloseService(widget, intent, "EMPTY_URL_HASHES_GET_TRENDING", null, false);
            return;
        }

        Call<FeedsDataResponse> callback = AppController.getFeedApi().getTrendingFeedData(urlHashes, widget.getNumberOfStories(), "");
        callback.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                Log.i("ArticleReceiver", "GET_TRENDING SUCCESS");
                handleFeedResponse(response.body(), context, sectionId, sections, widget, intent, 0);
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable e) {
                // Retry if error is occurring due to Okhttp shutdown
                if (mRetryCounter < 4 && e != null && e.getMessage() != null &&
                        (e.getMessage().contains("closed") || e.getMessage().contains("shutdown") || e.getMessage().contains("REFUSED_STREAM"))) {
                    // Delay by 1 second
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getTrendingFeedData(context, sections, sectionId, feedId, widget, intent);
                            mRetryCounter++;
                        }
                    }, 1000);
                } else {
                    // Log error
                    logErrorAndCloseService(widget, intent, "GET_TRENDING_FAILED", e, true);
                }
            }
        });
    }

    private void getUserData(final Widget widget, final Context context, final Intent intent) {
        // Builds a Retrofit 1 client for the shared endpoint. Each request carries the app's
        // bearer token and a deflate Content-Encoding header.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + AppController.getToken());
                        request.addHeader("Content-Encoding", "deflate");
                    }
                })
                .build();

        NewsTabApi api = adapter.create(NewsTabApi.class);
        api.getInitialData(new retrofit.Callback<InitialData>() {
            @Override
            public void success(InitialData initialData, retrofit.client.Response changed) {
                Log.i("WidgetReceiver", "USERDATA SUCCESS");
                // Only a user with at least one section continues. A missing or empty result ends
                // the run and schedules a retry, as a failed request does.
                if (initialData != null && initialData.getUser() != null && initialData.getUser().getSections() != null && initialData.getUser().getSections().size() != 0) {
                    // Swap Home and Pin section
                    mSections = AppController.swapHomeAndPin(initialData.getUser().getSections());
                    initializeWidgetContent(initialData, widget, context, intent);
                } else {
                    // Log error
                    logErrorAndCloseService(widget, intent, "GET_USER_DATA_EMPTY", null, true);
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // Log error
                logErrorAndCloseService(widget, intent, "GET_USER_DATA_FAILED", e, true);
            }
        });
    }

    private void handleFeedResponse(FeedsDataResponse feedsResponse, Context context, String feedId, ArrayList<Section> sections, Widget widget, Intent intent, int sortOption) {
        // Handle feedsData
        if (feedsResponse == null) {
            // Log error
            logErrorAndCloseService(widget, intent, "ARTICLES_RESPONSE_EMPTY", null, true);
            return;
        }
        // Assign publisher to each article
        ArrayList<Article> articles = addPublisherToFeedArticles(feedsResponse.getFeeds(), sections, sortOption);

        if (articles.size() == 0) {
            // Log error
            logErrorAndCloseService(widget, intent, "ARTICLES_RESPONSE_EMPTY", null, true);
        } else {
            finalizeWidget(articles, feedId, context, widget, intent);
        }
    }

    private void initializeWidgetContent(InitialData data, Widget widget, Context context, Intent intent) {
        // Swap Home and Pin section
        ArrayList<Section> sections = AppController.swapHomeAndPin(data.getUser().getSections());
        AppController.setViewHistory(data.getUser().getViewHistory());
        SharedPreferences prefsSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This toggle lives in the default preferences, while the notification switches live in
        // "settingsPrefs". With both kinds enabled, it flips after every choice so runs alternate
        // between extension and trending.
        boolean shouldLoadExtensionContent = prefsSharedPrefs.getBoolean("shouldGetExtensionArticle", true);
        Section extensionSection = getExtensionSection(sections);
        // Alternate between extension articles and trending articles
        if (extensionSection != null && (shouldLoadExtensionContent || !getSharedPreferences("settingsPrefs", 0).getBoolean("article_notif_bomn", true))
                && getSharedPreferences("settingsPrefs", 0).getBoolean("article_notif_ext", true)) {
            // Extension configuration
            if (extensionSection.getSubSections().size() == 1) {
                // Get Single feed articles
                SubSection extensionSubSection = (SubSection) extensionSection.getSubSections().get(0);
                getSingleFeedData(context, extensionSubSection.getId(), extensionSubSection.getUrl(), widget, intent);
            } else {
                // Get multiple feed articles
                getMultipleFeedData(context, sections, extensionSection.getId(), widget.getFeedId(), widget, intent);
            }
            // The toggle is flipped as soon as the request is made, whether or not it later
            // succeeds.
            prefsSharedPrefs.edit().putBoolean("shouldGetExtensionArticle", false).apply();
        } else if (getSharedPreferences("settingsPrefs", 0).getBoolean("article_notif_bomn", true)) {
            // Breaking old news configuration: get trending feed articles
            getTrendingFeedData(context, sections, widget.getSectionId(), widget.getFeedId(), widget, intent);
            prefsSharedPrefs.edit().putBoolean("shouldGetExtensionArticle", true).apply();
        } else {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WidgetReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Builds and posts the notification, then ends the run. The text is the description rendered
     * from HTML, or the title when there is no description. Sound uses the saved ringtone URI, or
     * the default notification sound when none is saved. The article is saved as a one-item feed
     * under "article_notification" for the pager to open.
     */
    private void issueNotification(Intent intent, Context context, Widget widget, Bitmap bitmap, Article article) {
        boolean notificationSound = getSharedPreferences("settingsPrefs", 0).getBoolean("notification_sound", true);
        boolean notificationVibration = getSharedPreferences("settingsPrefs", 0).getBoolean("notification_vibration", true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon_1)
                .setLargeIcon(bitmap)
                .setColor(getResources().getColor(R.color.lightBlue))
                .setContentTitle(article.getTitle())
                .setContentText(article.getDescription() != null ? Html.fromHtml(article.getDescription()) : article.getTitle())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(article.getDescription() != null ? Html.fromHtml(article.getDescription()) : article.getTitle()))
                .setAutoCancel(true);

        if (notificationSound) {
            String soundString = getSharedPreferences("settingsPrefs", 0).getString("notification_ringtone", "");
            if (TextUtils.isEmpty(soundString)) {
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            } else {
                builder.setSound(Uri.parse(soundString));
            }
        }

        if (notificationVibration) {
            // Vibration starts after 0 ms and lasts 1000 ms.
            long[] pattern = {0, 1000};
            builder.setVibrate(pattern);
        }

        // Save the article for the pager
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(article);
        AppController.saveFeed(articles, "article_notification", context, "widget");

        // Open the article pager on tap
        Intent openIntent = new Intent(context, ArticlePager.class);
        openIntent.putExtra("isWidget", true);
        openIntent.putExtra("isArticleNotification", true);
        openIntent.putExtra("widgetId", widget.getWidgetId());
        // Request code 1 with FLAG_UPDATE_CURRENT means a matching pending intent from an earlier
        // notification is reused with these extras.
        builder.setContentIntent(PendingIntent.getActivity(context, 1, openIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Issue the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The widget id serves as the notification id, so a new notification for the same widget
        // replaces the previous one.
        notificationManager.notify(widget.getWidgetId(), builder.build());
        Log.i("ArticleWakefulService", "Completed service @ " + SystemClock.elapsedRealtime());
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WidgetReceiver.completeWakefulIntent(intent);
        // Log analytics event
        AnalyticsHelper.createEvent(context, "ARTICLE_NOTIFICATION_RECEIVED");
    }

    /**
     * Ends a run that cannot continue. When isRetry is true, it marks the widget's status as 2
     * and, while the widget's own retry counter is below 12, sets a new alarm through
     * AppController.setWidgetAlarm. Crash reporting only runs when Fabric is initialized. The wake
     * lock is released in every case.
     */
    private void logErrorAndCloseService(Widget widget, Intent intent, String reason, Throwable e, boolean isRetry) {
        // Log error
        Log.i("ArticleWakefulService", "Aborted service @ " + reason);
        Log.i("ArticleReceiver", reason);

        // Schedule a retry
        if (isRetry) {
            // Set widget download status to error
            AppController.setWidgetDownloadStatus(this, widget.getWidgetId(), 2, 0);

            // Set new alarm if retryCounter is less than 12
            if (widget.getRetryCounter() < 12) {
                AppController.setWidgetAlarm(this, widget, true);
            }
        }

        // Log error to Crashlytics
        if (Fabric.isInitialized()) {
            Crashlytics.log(Log.ERROR, "ArticleWakefulService", reason);
            // Load type and title are logged so the report shows which widget failed; the cause
            // falls back to "Unknown" below when the exception has none.
            Crashlytics.log(Log.ERROR, "LoadType", widget.getLoadType());
            Crashlytics.log(Log.ERROR, "WidgetTitle", widget.getWidgetTitle());
            Crashlytics.setString("Widget_Error", reason);
            // Error Exception
            if (e != null) {
                Crashlytics.log(Log.ERROR, "Error", e.getMessage());
                Crashlytics.log(Log.ERROR, "Cause", e.getCause() != null ? e.getCause().toString() : "Unknown");
            }
            // Log Connectivity
            Crashlytics.log(Log.ERROR, "Connectivity", Connectivity.getConnectionType(this));
            Crashlytics.logException(new Exception("Aborted service @ " + reason));
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WidgetReceiver.completeWakefulIntent(intent);
    }

    /**
     * Entry point for each alarm intent. It resets the top stories flag and quits early when both
     * notification kinds are switched off or the widget cannot be found. It postpones with a retry
     * when there is no connection, no wifi with wifi-only set, or no charger with charging-only
     * set. Otherwise it marks the widget as loading and continues from cached initial data or
     * fetches it. Feed results then arrive in callbacks after this method returns.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Initialize
        mIsTopStories = false;
        ApplicationEnvironment.initializeFabric(this);
        // Conditionally start ArticleWakefulService
        if (!getSharedPreferences("settingsPrefs", 0).getBoolean("article_notif_bomn", true)
                && !getSharedPreferences("settingsPrefs", 0).getBoolean("article_notif_ext", true)) {
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WidgetReceiver.completeWakefulIntent(intent);
            return;
        }

        // The "widget_id" extra defaults to 0 when absent.
        Widget widget = AppController.getWidgetByWidgetId(this, intent.getIntExtra("widget_id", 0));

        // Cancel service if widget is null
        if (widget == null) {
            Log.i("ArticleWakefulService", "Aborted service @ WIDGET_NULL");
            // Release the wake lock provided by the WakefulBroadcastReceiver.
            WidgetReceiver.completeWakefulIntent(intent);
            return;
        }

        // Set default numberOfStories if not set
        if (widget.getNumberOfStories() == 0) {
            // A story count of 0 becomes 3, and that count limits every feed request.
            widget.setNumberOfStories(3);
        }

        SharedPreferences prefsSharedPrefs = getSharedPreferences("settingsPrefs", 0);
        boolean onlyWifi = prefsSharedPrefs.getBoolean("onlyWifi", false);
        boolean onlyCharging = prefsSharedPrefs.getBoolean("onlyCharging", false);

        // Connection is checked first, then wifi, then charging; the first failing check gives the
        // reason, and each one schedules a retry.
        if (!Connectivity.isConnected(this)) {// Aborting service if no connection
            logErrorAndCloseService(widget, intent, "POSTPONED_NO_CONNECTION", null, true);
            return;
        } else if (onlyWifi && !Connectivity.isConnectedWifi(this)) {// Aborting service if no wifi available
            logErrorAndCloseService(widget, intent, "POSTPONED_ONLY_WIFI", null, true);
            return;
        } else if (onlyCharging && !Power.isConnected(this)) {// Aborting service if not charging
            logErrorAndCloseService(widget, intent, "POSTPONED_ONLY_CHARGING", null, true);
            return;
        }

        // Set widgetStatus to LOADING
        AppController.setWidgetDownloadStatus(this, widget.getWidgetId(), 0, 0);

        InitialData data = AppController.loadInitialData();

        // Cached data without a user or sections triggers a network fetch, which continues the run
        // in getUserData's callback.
        if (data == null || data.getUser() == null || data.getUser().getSections() == null || data.getUser().getSections().size() <= 0) {// Get user data if missing

            // Get initial data if no section or empty section
            getUserData(widget, this, intent);
        } else { // If section exists download articles for corresponding article
            mSections = AppController.swapHomeAndPin(data.getUser().getSections());
            initializeWidgetContent(data, widget, this, intent);
        }
    }
}
