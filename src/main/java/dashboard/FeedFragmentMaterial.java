/*
 * Shows one tab of a news section as a RecyclerView whose rows are articles mixed with card items
 * (ad, tips, rating, sharing, offline notice). A load starts in initializeFeed, reached from
 * onCreateView, setMenuVisibility, refresh or the empty-page path; paging goes through
 * getMoreArticles. The request is pinned, Twitter, combined, trending or single-feed, or the local
 * cache when offline. Responses pass through bindNormalData or bindTwitterFeed into feedArticles,
 * are saved, and bindFeedData shows them and starts a full-data parse per article. ArticlesAdapter
 * reads feedArticles directly, so every change needs an adapter notification; onDetach nulls the
 * list and views, so late callbacks test for null.
 */
package dashboard;

import activities.AppController;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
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
import retrofit.client.Header;
import retrofit.client.Response;

import retrofit2.Call;
import activities.ArticlePager;
import activities.MainActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newstab.R;
import de.hdodenhof.circleimageview.CircleImageView;
import daltador.listeners.OnShareItemClick;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.MyLeadingMarginSpan2;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.animation.RotateAnimation;
import android.widget.TextView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import material_viewpager.MaterialViewPagerHelper;
import model.OtherFeedData;
import android.util.Log;
import android.widget.EditText;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import daltador.views.CountrySelect;
import io.fabric.sdk.android.Fabric;
import java.io.File;
import java.util.concurrent.TimeUnit;
import model.Country;
import retrofit.RequestInterceptor;
import retrofit.client.OkClient;
import android.widget.RatingBar;
import com.bumptech.glide.Priority;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import android.content.ActivityNotFoundException;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SimpleItemAnimator;
import daltador.views.WrapContentLinearLayoutManager;
import daltador.views.WrapContentStaggeredGridLayoutManager;
import java.util.Random;
import material_viewpager.MaterialViewPagerHeaderView;
import model.UpdateTopResults;
import daltador.views.PinImageView;
import org.jsoup.select.Elements;
import com.facebook.share.widget.ShareButton;
import com.github.jimcoven.view.JCropImageView;
import daltador.views.AnimatedTextView;
import daltador.views.ResizeAnimation;

public class FeedFragmentMaterial extends Fragment {

    /**
     * Item type codes for rows that are not articles. Every value is above 5000, the threshold
     * ArticlesAdapter.getItemViewType and bindFeedData use to tell cards from articles.
     * onBindViewHolder and onCreateViewHolder switch on the same numbers written as literals, so a
     * new card type has to be added in all of these places.
     */
    private static final int TYPE_SHARE_FACEBOOK = 8888;
    private static final int TYPE_SHARE_NEWSTAB = 8800;
    private static final int TYPE_RATE_ITEM = 9999;

    private static final int TYPE_AD_ITEM = 9876;
    private static final int TYPE_HOME_ALL_ITEM = 7700;
    private static final int TYPE_HOME_BEST_ITEM = 7770;
    private static final int TYPE_GOOGLE_ITEM = 9900;


    /**
     * Type of the card that heads a list read from the cache. bindFeedData inserts it at index 0
     * and checks index 0 first, so binding again does not add a second one.
     */
    private static final int TYPE_OFFLINE_ITEM = 9990;



    /**
     * Keys of the fragment's argument bundle. getNewInstance writes the same literal strings, and
     * onCreate and setMenuVisibility read them back.
     */
    public static final String ARG_PAGE = "ARG_PAGE" ;
    public static final String ARG_CATEGORY = "ARG_CATEGORY";
    public static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
    /**
     * Both endpoints are read from AppController once, when the class is initialised, so a later
     * change there is not seen by this class.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    public static final String ENDPOINT_FEED_API = AppController.getEndpointFeedApi();

    /**
     * Physical display height in pixels, read from system resources at class initialisation rather
     * than from the window. OnRecyclerScrollListener splits the screen at SCREEN_HEIGHT / 2 when
     * it sizes row margins.
     */
    public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Static, so every instance shares it: it holds the feedId of the tab last bound or shown.
     * updateTopFeeds compares it with section and sub-section ids to decide whether the
     * new-stories bar appears, whichever fragment runs that method.
     */
    private static String SELECTED_FEED_ID = "";


    /**
     * One-based tab position from ARG_PAGE. It picks the sub-section at index mPage - 1 in
     * getUrlAndPageTitleArgs and the layout setting at index mPage - 1 in getLayoutType. Tab 1 can
     * be a combined list and Home's tab 2 is the trending list.
     */
    int mPage;
    int mSectionColor;
    String mSectionColorHex;
    int mainTextColor, secondaryTextColor, listItemBackground, imageBackgroundColor, dividerColor;
    float defaultFontSize, defaultLineSpacing, fontSizeIncrement, lineSpacingIncrement;
    // Category name holder
    String mCategory;
    /**
     * Next page number to request. It starts at 1; bindNormalData and bindTwitterFeed set it to 2
     * after a refresh and add one after other responses. So right after the first page it is 2,
     * which is how bindNormalData recognises the first page.
     */
    int mCurrentPage = 1;
    String mCategoryId;
    /**
     * Paging cursor for Twitter requests: the id of the last item of the latest page. refresh()
     * puts "X" back, and the request methods send "X" while refreshing.
     */
    String twitterLastId = "X";
    /**
     * Category name of the last initializeFeed call. onCreateView compares it with mCategory using
     * != (a reference comparison) to decide whether tab 1 loads when its view is made.
     */
    String categoryTitleIndex = "";
    /**
     * Set by setMenuVisibility when the tab is shown before its view exists; onCreateView then
     * starts the load and clears it.
     */
    boolean mInitialize;

    /**
     * Fields of this tab's feed, copied from its sub-section by getUrlAndPageTitleArgs. The
     * Twitter request methods replace feedUrl with a URL template, which bindFeedData sends as the
     * parse URL for Twitter items.
     */
    String feedId;
    String feedTitle;
    String feedUrl;
    String feedSiteUrl, additionalInfo;
    /**
     * Set once setMenuVisibility shows this tab under its section rule. Responses are saved and
     * bound only while it is true; otherwise they wait in feedArticles until setMenuVisibility
     * sees isFeedLoaded without isFeedBinded.
     */
    boolean isFeedVisible;

    /**
     * Sub-sections of the section whose id equals mCategoryId; null when none matches, and then
     * onCreate and onCreateView return early, leaving the fragment without data or views.
     */
    ArrayList<SubSection> subSections;
    ArrayList<Section> sections;

    // Articles of the feed
    ArrayList<Article> feedArticles = new ArrayList<>();

    /**
     * Pins as this fragment knows them. bindPinnedData points it at feedArticles itself,
     * OnPinnedItemClick reloads it from AppController before a pin change, and pinArticle and
     * unPinArticle change it and save it back.
     */
    List<Article> pinnedArticles = new ArrayList<>();



    /**
     * The "settingsPrefs" store, set in onCreateView and null before that, which is why its
     * readers test it. It holds the hideReadArticles and marAsReadOnScroll switches.
     */
    SharedPreferences settingsPrefs;
    /**
     * Fragment resources, set in onCreate; the bind methods read colors and dimensions from it.
     */
    private Resources res;

    /**
     * The RecyclerView
     */
    RecyclerView articlesRecycler;
    /**
     * The adapter for the RecyclerView
     */
    RecyclerViewMaterialAdapter articlesAdapter;
    /**
     * Centre spinner shown until the first page arrives; bindFeedData, bindPinnedData and
     * showEmptyFeedLayout hide it with animationDown.
     */
    ProgressBar progressBar;
    LinearLayout emptyFeedLayout;
    /**
     * Bar at the bottom shown while a further page loads; getMoreArticles shows it, and
     * bindFeedData and the error paths hide it.
     */
    SmoothProgressBar progressBarPaging;

    /**
     * Latest Retrofit 2 feed request. onDetach cancels it, and the failure callbacks return
     * without retrying when they see a cancelled call.
     */
    Call<FeedsDataResponse> call;//get feed

    /**
     * Show and hide animations loaded once in onAttach; many views start these same two objects.
     */
    private Animation animationUp, animationDown;

    /**
     * currentOffset is the running sum of vertical scroll deltas seen by OnRecyclerScrollListener,
     * lastOffset its value at the previous event; comparing them tells scrolling up from down.
     */
    int currentOffset, lastOffset;

    /**
     * Width in dp of the recycler's second child, measured on the first scroll event where that
     * child exists.
     */
    int cardWidth;

    /**
     * Retrofit 1 API for pinning, unpinning, Twitter and pinned data, built lazily by
     * initializeCommonAdapter with a bearer-token header.
     */
    private NewsTabApi api_stg;
    private RestAdapter adapter_stg;


    /**
     * Retrofit 1 API used by updateTopFeeds; it goes through okCacheClientUpdateTop, so replies
     * can come from the HTTP cache.
     */
    private NewsTabApi feed_api_update_top;
    private RestAdapter feed_adapter_update_top;
    private Client okCacheClientUpdateTop;
    /**
     * Static so the fragments share one OkHttp Cache object for the one cache folder.
     */
    private static Cache updateTopCache;

    /**
     * The LayoutManager for RecyclerView
     */
    RecyclerView.LayoutManager layoutManager;

    /**
     * Counts entries of feedArticles whose full-data step is finished (or skipped).
     * startPreLoadingImages acts once it equals the list size; bindFeedData resets it to 0 on
     * every bind.
     */
    int parsedArticlesCounter;


    /**
     * In-memory "dismissed" states for this fragment. The save*Option methods set them, and
     * bindNormalData tests them before the stored preferences, so a card dismissed here is not
     * offered again by this fragment even if the preference was not written.
     */
    boolean isGoogleTipShown, isHomeAllTipShown, isHomeBestTipShown, isRateItemShown, isShareViaFacebookShown, isShareNewstabShown;

    /**
     * True once a response or the cache has been taken in. refresh() only runs after that, unless
     * offline, so a load in flight is not started again.
     */
    boolean isFeedLoaded = false;

    /**
     * True once bindFeedData, bindPinnedData or showEmptyFeedLayout ran. setMenuVisibility binds a
     * feed that is loaded but not yet bound; refreshItem and findArticlesAndRefreshThem do nothing
     * before it.
     */
    boolean isFeedBinded;

    /**
     * Set by initializeOfflineFeed for a list read from the cache; the next network bind clears it
     * and restores the pager background.
     */
    boolean isInOfflineMode = false;

    /**
     * Connectivity as read by the last initializeFeed. Image timers, the full-data parse and
     * preloading run only when it is true.
     */
    boolean internetConnection;

    /**
     * While true the next response replaces the list and requests ask for page 1; bindNormalData
     * and bindTwitterFeed clear it.
     */
    boolean isRefreshing;

    /**
     * Guards the single registration of the recycler with MaterialViewPagerHelper in bindFeedData
     * and bindPinnedData.
     */
    boolean recyclerRegistered;

    /**
     * Set by initializeFeed and cleared on the first scroll event; while set, onBindViewHolder
     * plays the enter animation on each bound row.
     */
    boolean shouldAnimateListItems;

    /**
     * Row layout resource chosen by getLayoutType: R.layout.article_item for mini rows or
     * R.layout.article_item_card for cards. Many binding steps branch on it.
     */
    int layoutType;

    /**
     * Created in onCreateView and passed to MaterialViewPagerHelper when the recycler is first
     * registered.
     */
    RecyclerView.OnScrollListener onScrollListener;



    /**
     * Whether the last addGoogleAdArticles call allowed ads: ads enabled in AppController and more
     * than 3 entries.
     */
    boolean shouldShowAd;
    /**
     * List index of the inserted ad card, 0 while none is in place. Every place that clears
     * feedArticles sets it back to 0 so the next first page gets an ad again.
     */
    int lastAdPosition = 0;
    /**
     * Cleared together with facebookNativeAd in onDetach.
     */
    AdListener nativeAdListener;



    /**
     * Paging and state flags. moreArticlesAvailable comes from the last response;
     * isPagingInitiated blocks new page requests until a page is bound; isFeedRequestSent records
     * that initializeFeed sent a network request; emptyFeed records that the empty layout is
     * showing.
     */
    boolean moreArticlesAvailable, isPagingInitiated, isFeedRequestSent, emptyFeed;

    /**
     * Number of automatic retries of feed requests. The multiple, single and trending requests
     * share it, each retry adding one when it runs.
     */
    int retryCounter;

    /**
     * The ad card holder last bound. The ad loader callbacks bind ads that arrive later into it.
     */
    ArticlesAdapter.ViewHolderAdItem adHolder;

    /**
     * The region card holder last given to initializeCountrySelect; setSelectedCountry writes the
     * flag and country name into it, and getCountryImageView exposes its flag view.
     */
    ArticlesAdapter.ViewHolderRegionItem holder;

    /**
     * Set by bindGoogleAdView before its single extra ad load, so an empty ad card does not start
     * a load on every bind.
     */
    boolean loadAdTried;

    /**
     * Native ads kept after loading so an ad card bound later can show them; bindGoogleAdView
     * prefers nativeAppInstallAd when both exist.
     */
    NativeAd facebookNativeAd;
    NativeAppInstallAd nativeAppInstallAd;
    NativeContentAd nativeContentAd;

    /**
     * Inserts the ad card into feedArticles at index 5. It needs ads enabled and more than 5
     * entries, and lastAdPosition 0 shows that no ad is in place, so later pages do not add a
     * second one. E.g. with 20 entries the ad becomes index 5 and the old index 5 moves to 6.
     */
    private void addGoogleAdArticles() {
        // Add ads by default to all feeds
        shouldShowAd = (AppController.shouldLoadAd() && feedArticles.size() > 3);

        // A list of 4 or 5 entries passes this check but still gets no ad, since the insert below
        // needs more than 5.
        if (!shouldShowAd) {
            return;
        }

        if (lastAdPosition == 0) {
            if(feedArticles.size() > 5) {
                    feedArticles.add(5, new Article(TYPE_AD_ITEM));
                    lastAdPosition = 5;
            }
        }


    }

    // Fills in missing publisher data for the articles of each feed, sorts them and appends them to the feed
    private void addPublisherToFeedArticles(ArrayList<FeedDataResponse> articlesArray) {


        // The page's articles from every feed, collected first so they can be sorted into one
        // order across feeds before being appended.
        ArrayList<Article> tempArticles = new ArrayList<>();

        //Add publishers data here
        for (int i = 0; articlesArray.size() > i; i++) {

            ArrayList<Article> currentFeedArticles = articlesArray.get(i).getArticles();

            // Publisher data of the sub-section with this feed id. The map is empty when no
            // sub-section matches, and then every fallback below becomes "Unknown".
            HashMap<String, String> data = getPublisherNameById(articlesArray.get(i).getFeedId());
            for (int j = 0; currentFeedArticles.size() > j; j++) {

                // Only author fields that are still null are filled, so values from the response
                // win; articles without an author object get no author data here.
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
                // The feed URL is set for every article, "Unknown" when the sub-section has none;
                // getArticleFullData later sends it as the parse URL for that article.
                currentFeedArticles.get(j).setFeedUrl(data.get("feedUrl") != null ? data.get("feedUrl") : "Unknown");
                // Articles of sub-sections whose site URL contains google.com are flagged as
                // Google articles.
                if(data.get("publisherSiteUrl") != null && data.get("publisherSiteUrl").contains("google.com")) {
                    currentFeedArticles.get(j).setIsGoogleArticle(true);
                }
            }
            tempArticles.addAll(currentFeedArticles);

        }//end for

        // Three orderings: custom order descending for feeds whose URL contains "ntoasis", rank
        // (rsr) descending for Home's tab 2, otherwise newest first. Each page is sorted on its
        // own before it is appended, so rows already shown keep their places.
        if(feedUrl != null && feedUrl.contains("ntoasis")) {
            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    // Larger custom order first: comparing orders 5 and 9 gives 9.compareTo(5) =
                    // 1, so 9 is placed before 5.
                    return Long.valueOf(o2.getCustomOrder()).compareTo(Long.valueOf(o1.getCustomOrder()));
                }
            });
        }
        //if we have home / best
        else if(mCategory.equals("Home") && mPage == 2) {

            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    // Articles without a publication date go after dated ones; within each
                    // group the ordering is by rsr.
                    if (o1.getPubDate() == null || o2.getPubDate() == null) {
                        if (o1.getPubDate() != null) return -1;
                        if (o2.getPubDate() != null) return 1;
                    }

                    // Descending rank: articles with rsr 12.0 and 4.5 end up as 12.0 then 4.5. Two
                    // undated articles also fall through to this rank comparison.
                    return Double.valueOf(o2.getRsr()).compareTo(Double.valueOf(o1.getRsr()));
                }
            });
        } else {
            //Sort by publication date
            Collections.sort(tempArticles, new Comparator<Article>() {
                @Override
                public int compare(Article o1, Article o2) {
                    // Dated articles come before undated ones; two undated articles compare equal,
                    // and since Collections.sort is stable they keep their order from the
                    // response.
                    if (o1.getPubDate() == null || o2.getPubDate() == null) {
                        return o1.getPubDate() != null ? -1 : (o2.getPubDate() != null ? 1 : 0);
                    }

                    // Newest first. Articles lacking a date go after those with one.
                    return o2.getPubDate().compareTo(o1.getPubDate());
                }
            });
        }





        // The sorted page goes after what is already in the list, so cards and earlier pages keep
        // their indices.
        feedArticles.addAll(tempArticles);

    }//end method

    /**
     * Sends a rating with optional text to the feedback endpoint from ApplicationEnvironment, with
     * the given email. The rating travels as a JSON string such as {"Rating":3}; success shows a
     * toast.
     */
    private void applyFeedback(String feedbackText, final int rate, final String email) {

            final NewsTabApi api_stgNewTest;
            RestAdapter adapter_stgNewTest;

            // A separate RestAdapter is built for each call; it has no token interceptor, unlike
            // api_stg.
            adapter_stgNewTest = new RestAdapter.Builder()
                    .setEndpoint(ApplicationEnvironment.getDoorbellEndpoint())
                    .build();

            api_stgNewTest = adapter_stgNewTest.create(NewsTabApi.class);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Rating", rate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Empty text is sent as "Just rating"; the caller has already removed the rating card,
            // so nothing on screen waits for this reply.
            api_stgNewTest.postFeedback(ApplicationEnvironment.getDoorbellId(),
                    ApplicationEnvironment.getDoorbellKey(), email,
                    feedbackText.equals("") ? "Just rating" : feedbackText,
                    jsonObject.toString(),
                    new Callback<Response>() {
                        @Override
                        public void success(Response response, Response response2) {

                            AppController.showToast("Feedback sent", getActivity());
                        }

                        // Failures show nothing.
                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
    }

	/**
	 * Click on an article row: opens ArticlePager for the row's alias. The whole list is handed to
	 * AppController first so the pager can move through it.
	 */
	public class OnItemClickListener implements View.OnClickListener{

		String alias;

		public OnItemClickListener(String alias){
			this.alias = alias;
		}

		@Override
		public void onClick(View v) {
			AppController.logUserAction("Open article");
			// Rows without an alias open nothing; the user action is still logged above.
			if(alias == null)
				return;
			
			// The list passed on includes card items as well as articles.
			AppController.setArticles(feedArticles);
			
			Intent i = new Intent(getActivity(), ArticlePager.class);
			Bundle bundle = new Bundle();
			bundle.putString("alias", alias);
			// Tells the pager whether the list comes from the Pinned tab.
			bundle.putBoolean("isFromPinned", mCategory.equals("Pinned"));
			i.putExtras(bundle);
			// Started from the activity with request code 200, so the activity's onActivityResult
			// receives the result, not this fragment.
			getActivity().startActivityForResult(i, 200);
		}

	}

	/**
	 * Click on a row's comment icon: hands the alias and URL to MainActivity.getComments when
	 * connected.
	 */
	private class OnCommentIconClick implements View.OnClickListener{

		String alias, url;

		public OnCommentIconClick(String alias, String url){
			this.alias = alias;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			AppController.logUserAction("Comment article");
			// Offline, comments are refused with a toast and MainActivity is not called.
			if (!Connectivity.isConnected(getActivity())){
				AppController.showToast("Not available in offline mode", getActivity());
				return;
			}
			((MainActivity)getActivity()).getComments(alias, url);

		}

	}

	/**
	 * Click on the rank bolts: shows a dialog explaining the rank, titled with rsr rounded to an
	 * int.
	 */
	private class OnBoltClick implements View.OnClickListener{
		private double mRsr;


		public OnBoltClick(double rsr){
			this.mRsr = rsr;
		}

		@Override
		public void onClick(View arg0) {
			AppController.logUserAction("Click on bolt Icon");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// Math.round then an int cast: rsr 14.6 shows "Rank = 15", 3.2 shows "Rank = 3".
			builder.setTitle("Rank = "+Integer.toString((int) Math.round(mRsr)))
			.setMessage("Stories are ranked for importance based on various signals, such as popularity on NewsTab, activity on social networks and media coverage for similar stories.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			// AlertDialog creates its buttons when shown, so the button color is set after show().
			Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPositive.setTextColor(res.getColor(R.color.alert_btn_color));
		}

	}


	/**
	 * Opens a related link. mUrl holds the article's getRelatedArticles markup, as bindArticle
	 * passes it.
	 */
	private class OnGoogleRelatedClick implements View.OnClickListener{

		private String mUrl;
		public OnGoogleRelatedClick(String url){
			mUrl = url;
		}
		@Override
		public void onClick(View arg0) {
			AppController.logUserAction("Open google related items");
	        //It is in .xml format, so parse it with the XML parser

	        Element e = Jsoup.parse(mUrl, "", Parser.xmlParser());
	        // Index 0 of getAllElements is the parsed document itself, so index 1 is the first
	        // element of the markup; its href is opened. For two anchors with hrefs u1 and u2, u1
	        // is opened.
	        Element fe = e.getAllElements().get(1);
	        AppHelper.openUrlInBrowser(getActivity(), fe.attr("href"));
		} 
	}


    /**
     * Fills one article row: title, image or the thumbnail-and-description fallback, publisher
     * line, description, related links, source icon, rank bolts, action buttons and fonts. Images
     * race a 7-second timer: if neither the image nor the thumbnail is bound by then, the row
     * switches to the fallback. The Article itself is updated (read and pinned flags, RTL marker,
     * image state), so a later bind of the same article takes the shorter path.
     */
    private void bindArticle(final ArticlesAdapter.ViewHolderArticle holder, final Article article, final int position) {
        // An item with an empty title and neither id nor alias has nothing to show; the recycled
        // row keeps its previous content.
        if ("".equals(article.getTitle()) && article.getId() == null && article.getAlias() == null)
            return;


        //Check if article is read or not
        AppController.checkIfArticleIsRead(article);


        //Check if article is pinned or not
        AppController.checkIfArticleIsPinned(article);
        // In the Pinned tab the item is pinned by definition, so a missing flag is set and the
        // alias added to the pin history.
        if(mCategory.equals("Pinned") && !article.isPinned()){
            article.setIsPinned(true);
            AppController.getPinnedHistory().add(article.getAlias());
        }

        //Check If text is rtl
        boolean isRtl = AppHelper.checkRtl(article.getTitle());
        article.setIsGoogleArticle(false);
        // The right-to-left embedding marker (&#x202b;) is removed and then added once at the
        // start, so binding again does not stack markers; Html.fromHtml turns the reference into
        // the character.
        if (isRtl && article.getTitle() != null){
            article.setTitle(article.getTitle().replace("&#x202b;", ""));
            article.setTitle("&#x202b;"+article.getTitle());
            holder.titleText.setGravity(Gravity.RIGHT);
        }


        //Set mainTextColor or mark as read color
        holder.titleText.setTextColor(article.getMarkAsRead()? res.getColor(R.color.lightGrayRead) : mainTextColor);

        //Set the title
        if(article.getTitle() != null) {
            holder.titleText.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t","")));
        }
        //If the layout is instagram and article's title null
        else if (   mCategory.equals(res.getString(R.string.instagram)) &&
                    layoutType == R.layout.article_item_card_instagram)
            ((RelativeLayout)holder.titleText.getParent()).setVisibility(View.GONE);


        // Handler and runnable for the 7-second image timeout. The same pair is passed to
        // bindImage so a bound or failed image can cancel the timer.
        final Handler handlerImageTimeout = new Handler();
        Runnable checkImageExpired = new Runnable() {
            @Override
            public void run() {
                // Runs 7 seconds later; a destroyed activity means the row is gone.
                if(AppController.checkIfActivityIsDestroyed(getActivity()))
                    return;

                // An image or thumbnail already bound ends the timeout with nothing to do.
                if (article.isImageBinded() || article.isThumbnailImageBinded()) {
                    return;
                }

                // From here the article is image-less, and later binds skip the image loads for
                // it.
                article.setIsImageGone(true);

                // Mini rows hide the image box and re-pad the publisher line instead of showing a
                // fallback.
                if (layoutType == R.layout.article_item) {
                    ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) holder.pubDateText.getParent()).setPadding(
                            (int) res.getDimension(R.dimen.article_title_padding_top),
                            0,
                            (int) res.getDimension(R.dimen.article_action_buttons_height),
                            1);
                }
                else {
                    // Rows more than one position above the first visible one are left alone; e.g.
                    // with first visible position 10, position 8 returns here and position 9
                    // continues.
                    if (position < AppHelper.findFirstVisibleItemPosition(layoutManager) - 1)
                        return;

                    // A thumbnail is tried while the description takes the image's place; the
                    // string "null" counts as no URL.
                    if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {

                        holder.imageView.setImageDrawable(null);
                        SimpleTarget<Bitmap>thumbnailTarget = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                                if(AppController.checkIfActivityIsDestroyed(getActivity()))
                                    return;
                                bindThumbnailImage(bitmap, holder, article);
                            }
                        };
                        Glide.with(getActivity())
                                .load(article.getThumbnailUrl())
                                .asBitmap()
                                .dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(thumbnailTarget);
                    }
                    // The description replaces the image box, fading up while the image box fades
                    // out.
                    showDescriptionInsteadOfImage(holder, article);

                    holder.descriptionInsteadOfImageCont.startAnimation(animationUp);
                    ((View) holder.imageView.getParent()).startAnimation(animationDown);
                    // Tells bindThumbnailImage to animate the title once when a thumbnail arrives
                    // after this switch.
                    article.setImageTimerExpired(true);

                }
            }
        };

	// The flag on the Article keeps rebinds from starting more timers for it; offline no timer
	// runs, so offline rows wait for their images.
	if(!article.isImageTimerTriggerd() && internetConnection) {
        handlerImageTimeout.postDelayed(checkImageExpired, 7000L);
		article.setImageTimerTriggerd(true);
	}


        // Image sources in order: the full image (skipped for ted.com feeds when the article has a
        // video), then the thumbnail, then the Twitter author picture once parsed. An article that
        // is parsed and has none of these goes image-less at once.
        if(!article.isImageGone() && article.getImageUrl()!= null && !article.getImageUrl().equals("null")
                && (feedSiteUrl == null || !feedSiteUrl.equals("ted.com") || article.getVideoUrl()== null || article.getVideoUrl().equals("") )){
            bindImage(article, article.getImageUrl(), position, holder, handlerImageTimeout, checkImageExpired);

        } else if(!article.isImageGone() && article.getThumbnailUrl()!= null && !article.getThumbnailUrl().equals("null")){
            bindImage(article, article.getThumbnailUrl(), position, holder, handlerImageTimeout, checkImageExpired);

        }
        //If its twitter, set the twitter profile picture
        else if(!article.isImageGone() && mCategory.equals("Twitter") && article.isFullHtmlParsed() && article.getAuthor()!=null && article.getAuthor().getProfilePictureUrl()!= null) {
            bindImage(article, article.getAuthor().getProfilePictureUrl(),position, holder, handlerImageTimeout, checkImageExpired);
        }

        else if(article.isFullHtmlParsed() ) {
            // Parsed and still no image: the timer is cancelled and the switch happens now instead
            // of after 7 seconds.
            article.setIsImageGone(true);
            handlerImageTimeout.removeCallbacks(checkImageExpired);

            // Mini rows drop the image box, as in the timer.
            if (layoutType == R.layout.article_item) {
                ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                ((View) holder.pubDateText.getParent()).setPadding(
                        (int) res.getDimension(R.dimen.article_title_padding_top),
                        0,
                        (int) res.getDimension(R.dimen.article_action_buttons_height),
                        1);
            }

            else {

                // With a thumbnail already bound, left-to-right titles get MyLeadingMarginSpan2(3,
                // thumbnail height) and a top padding, while RTL titles get a left padding
                // instead, as in bindThumbnailImage.
                if(article.isThumbnailImageBinded()){


                    if(article.getTitle() != null && !article.getTitle().equals("")){
                        if(!isRtl) {
                            SpannableString spannableString = new SpannableString(article.getTitle());
                            spannableString.setSpan(
                                    new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)),
                                    0,
                                    spannableString.length(),
                                    0
                            );
                            holder.titleText.setText(spannableString);
                            holder.titleText.setPadding(
                                    holder.titleText.getPaddingLeft(),
                                    (int) res.getDimension(R.dimen.article_title_padding_top),
                                    holder.titleText.getPaddingRight(),
                                    holder.titleText.getPaddingBottom()
                            );
                        }
                        else {
                            holder.titleText.setPadding(
                                    (int) res.getDimension(R.dimen.article_text_padding_left),
                                    (int) res.getDimension(R.dimen.article_title_padding_top),
                                    holder.titleText.getPaddingRight(),
                                    holder.titleText.getPaddingBottom()
                            );
                        }
                    }

                    // The thumbnail filter follows the read state.
                    holder.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
                }

				// Show the description in place of the image after a short delay
                 handlerImageTimeout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 100 ms later; by then onDetach or a refresh may have emptied the
                        // list.
                        if(feedArticles == null || feedArticles.size() == 0)
                            return;
                        ((View)holder.imageView.getParent()).setVisibility(View.GONE);
                        holder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);
                        holder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead()?
                                res.getColor(R.color.lightGrayRead) : mainTextColor);

                        // At most the first 600 characters of the description are parsed as HTML,
                        // e.g. a 1,500-character description uses characters 0 to 599; without a
                        // description the title is shown.
                        if (article.getDescription() != null && !article.getDescription().equals(""))
                            holder.txtDescriptionLargeInsteadOfImage.setText(
                                    Html.fromHtml(
                                            article.getDescription()
                                                    .substring(0, Math.min(article.getDescription().length(), 600))
                                    )
                                            .toString());
                        else if(article.getTitle() != null)
                            holder.txtDescriptionLargeInsteadOfImage.setText(
                                    Html.fromHtml(article.getTitle()
                                            .replace("\n", "")
                                            .replace("\r", "")
                                            .replace("\t", "")));

                        // A further 50 ms lets the new text lay out, so getLineCount and getLayout
                        // reflect it.
                        handlerImageTimeout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A fallback box filled to 6 lines continues in the expandable
                                // description from the end of the sixth line (getLineEnd(5)) with
                                // a leading "...". The catches cover an offset past the end of the
                                // description and a layout not made yet.
                                if(holder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                                    //Continue with the part of the description that did not fit in 6 lines
                                    try{

                                        holder.txtDescriptionLarge.setText(
                                                "..." +
                                                        article.getDescription().substring(
                                                                holder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5),
                                                                article.getDescription().length())
                                        );

                                    }
                                    catch(StringIndexOutOfBoundsException se ){

                                    }
                                    catch(NullPointerException ne){

                                    }

                                }else {
                                    // Fewer than 6 lines means the fallback shows the whole text,
                                    // so the expandable part is emptied.
                                    holder.txtDescriptionLarge.setText("");

                                }
                            }
                        }, 50);
                    }
                }, 100);
            }
        }

        // Set the image background color and the secondary text color
        holder.imageViewBcg.setBackgroundColor(imageBackgroundColor);
        // Date and publisher text is grayed for read articles.
        holder.pubDateText.setTextColor(article.getMarkAsRead() ?
                res.getColor(R.color.lightGrayRead)
                : secondaryTextColor);

        //Swap location elements and text if text is RTL
        if(article.getTitle() != null && isRtl && !article.isRtlSwaped()) {
            // RTL rows move the source icon to the end of the publisher line and put the date
            // first. isRtlSwaped is set in the rank-bolt block below.
            try {
                LinearLayout parent = ((LinearLayout) holder.pubDateText.getParent());

                // Instagram and Twitter rows have the icon at child 1, other rows at child 0.
                final int position_image_view = !(mCategory.equals("Instagram") || mCategory.equals("Twitter")) ? 0 : 1;
                View v = parent.getChildAt(position_image_view);

                // Only an image view is moved; any other child stays in place.
                if (v instanceof ImageView || v instanceof CircleImageView) {
                    parent.removeViewAt(position_image_view);
                    parent.addView(v);
                    parent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                // RTL text is "timestamp / username"; without an author the name is "Unknown".
                holder.pubDateText.setText(AppHelper.getTimeStamp(article.getPubDate(), false) + " / " + ((article.getAuthor() != null) ? article.getAuthor().getUsername() : "Unknown"));

            }catch(IllegalStateException e) {
                e.printStackTrace();
            }


        } else {
            // Left-to-right text is "username / timestamp", e.g. "site.example / 2h".
            holder.pubDateText.setText(((article.getAuthor() != null) ? article.getAuthor().getUsername() : "Unknown") + " / " + AppHelper.getTimeStamp(article.getPubDate(), false));
        }


        holder.txtDescriptionLarge.setTextColor(article.getMarkAsRead()?
                res.getColor(R.color.lightGrayRead) : mainTextColor);

        // The expandable description keeps the first 500 characters of the description, or the
        // title when there is none.
        if (article.getDescription() != null && !article.getDescription().equals("")){
            holder.txtDescriptionLarge.setText(
                    Html.fromHtml(
                            article.getDescription()
                                    .substring(0, Math.min(article.getDescription().length(), 500))
                    )
                            .toString());


        } else if (article.getTitle() != null){
            holder.txtDescriptionLarge.setText(
                    Html.fromHtml(article.getTitle()
                            .replace("\n", "")
                            .replace("\r", "")
                            .replace("\t","")));
        }



        // Related links turn gray once the article is read.
        holder.txtGoogleRelated.setLinkTextColor(
                article.getMarkAsRead() ?
                        res.getColor(R.color.lightGrayRead)
                        : res.getColor(R.color.lightBlue));
        //If it is a google article then show the related articles
        if(article.isGoogleArticle() && article.getRelatedArticles() != null){
            // Related-articles markup is rendered as links, underlines removed, and the click
            // opens the first link through OnGoogleRelatedClick.
            holder.txtGoogleRelated.setText(
                    Html.fromHtml(
                            article.getRelatedArticles()));
            AppHelper.stripUnderlines(holder.txtGoogleRelated);
            holder.txtGoogleRelated.setOnClickListener(new OnGoogleRelatedClick(article.getRelatedArticles()));

            //Set text to gravity Right if it is RTL
            if(article.getTitle() != null && isRtl) {

                holder.txtGoogleRelated.setGravity(Gravity.RIGHT);
            }
        }



        // Set the icon of the rss feed source
        if(article.getFavIconUrl()!= null && !article.getFavIconUrl().equals("") && !mCategory.equals("Twitter")) {


            // Icon choice: the favicon, except for Twitter, with the default icon on error;
            // otherwise the author picture in a circle; otherwise, once parsed, the default icon.
            Glide.with(getActivity())
                    .load(article.getFavIconUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.feed_icon_article)
                    .into(holder.feedIcon);

            // The favicon filter follows the read state.
            holder.feedIcon.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));


        } else if (article.getAuthor()!= null && ((article.getAuthor().getProfilePictureUrl() != null))) {
            // The author picture replaces the favicon view in this row.
            holder.feedIcon.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);

            Glide.with(getActivity())
                    .load(article.getAuthor().getProfilePictureUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.avatar)
                    .into(holder.profileImage);
            holder.profileImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));


        }else if(article.isFullHtmlParsed() && !AppController.checkIfActivityIsDestroyed(getActivity())) {
            // Parsed articles with neither favicon nor author picture get the default icon; the
            // activity check guards Glide from a destroyed activity.
            Glide.with(getActivity())
                    .load(R.drawable.feed_icon_article)
                    .into(holder.feedIcon);
        }

        // Rank bolts by rsr: from 3 up to 10 one bolt, from 10 up to 15 two, 15 and up three; e.g.
        // rsr 12.4 loads bolts_2. Below 3 this block changes nothing.
        if(article.getRsr() >= 3.0 ){
            holder.boltIcon.setVisibility(View.VISIBLE);
            holder.boltIcon.setOnClickListener(new OnBoltClick(article.getRsr()));

            // The lower bound repeats the outer test, so the following branches cover 10 to 15 and
            // 15 up.
            if(3.0 <= article.getRsr() && article.getRsr() < 10.0) {

                Glide.with(getActivity())
                        .load(R.drawable.bolts_1)
                        .into(holder.boltIcon);

            }else if(article.getRsr() < 15.0) {

                Glide.with(getActivity())
                        .load(R.drawable.bolts_2)
                        .into(holder.boltIcon);

            }else if(article.getRsr() >= 15.0){

                Glide.with(getActivity())
                        .load(R.drawable.bolts_3)
                        .into(holder.boltIcon);
            }
            //If the text is RTL then swap the image view
            if(article.getTitle() != null && isRtl && !article.isRtlSwaped()) {

                try {
                    LinearLayout parent = ((LinearLayout) holder.pubDateText.getParent());
                    // The bolt icon at child 2 of the publisher line moves to the front for RTL
                    // rows.
                    View v = parent.getChildAt(2);
                    if (v instanceof ImageView) {
                        parent.removeViewAt(2);
                        ((LinearLayout) holder.pubDateText.getParent()).addView(v, 0);
                    }
                    // Marks the row's layout as swapped so later binds of this article skip both
                    // moves.
                    article.setRtlSwaped(true);
                }catch(IllegalStateException e){
                    e.printStackTrace();
                }
            }


        }



		// In the Pinned tab the pin button shows a delete icon; elsewhere its icon follows the
		// pinned flag.
		if(mCategory.equals("Pinned")){
			Glide.with(getActivity())
					.load(R.drawable.delete_pin_item_grey)
					.into(holder.pin);
		} else {
			Glide.with(getActivity())
					.load(article.isPinned() ?
							R.drawable.pinned_item_pressed :
							R.drawable.pinned_item_grey)
					.into(holder.pin);
		}
        //Set the click listener to the pin button
        holder.pin.setPinned(article.isPinned());
        // The pin listener keeps the Article and looks up its current index at click time.
        holder.pin.setOnClickListener(new OnPinnedItemClick(article));

        // "Show original" opens the article URL in a browser and marks it read.
        holder.showOriginal.setOnClickListener(new OnShowOriginalItemClick(article.getAlias(), article.getUrlToFullArticle()));
        Glide.with(getActivity())
                .load(R.drawable.showsource_item_gray)
                .into(holder.showOriginal);

        holder.share.setOnClickListener(new OnShareItemClick(article, getActivity()));
        Glide.with(getActivity())
                .load(R.drawable.share_item_gray)
                .into(holder.share);

        // Mark-as-read listener by alias; the icon shows the current read state.
        holder.markAsRead.setOnClickListener(new OnMarkAsReadItemClick(article.getAlias()));
        Glide.with(getActivity())
                .load(article.getMarkAsRead() ?
                        R.drawable.mark_as_read_pressed :
                        R.drawable.mark_as_read_gray)
                .into(holder.markAsRead);


        // The comment icon needs a connection; OnCommentIconClick checks it on click.
        holder.comment.setOnClickListener(new OnCommentIconClick(article.getAlias(), article.getUrlToFullArticle()));
        Glide.with(getActivity())
                .load(R.drawable.ic_comment_gray)
                .into(holder.comment);

        // Expand and collapse of the description, sized by font step in
        // ExpandCollapseClickListener.
        holder.expandBtn.setOnClickListener(new ExpandCollapseClickListener(article));


        // The row itself opens the article pager by alias.
        holder.itemView.setOnClickListener(new OnItemClickListener(article.getAlias()));

        // Divider color applies to mini rows only.
        if(layoutType == R.layout.article_item)
            holder.dividerLine.setBackgroundColor(dividerColor);


        // Articles with a video show the play icon over the row.
        if(article.getVideoUrl() != null && !article.getVideoUrl().equals("")){
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(R.drawable.video_icon)
                    .into(holder.playIcon);
        }



        //Don't change the tag
        holder.itemView.setTag(position);


        // Get default padding from card view and keep it
        int left = holder.itemView.getPaddingLeft();
        // The padding read just before is applied back after the background color is set.
        int top = holder.itemView.getPaddingTop();
        int right = holder.itemView.getPaddingRight();
        int bottom = holder.itemView.getPaddingBottom();

        ((CardView) holder.itemView).setCardBackgroundColor(listItemBackground);
        holder.itemView.setPadding(left, top, right, bottom);

        // Font size and family come from FontSettingsPrefs on each bind.
        setFontSize(holder.titleText, holder.txtDescriptionLarge, holder.txtDescriptionLargeInsteadOfImage, holder.pubDateText, holder.txtGoogleRelated);
        setFontFamily(holder.titleText, holder.txtDescriptionLarge, holder.txtDescriptionLargeInsteadOfImage, holder.pubDateText, holder.txtGoogleRelated);

        // Mini rows size the image box and the publisher padding to the font step; card rows
        // return at once in setLayoutParams.
        setLayoutParams((View) holder.imageView.getParent(), (View) holder.pubDateText.getParent(), article.isImageGone());

    }

    /**
     * Shows feedArticles once they are loaded: it stops the refresh spinners, puts the offline card
     * on top of a list read from the cache, starts the full-data parse of the articles not parsed
     * yet, and fades the list in the first time. Later pages only extend the shown list.
     */
    private void bindFeedData() {
        // Nothing is bound once the activity is gone or the fragment has been detached.
        if (AppController.checkIfActivityIsDestroyed(getActivity()) || feedArticles == null || articlesRecycler == null) {
            return;
        }

        // Both refresh indicators end here: the pull-to-refresh spinner and the new-stories bar.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);

        RelativeLayout showNewData = (RelativeLayout) getActivity().findViewById(R.id.new_stories_cont);
        if (showNewData.getVisibility() == View.VISIBLE) {
            showNewData.setVisibility(View.GONE);
            showNewData.startAnimation(animationDown);
        }
        ((MainActivity) getActivity()).updateAdsContainer();

        // Marks the data as bound so setMenuVisibility does not bind it again.
        isFeedBinded = true;
        // This feed becomes the one updateTopFeeds checks for new stories.
        SELECTED_FEED_ID = feedId;

        // A list read from the cache starts with the card that tells when it was saved and offers
        // a refresh. It is added once, whatever the number of binds.
        if (isInOfflineMode && (feedArticles.size() == 0 || feedArticles.get(0).getItemType() != TYPE_OFFLINE_ITEM)) {
            feedArticles.add(0, new Article(TYPE_OFFLINE_ITEM));
        }

        // The counter is rebuilt on every bind, so startPreLoadingImages runs once every entry is
        // parsed.
        parsedArticlesCounter = 0;

        // Get the full data (image, text, video) of the articles 500 ms after they are shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached in the meantime, which nulls feedArticles.
                if (feedArticles == null || feedArticles.size() == 0) {
                    return;
                }

                // Cards (ad, tips, rating, offline) have no article to parse, and offline no
                // request is sent; both count as parsed. Twitter items are parsed from their
                // external URL with the fragment's feed URL template.
                for (int i = 0; feedArticles.size() > i; i++) {
                    if (feedArticles.get(i).getItemType() > 5000 || feedArticles.get(i).isFullHtmlParsed() || !internetConnection) {
                        parsedArticlesCounter++;
                    } else {
                        // The index i is captured so the callback writes into the same list slot;
                        // the list must keep its order until the replies arrive.
                        getArticleFullData(mCategory.equals("Twitter") ? feedArticles.get(i).getExternalUrl() : feedArticles.get(i).getUrlToFullArticle(),
                                mCategory.equals("Twitter") ? feedUrl : feedArticles.get(i).getFeedUrl(), i);
                    }
                }

                // Also reached when every entry was counted in the loop, so the list is saved and
                // images preloaded at once; the parse callbacks call it again as they finish.
                startPreLoadingImages();
            }
        }, 500);

        // The paging bar is hidden once the next page is in the list.
        if (progressBarPaging != null && progressBarPaging.getVisibility() == View.VISIBLE) {
            // The paging bar hides once the next page is in the list.
            progressBarPaging.setVisibility(View.GONE);
            progressBarPaging.startAnimation(animationDown);
        }

        if (articlesAdapter != null) {
            // One full notification covers new pages, refreshes and the offline card.
            articlesAdapter.notifyDataSetChanged();
        }

        // The list is hidden only before its first page (or after a refresh), so only then is it
        // faded in and are the user tips checked.
        if (articlesRecycler.getVisibility() != View.VISIBLE) {
            // The centre spinner fades out before the list fades in.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.startAnimation(animationDown);

            // Runs on a later pass of the main thread, after the adapter has taken the new data.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (articlesRecycler != null) {
                        articlesRecycler.setVisibility(View.VISIBLE);
                        articlesRecycler.startLayoutAnimation();
                    }
                }
            }, 50);

            // Tips are checked only on this first showing of the list.
            checkAddContentTip();
            // The Home tip points at Home, so it is not offered while Home is open.
            if (!mCategory.equals("Home")) {
                checkHomeTip();
            }
        }

        // The recycler is registered with the pager helper only once per fragment.
        if (!recyclerRegistered) {
            // The tab's key for the pager helper is mCategoryId.
            MaterialViewPagerHelper.registerRecyclerView(getActivity(), articlesRecycler, onScrollListener, mCategoryId);
            recyclerRegistered = true;
        }
    }

    /**
     * Binds the native ad the fragment holds into the ad card: an app install ad first, else a
     * content ad. With no ad the card's content is hidden, and one more load is tried.
     */
    private void bindGoogleAdView(ArticlesAdapter.ViewHolderAdItem adItem) {
        if (adItem == null || AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }

        // The ad card holds both ad views; one of them is shown per bind.
        NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) adItem.itemView.findViewById(R.id.appinstall_ad_view);
        NativeContentAdView contentAdView = (NativeContentAdView) adItem.itemView.findViewById(R.id.contentad_ad_view);

        // An app install ad wins when both kinds have loaded.
        if (nativeAppInstallAd != null) {
            contentAdView.setVisibility(View.GONE);
            appInstallAdView.setVisibility(View.VISIBLE);
            populateAppInstallAdView(nativeAppInstallAd, appInstallAdView);
        } else if (nativeContentAd != null) {
            appInstallAdView.setVisibility(View.GONE);
            contentAdView.setVisibility(View.VISIBLE);
            populateContentAdView(nativeContentAd, contentAdView);
        } else {
            // No ad loaded (yet): the card shows nothing. The ad that loads later is bound into
            // adHolder by loadGoogleAd.
            appInstallAdView.setVisibility(View.GONE);
            contentAdView.setVisibility(View.GONE);
            // loadAdTried limits this to one extra load per fragment; loadAd(true) lets the
            // callbacks bind into adHolder.
            if (!loadAdTried) {
                loadAdTried = true;
                loadAd(true);
            }
        }
    }

    /**
     * The Google News card. It holds the region select; "got it" hides it for good and "show me
     * tips" opens the tips overlay.
     */
    private void bindGoogleTipItem(ArticlesAdapter.ViewHolderRegionItem googleTipItem, int position) {
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
        // initializeCountrySelect also stores this holder in the holder field for
        // setSelectedCountry.
        initializeCountrySelect(googleTipItem);

        // position is the list index at bind time; the got-it click removes that index.
        googleTipItem.gotIt.setOnClickListener(new OnGotItClick(position));
        googleTipItem.showMeTips.setOnClickListener(new OnShowMeTipsClick());

        googleTipItem.mainTitle.setTextColor(mainTextColor);
        googleTipItem.tipText.setTextColor(mainTextColor);
        googleTipItem.countryName.setTextColor(mainTextColor);
        googleTipItem.showMeTips.setTextColor(mainTextColor);
        ((CardView) googleTipItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * The tip card on top of Home's "All" page, with the region select; "got it" hides it for
     * good and "show me tips" opens the tips overlay.
     */
    private void bindHomeAllTipItem(ArticlesAdapter.ViewHolderRegionItem homeTipItem, int position) {
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
        initializeCountrySelect(homeTipItem);
        // "Got it" stores the Home "All" dismissal for good and removes the card at this index.
        homeTipItem.gotIt.setOnClickListener(new OnGotItHomeAllClick(position));
        homeTipItem.showMeTips.setOnClickListener(new OnShowMeTipsClick());

        homeTipItem.mainTitle.setTextColor(mainTextColor);
        homeTipItem.tipText.setTextColor(mainTextColor);
        ((CardView) homeTipItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * The tip card on top of Home's "Best" page, with the region select; "got it" hides it for
     * good and "show me tips" opens the tips overlay.
     */
    private void bindHomeBestTipItem(ArticlesAdapter.ViewHolderRegionItem homeBestItem, int position) {
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
        initializeCountrySelect(homeBestItem);
        // "Got it" stores the Home "Best" dismissal for good and removes the card at this index.
        homeBestItem.gotIt.setOnClickListener(new OnGotItHomeBestClick(position));
        homeBestItem.showMeTips.setOnClickListener(new OnShowMeTipsClick());

        homeBestItem.mainTitle.setTextColor(mainTextColor);
        homeBestItem.tipText.setTextColor(mainTextColor);
        ((CardView) homeBestItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * Loads imageUrl into the row's large image. A bound image or a failed load cancels the
     * 7-second fallback of bindArticle; a failure, or a card image of 150 px or less once the
     * article is parsed, falls back to the thumbnail and the description.
     */
    private void bindImage(final Article article, final String imageUrl, final int position, final ArticlesAdapter.ViewHolderArticle holder, final Handler handler, final Runnable imageTimerRunnable) {
        // Target for the thumbnail fallback, used when the main image fails or is too small.
        final SimpleTarget<Bitmap> thumbnailTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                if (AppController.checkIfActivityIsDestroyed(getActivity()))
                    return;
                bindThumbnailImage(bitmap, holder, article);
            }
        };

        SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                if (AppController.checkIfActivityIsDestroyed(getActivity()))
                    return;

                // An image that arrives after the article was marked image-gone, for example by
                // the 7-second timer, is dropped.
                if (bitmap == null || article.isImageGone())
                    return;

                // Bitmaps at least 200 px tall are offered to the header preview.
                if (bitmap.getHeight() >= 200) {
                    AppController.addImageForHeaderPreview(bitmap);
                }

                // On cards an image up to 150 px tall is too small. Before parsing it is only
                // hidden, as the parse may bring a better image; after parsing the same URL is
                // shown as a thumbnail and the description takes the image's place.
                if (layoutType == R.layout.article_item_card && bitmap.getHeight() <= 150 && !article.isFullHtmlParsed()) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                } else if (layoutType == R.layout.article_item_card && bitmap.getHeight() <= 150) {
                    article.setIsImageGone(true);
                    handler.removeCallbacks(imageTimerRunnable);
                    holder.imageView.setImageDrawable(null);
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .asBitmap()
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(thumbnailTarget);
                    // Rows more than one position above the first visible one get the thumbnail
                    // but no fallback text, as in the timer.
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                        showDescriptionInsteadOfImage(holder, article);
                    }
                } else {
                    // A usable image cancels the timeout and replaces any fallback text.
                    handler.removeCallbacks(imageTimerRunnable);
                    holder.imageView.setImageBitmap(bitmap);
                    holder.descriptionInsteadOfImageCont.setVisibility(View.GONE);
                    ((View) holder.imageView.getParent()).setVisibility(View.VISIBLE);
                    holder.imageView.setVisibility(View.VISIBLE);

                    // now change view visibility with fade in
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(300);
                    holder.imageView.startAnimation(fadeIn);
                    // Marks the image as bound, which the timer and getArticleFullData read.
                    article.setIsImageBinded(true);

                    // The card's image height follows the bitmap; mini rows keep their layout
                    // height.
                    if (layoutType == R.layout.article_item_card) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                        params.height = AppController.getImageHeight(bitmap, false);
                        holder.imageView.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // Glide's own failure handling runs first.
                super.onLoadFailed(e, errorDrawable);
                if (AppController.checkIfActivityIsDestroyed(getActivity()))
                    return;

                // A failed load does at once what the timer would do later.
                handler.removeCallbacks(imageTimerRunnable);
                article.setIsImageGone(true);
                // Mini rows drop the image box; cards fall back to thumbnail and description.
                if (layoutType == R.layout.article_item) {
                    ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) holder.pubDateText.getParent()).setPadding(
                            (int) res.getDimension(R.dimen.article_title_padding_top),
                            0,
                            (int) res.getDimension(R.dimen.article_action_buttons_height),
                            1);
                } else if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                    // The thumbnail is tried only when present and not the string "null".
                    if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {
                        holder.imageView.setImageDrawable(null);
                        Glide.with(getActivity())
                                .load(article.getThumbnailUrl())
                                .asBitmap()
                                .dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(thumbnailTarget);
                    }
                    showDescriptionInsteadOfImage(holder, article);
                }
            }
        };

        // A recycled row may still have the image box hidden from an earlier article.
        ((View) holder.imageView.getParent()).setVisibility(View.VISIBLE);
        // The image is loaded as a bitmap with no transformation and with the original download
        // kept on disk.
        Glide.with(getActivity())
                .load(imageUrl)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageTarget);
        // The image filter follows the read state.
        holder.imageView.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
    }

    /**
     * Puts a loaded page of a normal feed into feedArticles: a refresh replaces the list, other
     * pages are appended. The first page also gets the tip and rating cards, and the ad. The
     * caller saves the list and calls bindFeedData.
     */
    private void bindNormalData(boolean clearAllDataCaches, FeedsDataResponse body) {
        // Set before the null check, so a response after onDetach still counts as loaded.
        this.isFeedLoaded = true;

        // A response that arrives after onDetach has no list to go into.
        if (feedArticles == null) return;

        // A refresh empties the list, resets the ad slot and hides the recycler until bindFeedData
        // shows it; the next page requested is then 2.
        if (isRefreshing) {
            feedArticles.clear();
            lastAdPosition = 0;
            if (articlesAdapter != null)
                articlesAdapter.notifyDataSetChanged();
            if (articlesRecycler != null)
                articlesRecycler.setVisibility(View.INVISIBLE);
            isRefreshing = false;
            // Page 1 was just taken, so the next request asks for page 2.
            mCurrentPage = 2;
        }
        else mCurrentPage++;

        // Read articles are filtered out before the empty check, as for Twitter feeds.
        if (body != null && body.getFeeds() != null && settingsPrefs != null && settingsPrefs.getBoolean("hideReadArticles", false)) {
            // Read articles are dropped before the empty check, so a page of only read articles
            // counts as empty.
            body = hideReadArticles(body);
        }
        // moreArticlesAvailable must be set before checkIfFeedIsEmpty, which decides with it
        // whether to request the next page.
        if (body != null)
            moreArticlesAvailable = body.isMoreArticlesAvailable();

        ((MainActivity) getActivity()).updateAdsContainer();
        // checkIfFeedIsEmpty may show the empty layout or request the next page itself; either way
        // nothing is added here.
        if (checkIfFeedIsEmpty(body)) return;

        // Fills publisher data, sorts the page and appends it.
        addPublisherToFeedArticles(body.getFeeds());

        // Only the first page gets the cards.
        if (mCurrentPage == 2) {
            // The rating card goes after the first page of the feed on screen; sharing is offered
            // only once rating is done with, and Facebook only once sharing is.
            if (isFeedVisible) {
                // Each dismissal test reads its preference and may count one more showing, so a
                // later test only runs when the earlier card is not added.
                if (!isRateItemShown && !isRateItemShown()) {
                    feedArticles.add(new Article(TYPE_RATE_ITEM));
                } else if (!isShareNewstabShown && !isShareNewstabItemShown()) {
                    feedArticles.add(new Article(TYPE_SHARE_NEWSTAB));
                } else if (!isShareViaFacebookShown && !isShareViaFacebookItemShown()) {
                    feedArticles.add(new Article(TYPE_SHARE_FACEBOOK));
                }
            }

            // The tip cards go on top: Home's "All" and "Best" pages, and Google News feeds.
            if (mCategory.equals("Home") && mPage == 1 && !isHomeAllTipShown && !isHomeAllTipShown()) {
                // The tip card takes index 0, above the articles, on Home's tabs 1 and 2 and on
                // feeds whose site URL contains google.com.
                feedArticles.add(0, new Article(TYPE_HOME_ALL_ITEM));
            } else if (mCategory.equals("Home") && mPage == 2 && !isHomeBestTipShown && !isHomeBestTipShown()) {
                feedArticles.add(0, new Article(TYPE_HOME_BEST_ITEM));
            } else if (feedSiteUrl != null && feedSiteUrl.contains("google.com") && !isGoogleTipShown && !isGoogleItemShown()) {
                feedArticles.add(0, new Article(TYPE_GOOGLE_ITEM));
            }
        }

        // Adds the ad at index 5 after the cards, so a top card counts towards that index.
        addGoogleAdArticles();

        // Allows the next page request from the scroll listener.
        isPagingInitiated = false;
        // The first network page after a cached list restores the pager background: hidden for
        // content, shown with the list scrolled up for an empty feed.
        if (isInOfflineMode) {
            if (!emptyFeed) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).hideColoredBackground();
            } else {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }
            isInOfflineMode = false;
        }
    }

    /**
     * Click on the offline card's refresh icon.
     */
    private class OnRefreshClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Refresh from offline item");
            //when we click on refresh item from last updated row
            refresh(false);
            // Offline, refresh reloads the cache, so the list is scrolled to the top to show it.
            if (!Connectivity.isConnected(getActivity())) {
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }

            if (Connectivity.isConnected(getActivity())) {
                // The spin runs 6 times (repeat count 5) at 2 seconds each, 12 seconds in total,
                // and only when connected.
                RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setRepeatCount(5);
                rotate.setDuration(2000);
                view.startAnimation(rotate);
            }
        }
    }

    /**
     * Shows when the cached list was saved. The key choice mirrors initializeOfflineFeed:
     * mCategoryId for combined lists, feedTitle for Twitter tabs 1 and 2, "trending_digest" for
     * Home's tab 2, otherwise feedId.
     */
    private void bindOfflineItem(ArticlesAdapter.ViewHolderOfflineItem articleItem){
        String category;
        if ((mPage == 1 && subSections.size() > 1 && !(mCategory.equals("Twitter"))) ||
                ((mCategory.equals("Home")) && mPage == 1)) {
            category = mCategoryId;
        } else if (mCategory.equals("Twitter")) {
            if (mPage == 1 || mPage == 2) {
                category = feedTitle;
            }
            else {
                category = (mCategory.equals("Home")) && mPage == 2 ? "trending_digest" : feedId;
            }
        }
        else {
            category = (mCategory.equals("Home")) && mPage == 2 ? "trending_digest" : feedId;
        }
        // Modification time of the cached file under that key, shown as a relative "Updated"
        // label.
        String lastModified = AppController.getFileLastModified(category, "normal").toString();
        articleItem.lastModified.setText("Updated " + AppHelper.getTimeStamp(lastModified, true));
        articleItem.refresh.setOnClickListener(new OnRefreshClick());

        articleItem.lastModified.setTextColor(mainTextColor);
        articleItem.offlineLabel.setTextColor(secondaryTextColor);
        ((CardView) articleItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * Replaces the list with the pins, from the server or the local store, and saves them locally.
     * No ad, tip cards or full-data parse run for this tab.
     */
    private void bindPinnedData(final ArrayList<Article> pinnedArticles){
        if (feedArticles == null) {
            return;
        }

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);

        RelativeLayout showNewData = (RelativeLayout) getActivity().findViewById(R.id.new_stories_cont);
        if (showNewData.getVisibility() == View.VISIBLE){
            showNewData.setVisibility(View.GONE);
            showNewData.startAnimation(animationDown);
        }
        ((MainActivity) getActivity()).updateAdsContainer();

        isFeedBinded = true;
        // The list is emptied before the new pins go in; the ad slot is reset with it.
        feedArticles.clear();
        lastAdPosition = 0;
        if (articlesAdapter != null) {
            articlesAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);

        // No pins shows the pinned help text instead of a list.
        if (pinnedArticles.size() == 0){
            showEmptyFeedLayout(true, false, false);
        } else {
            emptyFeedLayout.setVisibility(View.GONE);
            feedArticles.addAll(pinnedArticles);

            // From here pinnedArticles is the same object as feedArticles, until OnPinnedItemClick
            // reloads it.
            this.pinnedArticles = feedArticles;
            AppController.savePinnedItems(this.pinnedArticles);

            // The recycler becomes visible 50 ms later with its layout animation.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (articlesRecycler != null) {
                        articlesRecycler.setVisibility(View.VISIBLE);
                        articlesRecycler.startLayoutAnimation();
                    }
                }
            }, 50);

            if (!recyclerRegistered) {
                MaterialViewPagerHelper.registerRecyclerView(getActivity(), articlesRecycler, onScrollListener, mCategoryId);
                recyclerRegistered = true;
            }
        }
    }

    /**
     * Sets up the rating card: the three faces start plain, and cancel and send are wired for this
     * list index.
     */
    private void bindRateItem(ArticlesAdapter.ViewHolderItemRate itemRate, int position) {
        setEmptySmiles(itemRate);

        itemRate.cancelRating.setOnClickListener(new OnCancelRatingClickListener(itemRate, position));

        itemRate.sendRating.setOnClickListener(new OnSendRatingClickListener(itemRate, position));
    }

    private void bindShareNewstabItem(ArticlesAdapter.ViewHolderShareNewstabItem shareNewstabItem, final int position){
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
        // Opens AppController's share flow for the app.
        shareNewstabItem.shareNewstab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.shareNewstab(getActivity());
            }
        });

        shareNewstabItem.noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareNewstabItemOption(true);
                // The card is removed by its bind-time index; the adapter position adds the
                // getNumberOfColumnsForFeedsLists header slots.
                feedArticles.remove(position);
                articlesAdapter.notifyItemRemoved(position + AppController.getNumberOfColumnsForFeedsLists());
                articlesRecycler.smoothScrollBy(0, -700);

                // After "no thanks" the Facebook tip overlay is shown; a tap on it hides it.
                final RelativeLayout facebookTipsCont = (RelativeLayout) getActivity().findViewById(R.id.facebook_tips_cont);
                facebookTipsCont.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View tipView) {
                        facebookTipsCont.setVisibility(View.GONE);
                        facebookTipsCont.startAnimation(animationDown);
                    }
                });
                facebookTipsCont.setVisibility(View.VISIBLE);
                facebookTipsCont.startAnimation(animationUp);

                // keep the tip below the translucent status bar
                if (AppController.isGreaterThenKitKat()) {
                    TextView facebookTip = (TextView) facebookTipsCont.findViewById(R.id.facebook_tip);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) facebookTip.getLayoutParams();
                    params.topMargin += (int) getResources().getDimension(R.dimen.status_bar_height);
                    facebookTip.setLayoutParams(params);
                }
            }
        });

        Glide.with(getActivity()).load(R.drawable.share_newstab_1).into(shareNewstabItem.image1);
        Glide.with(getActivity()).load(R.drawable.share_newstab_2).into(shareNewstabItem.image2);
        if (!AppController.isDarkThemeApplied()){
            shareNewstabItem.image1.setColorFilter(res.getColor(R.color.black));
        }

        shareNewstabItem.title.setTextColor(mainTextColor);
        shareNewstabItem.subTitle.setTextColor(mainTextColor);
        shareNewstabItem.noThanks.setTextColor(mainTextColor);
        ((CardView) shareNewstabItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * Sets the Like button to a page and the Share button to a store link with a fixed title and
     * text. "No thanks" stores the dismissal for good and removes the card.
     */
    private void bindShareViaFacebookItem(ArticlesAdapter.ViewHolderShareViaFacebookItem shareViaFacebookItem, final int position){
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
        shareViaFacebookItem.likeNewstab.setObjectIdAndType("https://www.facebook.com/examplepage", LikeView.ObjectType.PAGE);
        shareViaFacebookItem.likeNewstab.setLikeViewStyle(LikeView.Style.BUTTON);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"))
                .setContentTitle("NewsTab: Follow your News")
                .setContentDescription("I follow my favorite news sources with NewsTab!")
                .build();
        shareViaFacebookItem.shareNewstab.setShareContent(content);

        shareViaFacebookItem.noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareViaFacebookItemOption(true);
                // Removal uses the bind-time index, offset by the header slots for the adapter.
                feedArticles.remove(position);
                articlesAdapter.notifyItemRemoved(position + AppController.getNumberOfColumnsForFeedsLists());
            }
        });

        Glide.with(getActivity()).load(R.drawable.share_via_facebook).into(shareViaFacebookItem.image);

        shareViaFacebookItem.title.setTextColor(mainTextColor);
        shareViaFacebookItem.subTitle.setTextColor(mainTextColor);
        shareViaFacebookItem.noThanks.setTextColor(mainTextColor);
        ((CardView) shareViaFacebookItem.itemView).setCardBackgroundColor(listItemBackground);
    }

    /**
     * Shows a thumbnail in card rows only. A null bitmap or one of width 1 px or less is ignored.
     */
    private void bindThumbnailImage(Bitmap articleBitmap, ArticlesAdapter.ViewHolderArticle articleItem, Article tempArticle) {
        if (articleBitmap != null && articleBitmap.getWidth() > 1 && layoutType == R.layout.article_item_card) {
            articleItem.thumbnailImage.setVisibility(View.VISIBLE);

            articleItem.thumbnailImage.setImageBitmap(articleBitmap);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) articleItem.thumbnailImage
                    .getLayoutParams();
            // The thumbnail gets a fixed height from article_thumbnail_image_height.
            params.height = (int) res
                    .getDimension(R.dimen.article_thumbnail_image_height);
            articleItem.thumbnailImage.setLayoutParams(params);

            if (tempArticle.getVideoUrl() != null
                    && !tempArticle.getVideoUrl().equals("")) {

                articleItem.playIconThumb.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(R.drawable.video_icon).into(articleItem.playIconThumb);
            }

            if (tempArticle.getTitle() != null
                    && !tempArticle.getTitle().equals("")) {
                // RTL titles get a left padding; left-to-right titles get MyLeadingMarginSpan2(3,
                // thumbnail height) and a top padding.
                if (AppHelper.checkRtl(tempArticle.getTitle())) {
                    articleItem.titleText.setPadding(

                            (int) res
                                    .getDimension(R.dimen.article_text_padding_left),
                            (int) res
                                    .getDimension(R.dimen.article_title_padding_top),
                            articleItem.titleText.getPaddingRight(),
                            articleItem.titleText.getPaddingBottom());

                } else {
                    SpannableString ss1 = new SpannableString(tempArticle.getTitle());
                    ss1.setSpan(new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)), 0, ss1.length(), 0);
                    articleItem.titleText.setText(ss1);
                    articleItem.titleText.setPadding(
                            articleItem.titleText.getPaddingLeft(),
                            (int) res
                                    .getDimension(R.dimen.article_title_padding_top),
                            articleItem.titleText.getPaddingRight(),
                            articleItem.titleText.getPaddingBottom());
                }


                // After the 7-second switch, the title fades in once and the flag is cleared.
                if (tempArticle.isImageTimerExpired()) {
                    articleItem.titleText.startAnimation(animationUp);
                    tempArticle.setImageTimerExpired(false);
                }

            }
            articleItem.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(tempArticle.getMarkAsRead()));
            // Marks the thumbnail as bound, which ends the image timeout with nothing to do.
            tempArticle.setThumbnailImageBinded(true);

        }
    }

    /**
     * Twitter counterpart of bindNormalData. It saves under feedHash and binds itself when the tab
     * is visible, while normal feeds are saved and bound by their request callbacks.
     */
    private void bindTwitterFeed(OtherFeedData articles, final String feedHash){
        this.isFeedLoaded = true;

        // A response after onDetach has no list to go into.
        if (feedArticles == null) return;

        // A refresh empties the list and hides the recycler; the next page requested is then 2.
        if (isRefreshing) {
            feedArticles.clear();
            lastAdPosition = 0;
            if (articlesAdapter != null)
                articlesAdapter.notifyDataSetChanged();
            articlesRecycler.setVisibility(View.INVISIBLE);
            isRefreshing = false;
            mCurrentPage = 2;
        }
        else mCurrentPage++;

        if (articles.getItems().size() > 0) {
            // The cursor is taken before read items are filtered out, so paging continues after
            // the real last item.
            twitterLastId = articles.getItems().get(articles.getItems().size() - 1).getId();
        }

        // With hideReadArticles set, read items are dropped first.
        if (articles != null && settingsPrefs != null && settingsPrefs.getBoolean("hideReadArticles", false)) {
            articles = hideReadTwitterArticles(articles);
        }
        if (articles != null)
            moreArticlesAvailable = articles.isMoreArticlesAvailable();

        ((MainActivity) getActivity()).updateAdsContainer();
        // An empty page may show the empty layout or request the next page; nothing is added then.
        if (checkIfSocialFeedIsEmpty(articles)) return;

        feedArticles.addAll(articles.getItems());

        // The pull-to-refresh spinner stops here as well as in bindFeedData.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);

        isPagingInitiated = false;
        if (isInOfflineMode) {
            if (!emptyFeed) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).hideColoredBackground();
            } else {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }
            isInOfflineMode = false;
        }

        // Hidden tabs keep the data; setMenuVisibility binds it later, since isFeedLoaded is set
        // and isFeedBinded is not.
        if (!isFeedVisible) return;

        // Tagged feeds are saved under feedId, the other Twitter feeds under feedTitle.
        AppController.saveFeed(feedArticles, feedHash, getActivity(), "normal");
        bindFeedData();
    }

    /**
     * The add-content tip appears after tip2 was shown and while the ad container is hidden. The
     * first 3 eligible calls only count (stored 0 to 1, 1 to 2, 2 to 3); the 4th shows the tip and
     * sets tip3, so it does not appear again.
     */
    private void checkAddContentTip(){
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                "userTips", Context.MODE_PRIVATE);
        boolean tip2 = sharedPrefs.getBoolean("tip2", false);

        // tip2 is set outside this class; until then this tip waits.
        if (!tip2 || getActivity().findViewById(R.id.ad_cont).getVisibility() == View.VISIBLE)
            return;
        boolean tip3 = sharedPrefs.getBoolean("tip3", false);
        int tipThreeCounter = sharedPrefs.getInt("tipThreeCounter", 0);

        if (tip3) return;

        // Counter values 0, 1 and 2 are raised by one and stored; from 3 the tip shows.
        if (tipThreeCounter <= 2) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("tipThreeCounter", ++tipThreeCounter);
            editor.commit();
            return;
        }

        Drawable drawable;
        // Context.getDrawable exists from Lollipop on; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getActivity().getDrawable(R.drawable.addbutton_small_bold);
        } else {
            drawable = getActivity().getResources().getDrawable(R.drawable.addbutton_small_bold);
        }

        if (drawable != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("userTips", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tip3", true);
            editor.commit();

            // tip3 is stored before the tip shows, so it is offered once.
            AppController.showMaterialTip(getActivity().findViewById(R.id.action_add_content), getActivity(), "Add content", res.getString(R.string.add_content_tip), drawable, true);
        }
    }

    /**
     * The Home tip follows the add-content tip (tip3) with the same count of 3 eligible calls
     * before showing, and stores tip1 when it shows.
     */
    private void checkHomeTip(){
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userTips", Context.MODE_PRIVATE);
        boolean tip3 = sharedPrefs.getBoolean("tip3", false);

        // Waits for the add-content tip and for a hidden ad container.
        if (!tip3 || getActivity().findViewById(R.id.ad_cont).getVisibility() == View.VISIBLE)
            return;
        boolean tip1 = sharedPrefs.getBoolean("tip1", false);
        int tipOneCounter = sharedPrefs.getInt("tipOneCounter", 0);

        if (tip1) return;

        if (tipOneCounter <= 2) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("tipOneCounter", ++tipOneCounter);
            editor.commit();
            return;
        }

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getActivity().getDrawable(R.drawable.home_nav);
        } else {
            drawable = getActivity().getResources().getDrawable(R.drawable.home_nav);
        }

        if (drawable != null) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("userTips", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tip1", true);
            editor.commit();

            AppController.showMaterialTip(getActivity().findViewById(R.id.home), getActivity(), "Home", res.getString(R.string.home_tip), drawable, false);
        }
    }

    /**
     * Returns true when the caller must stop binding. No response or no feeds, or no feeds with an
     * empty list, shows the empty layout. An empty page with an empty list and no more pages shows
     * it too. An empty page with more pages requests the next one at once.
     */
    private boolean checkIfFeedIsEmpty(FeedsDataResponse feedsDataResponse) {
        if (feedsDataResponse == null || feedsDataResponse.getFeeds() == null || (feedsDataResponse.getFeeds().size() == 0 && feedArticles.size() == 0)) {
            showEmptyLayout();
            return true;
        }

        // The page counts as empty when every feed has a null or empty article list.
        boolean isFeedsEmpty = true;
        for (int i = 0; feedsDataResponse.getFeeds().size() > i; i++) {
            if (feedsDataResponse.getFeeds().get(i).getArticles() != null && feedsDataResponse.getFeeds().get(i).getArticles().size() > 0) {
                isFeedsEmpty = false;
            }
        }

        if (feedArticles.size() == 0 && isFeedsEmpty && !moreArticlesAvailable) {
            showEmptyLayout();
            return true;
        }

        // The caller has already advanced mCurrentPage, so initializeFeed fetches the next page
        // without clearing; e.g. 12 rows shown, an empty page and more available leads to the next
        // request.
        if (isFeedsEmpty && moreArticlesAvailable) {
            initializeFeed(false);
            return true;
        }

        // A page with articles hides any empty layout shown earlier.
        if (emptyFeedLayout != null) emptyFeedLayout.setVisibility(View.GONE);
        emptyFeed = false;
        return false;
    }

    /**
     * Same decisions as checkIfFeedIsEmpty for a Twitter response: null, missing or empty items
     * count as an empty page.
     */
    private boolean checkIfSocialFeedIsEmpty(OtherFeedData articles){

        boolean isFeedEmpty = articles == null || articles.getItems() == null || articles.getItems().size() == 0;

        if (feedArticles.size() == 0 && isFeedEmpty && !moreArticlesAvailable) {
            showEmptyLayout();
            return true;
        }

        if (isFeedEmpty && moreArticlesAvailable) {
            initializeFeed(false);
            return true;
        }

        if (emptyFeedLayout != null) emptyFeedLayout.setVisibility(View.GONE);
        emptyFeed = false;
        return false;
    }

    /**
     * A rate-limit reply has no items and the error text "Rate limit exceeded!". A list already
     * shown stays and gets a toast; an empty one shows the rate-limit layout. Returns true when
     * the caller must not bind.
     */
    private boolean checkTwitterApiLimit(OtherFeedData feedData) {
        if (feedArticles != null && feedData.getItems() != null && feedData.getItems().size() == 0 && feedData.getError() != null && feedData.getError().equals("Rate limit exceeded!")) {
            if (feedArticles.size() > 0) {
                AppController.showToast("Twitter API. Rate limit exceeded. Please try again later.", getActivity());
            } else {
                showEmptyFeedLayout(false, false, true);
            }
            // The paging bar and pull-to-refresh spinner stop, since no bind follows.
            if (progressBarPaging.getVisibility() == View.VISIBLE){
                progressBarPaging.setVisibility(View.GONE);
                progressBarPaging.startAnimation(animationDown);
            }
            ((SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container)).setRefreshing(false);
            return true;
        }
        return false;
    }

    /**
     * Collects the sub-sections a combined request covers. Home tabs 1 and 2 take them from
     * sections at index 2 on, skipping sections of the listed type id; tab 1 of other categories
     * takes this category's sub-sections after the first. Other tabs pass an empty list to
     * AppController.getUrlHashes.
     */
    private String createUrlHashes() {
        ArrayList<SubSection> subSectionResources = new ArrayList<SubSection>();
        if ((mPage == 1 || mPage == 2) && mCategory.equals("Home")) {
            for (int i = 2; sections.size() > i; i++) {
                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    ArrayList<SubSection> currentSubSections = sections.get(i).getSubSections();
                    // A section with more than one sub-section skips its first; e.g. [A, B, C]
                    // gives B and C, while [A] gives A.
                    for (int j = (currentSubSections != null && currentSubSections.size() > 1) ? 1 : 0; currentSubSections.size() > j; j++) {
                        subSectionResources.add(currentSubSections.get(j));
                    }
                }
            }
        } else if (mPage == 1) {
            // For a single-category tab 1, sub-section 0 is skipped and the rest are combined; one
            // sub-section gives none.
            if (subSections.size() > 1) {
                for (int j = 1; subSections.size() > j; j++) {
                    subSectionResources.add(subSections.get(j));
                }
            }
        }
        return AppController.getUrlHashes(subSectionResources);
    }

    /**
     * Asks the parse API for an article's full data and merges it into the list slot at index.
     * Each reply with a body or failure adds one to parsedArticlesCounter, which drives
     * startPreLoadingImages; replies without a body are not counted.
     */
    private void getArticleFullData(String articleId, String url, final int index) {
        String urlForParsing = (url != null) ? url : " ";
        AppController.getArticleParseApi().getFullArticleData(articleId, urlForParsing).enqueue(new retrofit2.Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, retrofit2.Response<Article> response) {
                if (response != null && response.body() != null) {
                    // The list may have been detached or emptied by a refresh while the request
                    // ran.
                    if (feedArticles == null || feedArticles.size() == 0) {
                        return;
                    }

                    // Counted before the index check, so a reply for a slot that no longer exists
                    // still counts.
                    parsedArticlesCounter++;
                    Article article = null;

                    // After a refresh shrank the list, index can be past its end; the reply is
                    // then dropped.
                    try {
                        article = feedArticles.get(index);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (article == null) {
                        return;
                    }

                    // Image and text fields are replaced with the reply's values, null included.
                    article.setImageUrl(response.body().getImageUrl());
                    article.setFullArticleText(response.body().getFullArticleText());
                    article.setImageUrlReal(response.body().getImageUrlReal());
                    article.setThumbnailUrlReal(response.body().getThumbnailUrlReal());

                    /* preload the image so that when the user sees it it will appear instantly */
                    preloadImage(response.body().getImageUrl());

                    // The favicon is replaced only with a real value, not null, "null" or empty.
                    if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                        article.setFavIconUrl(response.body().getFavIconUrl());
                    }

                   /* preload the image so that when the user sees it it will appear instantly */
                    if (mCategory.equals("Twitter") && response.body().getAuthor() != null) {
                        // Twitter rows preload the author picture, other rows the favicon.
                        preloadImage(response.body().getAuthor().getProfilePictureUrl());
                    } else {
                        preloadImage(response.body().getFavIconUrl());
                    }

                    if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                        article.setSimplifiedSummary(response.body().getSimplifiedSummary());
                    }

                    // Twitter items keep their own id.
                    if (!mCategory.equals("Twitter")) {
                        article.setId(response.body().getId());
                    }

                    // Marks the article parsed, which lets bindArticle settle image-less rows at
                    // once.
                    article.setFullHtmlParsed(true);

                    /* only the first video url which is parsed will be taken into account */
                    if ((article.getVideoUrl() == null || article.getVideoUrl().equals("null") || article.getVideoUrl().equals("")) &&
                            (response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals(""))) {

                        article.setVideoUrl(response.body().getVideoUrl());
                        // A newly found video redraws the row so the play icon shows.
                        if (index + AppController.getNumberOfColumnsForFeedsLists() >= 0) {
                            articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                        }

                    } else {

                        // Other rows redraw only while on screen and still without an image; e.g.
                        // with visible positions 4 to 8, index 6 redraws and index 9 waits for its
                        // next bind.
                        if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index <= AppHelper.findLastVisibleItemPosition(layoutManager) && !article.isImageBinded()) {
                            articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                        }

                        startPreLoadingImages();
                    }

                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // A failure for a slot past the list end is dropped without counting.
                if (feedArticles == null || feedArticles.size() == 0 || index >= feedArticles.size()) {
                    return;
                }

                // A failed parse still counts, so preloading is not held up by it.
                parsedArticlesCounter++;
                startPreLoadingImages();
                feedArticles.get(index).setFullHtmlParsed(true);

                // Here the last visible position is excluded from the redraw.
                if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index < AppHelper.findLastVisibleItemPosition(layoutManager)) {
                    articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                }
            }
        });
    }

    /**
     * Maps the stored layout name for tab mPage - 1 to a row layout: "layout-list" and
     * "layout-compact" give the mini row, "layout-grid" and other names the card. The result is
     * also stored in layoutType.
     */
    private int getLayoutType() {
        int selectedColumnView = -1; // unknown layout types fall back to the card view
        String selectedLayoutType = AppController.getLayoutType(mPage - 1);

        // Strings outside the three cases leave the value at -1, which falls to the card layout
        // below.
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

    /**
     * Request for a Twitter list feed. additionalInfo identifies the list and is appended to the
     * URL template that bindFeedData later sends as the parse URL.
     */
    private void getListTwitterData() {
        String queryType = "listfeed";
        // feedUrl becomes a template with placeholders, not a fetchable URL.
        feedUrl = "api/twitter/get/" + queryType + "/{count}/{min_id}/{max_id}/" + additionalInfo;
        // "X" asks for the newest page on refresh; otherwise the last id continues after the
        // previous page.
        api_stg.getListTwitterData(additionalInfo, (isRefreshing) ? "X" : twitterLastId, new Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData feedData, Response response) {
                if (checkTwitterApiLimit(feedData)) {
                    return;
                }

                // The response is cached under feedTitle.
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

    /**
     * Paging request from the scroll listener. isPagingInitiated blocks further requests until a
     * page is bound; offline nothing happens and the flag stays as it was.
     */
    private void getMoreArticles() {
        if (!Connectivity.isConnected(getActivity())) {
            return;
        }

        // Set before the request so scroll events during it do not start another.
        isPagingInitiated = true;

        /* begin loading more articles */
        if (mCategory.equals("Twitter")) {
            getTwitterData();
        } else {
            // Combined lists page through getMultipleFeedData, other tabs through
            // getSingleFeedData with the next page number.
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
            // The paging bar shows even before the reply; the bind and error paths hide it.
            progressBarPaging.setVisibility(View.VISIBLE);
            progressBarPaging.startAnimation(animationUp);
        }
    }

    /**
     * Builds a tab through the arguments bundle, which the system keeps when it re-creates the
     * fragment; onCreate reads the same keys.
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
        // Query type from the title, lower-cased with spaces removed plus "feed": "Timeline" gives
        // "timelinefeed", "My Tweets" gives "mytweetsfeed".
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

    /**
     * Looks through sections from index 2 for a sub-section with this id and returns its title,
     * site URL, thumbnail string and URL under the keys addPublisherToFeedArticles reads. The
     * first match wins; no match returns an empty map.
     */
    private HashMap<String, String> getPublisherNameById(String id) {
        HashMap<String, String> mappedValues = new HashMap<>();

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

    /**
     * The sub-sections of the last section whose id equals mCategoryId; null when no section
     * matches.
     */
    private ArrayList<SubSection> getSubSections() {
        ArrayList<SubSection> subSections = null;

        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getId().equals(mCategoryId)) {
                subSections = sections.get(i).getSubSections();
            }
        }
        return subSections;
    }

    /**
     * Text, divider and image background colors from the dark-theme flag, and the card background
     * from theme numbers 1 to 6. Other theme numbers leave listItemBackground at its int default
     * 0, a fully transparent color.
     */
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

        // The selected theme number chooses one of six card background colors.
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
        // Read on each request by the interceptor built in initializeCommonAdapter, so a newly
        // stored token applies without rebuilding the adapter.
        SharedPreferences pref = getActivity().getSharedPreferences("TokenKey", 0);
        return pref.getString("tokenkey", "");
    }

    @SuppressWarnings("WeakerAccess")
    private void getTop20TwitterData() {
        // Query type from the title: "Top 20" becomes "top20tweets". This request sends no paging
        // cursor.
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

    /**
     * Chooses the Twitter request by feedTitle: a leading "@" or "#" gives the tagged feed, "top
     * 20" the top tweets, "timeline" or "my tweets" the own feed, and other titles the list feed.
     * The text compares ignore case.
     */
    private void getTwitterData() {
        // Builds api_stg when it does not exist yet, since each branch uses it.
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
            // The text after the first marker is sent: "#android" sends "android"; with a second
            // marker, "#a#b" sends "a".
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

                // Tagged feeds are cached under feedId, the other Twitter feeds under feedTitle.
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

    /**
     * Copies the tab's feed fields from the sub-section at index currentPage - 1, e.g. tab 3 reads
     * index 2.
     */
    private void getUrlAndPageTitleArgs(ArrayList<SubSection> subSections, int currentPage) {
        // A tab past the end of the list keeps the fields as they were, null on first use.
        try {
            feedUrl = subSections.get(currentPage - 1).getUrl();
            feedSiteUrl = subSections.get(currentPage - 1).getSiteUrl();
            feedTitle = subSections.get(currentPage - 1).getTitle();
            feedId = subSections.get(currentPage - 1).getId();
            additionalInfo = subSections.get(currentPage - 1).getAdditionalInfo();
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Handles a failed normal feed request after retries. While paging (mCurrentPage above 1) it
     * means no more pages; a first-page failure is logged to Crashlytics when Fabric is set up.
     */
    private void handleNormalFeedErrorResponse(Throwable error, String generalErrorMessage) {
        // The paging message is shown even though the caller also shows the empty layout next.
        if (mCurrentPage > 1) {
            AppController.showToast("No more articles available", getActivity());

            /* hide the paging progress bar if it is still shown */
            if (progressBarPaging != null && progressBarPaging.getVisibility() == View.VISIBLE) {
                progressBarPaging.setVisibility(View.GONE);
                progressBarPaging.startAnimation(animationDown);
            }

        } else {
            // Logs the action with the category, the message and cause, then a non-fatal
            // exception.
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

    /**
     * Stores the rating choice before touching the list, so it is saved even after onDetach.
     * isForever true dismisses for good; false resets the counter.
     */
    private void hideRatingItem(int position, boolean itemToShow) {
        saveRateItemOption(itemToShow);

        if (feedArticles == null) {
            return;
        }

        // Removes by the bind-time index; the adapter position adds the header slots.
        feedArticles.remove(position);
        articlesAdapter.notifyItemRemoved(position + AppController.getNumberOfColumnsForFeedsLists());
    }

    /* remove all read articles from the feeds */
    private FeedsDataResponse hideReadArticles(FeedsDataResponse data) {
        // Builds a copy of the response without read articles, keeping each feed id and the
        // more-pages flag; feeds that lose every article stay in the copy with empty lists.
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
     * Copy of a Twitter response without read items, keeping author, error text and the more-pages
     * flag, so checkTwitterApiLimit-style checks still see the error.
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

    /**
     * Font base and step: 10.5 sp base and a step of 1.5 × 1.75 = 2.625 per font setting; line
     * spacing values come from dimensions.
     */
    private void initResources() {
        // default article font size is 10.5sp
        defaultFontSize = 10.5f;

        // font size increment used when bigger text is needed
        fontSizeIncrement = 1.5f * 1.75f;

        defaultLineSpacing = res.getDimension(R.dimen.line_spacing_default);
        lineSpacingIncrement = res.getDimension(R.dimen.line_spacing_increment);
    }

    /**
     * Builds the OkHttp client for updateTopFeeds once per fragment: 15-second read and connect
     * timeouts and a 1,048,576-byte disk cache in "updateTopFeeds" under the app's cache dir.
     * initializeUpdateTopAdapter needs it first.
     */
    @SuppressWarnings("WeakerAccess")
    private void initializeCacheClient() {
        if (okCacheClientUpdateTop != null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();

        okHttpClient.setReadTimeout(15, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(15, TimeUnit.SECONDS);

        File file = new File(getActivity().getCacheDir(), "updateTopFeeds");
        int size = 1024 * 1024; /* the cache size in bytes */
        // One cache object is shared by all feed fragments, since they use the same folder.
        if (updateTopCache == null) {
            updateTopCache = new Cache(file, size);
        }
        okHttpClient.setCache(updateTopCache);

        okCacheClientUpdateTop = new OkClient(okHttpClient);
    }

    /**
     * Builds api_stg on first use; later calls return at once.
     */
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
                        // Each request carries "Authorization: Bearer " followed by the stored
                        // token.
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);
    }

    /**
     * Marks the stored country as the selected one and wires the region picker overlay. Without a
     * stored match, nothing is selected and the picker scrolls to index 0.
     */
    private void initializeCountrySelect(final FeedFragmentMaterial.ArticlesAdapter.ViewHolderRegionItem holderRegion) {
        holder = holderRegion;
        String selectedCountryId = AppController.getUserCountryIdSettings();
        ArrayList<Country> countries = AppController.getCountries();
        int selectedCountryIndex = 0; // by default, the first country is used for scrolling

        // Every country's selected flag is cleared first, so at most one ends up selected.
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

        // Final copy for use inside the click listener.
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

                // A new CountrySelect is made on each click, over the activity's shared list
                // views.
                CountrySelect mCountrySelect = new CountrySelect(getActivity(), mCountriesListView, mCountriesListViewCont, mSearchRegion, true);
                mCountrySelect.initialize();

                /* scroll to the current country to make it visible */
                Handler handler = new Handler();
                // The scroll to the selected country waits 300 ms after opening.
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

    /**
     * Loads this tab's cached list under the same key choice as bindOfflineItem, resets image
     * state, drops entries without an alias and binds in offline mode, which adds the offline
     * card.
     */
    private void initializeOfflineFeed() {
        ArrayList<Article> articlesOff = null;

        if (feedArticles == null) {
            return;
        }
        // The list is emptied and the adapter told before the cached items go in.
        feedArticles.clear();
        lastAdPosition = 0;
        if (articlesAdapter != null) {
            articlesAdapter.notifyDataSetChanged();
        }

        // Combined lists use the category id as cache key, as getMultipleFeedData saves them.
        if (mPage == 1 && subSections.size() > 1 && !mCategory.equals("Twitter") || mCategory.equals("Home") && mPage == 1) {
            // Is in sections but not twitter and page is 1 or Home page and first tab
            // There are set sections for this category
            articlesOff = AppController.loadFeed(getActivity(), mCategoryId, "normal");
        }
        else {
            if (mCategory.equals("Twitter") && (mPage == 1 || mPage == 2)) {
                // No sections for Twitter
                articlesOff = AppController.loadFeed(getActivity(), feedTitle, "normal");
            } else if (mCategory.equals("Home") && mPage == 2) {
                // Home digest tab
                articlesOff = AppController.loadFeed(getActivity(), "trending_digest", "normal");
            } else {
                // No sections for this category - single sub-section

                articlesOff = AppController.loadFeed(getActivity(), feedId, "normal");
            }
        }

        if (articlesOff != null) {
            feedArticles.addAll(articlesOff);
        }
        // Counts as loaded, so refresh() is allowed later.
        isFeedLoaded = true;

        if (feedArticles == null) {
            return;
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);
        // If in offline mode all images should be visible
        for (int i = 0; feedArticles.size() > i; ++i) {
            feedArticles.get(i).setIsImageGone(false);

            // Items without an alias URL are removed from the list
            if (feedArticles.get(i).getAlias() == null) {
                // i-- keeps the loop on the same index after a removal; e.g. removing index 3
                // makes the old index 4 the next one checked.
                feedArticles.remove(i--);
            }
        }

        // The list is wrapped as a one-feed response to reuse checkIfFeedIsEmpty; the wrapper
        // holds feedArticles itself, not a copy.
        FeedsDataResponse feedsDataResponse = new FeedsDataResponse();
        FeedDataResponse feedDataResponse = new FeedDataResponse();
        feedDataResponse.setArticles(feedArticles);
        ArrayList<FeedDataResponse> feedDataResponsesTmpM = new ArrayList<>();
        feedDataResponsesTmpM.add(feedDataResponse);
        feedsDataResponse.setFeeds(feedDataResponsesTmpM);
        // Set before the empty check, so the offline card and the later background reset apply.
        isInOfflineMode = true;

        if (checkIfFeedIsEmpty(feedsDataResponse)) {
            return;
        }

        // Hidden tabs bind later through setMenuVisibility.
        if (isFeedVisible) {
            bindFeedData();
        }
    }

    /**
     * Offline Pinned tab: shows the locally stored pins.
     */
    private void initializeOfflineMode() {
        bindPinnedData(AppController.loadPinnedItems());
    }

    /**
     * Sections come from AppController; subSections stays null when this category is not among
     * them.
     */
    private void initializeSections() {
        sections = loadSections();
        subSections = getSubSections();
    }

    /**
     * Builds the update-top API on the caching client, so initializeCacheClient must run first, as
     * onCreate does.
     */
    private void initializeUpdateTopAdapter() {
        feed_adapter_update_top = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT_FEED_API)
                .setClient(okCacheClientUpdateTop)
                .build();
        feed_api_update_top = feed_adapter_update_top.create(NewsTabApi.class);
    }

    /**
     * True means the Google card must not be offered: "never again" was stored.
     */
    private boolean isGoogleItemShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgain", false)) {
            return true;
        }
        return false;
    }

    /**
     * True means the Home "All" tip must not be offered.
     */
    private boolean isHomeAllTipShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgainHomeAll", false)) {
            return true;
        }
        return false;
    }

    /**
     * True means the Home "Best" tip must not be offered.
     */
    private boolean isHomeBestTipShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgainHomeBest", false)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true to keep the rating card out. Each call while not dismissed raises counterRate,
     * and the card is offered once the stored count exceeds 4: counts 0 to 4 are raised to 1 to 5
     * and return true, then 5 returns false on the 6th call.
     */
    private boolean isRateItemShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("rateItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgain", false)) {
            return true;
        }

        if (preferences.getInt("counterRate", 0) > 4) {
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("counterRate", preferences.getInt("counterRate", 0) + 1);
        editor.commit();

        return true;
    }

    /**
     * The share card waits until the rating card was dismissed for good, then follows the same
     * counter rule in its own preferences, offered on the 6th call.
     */
    private boolean isShareNewstabItemShown() {
        // Rate item should be prioritized
        if (!getActivity().getSharedPreferences("rateItemPrefs", getActivity().MODE_PRIVATE).getBoolean("showNeverAgain", false)) {
            return true; // Rate item is not shown, block share item
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("shareNewstabItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgain", false)) {
            return true;
        }

        if (preferences.getInt("counterRate", 0) > 4) {
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("counterRate", preferences.getInt("counterRate", 0) + 1);
        editor.commit();

        return true;
    }

    /**
     * The Facebook card waits until the share card was dismissed for good, then is offered once
     * its own count exceeds 9, on the 11th call.
     */
    private boolean isShareViaFacebookItemShown() {
        // Share item should be prioritized
        if (!getActivity().getSharedPreferences("shareNewstabItemPrefs", getActivity().MODE_PRIVATE).getBoolean("showNeverAgain", false)) {
            return true; // Share item is not shown, block it
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("shareViaFacebookItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgain", false)) {
            return true;
        }

        if (preferences.getInt("counterRate", 0) > 9) {
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("counterRate", preferences.getInt("counterRate", 0) + 1);
        editor.commit();

        return true;
    }

    /**
     * Needs an attached context and ads enabled in AppController.
     */
    private void loadAd(final boolean shouldLoad) {
        if (getContext() == null || !AppController.shouldLoadAd()) return;
        loadGoogleAd(shouldLoad);
    }

    /**
     * Requests one native ad that can arrive as an app install or a content ad. The ad is kept in
     * its field and bound into adHolder when one exists and shouldLoad is set; otherwise the next
     * ad-card bind shows it.
     */
    private void loadGoogleAd(final boolean shouldLoad) {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), ApplicationEnvironment.getNativeAdvancedAdUnitId());

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Show the app install ad.
                if (AppController.checkIfActivityIsDestroyed(getActivity())) {
                    return;
                }
                nativeAppInstallAd = ad;
                // The ad is kept even when not bound now.
                if (adHolder == null || !shouldLoad) {
                    return; // Ad holder not created yet or binding not requested
                }
                bindGoogleAdView(adHolder);
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                // Show the content ad.
                if (AppController.checkIfActivityIsDestroyed(getActivity())) {
                    return;
                }
                nativeContentAd = ad;
                if (adHolder == null || !shouldLoad) {
                    return; // Ad holder not created yet or binding not requested
                }
                bindGoogleAdView(adHolder);
            }
        });

        // Load failures are ignored; the card stays empty.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();

        // Non-production builds register two test devices with the request.
        if (ApplicationEnvironment.ENVIRONMENT_PRODUCTION){
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        else {
            adLoader.loadAd(new AdRequest.Builder().addTestDevice("371FE3449B6C755B65BA1D88A433E50B").addTestDevice("7BF56DEE4B69BDE5626A990BAA8ABA33").build());
        }
    }

    private ArrayList<Section> loadSections() {
        return AppController.getSections();
    }

    /**
     * Sets the read state of the article at mPosition. With view null the row is redrawn through
     * the adapter; with a row view its colors and icons change in place. The state is then stored
     * through AppController.
     */
    private void markArticleAsRead(final int mPosition, View view, boolean checkRead) {

        // Rows without an alias cannot be stored as read.
        if (feedArticles.get(mPosition).getAlias() == null) {
            return;
        }

        try {
            // Adapter positions add the getNumberOfColumnsForFeedsLists header slots to the list
            // index.
            feedArticles.get(mPosition).setMarkAsRead(checkRead);
            if (view == null && AppController.getNumberOfColumnsForFeedsLists() + mPosition >= 0) {
                // Adapter positions are offset by the header items
                articlesAdapter.notifyItemChanged(AppController.getNumberOfColumnsForFeedsLists() + mPosition);
            } else {


                // The in-place path touches views, so it stops if the activity is gone.
                if (AppController.checkIfActivityIsDestroyed(getActivity())) {
                    return;
                }


                ((ImageView) view.findViewById(R.id.feedIcon)).setColorFilter(AppHelper.getImageFiltered(checkRead));
                ((ImageView) view.findViewById(R.id.profileImage)).setColorFilter(AppHelper.getImageFiltered(checkRead));
                ((ImageView) view.findViewById(R.id.imageTumb)).setColorFilter(AppHelper.getImageFiltered(checkRead));
                if (view.findViewById(R.id.thumbnailImage) != null) {
                    ((ImageView) view.findViewById(R.id.thumbnailImage)).setColorFilter(AppHelper.getImageFiltered(checkRead));
                }

                ((TextView) view.findViewById(R.id.txtTitle)).setTextColor(checkRead ? res.getColor(R.color.lightGrayRead) : mainTextColor);
                ((TextView) view.findViewById(R.id.txtDescription)).setTextColor(checkRead ? res.getColor(R.color.lightGrayRead) : mainTextColor);
                ((TextView) view.findViewById(R.id.txtPubDate)).setTextColor(checkRead ? res.getColor(R.color.lightGrayRead) : secondaryTextColor);
                ((TextView) view.findViewById(R.id.txtGoogleRelated)).setLinkTextColor(checkRead ? res.getColor(R.color.lightGrayRead) : res.getColor(R.color.lightBlue));
                Glide.with(getActivity()).load(checkRead ? R.drawable.mark_as_read_pressed : R.drawable.mark_as_read_gray).into((ImageView) view.findViewById(R.id.mark_as_read_btn));

                ((TextView) view.findViewById(R.id.txtDescriptionInstedOfImage)).setTextColor(checkRead ? res.getColor(R.color.lightGrayRead) : mainTextColor);
            }

            initializeCommonAdapter();
            String feed_id_tmp;
            // Twitter items are stored under the tab's feedId, others under their own feed id.
            if (mCategory.equals("Twitter")) {
                feed_id_tmp = feedId;
            } else {
                feed_id_tmp = feedArticles.get(mPosition).getFeedId();
            }
            AppController.markAsRead(checkRead, feedArticles.get(mPosition).getAlias(), feed_id_tmp);
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a pin to the server. The caller has already switched the icon and flag; a failure or a
     * "false" reply switches the flag back and redraws the row.
     */
    private void pinArticle(final Article article, final int mPosition, final View view) {
        initializeCommonAdapter();
        api_stg.pinItem(article, new Callback<String>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                AppController.logError("pin_item", retrofitError);
                AppController.showToast("Something went wrong", getActivity());
                article.setIsPinned(false);
                if (articlesAdapter != null) {
                    articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
                }
            }

            @Override
            public void success(String r, Response response) {
                if (AppController.checkIfActivityIsDestroyed(getActivity()) || feedArticles == null || feedArticles.size() == 0) {
                    return;
                }

                // The server refused; the row shows unpinned again.
                if (r.equals("false")) {
                    article.setIsPinned(false);
                    articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
                    return;
                }
                // Newest pins go to the front of the stored list, and the pin history is saved
                // with it.
                pinnedArticles.add(0, article);
                AppController.savePinnedItems(pinnedArticles);
                AppController.savePinnedHistory(AppController.getPinnedHistory());

                // Refresh the item in the sibling tab
                if (mPage == 2 && !mCategory.equals(res.getString(R.string.instagram)) && !mCategory.equals(res.getString(R.string.twitter))) {
                    // Tab 2 tells tab 1 (pager position 0) to redraw the same alias, except for
                    // Instagram and Twitter.
                    FeedFragmentMaterial feedFragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(0);
                    if (feedFragment != null) {
                        feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
                    }
                }
                if (mPage == 1 && !mCategory.equals(res.getString(R.string.instagram)) && !mCategory.equals(res.getString(R.string.twitter))) {
                    FeedFragmentMaterial feedFragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(1);
                    if (feedFragment != null) {
                        feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
                    }
                }
            }
        });
    }

    /**
     * Registers each asset view with the ad view, fills them, then hands the ad to the view with
     * setNativeAd after the assets are set.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        // Set the views.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        // Populate the views
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // The large image shows only in the card layout and when the ad has images.
        if (layoutType == R.layout.article_item_card && nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0) {
            adView.getImageView().setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(nativeAppInstallAd.getImages().get(0).getUri()).into((ImageView) adView.getImageView());
        }
        else {
            adView.getImageView().setVisibility(View.GONE);
        }

        if (nativeAppInstallAd.getIcon() != null) {
            adView.getIconView().setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(nativeAppInstallAd.getIcon().getUri()).into((ImageView) adView.getIconView());
        }
        else {
            adView.getIconView().setVisibility(View.GONE);
        }

        // A missing price or store hides the view but keeps its space (INVISIBLE); a missing
        // rating removes it (GONE).
        if (nativeAppInstallAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
        }
        if (nativeAppInstallAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
            adView.findViewById(R.id.google_play_icon).setVisibility(View.INVISIBLE);
        }
        else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            adView.findViewById(R.id.google_play_icon).setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(R.drawable.google_play_icon).into((ImageView) adView.findViewById(R.id.google_play_icon));
        }

        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        }
        else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // The hide-ads link opens the premium dialog.
        adView.findViewById(R.id.hide_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showPremiumDialog(getActivity(), "Hide Ads", "Basic account is ad sponsored. Only premium users can remove ads. Please consider upgrading.", false);
            }
        });
        // Called last, after the asset views are registered.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Content ad counterpart of populateAppInstallAdView: headline, body, action, advertiser,
     * image in card rows, and logo when present.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        // Populate the Native Content Ad fields
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

        // The large image shows only in the card layout and when the ad has images.
        if (layoutType == R.layout.article_item_card && nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
            adView.getImageView().setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(nativeContentAd.getImages().get(0).getUri()).into((ImageView) adView.getImageView());
        }
        else {
            adView.getImageView().setVisibility(View.GONE);
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // The logo view is removed when the ad has no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.GONE);
        }
        else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.findViewById(R.id.hide_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showPremiumDialog(getActivity(), "Hide Ads", "Basic account is ad sponsored. Only premium users can remove ads. Please consider upgrading.", false);
            }
        });
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Warms Glide's disk cache at low priority, keeping the original download, and offers the
     * bitmap to the header preview. Null, empty and "null" URLs are skipped.
     */
    private void preloadImage(String imageURLSource) {
        if (imageURLSource == null || imageURLSource.equals("") || imageURLSource.equals("null")) {
            return;
        }

        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                AppController.addImageForHeaderPreview(bitmap);
            }
        };

        Glide
                .with(getActivity())
                .load(imageURLSource)
                .asBitmap()
                .dontTransform()
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Removes the first unpinned item, notifies the adapter and scrolls to top, then calls itself
     * to rescan from index 0; a scan that removes nothing ends it. E.g. [pinned, u1, pinned, u2]
     * takes three scans.
     */
    private void removeUnpinnedArticles() {
        boolean isRemoved = false;
        for (int i = 0; feedArticles.size() > i; i++) {
            AppController.checkIfArticleIsPinned(feedArticles.get(i));
            if (feedArticles.get(i).isPinned()) {
                continue;
            }
            feedArticles.remove(i);
            articlesAdapter.notifyItemRemoved(i + AppController.getNumberOfColumnsForFeedsLists());
            isRemoved = true;
            // Scroll to top after removing an unpinned item
            MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            break;
        }
        if (isRemoved) {
            removeUnpinnedArticles();
        }
    }

    /**
     * The in-memory flag is set either way; only disable writes the lasting preference.
     */
    private void saveGoogleItemOption(boolean disable) {
        isGoogleTipShown = true;
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (disable) {
            editor.putBoolean("showNeverAgain", true);
        }
        editor.commit();
    }

    /**
     * Sets the in-memory flag; isForever also stores the lasting dismissal.
     */
    private void saveHomeAllItemOption(boolean isForever) {
        isHomeAllTipShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("googleItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgainHomeAll", true);
        }
        editor.commit();

    }

    /**
     * Sets the in-memory flag; isForever also stores the lasting dismissal.
     */
    private void saveHomeBestItemOption(boolean isForever) {
        isHomeBestTipShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("googleItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgainHomeBest", true);
        }
        editor.commit();

    }

    /**
     * isForever dismisses for good; otherwise counterRate goes back to 0, so isRateItemShown
     * counts five more calls before offering the card again.
     */
    private void saveRateItemOption(boolean isForever) {
        isRateItemShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("rateItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        } else {
            editor.putInt("counterRate", 0);
        }
        editor.commit();

    }

    /**
     * Sets the in-memory flag; isForever also stores the lasting dismissal.
     */
    private void saveShareNewstabItemOption(boolean isForever) {
        isShareNewstabShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("shareNewstabItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        }
        editor.commit();

    }

    /**
     * Sets the in-memory flag; isForever also stores the lasting dismissal.
     */
    private void saveShareViaFacebookItemOption(boolean isForever) {
        isShareViaFacebookShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("shareViaFacebookItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        }
        editor.commit();

    }

    /**
     * Height = display height - app_bar_height_empty - no_feed_layout_margin, with that margin on
     * four sides and bottom alignment. E.g. 1920 px display, 600 px bar and 32 px margin give 1288
     * px.
     */
    private void setEmptyFeedLayoutHeight() {

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                displayMetrics.heightPixels - (int) res.getDimension(R.dimen.app_bar_height_empty)
                        - (int) res.getDimension(R.dimen.no_feed_layout_margin));
        int margin = (int) res.getDimension(R.dimen.no_feed_layout_margin);
        lp.setMargins(margin, margin, margin, margin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emptyFeedLayout.setLayoutParams(lp);

    }

    /**
     * The three faces carry ratings 1, 3 and 5; OnStarClickListener stores the picked value in the
     * send button's tag.
     */
    private void setEmptySmiles(ArticlesAdapter.ViewHolderItemRate eh) {
        eh.starCont.getChildAt(0).setOnClickListener(new OnStarClickListener(eh, 1));
        ((ImageView) eh.starCont.getChildAt(0)).setImageResource(R.drawable.smile_1);
        eh.starCont.getChildAt(1).setOnClickListener(new OnStarClickListener(eh, 3));
        ((ImageView) eh.starCont.getChildAt(1)).setImageResource(R.drawable.smile_2);
        eh.starCont.getChildAt(2).setOnClickListener(new OnStarClickListener(eh, 5));
        ((ImageView) eh.starCont.getChildAt(2)).setImageResource(R.drawable.smile_3);
    }

    /**
     * Sets one typeface on the first four views from fontFamily: 1 is getGeorgiaFont, 2 (the
     * default) getLightFont, 3 getRalewayFont, other values keep getLightFont.
     */
    private void setFontFamily(TextView txtTitle, TextView txtDescription, TextView txtFavicon,
                               TextView txtDescriptionLarge, TextView txtRefresh) {

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int choice = prefs.getInt("fontFamily", 2);

        Typeface typeface = AppController.getLightFont();
        // Unmatched values keep the light font set above.
        switch (choice) {
            case 1:
                typeface = AppController.getGeorgiaFont();
                break;
            case 2:
                typeface = AppController.getLightFont();
                break;
            case 3:
                typeface = AppController.getRalewayFont();
                break;
        }

        txtTitle.setTypeface(typeface);
        txtDescription.setTypeface(typeface);
        txtFavicon.setTypeface(typeface);
        txtDescriptionLarge.setTypeface(typeface);
    }

    /**
     * Sizes in dp from fontSize_new (default 2), base 10.5 and step 2.625. For step 2 in the card
     * layout: first view 10.5 + 5.25 - 1 + 5.25 - 0 = 20.0; second and third 10.5 + 5 + 5.25 -
     * 5.25 = 15.5; fourth 10.5 + 3 + 5.25 - 5.25 + 3 = 16.5.
     */
    private void setFontSize(TextView txtTitle, TextView txtDescription, TextView txtFavicon,
                             TextView txtDescriptionLarge, TextView txtRefresh) {

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int size = prefs.getInt("fontSize_new", 2);

        // Mini rows take 2 dp off the first view's size.
        int paddingTop = (layoutType == R.layout.article_item_card) ? 0 : 2;

        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + size * fontSizeIncrement - 1 + 2 * fontSizeIncrement - paddingTop);
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 + size * fontSizeIncrement - 2 * fontSizeIncrement);
        txtFavicon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 + size * fontSizeIncrement - 2 * fontSizeIncrement);

        // Card rows add 3 dp to the fourth view.
        int paddingBottom = 0;
        if (layoutType == R.layout.article_item_card) {
            paddingBottom = 3;
        }
        txtDescriptionLarge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 3 + size * fontSizeIncrement - 2 * fontSizeIncrement + paddingBottom);
    }

    /**
     * Mini rows only: a square image box sized by font step, and publisher padding by step and
     * family. Image-less rows take their left padding from article_title_padding_top instead.
     */
    private void setLayoutParams(View imageView, View titleTxt, boolean isLargePadding) {

        if (layoutType == R.layout.article_item_card) {
            return;
        }

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        int width = (int) res.getDimension(R.dimen.article_image_height);


        int paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left);
        int paddingTop = 0;

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int size = prefs.getInt("fontSize_new", 2);
        int choice = prefs.getInt("fontFamily", 2);

        // Steps 0 and 1 have no top padding; steps 2 to 4 add line_height for families 1 and 3,
        // e.g. step 3 with family 1 gives 3 × line_height, with family 3 gives 2 × line_height.
        switch (size) {
            case 0:
                width = (int) res.getDimension(R.dimen.article_image_height_0);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                paddingTop = 0;
                break;
            case 1:
                width = (int) res.getDimension(R.dimen.article_image_height_1);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                paddingTop = 0;

                break;
            case 2:
                width = (int) res.getDimension(R.dimen.article_image_height_2);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;

                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 1;
                }
                break;
            case 3:
                width = (int) res.getDimension(R.dimen.article_image_height_3);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);

                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;
                }
                break;
            case 4:
                width = (int) res.getDimension(R.dimen.article_image_height_4);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);

                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 4;
                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                }
                break;
        }

        imgParams.width = width;
        imgParams.height = width;
        imageView.setLayoutParams(imgParams);

        // Without an image the publisher line starts at the title padding.
        if (isLargePadding) {
            paddingLeft = res.getDimensionPixelOffset(R.dimen.article_title_padding_top);

        }

        titleTxt.setPadding(paddingLeft, paddingTop, (int) res.getDimension(R.dimen.article_action_buttons_height), 0);

    }

    /**
     * Hides the image box and shows the first 600 characters of the description, or the title, in
     * its place. A row whose bottom edge is at or above the list top gets one retry after 100 ms
     * instead.
     */
    private void showDescriptionInsteadOfImage(final ArticlesAdapter.ViewHolderArticle viewHolder, final Article article) {


        /* if visible */
        if ((viewHolder.itemView.getTop() + viewHolder.itemView.getHeight()) > 0) {

            ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
            viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

            viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
            if (article.getDescription() != null && !article.getDescription().equals("")) {
                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
            } else {
                if (article.getTitle() != null) {
                    viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
                }
            }

            // 50 ms later the text is laid out, and the overflow past 6 lines goes to the
            // expandable description as in bindArticle.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {

                        try {
                            viewHolder.txtDescriptionLarge.setText("..." + article.getDescription().substring(viewHolder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                        } catch (StringIndexOutOfBoundsException e) {
                        } catch (NullPointerException e) {
                        }

                    } else {
                        viewHolder.txtDescriptionLarge.setText("");
                    }


                }
            }, 50);

        } else { // not visible


            // The retry needs the bottom edge at or below the top (>= 0); a row still above stays
            // unchanged.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if ((viewHolder.itemView.getTop() + viewHolder.itemView.getHeight()) >= 0) { // item visible

                        ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                        viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

                        viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);

                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
                        } else {
                            if (article.getTitle() != null) {
                                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));

                            }
                        }

                        if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {

                            try {
                                viewHolder.txtDescriptionLarge.setText("..." + article.getDescription().substring(viewHolder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                            } catch (StringIndexOutOfBoundsException e) {
                            } catch (NullPointerException e) {
                            }


                        } else {
                            viewHolder.txtDescriptionLarge.setText("");
                        }

                    }
                }
            }, 100);
        }

    }

    /**
     * Shows the empty layout with a message chosen by flags: isEmptyPinned gives the pinned help,
     * isRateLimit the rate-limit text, isExecuteWithNoResult the error text with a refresh icon,
     * none "Feed is empty.". Offline replaces all of them with the offline text and a refresh
     * icon.
     */
    private void showEmptyFeedLayout(boolean isEmptyPinned, boolean isExecuteWithNoResult, boolean isRateLimit) {

        if (AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }

        ((MainActivity) getActivity()).updateAdsContainer();

        // Both flags are set, so setMenuVisibility does not bind again.
        isFeedLoaded = true;
        isFeedBinded = true;

        // articlesRecycler stays null when onCreateView returned early.
        if (articlesRecycler == null) {
            return;
        }

        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);

        emptyFeedLayout.setVisibility(View.VISIBLE);
        articlesRecycler.setVisibility(View.INVISIBLE);

        // internetConnection is the value from the last initializeFeed.
        if (internetConnection) {
            emptyFeedLayout.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            emptyFeedLayout.findViewById(R.id.refresh).clearAnimation();

            if (!isEmptyPinned) {

                if (!isRateLimit) {

                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText(feedTitle);
                    if (isExecuteWithNoResult) {
                        ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Oops... Something went wrong. Please try again later.");
                        showEmptyFeedRefreshIcon();
                    } else {
                        ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Feed is empty.");
                    }
                } else {
                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText("Twitter API");
                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Rate limit exceeded. Please try again later.");
                }
            } else {

                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText("Pinned is empty");
                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("You can save and tag news to read later or archive, by pinning it. Anything you pin shows up here.");
            }

        } else {
            showEmptyFeedRefreshIcon();

            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText(feedTitle);
            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Offline. Reconnect and try again.");
        }

        // emptyFeed makes setMenuVisibility show the colored pager background for this tab.
        emptyFeed = true;

        // Only the visible tab changes the shared pager background.
        if (isFeedVisible) {
            ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.textshow);

        emptyFeedLayout.startAnimation(animation);

    }

    /**
     * Shows the empty layout's refresh icon; a tap refreshes and spins it.
     */
    private void showEmptyFeedRefreshIcon() {
        emptyFeedLayout.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        emptyFeedLayout.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AppController.logUserAction("Refresh empty feed layout");

                refresh(false);

                RotateAnimation rotate = new RotateAnimation(0f, 720f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                // 6 runs of 2 seconds, 12 seconds of spinning.
                rotate.setRepeatCount(5);

                rotate.setDuration(2000);
                emptyFeedLayout.findViewById(R.id.refresh).startAnimation(rotate);

            }
        });
    }

    /**
     * Shows the plain empty layout and hides the paging bar.
     */
    private void showEmptyLayout() {
        emptyFeed = true;
        showEmptyFeedLayout(false, false, false);
        if (progressBarPaging.getVisibility() == View.VISIBLE) {
            progressBarPaging.setVisibility(View.GONE);
            progressBarPaging.startAnimation(animationDown);
        }
    }

    /**
     * Shows the new-stories bar with its refresh icon at rest.
     */
    private void showNewStoriesCont() {

        RelativeLayout newStoriesCont = (RelativeLayout) getActivity().findViewById(R.id.new_stories_cont);

        newStoriesCont.findViewById(R.id.refresh).clearAnimation();
        newStoriesCont.setVisibility(View.VISIBLE);
        newStoriesCont.startAnimation(animationUp);
    }

    /**
     * Step for the top rating: "not now" and "rate" both dismiss the card for good. The market:
     * link opens the store app; without one the web store page opens instead.
     */
    private void showStepThreeCont(final ArticlesAdapter.ViewHolderItemRate eh, final int position) {
        eh.stepOneCont.setVisibility(View.GONE);
        eh.stepThreeCont.setVisibility(View.VISIBLE);
        eh.stepThreeCont.findViewById(R.id.not_now_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRatingItem(position, true);
            }
        });
        eh.stepThreeCont.findViewById(R.id.rate_on_google_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appName = getActivity().getPackageName();
                hideRatingItem(position, true);

                try {
                    // ActivityNotFoundException means no app handles the market: scheme.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });
    }

    /**
     * Step for ratings below 5: asks for written feedback in a dialog. "Not now" dismisses the
     * card for good.
     */
    private void showStepTwoCont(final ArticlesAdapter.ViewHolderItemRate eh, final String message, final int position, final int rating) {
        eh.stepOneCont.setVisibility(View.GONE);
        eh.stepTwoCont.setVisibility(View.VISIBLE);
        eh.ratingMessage.setText(message);
        eh.stepTwoCont.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRatingItem(position, true);
            }
        });
        eh.stepTwoCont.findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View promptView = layoutInflater.inflate(R.layout.feedback_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(promptView);

                final EditText message = (EditText) promptView.findViewById(R.id.feedback_message);
                message.setTypeface(AppController.getLightFont());
                final EditText email = (EditText) promptView.findViewById(R.id.feedback_email);
                email.setTypeface(AppController.getLightFont());
                email.setText(AppController.getUser_2().getFullName());

                // An empty email shows a toast and sends nothing, leaving the card in place.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // check if email is empty
                                if (email.getText().toString().equals("")) {
                                    AppController.showToast("You have to specify your email", getActivity());
                                    return;
                                }
                                // The card is removed before the request is sent.
                                hideRatingItem(position, true);
                                applyFeedback(message.getText().toString(), rating, email.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.alert_btn_color));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));

            }
        });
    }

    /**
     * Runs when parsedArticlesCounter equals the list size while online: saves the list under
     * feedId and preloads images from the latest page. The page starts at (mCurrentPage - 2) × 20,
     * e.g. mCurrentPage 4 starts at index 40.
     */
    private void startPreLoadingImages() {

        if (parsedArticlesCounter == feedArticles.size() && internetConnection && getActivity() != null) {

            // cache the parsed feed, then preload the images of the latest page
            AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");

            // 20 matches the page size the feed requests use.
            int counter = (mCurrentPage - 2) * 20;
            for (int i = counter; i < feedArticles.size(); i++) {

                try {
                    if (feedArticles.get(i).getImageUrl() != null && !feedArticles.get(i).getImageUrl().equals("null")) {
                        preloadImage(feedArticles.get(i).getImageUrl());
                    } else if (feedArticles.get(i).getThumbnailUrl() != null && !feedArticles.get(i).getThumbnailUrl().equals("null")) {
                        preloadImage(feedArticles.get(i).getThumbnailUrl());
                    }

                    // Twitter rows preload the author picture, other rows the favicon.
                    if (mCategory.equals("Twitter") && feedArticles.get(i).getAuthor() != null) {
                        preloadImage(feedArticles.get(i).getAuthor().getProfilePictureUrl());
                    } else {
                        preloadImage(feedArticles.get(i).getFavIconUrl());
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }
    }

	/**
	 * Flag view of the last region card, or null before one is bound.
	 */
	public ImageView getCountryImageView() {
		return holder != null ? holder.countryFlag : null;
	}

	/**
	 * Returns the live list itself, null after onDetach.
	 */
	public ArrayList<Article> getArticles() {
		return feedArticles;
	}

	/**
	 * Drawable of the feed icon in the recycler's first child, or null when there is none.
	 */
	public Drawable getFeedFavIcon() {
		if(articlesRecycler != null && articlesRecycler.getChildAt(0) != null) {
			ImageView feedIcon = (ImageView) articlesRecycler.getChildAt(0).findViewById(R.id.feedIcon);
			if(feedIcon != null)
				return feedIcon.getDrawable();
		}
		return null;
	}

	/**
	 * Unpins on the server. A failure or "false" restores the pinned flag; success removes the
	 * stored pins with this alias, tells the paired tab and, in the Pinned tab, removes the row
	 * after 300 ms.
	 */
	private void unPinArticle(final Article item, final int mPosition, final View view) {
		initializeCommonAdapter();
		api_stg.unPinItem(item.getAlias(), new Callback<String>() {
			@Override
			public void failure(RetrofitError error) {
				AppController.logError("unpin_item", error);
				AppController.showToast("Something went wrong", getActivity());
				item.setIsPinned(true);
				if(articlesAdapter != null)
					articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
			}

			@Override
			public void success(String apiResponse, Response response) {
				if(AppController.checkIfActivityIsDestroyed(getActivity()) || feedArticles == null || feedArticles.size() == 0)
					return;

				// The server refused; the row shows pinned again.
				if(apiResponse.equals("false")) {
					item.setIsPinned(true);
					articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
					return;
				}

				// Back to front, so removing an entry does not skip the next one.
				for(int i = pinnedArticles.size() - 1; i >= 0; i--) {
					if(item.getAlias().equals(pinnedArticles.get(i).getAlias()))
						pinnedArticles.remove(i);
				}

				AppController.savePinnedItems(pinnedArticles);
				AppController.savePinnedHistory(AppController.getPinnedHistory());

				// Refresh the item in the first page's feed
				if(mPage == 2 && !mCategory.equals(res.getString(R.string.instagram)) &&
						!mCategory.equals(res.getString(R.string.twitter))) {
					// Tab 2 tells tab 1 (pager position 0) to redraw the same alias.
					FeedFragmentMaterial feedFragment = ((MainActivity) getActivity())
							.getFeedFragmentByPosition(0);
					if(feedFragment != null)
						feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
				}

				// Refresh the item in the second page's feed
				if(mPage == 1 && !mCategory.equals(res.getString(R.string.instagram)) &&
						!mCategory.equals(res.getString(R.string.twitter))) {
					FeedFragmentMaterial feedFragment = ((MainActivity) getActivity())
							.getFeedFragmentByPosition(1);
					if(feedFragment != null)
						feedFragment.refreshItem(feedArticles.get(mPosition).getAlias());
				}

				// Remove unpinned article
				if(mCategory.equals("Pinned")) {
					// view is the pin button; two parents up is the row layout.
					RelativeLayout mainLayout = (RelativeLayout) view.getParent().getParent();
					View textDescription = mainLayout.findViewById(R.id.txtDescription);
					// A non-zero height means the description is open; clicking expand collapses
					// it before the row goes.
					if(textDescription.getHeight() != 0) {
						View expandButton = mainLayout.findViewById(R.id.expandButton);
						expandButton.performClick();
					}

					// 300 ms gives the collapse time to run before the removal.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							feedArticles.remove(mPosition);
							MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
							articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
							if(feedArticles.size() == 0)
								showEmptyFeedLayout(true, false, false);
						}
					}, 300);
				}
			}
		});
	}

	public void getPinnedData() {
		initializeCommonAdapter();
		// A new random value from 0 to 9,999,999 is sent with each request.
		int cacheBuster = new Random().nextInt(10000000);
		api_stg.getPinnedData(cacheBuster, new Callback<OtherFeedData>() {
			@Override
			public void failure(RetrofitError error) {
				AppController.logError("get_pinned_feed", error);
				showEmptyFeedLayout(true, true, false);
			}

			@Override
			public void success(OtherFeedData result, Response response) {
				isFeedLoaded = true;
				bindPinnedData(result.getItems());
			}
		});
	}

	/**
	 * Redraws rows from the first visible adapter position on. Unless night mode changed and while
	 * the selected category index is 1, it also drops items no longer pinned and shows the pinned
	 * help text when none remain.
	 */
	public void findArticlesAndRefreshThem(boolean onNightModeChanged) {
		if(articlesRecycler == null || feedArticles == null || !isFeedBinded || feedArticles.size() == 0)
			return;

		// childCount + 2 positions are redrawn, e.g. 7 for 5 children; out-of-range positions are
		// caught.
		for(int i = 0; i <= articlesRecycler.getChildCount() + 1; i++) {
			int itemPosition = AppHelper.findFirstVisibleItemPosition(layoutManager) +
					AppController.getNumberOfColumnsForFeedsLists() + i;
			if(itemPosition >= 0) {
				try {
					articlesAdapter.notifyItemChanged(itemPosition);
				} catch (Exception e) {

				}
			}
		}

		// Drop articles that are no longer pinned
		if(!onNightModeChanged && SectionsViewPager.getCategorySelectedIndex() == 1) {
			removeUnpinnedArticles();
			if(feedArticles.size() == 0)
				showEmptyFeedLayout(true, false, false);
		}
	}

	/**
	 * Changes only items whose state differs, each redrawn through the adapter.
	 */
	public void markAllArticlesAsRead(boolean markAsRead) {
		for(int i = 0; i < feedArticles.size(); i++) {
			if((markAsRead && !feedArticles.get(i).getMarkAsRead()) ||
					(!markAsRead && feedArticles.get(i).getMarkAsRead()))
				markArticleAsRead(i, null, markAsRead);
		}
	}

	/**
	 * Runs once a load finished, or offline at any time, so a load in flight is not started again.
	 */
	public void refresh(boolean clearAllDataCaches) {
		if(isFeedLoaded || !Connectivity.isConnected(getActivity())) {
			SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id
					.swipe_container);
			swipeLayout.setColorSchemeColors(mSectionColor);
			isRefreshing = true;
			// The Twitter cursor goes back to "X" so page 1 is fetched.
			twitterLastId = "X";
			initializeFeed(clearAllDataCaches);
		}
	}

	/**
	 * Entry point of each load. It records connectivity, clears the list on a first load and
	 * chooses a source. Offline: Pinned reads local pins, others the cache after a random delay
	 * below 500 ms. Online: pinned, Twitter, combined (Home tab 1 or a tab 1 with several
	 * sub-sections), trending (Home tab 2) or a single feed.
	 */
	public void initializeFeed(boolean clearAllDataCaches) {
		if(feedArticles == null)
			return;

		shouldAnimateListItems = true;
		internetConnection = Connectivity.isConnected(getActivity());

		// A refresh keeps the old rows until the reply replaces them; a first load empties at
		// once.
		if(!isRefreshing && mCurrentPage == 1) {
			feedArticles.clear();
			lastAdPosition = 0;
			if(articlesAdapter != null)
				articlesAdapter.notifyDataSetChanged();

			if(articlesRecycler != null)
				articlesRecycler.setVisibility(View.INVISIBLE);
		}

		// Offline Pinned reads the stored pins at once.
		if(!internetConnection && mCategory.equals("Pinned")) {
			initializeOfflineMode();
			return;
		} else if(!internetConnection) {
			// Show offline feed from cache
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initializeOfflineFeed();
				}
			}, new Random().nextInt(500));
		} else {
			// Tells setMenuVisibility not to start another request.
			isFeedRequestSent = true;

			if(mCategory.equals("Pinned"))
				getPinnedData();
			else if(mCategory.equals(res.getString(R.string.twitter)))
				getTwitterData();
			else if(mPage == 1 && (mCategory.equals("Home") || subSections.size() > 1)) {
				getMultipleFeedData(mCurrentPage, clearAllDataCaches);
			} else if(mPage == 2 && mCategory.equals("Home")) {
				getTrendingFeedData(clearAllDataCaches);
			} else
				getSingleFeedData(mCurrentPage, clearAllDataCaches);
		}

		// Remembered for onCreateView's reload check.
		categoryTitleIndex = mCategory;
	}

	/**
	 * Combined request for the sub-sections from createUrlHashes, 20 per page; a refresh asks for
	 * page 1. With clearAllDataCaches a random value from 0 to 9,999,999 is sent, otherwise an
	 * empty string.
	 */
	public void getMultipleFeedData(final int currentPage, final boolean clearAllDataCaches) {
		call = AppController.getFeedApi().getMultipleFeedData(createUrlHashes(), 20,
				isRefreshing ? 1 : currentPage, clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000))
						: "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());

				// Looks up the section's last active feed index.
				int lastActiveIndex = 0;
				for(int i = 0; i < sections.size(); i++) {
					if(sections.get(i).getId().equals(mCategoryId)) {
						lastActiveIndex = sections.get(i).getLastActiveFeedIndex();
					}
				}

				// Saves under mCategoryId and binds only when the tab is visible and the section
				// is opened or has no active feed.
				if((lastActiveIndex == 0 || AppController.isSectionOpened()) && isFeedVisible) {
					AppController.saveFeed(feedArticles, mCategoryId, getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				// A call cancelled by onDetach is not retried.
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				// Up to 3 retries, 1 second apart, when the message contains "closed", "shutdown"
				// or "REFUSED_STREAM"; the counter rises when the retry runs.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getMultipleFeedData(currentPage, clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_multiple_feed");
				// The error text with refresh icon is shown unless AppController has exactly 2
				// sections, which gives "Feed is empty." instead.
				showEmptyFeedLayout(false, AppController.getSections().size() != 2, false);
			}
		});
	}

	/**
	 * Single-feed request by feedId and feedUrl, 20 per page, with the same cache value and retry
	 * rules as the combined request; the reply is saved under feedId.
	 */
	public void getSingleFeedData(final int currentPage, final boolean clearAllDataCaches) {
		call = AppController.getFeedApi().getSingleFeedData(feedId, feedUrl, 20,
				isRefreshing ? 1 : currentPage, clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000)) : "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());
				if(isFeedVisible) {
					AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getSingleFeedData(currentPage, clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_single_feed");
				// A failure shows the error text with the refresh icon.
				showEmptyFeedLayout(false, true, false);
			}
		});
	}

	/**
	 * Trending request for Home's tab 2, 20 items, with no page number; the reply is saved under
	 * "trending_digest".
	 */
	public void getTrendingFeedData(final boolean clearAllDataCaches) {
		call = AppController.getFeedApi().getTrendingFeedData(createUrlHashes(), 20,
				clearAllDataCaches ? String.valueOf(new Random().nextInt(10000000)) : "");
		call.enqueue(new retrofit2.Callback<FeedsDataResponse>() {
			@Override
			public void onResponse(Call<FeedsDataResponse> call, retrofit2.Response<FeedsDataResponse> response) {
				bindNormalData(clearAllDataCaches, response.body());
				if(isFeedVisible) {
					AppController.saveFeed(feedArticles, "trending_digest", getActivity(), "normal");
					bindFeedData();
				}
			}

			@Override
			public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
				if(call != null && call.isCanceled())
					return; // Request cancelled from detach(). Do not try again.
				if(retryCounter < 3 && t != null && t.getMessage() != null && (t.getMessage()
						.contains("closed")
						|| t.getMessage().contains("shutdown") || t.getMessage().contains("REFUSED_STREAM"))) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getTrendingFeedData(clearAllDataCaches);
							retryCounter++;
						}
					}, 1000);
					return;
				}
				handleNormalFeedErrorResponse(t, "read_trending_feed");
				showEmptyFeedLayout(false, AppController.getSections().size() != 2, false);
			}
		});
	}

	/**
	 * The recycler, null before onCreateView.
	 */
	public RecyclerView getList() {
		return articlesRecycler;
	}

	/**
	 * Loads the shared show and hide animations before any bind uses them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Load the animations
		animationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_grow_fade_in_from_bottom);
		animationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_shrink_fade_out_from_bottom);
	}

	/**
	 * A configuration change scrolls the pager's list back to the top.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
	}

	/**
	 * Reads the arguments, finds this category's sub-sections and stops when there are none.
	 * Otherwise builds the caching client before the adapter that needs it, copies the tab's feed
	 * fields, reads theme and font values and starts an ad load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();

		mCategory = getArguments().getString("ARG_CATEGORY");
		mCategoryId = getArguments().getString("ARG_CATEGORY_ID");
		mPage = getArguments().getInt("ARG_PAGE");
		mSectionColor = SectionsViewPager.getColorScheme();
		mSectionColorHex = SectionsViewPager.getColorSchemeHex();

		initializeSections();

		// onCreateView checks the same null and returns a bare view.
		if(subSections == null)
			return;

		// Order matters: the update-top adapter needs the client built first.
		initializeCacheClient();
		initializeUpdateTopAdapter();
		getUrlAndPageTitleArgs(subSections, mPage);

		getThemePreferences();
		initResources();
		loadAd(true);
	}

	/**
	 * Inflates the page and wires the spinners, empty layout and recycler. Adapter positions are
	 * list index plus getNumberOfColumnsForFeedsLists, as the notify calls throughout assume.
	 */
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_page, container, false);

		// No sub-sections: the bare view is returned and no load starts.
		if(subSections == null)
			return view;

		settingsPrefs = getActivity().getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		if(AppController.isLandscape())
			layoutParams.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.progress_bar_bottom_margin_landscape));
		else
			layoutParams.setMargins(0, 0, 0, (int)res.getDimension(R.dimen.progress_bar_bottom_margin_portrait));
		progressBar.setLayoutParams(layoutParams);
		progressBar.getIndeterminateDrawable().setColorFilter(mSectionColor, PorterDuff.Mode.SRC_ATOP);

		progressBarPaging = (SmoothProgressBar) view.findViewById(R.id.progressBar);
		AppHelper.initializeProgressBar(getResources(), progressBarPaging, getActivity());

		emptyFeedLayout = (LinearLayout) view.findViewById(R.id.emptyFeedLayout);
		emptyFeedLayout.setVisibility(View.GONE);
		setEmptyFeedLayoutHeight();

		articlesRecycler = (RecyclerView) view.findViewById(R.id.articles_recycler);

		// Landscape or tablet use a staggered grid with getNumberOfColumnsForFeedsLists columns;
		// phones use a linear list. Change animations are turned off below, so notifyItemChanged
		// redraws without a cross-fade.
		if(AppController.isLandscape() || AppController.isTablet()) {
			layoutManager = new WrapContentStaggeredGridLayoutManager(AppController
					.getNumberOfColumnsForFeedsLists(), 1);
			articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles),
					AppController.getNumberOfColumnsForFeedsLists());
		} else {
			layoutManager = new WrapContentLinearLayoutManager(getActivity());
			articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles));
		}

		articlesRecycler.setLayoutManager(layoutManager);
		articlesRecycler.setAdapter(articlesAdapter);
		((SimpleItemAnimator) articlesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

		// Retrieve the BottomNavigationView from MainActivity
		BottomNavigationView bottomNavigationView =
				(BottomNavigationView) getActivity().findViewById(R.id.navigation);

		// Scroll listener bound to the bottom navigation
		onScrollListener = new OnRecyclerScrollListener(bottomNavigationView);

		// Tab 1 loads when the category differs from the last one loaded (a reference comparison);
		// other tabs load when setMenuVisibility asked earlier.
		if((mPage == 1 && mCategory != categoryTitleIndex) || mInitialize) {
			initializeFeed(false);
			mInitialize = false;
		}

		return view;
	}

	/**
	 * Releases the list and views; callbacks arriving later check for the nulls set here.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// Empties the list the adapter holds before the reference is dropped.
		feedArticles.clear();

		feedArticles = null;
		articlesAdapter = null;
		emptyFeedLayout = null;
		progressBar = null;
		progressBarPaging = null;

		// Cancelling the feed call makes its failure callback return without retrying.
		if(call != null) {
			call.cancel();
			call = null;
		}

		if(facebookNativeAd != null) {
			facebookNativeAd.setAdListener(null);
			facebookNativeAd = null;
			nativeAdListener = null;
		}

		try {
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

    /**
     * Per scroll event: loads more near the end, hides or shows the bottom bar, can mark passed
     * rows read, resets the header and adjusts bottom margins by screen position.
     */
    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Whether the bottom bar is hidden, so each slide animation plays once per change.
         */
        boolean barHidden;
        private BottomNavigationView bottomNavigationView;
        Animation animationBottomSlideIn, animationBottomSlideOut;

        public OnRecyclerScrollListener(BottomNavigationView bottomNavigationView) {
            this.bottomNavigationView = bottomNavigationView;
            animationBottomSlideIn = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.nav_bar_slide_in);
            animationBottomSlideOut = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.nav_bar_slide_out);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // Loads more when the last visible adapter position is 1, 3 or 4 before the end, e.g.
            // with 45 adapter items at 44, 42 or 41.
            if (moreArticlesAvailable && (AppHelper.findLastVisibleItemPosition(layoutManager) ==
                    (articlesAdapter.getItemCount() - 3) ||
                    AppHelper.findLastVisibleItemPosition(layoutManager) ==
                            (articlesAdapter.getItemCount() - 4) ||
                    AppHelper.findLastVisibleItemPosition(layoutManager) ==
                            (articlesAdapter.getItemCount() - 1)) && !isPagingInitiated) {
                //load the next page of articles
                getMoreArticles();
            }

            //handle card enter animation
            shouldAnimateListItems = false;
            // Measured once, from the second child.
            if (cardWidth == 0) {
                if (recyclerView != null && recyclerView.getChildAt(1) != null) {
                    cardWidth = (int) (recyclerView.getChildAt(1).getWidth() / res.getDisplayMetrics().density);
                }
            }

            //hide, show bottom navigation when scrolling
            if (currentOffset + dy > currentOffset) {
                //hide bottom navigation when scrolling down
                if (!barHidden) {
                    // currentOffset + dy > currentOffset holds for dy > 0, a downward scroll; the
                    // bar hides once.
                    bottomNavigationView.startAnimation(animationBottomSlideOut);
                    bottomNavigationView.setVisibility(View.GONE);
                    barHidden = true;
                }
            } else if (barHidden) {
                // The first event with dy of 0 or less brings the bar back.
                bottomNavigationView.startAnimation(animationBottomSlideIn);
                bottomNavigationView.setVisibility(View.VISIBLE);
                barHidden = false;
            }

            //mark as read when scroll
            if (currentOffset + dy > currentOffset) {
                //we are scrolling down
                if (settingsPrefs != null && settingsPrefs.getBoolean("marAsReadOnScroll", false)) {
                    // With marAsReadOnScroll set, rows scrolled past are marked read on downward
                    // scrolls.
                    ArrayList<Integer> visiblePositions = AppHelper.findItemPositionForMarkAsRead(layoutManager);
                    // One position: that row is marked read.
                    if (visiblePositions.size() == 1) {
                        if (visiblePositions.get(0) >= 0 &&
                                feedArticles != null &&
                                feedArticles.get(visiblePositions.get(0)).getAlias() != null &&
                                !feedArticles.get(visiblePositions.get(0)).getMarkAsRead()) {
                            markArticleAsRead(visiblePositions.get(0), null, true);
                        }
                    } else if (visiblePositions.size() == 2) {
                        Integer firstVisiblePosition = visiblePositions.get(0);
                        Integer lastVisiblePosition = visiblePositions.get(1);
                        // Two positions: checks last - 3 up to last - 1, skipping the first; e.g.
                        // [7, 10] checks 8 and 9.
                        if (lastVisiblePosition > 0) {
                            //mark the preceding items as read if they aren't marked as read
                            for (int i = lastVisiblePosition - (visiblePositions.size() + 1); i < lastVisiblePosition; i++) {
                                if (i != firstVisiblePosition && i >= 0 &&
                                        feedArticles != null &&
                                        feedArticles.get(i).getAlias() != null &&
                                        !feedArticles.get(i).getMarkAsRead()) {
                                    markArticleAsRead(i, null, true);
                                }
                            }
                        }

                    } else if (visiblePositions.size() == 3) {
                        Integer firstVisiblePosition = visiblePositions.get(0);
                        Integer secondVisiblePosition = visiblePositions.get(1);
                        Integer lastVisiblePosition = visiblePositions.get(2);
                        if (lastVisiblePosition > 0) {
                            // Three positions: checks last - 5 up to last - 1, skipping the first
                            // two.
                            for (int i = lastVisiblePosition - (visiblePositions.size() + 2); i < lastVisiblePosition; i++) {
                                if (i != secondVisiblePosition && i != firstVisiblePosition && i >= 0 &&
                                        feedArticles != null &&
                                        feedArticles.get(i).getAlias() != null &&
                                        !feedArticles.get(i).getMarkAsRead()) {
                                    markArticleAsRead(i, null, true);
                                }
                            }
                        }
                    }
                }
            }
            // Updated after the direction checks, which compare against the old value.
            currentOffset += dy;

            //animate header title scroll
            View firstItem = articlesRecycler.getChildAt(0);
            // With the header as first child, scrolling back up (currentOffset below lastOffset)
            // while the first card sits at least a header height down resets the header to the
            // top.
            if (firstItem != null && firstItem instanceof MaterialViewPagerHeaderView) {
                //the children may not be laid out yet
                int scrollViewTop;
                try {
                    if (AppController.isLandscape() || AppController.isTablet()) {
                        if (articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()) != null) {
                            scrollViewTop = articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()).getTop() + 20;
                        } else {
                            scrollViewTop = 0;
                        }
                    } else {
                        scrollViewTop = articlesRecycler.getChildAt(1).getTop();
                    }

                    // The threshold differs for mini and card layouts.
                    float scrollViewHalf = layoutType == R.layout.article_item ? res.getDimension(R.dimen.header_top_mini_cards) : res.getDimension(R.dimen.header_top_large_cards);

                    //show animated header text only when the first card is visible
                    if (scrollViewTop >= scrollViewHalf && currentOffset < lastOffset) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Kept for the next event's direction check.
            lastOffset = currentOffset;

            //adjust the item margins by their position on screen when scrolling
            int[] coordinates = new int[]{0, 0};
            // Child index runs from last - first down to 0; a missing child ends the event.
            articlesRecycler.getLocationOnScreen(coordinates);
            int center;

            //start the loop from the first visible item position to the last visible item position
            for (int i = AppHelper.findFirstVisibleItemPosition(layoutManager); i <= AppHelper.findLastVisibleItemPosition(layoutManager); i++) {
                if (articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)) == null) {
                    return;
                }
                //important for getLocation on screen to reset the array
                int[] coordinatesItem = new int[]{0, 0};
                try {
                    articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).getLocationOnScreen(coordinatesItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //get the item center (one item is divided into 2 parts)
                center = coordinatesItem[1] + articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).getMeasuredHeight() / 2;

                //if the item center is > 0 and < SCREEN_HEIGHT/2 grow the bottom margin with the center
                if (center > 0 && center < SCREEN_HEIGHT / 2) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).getLayoutParams();
                    // Rows centered in the top half get bottom margin center / 120 for mini rows
                    // or center / 20 for cards, e.g. a card centered at 400 px gets 20 px.
                    params.bottomMargin = center / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).setLayoutParams(params);
                }

                //if the item center is > SCREEN_HEIGHT/2 and < SCREEN_HEIGHT shrink the bottom margin towards the screen bottom
                if (center > SCREEN_HEIGHT / 2 && center < SCREEN_HEIGHT) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).getLayoutParams();
                    // Rows in the bottom half use the distance to the screen bottom, so margins
                    // peak near mid-screen; e.g. with 1920 px, a card centered at 1500 gets 21 px.
                    params.bottomMargin = (SCREEN_HEIGHT - center) / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Called by the pager as this tab becomes current or not. On show: marks the feed visible
     * under the section rule, records it as selected, sets the pager background, then binds loaded
     * data or loads an empty list. On hide: 800 ms later, tabs other than 0, 1 and the last start
     * loading in the background.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && getArguments().getInt("ARG_PAGE") != 0) {
            //on the second page the feed is not marked visible while the section is closed and has an active feed
            if (getArguments().getInt("ARG_PAGE") != 1 || AppController.isSectionOpened() ||
                    ((Section) AppController.getSections().get(SectionsViewPager.getCategorySelectedIndex())).getLastActiveFeedIndex() <= 0) {
                isFeedVisible = true;
            }

            //handle hiding of the colored background on non-empty lists
            if (articlesAdapter == null) {
                // The view does not exist yet; onCreateView starts the load.
                mInitialize = true;
                return;
            }
            // This tab becomes the one updateTopFeeds checks.
            SELECTED_FEED_ID = feedId;

            if (!emptyFeed && isFeedVisible) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).hideColoredBackground();
            } else if (isFeedVisible) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }

            // Data loaded while hidden is saved and bound now.
            if (isFeedLoaded && !isFeedBinded) {
                AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");
                bindFeedData();
            } else if (articlesAdapter.getItemCount() < AppController.getNumberOfColumnsForFeedsLists() + 1 && !isFeedRequestSent) {
                initializeFeed(false);
            }
        } else {
            // 800 ms later the activity may be gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
                    //don't call initialize if the fragment is [news, top news, page.getCount()-1]
                    PagerSlidingTabStrip pageTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.materialviewpager_pagerTitleStrip);
                    // Tabs not shown yet start loading in the background.
                    if (!isFeedVisible && getArguments().getInt("ARG_PAGE") != 1 && getArguments().getInt("ARG_PAGE") != 0 &&
                            pageTabStrip != null && getArguments().getInt("ARG_PAGE") != pageTabStrip.getPageCount()) {
                        initializeFeed(false);
                    }
                }
            }, 800);
        }
    }

    /**
     * Set selected country from setting layout
     *
     * @param country the country to select
     */
    public void setSelectedCountry(Country country) {
        // The selection is stored before the flag loads.
        AppController.setUserCountryIdSettings(country.getId());

        if (country.getFlagUrl() != null) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    if (AppController.checkIfActivityIsDestroyed(getActivity()))
                        return;
                    // The flag goes into the last region card; MainActivity.showSignInCont is
                    // called after it arrives.
                    if (holder != null) {
                        holder.countryFlag.setImageBitmap(bitmap);
                    }
                    ((MainActivity) getActivity()).showSignInCont();
                }
            };
            //encode the spaces in the flag url
            Glide.with(getActivity())
                    .load(country.getFlagUrl().replace(" ", "%20"))
                    .asBitmap()
                    .into(target);
        }
        if (holder != null) {
            holder.countryName.setText(country.getName());
        }

        //mark the country as selected
        country.setSelected(true);
    }

    /**
     * Redraws a visible row of this tab showing the given alias; the paired tab calls it after pin
     * and read changes. List indices out of range are caught.
     */
    public void refreshItem(String mArticleId) {
        if (articlesRecycler != null && feedArticles != null && isFeedBinded) {
            for (int i = 0; i <= articlesRecycler.getChildCount(); i++) {

                // Adapter position = counter + first visible position + header slots.
                int childPosition = i + AppHelper.findFirstVisibleItemPosition(layoutManager) + AppController.getNumberOfColumnsForFeedsLists();

                String articleId = "";
                //the position may be outside the current articles list
                try {
                    if ((childPosition - AppController.getNumberOfColumnsForFeedsLists()) >= 0 &&
                            feedArticles.get(childPosition - AppController.getNumberOfColumnsForFeedsLists()) != null) {
                        articleId = feedArticles.get(childPosition - AppController.getNumberOfColumnsForFeedsLists()).getAlias();
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                //if the current article is visible then refresh the current items
                if (articleId != null && articleId.equals(mArticleId) && childPosition >= 0) {
                    articlesAdapter.notifyItemChanged(childPosition);
                }
            }
        }
    }

    /**
     * Asks the server which feeds have new top stories, through the caching client, and shows the
     * new-stories bar when the selected feed is among them. A reply served from the HTTP cache is
     * ignored.
     */
    public void updateTopFeeds() {
        ArrayList<SubSection> subsecs = new ArrayList<>();

        // Sections 0 and 1 are skipped, so with 2 sections there is nothing to ask about.
        if (mCategory == null || feed_api_update_top == null || sections == null || sections.size() == 2) {
            return;
        }

        // Home and Twitter ask about sub-sections of every section from index 2 except the listed
        // type; others ask about their own section.
        if (mCategory.equals("Home") || mCategory.equals("Twitter")) {

            for (int i = 2; i < sections.size(); i++) {

                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    ArrayList<SubSection> subSecs = sections.get(i).getSubSections();
                    for (int j = (subSecs != null && subSecs.size() > 1) ? 1 : 0; subSecs != null && j < (subSecs.size()); j++) {
                        subsecs.add(subSecs.get(j));
                    }
                }
            }
        } else {

            for (int i = 2; i < sections.size(); i++) {
                if (sections.get(i).getId().equals(mCategoryId)) {
                    ArrayList<SubSection> subSecs = sections.get(i).getSubSections();

                    for (int j = (subSecs != null && subSecs.size() > 1) ? 1 : 0; subSecs != null && j < (subSecs.size()); j++) {
                        subsecs.add(subSecs.get(j));
                    }
                }
            }
        }

        // No hashes, no request.
        String hashes = AppController.getUrlHashes(subsecs);
        if (hashes.equals("")) return;

        feed_api_update_top.updateTopFeeds(hashes, new Callback<UpdateTopResults>() {
            @Override
            public void success(UpdateTopResults updateTopResults, Response response) {

                // The cache-source header is looked up by name. Its value decides whether this
                // response came from the HTTP cache.
                String responseSource = null;
                for (Header header : response.getHeaders()) {
                    if ("OkHttp-Response-Source".equals(header.getName())) {
                        responseSource = header.getValue();
                    }
                }

                // OkHttp 2 sets this header; "CACHE 200" and "CONDITIONAL_CACHE 304" mean the body
                // came from the cache.
                if ("CACHE 200".equals(responseSource) || "CONDITIONAL_CACHE 304".equals(responseSource))
                    return;

                // Nothing to show without results or a list.
                if (articlesRecycler == null || updateTopResults == null || updateTopResults.getResults() == null || updateTopResults.getResults().size() == 0)
                    return;

                //check if the current feed that is selected is the All feed or not
                if (SELECTED_FEED_ID.equals(sections.get(0).getId() + "-100")) {
                    // A selected id equal to the first section's id plus "-100" shows the bar for
                    // any result.
                    showNewStoriesCont();
                    return;
                } else {

                    // For other sections the same suffix form matches when a result's feed id is
                    // one of the section's sub-sections.
                    for (int i1 = 0; i1 < sections.size(); i1++) {

                        if (SELECTED_FEED_ID.equals(sections.get(i1).getId() + "-100")) {

                            for (int j = 0; j < updateTopResults.getResults().size(); j++) {
                                if (sections.get(i1).getSubSections() == null) return;

                                for (int k = 0; k < sections.get(i1).getSubSections().size(); k++) {
                                    if (sections.get(i1).getSubSections().get(k).getId().equals(updateTopResults.getResults().get(j).getFeedId())) {
                                        showNewStoriesCont();
                                        return;
                                    }
                                }
                            }

                        } else if (sections.get(i1).getSubSections() != null && sections.get(i1).getSubSections().size() > 1) {
                            // A selected single sub-section matches only a result with its own id.
                            for (int k = 0; k < sections.get(i1).getSubSections().size(); k++) {

                                if (SELECTED_FEED_ID.equals(sections.get(i1).getSubSections().get(k).getId())) {
                                    for (int j = 0; j < updateTopResults.getResults().size(); j++) {

                                        if (sections.get(i1).getSubSections().get(k).getId().equals(updateTopResults.getResults().get(j).getFeedId())) {
                                            showNewStoriesCont();
                                            return;
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("update_feeds", error);
            }
        });
    }

    /**
     * Saves the home best item option, then removes the item from the list
     */
    private class OnGotItHomeBestClick implements View.OnClickListener {

        /**
         * List index at bind time; removal uses it unchanged.
         */
        int mPosition;

        public OnGotItHomeBestClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveHomeBestItemOption(true);

            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }

    /**
     * Saves the home all item option, then removes the item from the list
     */
    private class OnGotItHomeAllClick implements View.OnClickListener {

        /**
         * List index at bind time; removal uses it unchanged.
         */
        int mPosition;

        public OnGotItHomeAllClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveHomeAllItemOption(true);

            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }

    /**
     * Highlights the picked face, stores its rating 1, 3 or 5 in the send button's tag and shows
     * the button; offline only a toast appears.
     */
    private class OnStarClickListener implements View.OnClickListener {
        int mIndex;
        ArticlesAdapter.ViewHolderItemRate mHolder;

        public OnStarClickListener(ArticlesAdapter.ViewHolderItemRate holder, int index) {
            this.mIndex = index;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Rate Newstab (pick star)");
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                // Faces reset first so only the picked one is highlighted; cancel options close.
                setEmptySmiles(mHolder);
                mHolder.cancelOptionsCont.setVisibility(View.GONE);
                switch (mIndex) {
                    case 1:
                        //Don't like it
                        ((ImageView) mHolder.starCont.getChildAt(0)).setImageResource(R.drawable.smile_1_pr);
                        mHolder.ratingTxt.setText("Don't like it");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        mHolder.sendRating.setTag(1);
                        break;
                    case 3:
                        //It's ok
                        ((ImageView) mHolder.starCont.getChildAt(1)).setImageResource(R.drawable.smile_2_pr);
                        mHolder.ratingTxt.setText("It's OK");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        mHolder.sendRating.setTag(3);
                        break;
                    case 5:
                        //Love it
                        ((ImageView) mHolder.starCont.getChildAt(2)).setImageResource(R.drawable.smile_3_pr);
                        mHolder.ratingTxt.setText("Love it");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        mHolder.sendRating.setTag(5);
                        break;
                }
            }
        }
    }

    /**
     * Reads the rating from the tag set by the faces: 1 to 3 ask why, 4 thanks and asks more, 5
     * goes to the store step.
     */
    private class OnSendRatingClickListener implements View.OnClickListener {

        int mPosition;
        ArticlesAdapter.ViewHolderItemRate mHolder;

        public OnSendRatingClickListener(ArticlesAdapter.ViewHolderItemRate holder, int position) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Send rating");
            // The tag is the value OnStarClickListener stored.
            int rating = (Integer) mHolder.sendRating.getTag();
            switch (rating) {
                case 1:
                case 2:
                case 3:
                    showStepTwoCont(mHolder, "That's unfortunate. We'd love to hear why...", mPosition, rating);
                    break;
                case 4:
                    showStepTwoCont(mHolder, "Thanks. We'd love to hear more...", mPosition, (Integer) mHolder.sendRating.getTag());
                    break;
                case 5:
                    showStepThreeCont(mHolder, mPosition);
                    break;
            }
        }
    }

    /**
     * Shows two options: child 0 dismisses the card for good, child 1 resets the counter so it
     * returns.
     */
    private class OnCancelRatingClickListener implements View.OnClickListener {

        ArticlesAdapter.ViewHolderItemRate mHolder;
        int mPosition;

        public OnCancelRatingClickListener(ArticlesAdapter.ViewHolderItemRate holder, int position) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Cancel rating item");
            // The send button hides while the cancel options show.
            mHolder.cancelOptionsCont.setVisibility(View.VISIBLE);
            mHolder.sendRating.setVisibility(View.GONE);
            mHolder.cancelOptionsCont.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRatingItem(mPosition, true);
                }
            });
            mHolder.cancelOptionsCont.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRatingItem(mPosition, false);
                }
            });
        }
    }

    /**
     * Opens the article URL in a browser, first marking it read by clicking the row's mark-as-read
     * button. Offline shows a toast.
     */
    private class OnShowOriginalItemClick implements View.OnClickListener {

        private String alias;
        private String url;

        public OnShowOriginalItemClick(String alias, String url) {
            this.alias = alias;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                // Position is the last index with this alias, or 0 when none matches.
                int position = 0;
                for (int i = 0; feedArticles.size() > i; i++) {
                    if (alias != null && alias.equals(feedArticles.get(i).getAlias())) {
                        position = i;
                    }
                }
                // The click goes through OnMarkAsReadItemClick, so the paired tab is told too.
                if (!feedArticles.get(position).getMarkAsRead()) {
                    ((LinearLayout) v.getParent()).findViewById(R.id.mark_as_read_btn).performClick();
                }
                AppController.logUserAction("Open article in browser");
                AppHelper.openUrlInBrowser(getActivity(), url);
            }
        }
    }

    /**
     * Toggles the read state; three parents up from the button is the row view for the in-place
     * update. The paired tab then redraws the same alias.
     */
    private class OnMarkAsReadItemClick implements View.OnClickListener {

        String alias;

        public OnMarkAsReadItemClick(String alias) {
            this.alias = alias;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("MarkAsRead/Unread article");
            if (alias == null) {
                return;
            }
            // Position is the last index with this alias, or 0 when none matches.
            int position = 0;
            for (int i = 0; feedArticles.size() > i; i++) {
                if (alias.equals(feedArticles.get(i).getAlias())) {
                    position = i;
                }
            }
            if (!feedArticles.get(position).getMarkAsRead()) {
                markArticleAsRead(position, (View) v.getParent().getParent().getParent(), true);
            } else {
                markArticleAsRead(position, (View) v.getParent().getParent().getParent(), false);
            }
            if (mPage == 2 &&
                    !mCategory.equals(res.getString(R.string.instagram)) &&
                    !mCategory.equals(res.getString(R.string.twitter))) {
                FeedFragmentMaterial fragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(0);
                if (fragment != null) {
                    fragment.refreshItem(feedArticles.get(position).getAlias());
                }
            }
            if (mPage == 1 &&
                    !mCategory.equals(res.getString(R.string.instagram)) &&
                    !mCategory.equals(res.getString(R.string.twitter))) {
                FeedFragmentMaterial fragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(1);
                if (fragment != null) {
                    fragment.refreshItem(feedArticles.get(position).getAlias());
                }
            }
        }

    }

    /**
     * Compares with the stored pins to choose pin or unpin. Non-premium users with more than 4
     * entries in the pin history cannot add another, e.g. the 6th pin opens the premium dialog.
     */
    private class OnPinnedItemClick implements View.OnClickListener {

        Article article;

        public OnPinnedItemClick(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                AppController.logUserAction("Pin/unpin article");
                int position = 0;
                for (int i = 0; feedArticles.size() > i; i++) {
                    if (article.getAlias().equals(feedArticles.get(i).getAlias())) {
                        position = i;
                    }
                }

                // Stored pins are reloaded, replacing any list bindPinnedData set.
                pinnedArticles = AppController.loadPinnedItems();
                boolean isAlreadyPinned = false;
                for (int t = 0; pinnedArticles.size() > t; t++) {
                    if (pinnedArticles.get(t).getAlias() != null &&
                            article.getAlias() != null &&
                            pinnedArticles.get(t).getAlias().equals(article.getAlias())) {
                        isAlreadyPinned = true;
                        break;
                    }
                }
                // The limit applies to new pins only; unpinning stays allowed.
                if(!isAlreadyPinned){
                    if(AppController.getPinnedHistory().size() > 4 && !AppController.isPremiumAccount()){
                        AppController.showPremiumDialog(getActivity(),
                                "Get unlimited Pins (read later)",
                                "Basic account is limited to five pins. Only premium users can pin more than five. Please consider upgrading.",
                                false);
                        return;
                    }
                }

                // Stored as pinned but not flagged on this row, outside Pinned: only the icon is
                // corrected, no request is sent.
                if (!article.isPinned() && isAlreadyPinned && !mCategory.equals("Pinned")) {
                    //Set pressed icon
                    ((PinImageView) v).setPinned(true);
                    Glide.with(getActivity()).load(R.drawable.pinned_item_pressed)
                            .into((ImageView) v);
                } else {
                    // The format is "0_NT_" + full name + "_NT_" + username, e.g. "0_NT_Full
                    // Name_NT_user". Without an author, "Unknown" stands in for both values.
                    article.setOtherParams(article.getAuthor() != null ? "0_NT_" + article.getAuthor().getFullName() + "_NT_" + article.getAuthor().getUsername() : "0_NT_Unknown_NT_Unknown");
                    // The flag is switched before the request; pinArticle and unPinArticle switch
                    // it back on failure.
                    article.setIsPinned(!isAlreadyPinned);
                    //Set pinned icon
                    Glide.with(getActivity()).load(article.isPinned() ? R.drawable.pinned_item_pressed : R.drawable.pinned_item_grey)
                            .into((ImageView) v);
                    ((PinImageView) v).setPinned(article.isPinned());

                    // New pins go into the history first, so the limit counts them.
                    if (!isAlreadyPinned) {
                        AppController.getPinnedHistory().add(article.getAlias());
                        pinArticle(article, position, v);
                    } else {
                        for (int t = 0; t < AppController.getPinnedHistory().size(); t++) {
                            if (article.getAlias().equals(AppController.getPinnedHistory().get(t))) {
                                AppController.getPinnedHistory().remove(t);
                            }
                        }
                        unPinArticle(article, position, v);
                    }
                }
            }
        }
    }

    /**
     * Dismisses the Google card for good, closes the tips overlay and removes the card at its
     * bind-time index.
     */
    private class OnGotItClick implements View.OnClickListener {

        int mPosition;

        public OnGotItClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveGoogleItemOption(true);
            ((RelativeLayout) getActivity().findViewById(R.id.google_tips_cont)).setVisibility(View.GONE);
            MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }

    /**
     * Shows the tips overlay with the first tip's right margin set to display width - add button
     * x, e.g. 1080 - 900 = 180. Status-bar margins are added once, guarded by AppController's
     * flag.
     */
    private class OnShowMeTipsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MaterialViewPagerHelper.getAnimator(getActivity()).smoothScrollRecyclerToTop();
            final RelativeLayout googleTipsCont = (RelativeLayout) getActivity().findViewById(R.id.google_tips_cont);
            googleTipsCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    googleTipsCont.setVisibility(View.GONE);
                    googleTipsCont.startAnimation(animationDown);
                }
            });
            TextView tipOne = (TextView) getActivity().findViewById(R.id.google_tip_one);
            // Screen x of the add-content button.
            int[] coords = new int[2];
            getActivity().findViewById(R.id.action_add_content).getLocationOnScreen(coords);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipOne.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin,
                    getActivity().getWindowManager().getDefaultDisplay().getWidth() - coords[0],
                    params.bottomMargin);
            tipOne.setLayoutParams(params);
            googleTipsCont.setVisibility(View.VISIBLE);
            googleTipsCont.startAnimation(animationUp);

            // The guard keeps the margins from growing on each click.
            if (AppController.isGreaterThenKitKat() && !AppController.isTipMarginsAlreadyApplied()) {
                TextView tOne = (TextView) googleTipsCont.findViewById(R.id.google_tip_one);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tOne.getLayoutParams();
                p.topMargin += (int) getResources().getDimension(R.dimen.status_bar_height);
                tOne.setLayoutParams(p);
                TextView tTwo = (TextView) googleTipsCont.findViewById(R.id.google_tip_two);
                RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) tTwo.getLayoutParams();
                pp.topMargin += (int) getResources().getDimension(R.dimen.status_bar_height);
                tTwo.setLayoutParams(pp);
                AppController.setTipMarginsAlreadyApplied(true);
            }
        }
    }

    /**
     * Expands or collapses the description by animating its height between 0 and line count × row
     * height for the font step + twice the bottom padding + related-links height for Google
     * articles + action button height for mini rows. E.g. 4 lines of 40 px, padding 8 and a 48 px
     * bar give 224 px.
     */
    private class ExpandCollapseClickListener implements View.OnClickListener {

        Article article;
        /**
         * Top padding of the publisher line saved on expand and restored on collapse.
         */
        int publisherContPaddingTop;

        public ExpandCollapseClickListener(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(final View v) {
            AppController.logUserAction("Expand/collapse article");

            final RelativeLayout itemView = (RelativeLayout) v.getParent();

            final AnimatedTextView desc = (AnimatedTextView) itemView.findViewById(R.id.txtDescription);
            ViewGroup.LayoutParams params = desc.getLayoutParams();

            final LinearLayout actionButttonsCont = (LinearLayout) itemView.findViewById(R.id.action_buttons_cont);
            final LinearLayout dividerLine = (LinearLayout) itemView.findViewById(R.id.dividerLine);
            final TextView txtGoogleRelated = (TextView) itemView.findViewById(R.id.txtGoogleRelated);

            SharedPreferences fontSizePrefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
            int fontSize = fontSizePrefs.getInt("fontSize_new", 2);

            int height = 0;
            int padding = 0;

            // Row height and left padding per font step 0 to 4; other values leave 0.
            switch (fontSize) {
                case 0:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_0);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                    break;
                case 1:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_1);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                    break;
                case 2:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_2);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                    break;
                case 3:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_3);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);
                    break;
                case 4:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_4);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);
                    break;
            }

            // Height 0 means collapsed.
            if (params.height == 0) {
                ResizeAnimation mAnimation = new ResizeAnimation(desc);
                mAnimation.setDuration(200);
                // The target height is computed from the current line count.
                mAnimation.setParams(0, height * desc.getLineCount() + desc.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)));
                desc.startAnimation(mAnimation);
                desc.setIsExpanded(true);

                ImageView expandBtn = (ImageView) itemView.findViewById(R.id.expandButton);
                expandBtn.setImageResource(R.drawable.expand_button_up);

                if (layoutType == R.layout.article_item) {
                    // Mini rows show up to 5 title lines while expanded.
                    TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    txtTitle.setMaxLines(5);

                    if (!article.isImageGone()) {
                        View publisherInfoCont = ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont);
                        publisherInfoCont.setPadding(padding, publisherInfoCont.getPaddingTop(), (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                        publisherContPaddingTop = publisherInfoCont.getPaddingTop();
                    }
                }
                //show buttons on delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionButttonsCont.setVisibility(View.VISIBLE);
                        txtGoogleRelated.setVisibility(View.VISIBLE);

                        if (layoutType == R.layout.article_item) {
                            dividerLine.setVisibility(View.VISIBLE);

                            TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                            // Titles over 2 lines move the publisher line down.
                            if (txtTitle.getLineCount() > 2) {
                                if (!article.isImageGone())
                                    ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont).setPadding((int) res.getDimension(R.dimen.article_publisher_info_padding_left_mini),
                                            (int) res.getDimension(R.dimen.article_title_padding_top_mini),
                                            (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                            }
                            if (android.os.Build.VERSION.SDK_INT <= 17) {
                                articlesRecycler.scrollBy(0, 1);
                            }
                        }
                    }
                }, 200);
            } else {
                // Same height formula, animated back to 0.
                ResizeAnimation mAnimation = new ResizeAnimation(desc);
                mAnimation.setDuration(200);
                mAnimation.setParams(desc.getLineCount() * height + desc.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)), 0);
                desc.startAnimation(mAnimation);
                desc.setIsExpanded(false);

                ImageView expandBtn = (ImageView) itemView.findViewById(R.id.expandButton);
                expandBtn.setImageResource(R.drawable.expand_button_down);

                // Card rows keep the action buttons; mini rows hide them.
                actionButttonsCont.setVisibility(layoutType == R.layout.article_item_card ? View.VISIBLE : View.INVISIBLE);
                txtGoogleRelated.setVisibility(View.GONE);

                if (layoutType == R.layout.article_item) {
                    dividerLine.setVisibility(View.GONE);

                    TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    // Collapsed mini rows go back to 2 title lines.
                    txtTitle.setMaxLines(2);

                    if (!article.isImageGone()) {
                        View publisherInfoCont = ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont);
                        publisherInfoCont.setPadding(padding, publisherContPaddingTop, (int) res.getDimension(R.dimen.article_action_buttons_height), 0);
                    }
                }
                //update layout on delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (android.os.Build.VERSION.SDK_INT <= 17) {
                            articlesRecycler.scrollBy(0, 1);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Adapter over feedArticles itself. Cards (types above 5000) use their type as view type;
     * articles use their index, so every article row inflates layoutType.
     */
    public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Article> mArticles;
        /**
         * Layout fixed when the adapter is made; it also sets the fragment's layoutType.
         */
        int layoutType;

        public ArticlesAdapter(ArrayList<Article> list) {
            mArticles = list;

            // Stable ids come from Article.getIndex.
            setHasStableIds(true);
            layoutType = getLayoutType();
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }

        @Override
        public long getItemId(int position) {
            // Card items use the same index source for their id.
            return mArticles.get(position).getIndex();
        }

        /**
         * Cards keep their type so onCreateViewHolder picks their layout.
         */
        public int getItemViewType(int position) {

            if (mArticles.get(position).getItemType() > 5000) {
                return mArticles.get(position).getItemType();
            } else {
                return mArticles.get(position).getIndex();
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            try {
                // Case values repeat the TYPE_ constants.
                switch (holder.getItemViewType()) {
                    case 9999:
                        ViewHolderItemRate rateItem = (ViewHolderItemRate) holder;
                        bindRateItem(rateItem, position);
                        break;
                    case 8888:
                        ViewHolderShareViaFacebookItem shareViaFacebookItem = (ViewHolderShareViaFacebookItem) holder;
                        bindShareViaFacebookItem(shareViaFacebookItem, position);
                        break;
                    case 8800:
                        ViewHolderShareNewstabItem shareNewstabItem = (ViewHolderShareNewstabItem) holder;
                        bindShareNewstabItem(shareNewstabItem, position);
                        break;
                    case 7700:
                        ViewHolderRegionItem homeTipItem = (ViewHolderRegionItem) holder;
                        bindHomeAllTipItem(homeTipItem, position);
                        break;
                    case 7770:
                        ViewHolderRegionItem homeBestItem = (ViewHolderRegionItem) holder;
                        bindHomeBestTipItem(homeBestItem, position);
                        break;
                    case 9900:
                        ViewHolderRegionItem googleTipItem = (ViewHolderRegionItem) holder;
                        bindGoogleTipItem(googleTipItem, position);
                        break;
                    case 9990:
                        ViewHolderOfflineItem offlineItem = (ViewHolderOfflineItem) holder;
                        bindOfflineItem(offlineItem);
                        break;
                    case 9876:
                        // The holder is kept, so an ad that loads later is bound into it too.
                        adHolder = (ViewHolderAdItem) holder;
                        bindGoogleAdView(adHolder);
                        break;
                    default:
                        ViewHolderArticle viewHolderArticle = (ViewHolderArticle) holder;
                        bindArticle(viewHolderArticle, mArticles.get(position), position);
                        break;
                }

                // Enter animation offset grows 100 ms per position, e.g. position 6 starts after
                // 600 ms.
                if (shouldAnimateListItems) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardsanim);
                    anim.setStartOffset(position * 100);
                    holder.itemView.startAnimation(anim);
                }

            } catch (Exception e) {
                // Binding errors are printed and the row keeps what was set.
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            View v;

            // The rating card has dark and light layouts; the other cards use one.
            if (i == 9999) {
                if (AppController.isDarkThemeApplied()) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_item_dark, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_item_light, parent, false);
                }
                return new ViewHolderItemRate(v);
            } else if (i == 9900) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 7700) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_all_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 7770) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_best_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 8800) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_newstab_item_light, parent, false);
                return new ViewHolderShareNewstabItem(v);
            } else if (i == 8888) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_via_facebook_item_light, parent, false);
                return new ViewHolderShareViaFacebookItem(v);
            } else if (i == 9876) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_card, parent, false);
                return new ViewHolderAdItem(v);
            } else if (i == 9990) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_item_light, parent, false);
                return new ViewHolderOfflineItem(v);
            } else {
                // Any view type not listed is an article row in layoutType.
                v = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
                return new ViewHolderArticle(v);
            }
        }

        /**
         * Views of an article row looked up by id once per holder; layouts may lack some of them.
         */
        public class ViewHolderArticle extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView pubDateText;
            public RelativeLayout descriptionInsteadOfImageCont;
            public TextView txtDescriptionLargeInsteadOfImage;
            public TextView txtDescriptionLarge;
            public TextView txtGoogleRelated;
            public ImageView feedIcon;
            public CircleImageView profileImage;
            public JCropImageView imageView;
            public ImageView thumbnailImage;
            public LinearLayout imageViewBcg;
            public PinImageView pin;
            public ImageView share;
            public ImageView markAsRead;
            public ImageView expandBtn;
            public ImageView showOriginal;
            public ImageView comment;
            public LinearLayout dividerLine;
            public ImageView playIcon;
            public ImageView playIconThumb;
            public ImageView boltIcon;

            public ViewHolderArticle(View view) {
                super(view);

                titleText = (TextView) view.findViewById(R.id.txtTitle);
                pubDateText = (TextView) view.findViewById(R.id.txtPubDate);
                descriptionInsteadOfImageCont = (RelativeLayout) view.findViewById(R.id.descriptionContInstedOfImage);
                txtDescriptionLargeInsteadOfImage = (TextView) view.findViewById(R.id.txtDescriptionInstedOfImage);
                txtDescriptionLarge = (TextView) view.findViewById(R.id.txtDescription);
                txtGoogleRelated = (TextView) view.findViewById(R.id.txtGoogleRelated);
                feedIcon = (ImageView) view.findViewById(R.id.feedIcon);
                profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
                imageView = (JCropImageView) view.findViewById(R.id.imageTumb);
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnailImage);
                imageViewBcg = (LinearLayout) view.findViewById(R.id.image_background);
                pin = (PinImageView) view.findViewById(R.id.pinned_btn);
                share = (ImageView) view.findViewById(R.id.shared_btn);
                markAsRead = (ImageView) view.findViewById(R.id.mark_as_read_btn);
                expandBtn = (ImageView) view.findViewById(R.id.expandButton);
                showOriginal = (ImageView) view.findViewById(R.id.show_original_btn);
                comment = (ImageView) view.findViewById(R.id.comment_btn);
                dividerLine = (LinearLayout) view.findViewById(R.id.dividerLine);
                playIcon = (ImageView) view.findViewById(R.id.play_icon);
                playIconThumb = (ImageView) view.findViewById(R.id.play_icon_thumb);
                boltIcon = (ImageView) view.findViewById(R.id.boltIcon);
            }
        }

        /**
         * Views of the three-step rating card.
         */
        public class ViewHolderItemRate extends RecyclerView.ViewHolder {
            RelativeLayout stepOneCont;
            RelativeLayout stepTwoCont;
            RelativeLayout stepThreeCont;
            LinearLayout starCont;
            TextView ratingTxt;
            TextView ratingMessage;
            Button sendRating;
            ImageView cancelRating;
            LinearLayout cancelOptionsCont;

            public ViewHolderItemRate(View view) {
                super(view);

                stepOneCont = (RelativeLayout) view.findViewById(R.id.step_one_cont);
                stepTwoCont = (RelativeLayout) view.findViewById(R.id.step_two_cont);
                stepThreeCont = (RelativeLayout) view.findViewById(R.id.step_three_cont);
                starCont = (LinearLayout) view.findViewById(R.id.stars_cont);
                ratingTxt = (TextView) view.findViewById(R.id.rating_txt);
                ratingMessage = (TextView) view.findViewById(R.id.rating_massage);
                sendRating = (Button) view.findViewById(R.id.send_rating);
                cancelRating = (ImageView) view.findViewById(R.id.cancel_rating);
                cancelOptionsCont = (LinearLayout) view.findViewById(R.id.cancel_options_cont);
            }
        }

        /**
         * Views shared by the Google, Home "All" and Home "Best" cards.
         */
        public class ViewHolderRegionItem extends RecyclerView.ViewHolder {
            Button gotIt;
            Button showMeTips;
            LinearLayout countrySelect;
            ImageView countryFlag;
            TextView countryName;
            TextView mainTitle;
            TextView tipText;

            public ViewHolderRegionItem(View view) {
                super(view);

                gotIt = (Button) view.findViewById(R.id.got_it);
                showMeTips = (Button) view.findViewById(R.id.show_me_tips);
                countrySelect = (LinearLayout) view.findViewById(R.id.country_select);
                countryFlag = (ImageView) view.findViewById(R.id.country_flag);
                countryName = (TextView) view.findViewById(R.id.country_name);
                mainTitle = (TextView) view.findViewById(R.id.main_title);
                tipText = (TextView) view.findViewById(R.id.tip_text);
            }
        }

        /**
         * Views of the offline card.
         */
        public class ViewHolderOfflineItem extends RecyclerView.ViewHolder {
            TextView lastModified;
            TextView offlineLabel;
            ImageView refresh;

            public ViewHolderOfflineItem(View view) {
                super(view);

                lastModified = (TextView) view.findViewById(R.id.last_modified);
                offlineLabel = (TextView) view.findViewById(R.id.offline_label);
                refresh = (ImageView) view.findViewById(R.id.refresh);
            }
        }

        /**
         * Views of the share card.
         */
        public class ViewHolderShareNewstabItem extends RecyclerView.ViewHolder {
            Button noThanks;
            Button shareNewstab;
            ImageView image1;
            ImageView image2;
            TextView title;
            TextView subTitle;

            public ViewHolderShareNewstabItem(View view) {
                super(view);

                noThanks = (Button) view.findViewById(R.id.no_thanks);
                shareNewstab = (Button) view.findViewById(R.id.share_newstab);
                image1 = (ImageView) view.findViewById(R.id.imageView35);
                image2 = (ImageView) view.findViewById(R.id.imageView55);
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.sub_title);
            }
        }

        /**
         * Views of the Facebook card.
         */
        public class ViewHolderShareViaFacebookItem extends RecyclerView.ViewHolder {
            Button noThanks;
            LikeView likeNewstab;
            ShareButton shareNewstab;
            ImageView image;
            TextView title;
            TextView subTitle;

            public ViewHolderShareViaFacebookItem(View view) {
                super(view);

                noThanks = (Button) view.findViewById(R.id.no_thanks);
                likeNewstab = (LikeView) view.findViewById(R.id.like_newstab);
                shareNewstab = (ShareButton) view.findViewById(R.id.share_newstab);
                image = (ImageView) view.findViewById(R.id.imageView55);
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.sub_title);
            }
        }

        /**
         * No fields; bindGoogleAdView finds the ad views in itemView.
         */
        public class ViewHolderAdItem extends RecyclerView.ViewHolder {

            public ViewHolderAdItem(View view) {
                super(view);
            }
        }
    }

}
