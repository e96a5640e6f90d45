/*
 * Shows a scrollable preview of one feed's articles inside a MaterialViewPager page. onCreate
 * reads the feed identity from the fragment arguments. onCreateView builds the list and calls
 * initializeFeed, which fetches either an RSS feed through a Retrofit 2 API or a tagged Twitter
 * feed through a Retrofit 1 RestAdapter; results are appended to the shared feedArticles list,
 * which ArticlesAdapter reads directly. bindFeedData reveals the list and later asks a parse
 * service for each article's full data, refreshing single items as answers arrive, while
 * bindArticle and bindImage choose per item between a large image, a thumbnail or the description,
 * using per-Article flags and a 7 second fallback timer. onDetach nulls the shared list and views,
 * and many asynchronous callbacks return early when they find those fields null.
 */
package oblevex;

import activities.AppController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.jimcoven.view.JCropImageView;
import com.newstab.R;

import de.hdodenhof.circleimageview.CircleImageView;

import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.AnimatedTextView;
import daltador.views.MyLeadingMarginSpan2;
import daltador.views.ResizeAnimation;
import daltador.views.WrapContentLinearLayoutManager;
import daltador.views.WrapContentStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import material_viewpager.MaterialViewPagerHeaderView;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.OtherFeedData;

import ralvato.NewsTabApi;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedPreviewFragmentMaterial extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_ID = "ARG_ID";
    public static final String ARG_URL = "ARG_URL";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_DOMAIN = "ARG_DOMAIN";
    public static final String ARG_ICON = "ARG_ICON";
    public static final String ARG_IS_TWITTER_FEED = "ARG_IS_TWITTER_FEED";
    /**
     * Read once from the system display metrics when the class is initialized, so it keeps that
     * value for the life of the process; the scroll listener uses it and its half to size card
     * margins.
     */
    public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
    // Define/redefine your views here
    RecyclerView articlesRecycler;
    /**
     * Either a WrapContentLinearLayoutManager or a WrapContentStaggeredGridLayoutManager, chosen
     * in onCreateView; the AppHelper first and last visible position helpers are given this object
     * wherever visibility decides whether an item is refreshed or its fallback runs.
     */
    RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter positions in this wrapper sit ahead of article indexes by
     * getNumberOfColumnsForFeedsLists, which every item notification here adds to the article
     * index.
     */
    RecyclerViewMaterialAdapter articlesAdapter;
    /**
     * Shared by reference with ArticlesAdapter, so clearing or adding here changes what the
     * adapter reports; onDetach sets it to null, and asynchronous code treats null as a sign that
     * the fragment is gone.
     */
    ArrayList<Article> feedArticles = new ArrayList<Article>();
    String feedTitle, feedUrl, feedDomain, feedIcon, feedId;
    boolean isTwitterFeed;
    RecyclerView.OnScrollListener onScrollListener;
    /**
     * Selects between the card behaviour and the R.layout.article_item behaviour in the bind,
     * expand and scroll code; it starts as the card layout.
     */
    int layoutType = R.layout.article_item_card;
    /**
     * Filled by getThemePreferences from the dark or light theme; articles marked as read override
     * the text colors with the light gray read color.
     */
    int mainTextColor, secondaryTextColor, listItemBackground, dividerColor, imageBackgroundColor;
    LinearLayout emptyFeedLayout;
    ProgressBar progressBar;

    // Declare fragment handled variables here
    private Resources res;
    int mPage;
    /**
     * Tints the progress spinner; onCreate sets it to the light blue color resource.
     */
    int mSectionColor;
    String mSectionColorHex;
    /**
     * currentOffset accumulates every vertical scroll delta, and lastOffset holds its value from
     * the previous onScrolled call, so a drop between them means the user scrolled up.
     */
    private int currentOffset;
    private int lastOffset;
    /**
     * Loaded in onAttach; animationUp reveals the description area or the title, and animationDown
     * fades the progress bar and the image area out.
     */
    private Animation animationUp, animationDown;

    /**
     * Staggers the card entrance animation across the list children; startLayoutAnimation in
     * bindFeedData plays it when the list becomes visible.
     */
    private LayoutAnimationController lac;

    /**
     * Kept from onAttach and used as the context for Glide, preferences, toasts and the
     * MaterialViewPager helper, including from callbacks that run long after the view is built.
     */
    private Activity mActivity;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static FeedPreviewFragmentMaterial getNewInstance(int aPageNumber, String aFeedId, String aFeedUrl, String aFeedTitle, String aFeedDomain, String aFeedIcon, boolean aIsTwitterFeed) {
        FeedPreviewFragmentMaterial fragment = new FeedPreviewFragmentMaterial();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, aPageNumber);
        args.putString(ARG_ID, aFeedId);
        args.putString(ARG_URL, aFeedUrl);
        args.putString(ARG_TITLE, aFeedTitle);
        args.putString(ARG_DOMAIN, aFeedDomain);
        args.putString(ARG_ICON, aFeedIcon);
        args.putBoolean(ARG_IS_TWITTER_FEED, aIsTwitterFeed);
        // Passing the values through setArguments lets the framework restore them when it
        // recreates the fragment; onCreate reads them back with these same keys.
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Runs before onCreate and onCreateView, so the animations and the layout controller exist for
     * every later step. The 0.2 delay starts each child's cardsanim after a fifth of the animation
     * duration has passed for the previous child.
     */
    @Override
    public void onAttach(Activity aActivity) {
        super.onAttach(aActivity);
        mActivity = aActivity;
        animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.abc_shrink_fade_out_from_bottom);
        lac = new LayoutAnimationController(AnimationUtils.loadAnimation(getActivity(), R.anim.cardsanim), 0.2f);
    }

    /**
     * Reads the feed identity back from the arguments written by getNewInstance. res must be
     * assigned before getThemePreferences runs, because that method resolves its colors through
     * it.
     */
    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        // The code bellow initialize your fragment variables here
        res = getResources();
        mPage = getArguments().getInt(ARG_PAGE);
        feedId = getArguments().getString(ARG_ID);
        feedUrl = getArguments().getString(ARG_URL);
        feedTitle = getArguments().getString(ARG_TITLE);
        feedDomain = getArguments().getString(ARG_DOMAIN);
        feedIcon = getArguments().getString(ARG_ICON);
        isTwitterFeed = getArguments().getBoolean(ARG_IS_TWITTER_FEED);
        mSectionColor = res.getColor(R.color.lightBlue);
        mSectionColorHex = "#00B8F5";
        getThemePreferences();
    }

    /**
     * Inflates the page, positions and tints the progress bar, prepares the hidden empty-feed
     * panel and the list, then starts loading. Portrait phones get a single-column linear list;
     * landscape or tablets get a staggered grid whose column count is also passed to the wrapping
     * adapter.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle savedInstanceState) {
        View view = aInflater.inflate(R.layout.fragment_page, aContainer, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // The spinner's bottom margin comes from an orientation-specific dimension, read through
        // the res field set in onCreate.
        if (AppController.isLandscape()) {
            params.setMargins(0, 0, 0, (int) res.getDimension(R.dimen.progress_bar_bottom_margin_landscape));
        } else {
            params.setMargins(0, 0, 0, (int) res.getDimension(R.dimen.progress_bar_bottom_margin_portrait));
        }
        progressBar.setLayoutParams(params);
        progressBar.getIndeterminateDrawable().setColorFilter(this.mSectionColor, PorterDuff.Mode.SRC_ATOP);

        emptyFeedLayout = (LinearLayout) view.findViewById(R.id.emptyFeedLayout);
        emptyFeedLayout.setVisibility(View.GONE);
        setEmptyFeedLayoutHeight();

        articlesRecycler = (RecyclerView) view.findViewById(R.id.articles_recycler);
        // The controller from onAttach is attached now but is only played when bindFeedData calls
        // startLayoutAnimation.
        articlesRecycler.setLayoutAnimation(lac);

        // For landscape mode and tablets use the StaggeredGridLayout. For portrait default use simple LinearLayout.
        if (!AppController.isLandscape() && !AppController.isTablet()) {
            layoutManager = new WrapContentLinearLayoutManager(mActivity);
            articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles));
        } else {
            layoutManager = new WrapContentStaggeredGridLayoutManager(AppController.getNumberOfColumnsForFeedsLists(), StaggeredGridLayoutManager.VERTICAL);
            articlesAdapter = new RecyclerViewMaterialAdapter(new ArticlesAdapter(feedArticles), AppController.getNumberOfColumnsForFeedsLists());
        }


        articlesRecycler.setLayoutManager(layoutManager);

        articlesRecycler.setAdapter(articlesAdapter);

        ((SimpleItemAnimator) articlesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Change animations were disabled just above, so notifyItemChanged from the full-data
        // callbacks rebinds an item without the default cross-fade. The listener is created before
        // initializeFeed because bindFeedData registers it with the MaterialViewPager helper.
        onScrollListener = new OnRecyclerScrollListener();

        initializeFeed();

        return view;
    }

    /**
     * Releases the shared list and views so pending callbacks see null and stop, then removes this
     * fragment through the activity's fragment manager. commit throws IllegalStateException once
     * the activity state has been saved; that case is only logged.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing before nulling also empties the list the adapter still holds, since both refer
        // to one ArrayList.
        feedArticles.clear();
        feedArticles = null;
        articlesRecycler = null;
        articlesAdapter = null;
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the empty panel as tall as the screen minus R.dimen.app_bar_height_empty, with the
     * same margin on every side, pinned to the parent bottom. Example: a 1920 px screen and a 256
     * px dimension give a 1664 px tall panel.
     */
    private void setEmptyFeedLayoutHeight(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, displayMetrics.heightPixels - (int)res.getDimension(R.dimen.app_bar_height_empty));
        int dMargin = (int)res.getDimension(R.dimen.no_feed_layout_margin);
        params.setMargins(dMargin, dMargin, dMargin, dMargin);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emptyFeedLayout.setLayoutParams(params);
    }

    public RecyclerView getList() {
        return articlesRecycler;
    }



    /**
     * Public entry for loading or reloading. After onDetach the list is null and the call does
     * nothing. Otherwise it empties the list, because both loaders only append, hides the list
     * until bindFeedData reveals it, and picks the Twitter or RSS request from the argument flag.
     */
    public void initializeFeed() {
        if(feedArticles == null){
            return;
        }

        feedArticles.clear();

        articlesRecycler.setVisibility(View.INVISIBLE);

        if (isTwitterFeed) {
            getTwitterFeedData();
        } else {
            getSingleFeedData();
        }
    }

    /**
     * Requests the RSS data for this feed asynchronously. On success an empty body goes to the
     * empty panel; otherwise articles are enriched, sorted, appended and displayed. A failed
     * request shows the empty panel.
     */
    public void getSingleFeedData() {
        Call<FeedsDataResponse> call = AppController.getFeedApi().getSingleFeedData(this.feedId, this.feedUrl, 20, 1, "");
        call.enqueue(new Callback<FeedsDataResponse>() {
            @Override
            public void onResponse(Call<FeedsDataResponse> call, Response<FeedsDataResponse> response) {
                // The list is null after onDetach, and the response is then dropped.
                if(feedArticles == null){
                    return;
                }
                // checkIfFeedIsEmpty shows the empty panel and returns true for an empty body;
                // with data it hides the panel and returns false.
                if (checkIfFeedIsEmpty(response.body())) return;
                addPublisherToFeedArticles(response.body().getFeeds());
                bindFeedData();
            }

            @Override
            public void onFailure(Call<FeedsDataResponse> call, Throwable t) {
                showEmptyFeedLayout(false, true);
            }
        });
    }

    /**
     * Builds a RestAdapter whose interceptor adds a bearer token from shared preferences to each
     * request. The feed type comes from the icon string: one starting with '#' selects the hashtag
     * feed, anything else the user tag feed. feedUrl is overwritten with a URL template here, and
     * bindFeedData later sends that template as the feed URL for every Twitter item's full-data
     * request.
     */
    private void getTwitterFeedData() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppController.getEndpoint())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // getToken runs inside intercept, so the preference is read on every
                        // request rather than once when the adapter is built.
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();
        NewsTabApi api = restAdapter.create(NewsTabApi.class);
        String feedType = feedIcon.startsWith("#") ? "hashtagfeed" : "usertagfeed";
        // Feed URL template for the tagged Twitter feed
        feedUrl = "api/twitter/get/" + feedType + "/{count}/{min_id}/{max_id}/{special_parameter}";
        // The rate-limit check runs first, and only when it returns false are the items appended
        // and bound. Failures are logged under the feed title and show the error text in the empty
        // panel.
        api.getTwitterTaggedData(feedType, "X", feedTitle, new retrofit.Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData otherFeedData, retrofit.client.Response response) {
                if (checkTwitterApiLimit(otherFeedData)) {
                    return;
                }
                bindTwitterFeed(otherFeedData, feedId);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("read_tagged_twitter_feed - " + feedTitle, error);
                showEmptyFeedLayout(true, false);
            }
        });
    }

    /**
     * Reads the key 'tokenkey' from the private 'TokenKey' preferences file; a missing value
     * yields an empty string.
     */
    private String getToken() {
        SharedPreferences sp = mActivity.getSharedPreferences("TokenKey", Activity.MODE_PRIVATE);
        return sp.getString("tokenkey", "");
    }

    /**
     * Returns true only when the list exists, the response has a non-null but empty item list, and
     * its error text equals exactly 'Rate limit exceeded!'. Every other case, including a null
     * item list, falls through to normal binding. With articles already shown it only toasts and
     * leaves them visible; with nothing shown it switches to the rate-limit panel.
     */
    private boolean checkTwitterApiLimit(OtherFeedData tagFeedData) {
        if (feedArticles == null || tagFeedData.getItems() == null || tagFeedData.getItems().size() != 0 || tagFeedData.getError() == null || !tagFeedData.getError().equals("Rate limit exceeded!")) {
            return false;
        }
        if (feedArticles.size() > 0) {
            AppController.showToast("Twitter API. Rate limit exceeded. Please try again later.", mActivity);
        } else {
            showEmptyFeedLayout(false, true);
        }
        return true;
    }

    /**
     * Appends the tweets, persists the whole list under this feed id through
     * AppController.saveFeed with the 'normal' mode string, then displays it. The feedId parameter
     * shadows the field but receives the field's value from its caller.
     */
    private void bindTwitterFeed(OtherFeedData data, String feedId) {
        if(feedArticles == null){
            return;
        }

        if (checkIfSocialFeedIsEmpty(data)) {
            return;
        }

        feedArticles.addAll(data.getItems());
        AppController.saveFeed(feedArticles, feedId, mActivity, "normal");
        bindFeedData();
    }

    /**
     * Reports empty only when nothing is displayed yet and the response has no items. With
     * articles already shown, an empty response returns false and binding continues with what is
     * already in the list.
     */
    private boolean checkIfSocialFeedIsEmpty(OtherFeedData data) {
        boolean isSocialFeedEmpty = data == null || data.getItems() == null || data.getItems().size() == 0;
        if (feedArticles.size() == 0 && isSocialFeedEmpty) {
            showEmptyFeedLayout(false, false);
            return true;
        }
        emptyFeedLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * Flattens every feed's articles into one list, fills gaps from this fragment's publisher
     * values, sorts newest first and appends to feedArticles. Author name and username are filled
     * only when null and only when the author object exists; the favicon is filled when missing,
     * but the feed URL is always overwritten. A missing publisher value becomes the literal
     * 'Unknown'.
     */
    private void addPublisherToFeedArticles(ArrayList<FeedDataResponse> aFeedDataResponse) {
        ArrayList<Article> tmpArticles = new ArrayList<Article>();
        for (int i = 0; aFeedDataResponse.size() > i; i++) {
            ArrayList<Article> articles = aFeedDataResponse.get(i).getArticles();
            HashMap<String, String> publisherName = getPublisherNameById(aFeedDataResponse.get(i).getFeedId());

            for (int j = 0; articles.size() > j; j++) {
                if (articles.get(j).getAuthor() != null && articles.get(j).getAuthor().getFullName() == null) {
                    articles.get(j).getAuthor().setFullName(publisherName.get("publisher") != null ? publisherName.get("publisher") : "Unknown");
                }
                if (articles.get(j).getAuthor() != null && articles.get(j).getAuthor().getUsername() == null) {
                    articles.get(j).getAuthor().setUsername(publisherName.get("publisherSiteUrl") != null ? publisherName.get("publisherSiteUrl") : "Unknown");
                }
                if (articles.get(j).getFavIconUrl() == null) {
                    articles.get(j).setFavIconUrl(publisherName.get("favicon") != null ? publisherName.get("favicon") : "Unknown");
                }
                articles.get(j).setFeedUrl(publisherName.get("feedUrl") != null ? publisherName.get("feedUrl") : "Unknown");
                // Mark articles from Google publishers
                if (publisherName.get("publisherSiteUrl") != null && publisherName.get("publisherSiteUrl").contains("google.com")) {
                    articles.get(j).setIsGoogleArticle(true);
                }
            }
            tmpArticles.addAll(articles);
        }

        // The list is sorted newest first. Articles without a date go after those with one.
        Collections.sort(tmpArticles, new Comparator<Article>() {
            // Trace: lhs dated and rhs undated gives -1, so lhs goes first; lhs undated and rhs
            // dated gives 1; both undated give 0 and keep their order, since Collections.sort is
            // stable. With both dated, comparing rhs to lhs reverses the natural order.
            @Override
            public int compare(Article lhs, Article rhs) {
                if (rhs.getPubDate() == null || lhs.getPubDate() == null) {
                    return lhs.getPubDate() != null ? -1 : (rhs.getPubDate() != null ? 1 : 0);
                } else {
                    return rhs.getPubDate().compareTo(lhs.getPubDate());
                }
            }
        });
        feedArticles.addAll(tmpArticles);
    }


    /**
     * Displays whatever is in feedArticles and schedules full-data loading. It returns without
     * doing anything when the activity is destroyed or the list is null or empty. The list is
     * revealed 50 ms later with its layout animation, and the parse requests go out one second
     * later, one per article not yet parsed, all started in the same loop.
     */
    private void bindFeedData() {

        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }

        if (feedArticles == null || feedArticles.size() == 0) {
            return;
        }

        // Get feed full HTML info for image and text
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Checked again because the fragment may have been detached during the one second
                // delay.
                if(feedArticles == null || feedArticles.size() == 0){
                    return;
                }

                for (int i = 0; feedArticles.size() > i; i++) {
                    if (!feedArticles.get(i).isFullHtmlParsed()) {
                        // Twitter items are fetched by their external URL with the template
                        // feedUrl from getTwitterFeedData; RSS items use their full-article URL
                        // and the feed URL set in addPublisherToFeedArticles. The loop index
                        // travels with the request so the answer is matched back by position.
                        getArticleFullData(isTwitterFeed ? feedArticles.get(i).getExternalUrl() : feedArticles.get(i).getUrlToFullArticle(), isTwitterFeed ? feedUrl : feedArticles.get(i).getFeedUrl(), i);
                    }
                }
            }
        }, 1000);


        // Hides the spinner with a fade and clears the padding on the empty panel's parent
        // container before the list appears.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);
        ((RelativeLayout) emptyFeedLayout.getParent()).setPadding(0, 0, 0, 0);

        // Runs after the rest of this method, so the adapter is set and the list registered before
        // it becomes visible and its entrance animation starts; the null check covers a detach
        // within those 50 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(articlesRecycler == null){
                    return;
                }

                articlesRecycler.setVisibility(View.VISIBLE);
                articlesRecycler.startLayoutAnimation();

                MaterialViewPagerHelper.getAnimator(mActivity).scrollRecyclerToTop();
            }
        }, 50);

        // Setting the adapter again makes the list rebind all items against the now-filled article
        // list.
        articlesRecycler.setAdapter(articlesAdapter);

        articlesRecycler.invalidate();

        // Registers the list with the MaterialViewPager helper under the key 'Preview', together
        // with the scroll listener defined below.
        MaterialViewPagerHelper.registerRecyclerView(mActivity, articlesRecycler, onScrollListener, "Preview");
    }

    /**
     * Fetches parsed data for the article at index and merges it into that Article. A null feed
     * URL is sent as a single space. Image URL and full text are replaced from the response even
     * when null, while favicon and simplified summary replace existing values only when the
     * response value is non-null, not the text 'null' and not empty. The item is marked parsed so
     * bindArticle can decide its final image state.
     */
    private void getArticleFullData(String aUrl, String aFeedUrl, final int index) {
        String feedUrl = aFeedUrl != null ? aFeedUrl : " ";

        Call<Article> call = AppController.getArticleParseApi().getFullArticleData(aUrl, feedUrl);
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {
                // Null bodies are ignored and the article stays unparsed, so a later bindFeedData
                // would request it again.
                if (response == null || response.body() == null) return;
                if(feedArticles == null || feedArticles.size() == 0){
                    return;
                }

                Article article = null;
                try {
                    // Uses the index captured when the request started; if the list has shrunk
                    // since then, the lookup throws and the answer is dropped.
                    article = feedArticles.get(index);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                if (article == null) {
                    return;
                }

                article.setImageUrl(response.body().getImageUrl());
                article.setFullArticleText(response.body().getFullArticleText());
                if (response.body().getFavIconUrl() != null && !response.body().getFavIconUrl().equals("null") && !response.body().getFavIconUrl().equals("")) {
                    article.setFavIconUrl(response.body().getFavIconUrl());
                }
                if (response.body().getSimplifiedSummary() != null && !response.body().getSimplifiedSummary().equals("null") && !response.body().getSimplifiedSummary().equals("")) {
                    article.setSimplifiedSummary(response.body().getSimplifiedSummary());
                }
                article.setFullHtmlParsed(true);
                // A video counts as missing when the article's URL is null, empty or the text
                // 'null'; the response's video is taken when it is non-null and non-empty, and
                // that item is refreshed whether or not it is on screen, so the play icon appears.
                // Otherwise only a visible item without a bound image is refreshed.
                if ((article.getVideoUrl() == null || article.getVideoUrl().equals("null") || article.getVideoUrl().equals("")) && (response.body().getVideoUrl() != null && !response.body().getVideoUrl().equals(""))) {
                    article.setVideoUrl(response.body().getVideoUrl());
                    // Offset by the MaterialViewPager header items
                    articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                } else if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index <= AppHelper.findLastVisibleItemPosition(layoutManager) && !article.isImageBinded()) {
                    // Offset by the MaterialViewPager header items
                    articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                }
            }

            // Marks the article parsed even on failure, so its next bind takes the no-image branch
            // when it has no image source. The refresh position adds the column count to the
            // index: with getNumberOfColumnsForFeedsLists returning 2, article index 3 is
            // refreshed at adapter position 5.
            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                if(feedArticles == null || feedArticles.size() == 0 || index >= feedArticles.size()){
                    return;
                }
                feedArticles.get(index).setFullHtmlParsed(true);
                // The failure path refreshes only items from the first visible position up to and
                // including the last visible one.
                if (index >= AppHelper.findFirstVisibleItemPosition(layoutManager) && index <= AppHelper.findLastVisibleItemPosition(layoutManager)) {
                    // Offset by the MaterialViewPager header items
                    articlesAdapter.notifyItemChanged(index + AppController.getNumberOfColumnsForFeedsLists());
                }
            }
        });
    }

    /**
     * Builds the map from this fragment's title, domain, icon and URL, so every feed in a response
     * gets the same values under the keys 'publisher', 'publisherSiteUrl', 'favicon' and
     * 'feedUrl'.
     */
    private HashMap<String, String> getPublisherNameById(String aFeedId) {
        HashMap<String, String> publisher = new HashMap<String, String>();
        publisher.put("publisher", this.feedTitle);
        publisher.put("publisherSiteUrl", this.feedDomain);
        publisher.put("favicon", this.feedIcon);
        publisher.put("feedUrl", this.feedUrl);
        return publisher;

    }

    /**
     * Reads the fragment's feedArticles list by reference and delegates all binding to the
     * fragment's bindArticle, so display state lives in the fragment and in per-Article flags
     * rather than in the adapter.
     */
    public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ViewHolder> {

        ArrayList<Article> mArticles;

        public ArticlesAdapter(ArrayList<Article> aArticles) {
            mArticles = aArticles;
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }

        /**
         * Returning the position as the view type gives each position its own recycling pool, so a
         * holder is only reused for the same position and the visibility, padding and text changes
         * made by bindArticle do not carry over to other articles.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            bindArticle(holder, mArticles.get(position), position);
        }

        /**
         * Inflates R.layout.article_item_card for every view type, whatever layoutType holds.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_item_card, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Looks up every view of the card once, at creation; bind code changes their visibility
         * and padding directly, so these references must match the ids in the card layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            // Define your Article layout here
            public TextView titleText, pubDateText, txtDescriptionLarge;
            public RelativeLayout descriptionInsteadOfImageCont;
            public TextView txtDescriptionLargeInsteadOfImage;
            public TextView txtGoogleRelated;
            public ImageView feedIcon, expandBtn, thumbnailImage, playIcon, playIconThumb;
            public CircleImageView profileImage;
            public JCropImageView imageView;
            public LinearLayout imageViewBcg;

            public ViewHolder(View itemView) {
                super(itemView);

                // Get your Article items here
                titleText = (TextView) itemView.findViewById(R.id.txtTitle);
                pubDateText = (TextView) itemView.findViewById(R.id.txtPubDate);
                descriptionInsteadOfImageCont = (RelativeLayout) itemView.findViewById(R.id.descriptionContInstedOfImage);
                txtDescriptionLargeInsteadOfImage = (TextView) itemView.findViewById(R.id.txtDescriptionInstedOfImage);
                txtDescriptionLarge = (TextView) itemView.findViewById(R.id.txtDescription);
                txtGoogleRelated = (TextView) itemView.findViewById(R.id.txtGoogleRelated);
                feedIcon = (ImageView) itemView.findViewById(R.id.feedIcon);
                profileImage = (CircleImageView) itemView.findViewById(R.id.profileImage);
                imageView = (JCropImageView) itemView.findViewById(R.id.imageTumb);
                thumbnailImage = (ImageView) itemView.findViewById(R.id.thumbnailImage);
                imageViewBcg = (LinearLayout) itemView.findViewById(R.id.image_background);
                expandBtn = (ImageView) itemView.findViewById(R.id.expandButton);
                playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
                playIconThumb = (ImageView) itemView.findViewById(R.id.play_icon_thumb);
            }
        }
    }

    /**
     * Binds one article into its holder. An empty or missing title with neither id nor alias
     * leaves the holder untouched.
     */
    private void bindArticle(final ArticlesAdapter.ViewHolder holder, final Article article, final int position) {
        // Skip articles with an empty title and neither an ID nor an alias
        if ((article.getTitle() == null || article.getTitle().equals(""))
                && (article.getId() == null && article.getAlias() == null)) {
            return;
        }

        // Check if the article text is RTL and change the Gravity to the right side
        boolean isRtlArticle = AppHelper.checkRtl(article.getTitle());
        // The replace-then-prepend pair keeps exactly one '&#x202b;' entity at the front of the
        // title even though the same Article is bound many times; the title is changed on the
        // Article itself, so later binds and other readers see the prefixed text.
        if (isRtlArticle && article.getTitle() != null) {
            article.setTitle(article.getTitle().replace("&#x202b;", ""));
            article.setTitle("&#x202b;" + article.getTitle());
            holder.titleText.setGravity(Gravity.RIGHT);
        }

        // Set the article colors from user preferences
        holder.titleText.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
        // Set title text
        if (article.getTitle() != null) {
            // Newlines, carriage returns and tabs are removed before HTML parsing so the title
            // renders as continuous text.
            holder.titleText.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
        }


        // Schedule a fallback for when no image gets bound in time
        final Handler handler = new Handler();
        // Runs 7 seconds after an article's first bind if neither its large image nor its
        // thumbnail has been bound. It marks the image as gone; for the card layout, if the item
        // lies no more than one row above the first visible position, it loads the thumbnail into
        // a side target, swaps the image area for the description and records the expiry so
        // bindThumbnailImage animates the title. Example: with position 10 first visible,
        // positions 9 and up run this, position 8 does not.
        final Runnable imageTimerRunnable = new Runnable() {
            @Override
            public void run() {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                if (article.isImageBinded() || article.isThumbnailImageBinded()) {
                    return;
                }
                article.setIsImageGone(true);

                if (layoutType == R.layout.article_item) {
                    ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) holder.pubDateText.getParent()).setPadding((int) res.getDimension(R.dimen.article_title_padding_top), 0, (int) res.getDimension(R.dimen.article_action_buttons_height), (int) res.getDimension(R.dimen.article_title_padding_top)); // if Mini layout - adjust left padding
                } else {
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                        if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {
                            holder.imageView.setImageDrawable(null);

                            SimpleTarget<Bitmap> targetLarge = new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                    if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                                        return;
                                    }
                                    bindThumbnailImage(bitmap, holder, article);
                                }
                            };
                            Glide.with((Activity) mActivity).load(article.getThumbnailUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(targetLarge);
                        }


                        showDescriptionInsteadOfImage(holder, article);
                        holder.descriptionInsteadOfImageCont.startAnimation(animationUp);
                        ((View) holder.imageView.getParent()).startAnimation(animationDown);
                        article.setImageTimerExpired(true);
                    }
                }
            }
        };
        // The flag lives on the Article, so the timer is posted only on the first bind of each
        // article; rebinding after scrolling does not restart it.
        if (!article.isImageTimerTriggerd()) {
            handler.postDelayed(imageTimerRunnable, 7000);
            article.setImageTimerTriggerd(true);
        }

        // Let's load the title image first if there is any
        if (!article.isImageGone() && article.getImageUrl() != null && !article.getImageUrl().equals("null")) {
            // Priority order: main image, then thumbnail, then, for Twitter items once parsing is
            // done, the author avatar; each is skipped once the article is marked image-gone. URLs
            // equal to the text 'null' count as absent.
            bindImage(article, article.getImageUrl(), position, holder, handler, imageTimerRunnable);
        }
        // If article have no image, then load Thumbnail image
        else if (!article.isImageGone() && article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {
            bindImage(article, article.getThumbnailUrl(), position, holder, handler, imageTimerRunnable);
        }
        // Load Twitter avatar if there is no image included
        else if (!article.isImageGone() && isTwitterFeed && article.isFullHtmlParsed() && article.getAuthor() != null && article.getAuthor().getProfilePictureUrl() != null) {
            bindImage(article, article.getAuthor().getProfilePictureUrl(), position, holder, handler, imageTimerRunnable);
        }
        // No image available: hide the image area and show the description in its place
        else if (article.isFullHtmlParsed()) {
            // Reached only when no image source applies and the full data has arrived; before that
            // the item keeps its image area while the parse request is pending.
            article.setIsImageGone(true);
            if (layoutType == R.layout.article_item) {
                ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                ((View) holder.pubDateText.getParent()).setPadding((int) res.getDimension(R.dimen.article_title_padding_top), 0, (int) res.getDimension(R.dimen.article_action_buttons_height), (int) res.getDimension(R.dimen.article_title_padding_top)); // if Mini layout - adjust left padding

            } else {
                // If a thumbnail was bound earlier, left-to-right titles keep a
                // MyLeadingMarginSpan2 built from 3 and the thumbnail height dimension, and
                // right-to-left titles get a fixed left padding instead.
                if (article.isThumbnailImageBinded() && article.getTitle() != null && !article.getTitle().equals("")) {
                    if (!isRtlArticle) {
                        SpannableString ss = new SpannableString(article.getTitle());
                        ss.setSpan(new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)), 0, ss.length(), 0);
                        holder.titleText.setText(ss);
                        holder.titleText.setPadding(holder.titleText.getPaddingLeft(), (int) res.getDimension(R.dimen.article_title_padding_top), holder.titleText.getPaddingRight(), holder.titleText.getPaddingBottom());
                    } else {
                        holder.titleText.setPadding((int) res.getDimension(R.dimen.article_text_padding_left), (int) res.getDimension(R.dimen.article_title_padding_top), holder.titleText.getPaddingRight(), holder.titleText.getPaddingBottom());
                    }
                }

                // Deferred 100 ms; the line count is then read after a further 50 ms so the new
                // text has been laid out first. The first 600 characters of the description are
                // converted from HTML to plain text, and a missing description falls back to the
                // title.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(feedArticles == null || feedArticles.size() == 0){
                            return;
                        }

                        ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                        holder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

                        holder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
                        // Set bottom description text (for the bottom part of the item)
                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
                        } else if (article.getTitle() != null) {
                            holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Start showing 7th line onwards
                                if (holder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                                    try {
                                        // When the upper text shows six lines, the lower text
                                        // continues the description from the character offset
                                        // where the sixth line ends, prefixed with '...'. A null
                                        // layout or description, or an offset past the
                                        // description's end, throws and is ignored, leaving the
                                        // lower text as it was.
                                        holder.txtDescriptionLarge.setText("..." + article.getDescription().substring(holder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                                    } catch (StringIndexOutOfBoundsException | NullPointerException e) {
                                    }
                                } else {
                                    holder.txtDescriptionLarge.setText("");
                                }
                            }
                        }, 50);
                    }
                }, 100);
            }
        }

        holder.imageViewBcg.setBackgroundColor(imageBackgroundColor);
        // Read articles use the light gray read color for the date line too, like the title.
        holder.pubDateText.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : secondaryTextColor);
        if (article.getTitle() != null && isRtlArticle) {
            try {
                // For right-to-left titles the leading icon child moves to the end of the row, the
                // row is right-aligned, and the text reads timestamp then username instead of
                // username then timestamp. The removed view is added back to the same row, so the
                // row keeps all its children.
                View view = ((LinearLayout) holder.pubDateText.getParent()).getChildAt(0);
                if (view instanceof ImageView || view instanceof CircleImageView) {
                    ((LinearLayout) holder.pubDateText.getParent()).removeViewAt(0);
                    ((LinearLayout) holder.pubDateText.getParent()).addView(view);
                    ((LinearLayout) holder.pubDateText.getParent()).setGravity(Gravity.RIGHT|Gravity.CENTER);
                }
                holder.pubDateText.setText(AppHelper.getTimeStamp(article.getPubDate(), false) + " / " + (article.getAuthor() != null ? article.getAuthor().getUsername() : "Unknown"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            holder.pubDateText.setText((article.getAuthor() != null ? article.getAuthor().getUsername() : "Unknown") + " / " + AppHelper.getTimeStamp(article.getPubDate(), false));
        }
        holder.txtDescriptionLarge.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
        // Set bottom description text
        if (article.getDescription() != null && !article.getDescription().equals("")) {
            // Unlike the in-place description, this text is cut to 500 characters before HTML
            // conversion.
            holder.txtDescriptionLarge.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 500))).toString());
        } else if (article.getTitle() != null) {
            holder.txtDescriptionLarge.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
        }
        holder.txtGoogleRelated.setLinkTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : res.getColor(R.color.lightBlue));
        // Related links show only for Google-flagged articles that carry related markup; the click
        // handler receives the whole markup and opens its first element's link.
        if (article.isGoogleArticle() && article.getRelatedArticles() != null) {
            holder.txtGoogleRelated.setText(Html.fromHtml(article.getRelatedArticles()));
            AppHelper.stripUnderlines(holder.txtGoogleRelated);
            holder.txtGoogleRelated.setOnClickListener(new OnGoogleRelatedClick(article.getRelatedArticles()));
            if (article.getTitle() != null && isRtlArticle) {
                holder.txtGoogleRelated.setGravity(Gravity.RIGHT);
            }
        }

        // Source icon order: the favicon URL with a default drawable on error, else the author's
        // avatar in the round view in place of the favicon, else the default icon once parsing has
        // finished. The first two apply the read-state color filter.
        if (article.getFavIconUrl() != null && !article.getFavIconUrl().equals("")) {
            Glide.with(mActivity).load(article.getFavIconUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.feed_icon_article).into(holder.feedIcon);
            holder.feedIcon.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
        } else if (article.getAuthor() != null && article.getAuthor().getProfilePictureUrl() != null) {
            holder.feedIcon.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(article.getAuthor().getProfilePictureUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.avatar).into(holder.profileImage);
            holder.profileImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
        } else if (article.isFullHtmlParsed() && !AppController.checkIfActivityIsDestroyed(mActivity)) {
            Glide.with(mActivity).load(R.drawable.feed_icon_article).into(holder.feedIcon);
        }
        // Set expand button clickListener
        holder.expandBtn.setOnClickListener(new ExpandCollapseClickListener(article.isImageGone(), article.isGoogleArticle()));
        // The expand listener is built from the flags at bind time, so a later change to
        // isImageGone reaches it only on the next bind.
        holder.itemView.setOnClickListener(new OnShowOriginalItemClick(article.getUrlToFullArticle()));
        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(R.drawable.video_icon).into(holder.playIcon);
        }

        // Tag the item and set the card background, keeping the original padding
        holder.itemView.setTag(position);
        int[] p = {holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom()};
        ((CardView) holder.itemView).setCardBackgroundColor(listItemBackground);
        holder.itemView.setPadding(p[0], p[1], p[2], p[3]);
    }

    /**
     * Loads imageUrl through Glide into the large image and decides on arrival how to show it. Two
     * targets are built: one for the large image and one that hands a bitmap to
     * bindThumbnailImage, used when the large image proves too small or fails to load. The image
     * area is made visible before the load starts, and the read-state filter is applied to the
     * image view right away.
     */
    private void bindImage(final Article article, String imageUrl, final int position, final ArticlesAdapter.ViewHolder holder, final Handler handler, final Runnable imageTimerRunnable) {
        SimpleTarget<Bitmap> targetThumbnailImage = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                bindThumbnailImage(bitmap, holder, article);
            }
        };

        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                if (bitmap == null || article.isImageGone()) {
                    return;
                }

                // Bitmaps at least 200 px tall are also offered to AppController for the header
                // preview. On the card layout, bitmaps up to 150 px tall are not shown large:
                // before full parsing the view is only hidden, while after parsing the image is
                // marked gone and the same URL is reloaded as a thumbnail. Example: a 120 px
                // bitmap on a parsed card becomes a thumbnail; a 180 px one is shown large but not
                // offered to the header.
                if (bitmap != null && bitmap.getHeight() >= 200) {
                    AppController.addImageForHeaderPreview(bitmap);
                }
                if (layoutType == R.layout.article_item_card && bitmap != null && bitmap.getHeight() <= 150 && !article.isFullHtmlParsed()) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                } else if (layoutType == R.layout.article_item_card && bitmap != null && bitmap.getHeight() <= 150 && article.isFullHtmlParsed()) {
                    article.setIsImageGone(true);
                    holder.imageView.setImageDrawable(null);
                    Glide.with((Activity) mActivity).load(imageUrl).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(targetThumbnailImage);
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                        showDescriptionInsteadOfImage(holder, article);
                    }
                } else {
                    // The large image is accepted here, so the fallback posted with this handler
                    // and runnable is removed, the description area is hidden and the image fades
                    // in over 300 ms. On the card layout the view height comes from
                    // AppController.getImageHeight for this bitmap.
                    handler.removeCallbacks(imageTimerRunnable);
                    if (bitmap != null) {
                        holder.imageView.setImageBitmap(bitmap);
                        holder.descriptionInsteadOfImageCont.setVisibility(View.GONE);
                        ((View) holder.imageView.getParent()).setVisibility(View.VISIBLE);
                        holder.imageView.setVisibility(View.VISIBLE);

                        // now change view visibility with fade in
                        Animation fadeIn = new AlphaAnimation(0, 1);
                        fadeIn.setInterpolator(new DecelerateInterpolator());
                        fadeIn.setDuration(300);
                        holder.imageView.startAnimation(fadeIn);
                        article.setIsImageBinded(true);
                        if (layoutType == R.layout.article_item_card) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                            params.height = AppController.getImageHeight(bitmap, false);
                            holder.imageView.setLayoutParams(params);
                        }
                    }
                }
            }

            // On failure the fallback is cancelled and the article marked image-gone, so later
            // binds skip image loading. The card layout then tries the thumbnail, if any, and
            // shows the description, but only for items from one above the first visible position
            // onward.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                handler.removeCallbacks(imageTimerRunnable);
                article.setIsImageGone(true);
                if (layoutType == R.layout.article_item) {
                    ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) holder.pubDateText.getParent()).setPadding((int) res.getDimension(R.dimen.article_title_padding_top), 0, (int) res.getDimension(R.dimen.article_action_buttons_height), (int) res.getDimension(R.dimen.article_title_padding_top)); // if Mini layout - adjust left padding
                } else if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                    if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {

                        holder.imageView.setImageDrawable(null);

                        Glide.with((Activity) mActivity).load(article.getThumbnailUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(targetThumbnailImage);
                    }
                    showDescriptionInsteadOfImage(holder, article);
                }
            }
        };

        ((View) holder.imageView.getParent()).setVisibility(View.VISIBLE);
        // Loaded as a bitmap without transformation, with the source data cached on disk; the
        // targets above receive the result.
        Glide.with(mActivity).load(imageUrl).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(target);
        holder.imageView.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
    }

    /**
     * Shows a bitmap in the small thumbnail view, on the card layout only; null bitmaps and ones 1
     * px wide or less are ignored. The thumbnail gets a fixed height and a play badge when the
     * article has a video, and the title is indented beside it or padded for right-to-left text.
     * After an expired fallback timer the title animates in once and the flag resets. Setting
     * isThumbnailImageBinded stops a later fallback and enables the title span in bindArticle.
     */
    private void bindThumbnailImage(Bitmap bitmap, ArticlesAdapter.ViewHolder holder, Article article) {
        if (bitmap == null || bitmap.getWidth() <= 1 || layoutType != R.layout.article_item_card) {
            return;
        }

        holder.thumbnailImage.setVisibility(View.VISIBLE);
        holder.thumbnailImage.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumbnailImage.getLayoutParams();
        params.height = (int) res.getDimension(R.dimen.article_thumbnail_image_height);
        holder.thumbnailImage.setLayoutParams(params);

        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            holder.playIconThumb.setVisibility(View.VISIBLE);
            Glide.with(mActivity).load(R.drawable.video_icon).into(holder.playIconThumb);
        }

        if (article.getTitle() != null && !article.getTitle().equals("")) {
            if (!AppHelper.checkRtl(article.getTitle())) {
                SpannableString ss = new SpannableString(article.getTitle());
                ss.setSpan(new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)), 0, ss.length(), 0);
                holder.titleText.setText(ss);
                holder.titleText.setPadding(holder.titleText.getPaddingLeft(), (int) res.getDimension(R.dimen.article_title_padding_top), holder.titleText.getPaddingRight(), holder.titleText.getPaddingBottom());
            } else {
                holder.titleText.setPadding((int) res.getDimension(R.dimen.article_text_padding_left), (int) res.getDimension(R.dimen.article_title_padding_top), holder.titleText.getPaddingRight(), holder.titleText.getPaddingBottom());
            }
            if (article.isImageTimerExpired()) {
                holder.titleText.startAnimation(animationUp);
                article.setImageTimerExpired(false);
            }
        }
        holder.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
        article.setThumbnailImageBinded(true);
    }

    /**
     * Called from onCreate, so the colors stay fixed for the fragment's life; each color picks its
     * dark-theme or light-theme resource from one AppController check.
     */
    private void getThemePreferences() {
        boolean darkTheme = AppController.isDarkThemeApplied();
        mainTextColor = darkTheme ? res.getColor(R.color.white) : res.getColor(R.color.black);
        secondaryTextColor = darkTheme ? res.getColor(R.color.lightBlue) : res.getColor(R.color.black);
        listItemBackground = darkTheme ? getResources().getColor(R.color.darkColor) : getResources().getColor(R.color.white);
        dividerColor = darkTheme ? getResources().getColor(R.color.lightGrayTwo) : res.getColor(R.color.lightGray);
        imageBackgroundColor = darkTheme ? getResources().getColor(R.color.lightGrayTwo) : res.getColor(R.color.lightWhite);
    }

    /**
     * Only the first feed's article count is checked, so a response whose first feed has no
     * articles counts as empty. With data present it hides the panel and returns false.
     */
    private boolean checkIfFeedIsEmpty(FeedsDataResponse response) {
        // Check if RSS feed contains any articles to display
        boolean isRSSFeedEmpty = response == null || response.getFeeds() == null || response.getFeeds().size() == 0 || response.getFeeds().get(0).getArticles().size() == 0;
        if (isRSSFeedEmpty) {
            showEmptyFeedLayout(false, false);
            return true;
        }
        emptyFeedLayout.setVisibility(View.GONE);
        return false;
    }


    /**
     * Replaces the list with the empty panel, hides its refresh control and animates it in. The
     * rate-limit flag wins over the error flag and shows fixed 'Twitter API' text; otherwise the
     * feed title is shown with either the error or the empty message. Does nothing once onDetach
     * has nulled the list.
     */
    private void showEmptyFeedLayout(boolean hasError, boolean isTwitterRateLimit) {
        if(articlesRecycler == null){
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);
        emptyFeedLayout.setVisibility(View.VISIBLE);
        articlesRecycler.setVisibility(View.INVISIBLE);

        emptyFeedLayout.findViewById(R.id.refresh).setVisibility(View.GONE);

        if (!isTwitterRateLimit) {
            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText(feedTitle);
            if (hasError) {
                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Oops... Something went wrong. Please try again later.");
            } else {
                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Feed is empty.");
            }
        } else {
            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText("Twitter API");
            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Rate limit exceeded. Please try again later.");
        }

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.textshow);
        emptyFeedLayout.startAnimation(animation);
    }

    // CUSTOM LISTENERS
    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Runs on every scroll step. First it may pull the MaterialViewPager header back when the
         * user scrolls up while the first article row is still low enough, then it recomputes
         * bottom margins for the visible children.
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            currentOffset += dy;
            // Scroll the MaterialViewPager header back to the top when scrolling up near the top of the list
            if (articlesRecycler.getChildAt(0) != null && articlesRecycler.getChildAt(0) instanceof MaterialViewPagerHeaderView) {
                float position;
                float hTopLayoutValue;
                if (!AppController.isLandscape() && !AppController.isTablet()) {
                    // In the linear list child 1 is the first article below the header view; in
                    // the grid the child at index getNumberOfColumnsForFeedsLists is used, plus
                    // 20, or 0 when that child is missing.
                    position = articlesRecycler.getChildAt(1).getTop();
                } else {
                    position = articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()) != null ? articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()).getTop() + 20 : 0;
                }
                if (layoutType == R.layout.article_item) {
                    hTopLayoutValue = res.getDimension(R.dimen.header_top_mini_cards);
                } else {
                    hTopLayoutValue = res.getDimension(R.dimen.header_top_large_cards);
                }

                // Example: with a 300 px threshold and the first article's top at 350, a step with
                // dy of -12 leaves currentOffset below lastOffset and the header is scrolled back
                // to the top; scrolling down never triggers it.
                if (position >= hTopLayoutValue) {
                    if (currentOffset < lastOffset) {
                        MaterialViewPagerHelper.getAnimator(mActivity).scrollRecyclerToTop();
                    }
                }
            }
            lastOffset = currentOffset;

            // The code bellow adds margins to the cards depending on where an item is on the screen
            int[] offs = new int[2];
            articlesRecycler.getLocationOnScreen(offs);
            int indexTmp = AppHelper.findFirstVisibleItemPosition(layoutManager);
            // g counts from the first to the last visible adapter position, but the child read is
            // at index last minus g, so positions 4 to 7 visit children 3, 2, 1 and 0; the method
            // returns as soon as one of them is missing.
            for (int g = indexTmp; g <= AppHelper.findLastVisibleItemPosition(layoutManager); g++) {
                if (articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g) == null) {
                    return;
                }
                int[] pos = {0, 0};
                try {
                    articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).getLocationOnScreen(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // positionItem is the child's vertical centre on screen, and margins grow with
                // distance from the screen edges. With a 1920 px screen and cards, a centre at 600
                // gives 600 / 20 = 30 px and one at 1500 gives (1920 - 1500) / 20 = 21 px. Centres
                // at exactly half the screen, at 0 or off screen keep their previous margin.
                int positionItem = pos[1] + articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).getMeasuredHeight() / 2;
                if (positionItem > 0 && positionItem < SCREEN_HEIGHT / 2) {
                    RecyclerView.LayoutParams rcp = (RecyclerView.LayoutParams) articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).getLayoutParams();
                    rcp.bottomMargin = positionItem / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).setLayoutParams(rcp);
                }
                if (positionItem > SCREEN_HEIGHT / 2 && positionItem < SCREEN_HEIGHT) {
                    RecyclerView.LayoutParams rcp = (RecyclerView.LayoutParams) articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).getLayoutParams();
                    rcp.bottomMargin = (SCREEN_HEIGHT - positionItem) / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt(AppHelper.findLastVisibleItemPosition(layoutManager) - g).setLayoutParams(rcp);
                }
            }
        }
    }

    /**
     * Opens the article's full URL captured at bind time in a browser, and only shows a toast when
     * there is no connection.
     */
    private class OnShowOriginalItemClick implements View.OnClickListener {
        private String url;

        public OnShowOriginalItemClick(String aUrl) {
            url = aUrl;
        }

        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(mActivity)) {
                AppController.showToast("Not available while offline.", mActivity);
                return;
            }
            AppController.logUserAction("Open article in browser");
            AppHelper.openUrlInBrowser(mActivity, url);
        }
    }

    /**
     * Toggles the description between zero height and a computed height, branching on its layout
     * height: 0 takes the expand branch, anything else the collapse branch. The height is twice
     * the bottom padding plus one row height per line, plus the related-link height for Google
     * articles, plus the action button height outside the card layout. Example: 8 px padding, 5
     * lines and 24 px rows give 16 + 120 = 136 px. Views are found through the clicked button's
     * parent RelativeLayout.
     */
    private class ExpandCollapseClickListener implements View.OnClickListener {
        boolean isImageGone, isGoogleArticle;

        public ExpandCollapseClickListener(boolean aIsImageGone, boolean aIsGoogleArticle) {
            isImageGone = aIsImageGone;
            isGoogleArticle = aIsGoogleArticle;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Expand/collapse article");
            RelativeLayout mainLayout = (RelativeLayout) v.getParent();
            final AnimatedTextView txt = (AnimatedTextView) mainLayout.findViewById(R.id.txtDescription);
            final ViewGroup.LayoutParams lp = txt.getLayoutParams();
            final LinearLayout actionButtonsCont = (LinearLayout) mainLayout.findViewById(R.id.action_buttons_cont);
            final LinearLayout dividerLine = (LinearLayout) mainLayout.findViewById(R.id.dividerLine);
            final TextView txtGoogleRelated = (TextView) mainLayout.findViewById(R.id.txtGoogleRelated);

            if (lp.height == 0) { //EXPANDED
                ResizeAnimation resizeExpand = new ResizeAnimation(txt);
                resizeExpand.setDuration(200);
                int height = txt.getPaddingBottom() * 2 + txt.getLineCount() * (int) res.getDimension(R.dimen.article_description_row_height_2);
                resizeExpand.setParams(0, height + (isGoogleArticle ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) + (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)));
                txt.startAnimation(resizeExpand);
                txt.setIsExpanded(true);
                ((ImageView) mainLayout.findViewById(R.id.expandButton)).setImageResource(R.drawable.expand_button_up);
                if (layoutType == R.layout.article_item) {
                    TextView title = (TextView) ((LinearLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    title.setMaxLines(5);
                    if (!isImageGone) {
                        ((LinearLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont).setPadding((int) res.getDimension(R.dimen.article_publisher_info_padding_left), 0, (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                    }
                }
                // Runs after the 200 ms resize to show the action buttons and related links; on
                // API 17 and older the list is also nudged by one pixel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionButtonsCont.setVisibility(View.VISIBLE);
                        txtGoogleRelated.setVisibility(View.VISIBLE);
                        if (layoutType == R.layout.article_item) {
                            dividerLine.setVisibility(View.VISIBLE);
                            TextView title = (TextView) ((LinearLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                            if (title.getLineCount() > 2 && !isImageGone) {
                                ((LinearLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont).setPadding((int) res.getDimension(R.dimen.article_publisher_info_padding_left_mini), (int) res.getDimension(R.dimen.article_title_padding_top_mini), (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                            }
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                articlesRecycler.scrollBy(0, 1);
                            }
                        }
                    }
                }, 200);
            } else { //COLLAPSED
                ResizeAnimation resizeShrink = new ResizeAnimation(txt);
                resizeShrink.setDuration(200);
                int height = txt.getPaddingBottom() * 2 + txt.getLineCount() * (int) res.getDimension(R.dimen.article_description_row_height_2);
                resizeShrink.setParams(height + (isGoogleArticle ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) + (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)), 0);
                txt.startAnimation(resizeShrink);
                txt.setIsExpanded(false);
                ((ImageView) mainLayout.findViewById(R.id.expandButton)).setImageResource(R.drawable.expand_button_down);
                // Collapsing keeps the action buttons visible on cards but makes them invisible,
                // still taking space, in the other layout, and removes the related links from
                // layout.
                actionButtonsCont.setVisibility(layoutType == R.layout.article_item_card ? View.VISIBLE : View.INVISIBLE);
                txtGoogleRelated.setVisibility(View.GONE);
                if (layoutType == R.layout.article_item) {
                    dividerLine.setVisibility(View.GONE);
                    TextView title = (TextView) ((LinearLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    title.setMaxLines(2);
                    if (!isImageGone) {
                        ((LinearLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont).setPadding((int) res.getDimension(R.dimen.article_publisher_info_padding_left), 0, (int) res.getDimension(R.dimen.article_action_buttons_height), 0);
                    }
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            articlesRecycler.scrollBy(0, 1);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Parses the related-articles markup as XML with jsoup; index 0 of getAllElements is the
     * document itself, so index 1 is the first element of the markup, and its href is opened in
     * the browser.
     */
    private class OnGoogleRelatedClick implements View.OnClickListener {
        private String mUrl;

        public OnGoogleRelatedClick(String aUrl) {
            mUrl = aUrl;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open google related items");
            final Element doc = Jsoup.parse(mUrl, "", Parser.xmlParser());
            String link = doc.getAllElements().get(1).attr("href");
            AppHelper.openUrlInBrowser(mActivity, link);
        }
    }

    /**
     * Hides the image area and shows up to 600 characters of the description, or the title, in its
     * place. When the item's bottom edge is at or above the list's top, as it is before layout
     * when top and height are both 0, the work is retried once after 100 ms and applied only if
     * the item has come into view, with the line count read at once. Otherwise the text is set now
     * and the six-line split runs 50 ms later.
     */
    private void showDescriptionInsteadOfImage(final ArticlesAdapter.ViewHolder holder, final Article article) {
        if (holder.itemView.getTop() + holder.itemView.getHeight() <= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Show description instead of image if item is visible
                    if (holder.itemView.getTop() + holder.itemView.getHeight() > 0) {
                        ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                        holder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

                        holder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
                        // Set bottom description text (for the bottom part of the item)
                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
                        } else if (article.getTitle() != null) {
                            holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
                        }
                        // Start showing 7th line onwards
                        if (holder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                            try {
                                holder.txtDescriptionLarge.setText("..." + article.getDescription().substring(holder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                            } catch (StringIndexOutOfBoundsException | NullPointerException e) {
                            }
                        } else {
                            holder.txtDescriptionLarge.setText("");
                        }
                    }
                }
            }, 100);
        } else {
            ((View) holder.imageView.getParent()).setVisibility(View.GONE);
            holder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

            holder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
            // Set bottom description text (for the bottom part of the item)
            if (article.getDescription() != null && !article.getDescription().equals("")) {
                holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
            } else if (article.getTitle() != null) {
                holder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Start showing 7th line onwards
                    if (holder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                        try {
                            holder.txtDescriptionLarge.setText("..." + article.getDescription().substring(holder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                        } catch (StringIndexOutOfBoundsException | NullPointerException e) {
                        }
                    } else {
                        holder.txtDescriptionLarge.setText("");
                    }
                }
            }, 50);
        }

    }
}
