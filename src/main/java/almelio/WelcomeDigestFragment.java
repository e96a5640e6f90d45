/*
 * Shows an offline digest's first page as a RecyclerView list or staggered grid: a parallax
 * header, an offline-status card, an optional one-time tip card, the article rows and a share
 * footer. onAttach and onCreate must run before onCreateView, because the row list built from the
 * arguments, and the colours and resources set there, are read while binding. bindFeedData then
 * fetches full data for each article through the parse API. Its callbacks update the shared
 * feedArticles list, refresh visible rows and, once every row is counted, preload images. Row
 * buttons pin, mark read, share, open or expand articles, and the offline card polls the digest
 * while it downloads.
 */
package almelio;

import activities.AppController;
import activities.ArticlePager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.jimcoven.view.JCropImageView;
import com.newstab.R;

import de.hdodenhof.circleimageview.CircleImageView;

import daltador.listeners.OnShareItemClick;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.AnimatedTextView;
import daltador.views.MyLeadingMarginSpan2;
import daltador.views.ParallaxHeaderRecyclerAdapter;
import daltador.views.PinImageView;
import daltador.views.ResizeAnimation;
import daltador.views.WrapContentLinearLayoutManager;
import daltador.views.WrapContentStaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import model.Article;
import model.Digest;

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

/**
 * The row list feedArticles is shared by the adapter, the scroll listener, the click listeners and
 * the network callbacks. onDetach sets it to null, which is why the callbacks and delayed
 * runnables check it before use.
 */
public class WelcomeDigestFragment extends Fragment {

    /**
     * Bundle keys written by getNewInstance and read back in onCreate; the articles and the digest
     * travel as Serializable values.
     */
    public static final String IS_DOWNLOAD = "IS_DOWNLOAD";
    public static final String ARG_ARTICLES = "ARG_ARTICLES";
    public static final String ARG_DIGEST = "ARG_DIGEST";

    /**
     * Base URL for the Retrofit 1 client built in initializeCommonAdapter, evaluated once when the
     * class is initialised.
     */
    public final static String ENDPOINT = AppController.getEndpoint();

    /**
     * Row view types that getViewType returns for the fixed rows. Any other row uses its article's
     * getIndex as its type, so an article whose index equals one of these values would be built as
     * that special row.
     */
    private static final int FOOTER_ITEM_TYPE = 9902;
    private static final int HEADER_ITEM_TYPE = 9999;
    private static final int TYPE_OFFLINE_ITEM = 8888;
    private static final int TYPE_DIGEST_ITEM = 9900;

    /**
     * Replaced with AppController.loadPinnedItems on each pin click, then edited and saved by the
     * pin and unpin callbacks.
     */
    List<Article> pinnedArticles = new ArrayList<>();
    ArrayList<String> pinnedHistory = new ArrayList<>();
    Activity mActivity;
    Resources res;

    /**
     * Sampled once in bindFeedData; it gates image preloading and the seven-second image timer in
     * bindArticle.
     */
    boolean internetConnection;
    Typeface raleway;
    int dividerColor;
    /**
     * Row layout resource, set to article_item by the ArticlesAdapter constructor. The binding
     * code branches on it against article_item, article_item_card and the Instagram card layout.
     */
    int layoutType;
    int mainTextColor;
    int secondaryTextColor;
    /**
     * Retrofit 1 adapter and API for pin and unpin requests, created on first use by
     * initializeCommonAdapter and then reused.
     */
    RestAdapter adapter_stg;
    NewsTabApi api_stg;
    Typeface georgia;
    Typeface roboto;
    SharedPreferences settingsPrefs;
    /**
     * Base text size in dip and its per-step increase; setFontSize combines them with the saved
     * font size step.
     */
    float defaultFontSize;
    Animation animationUp;
    Animation animationDown;
    float fontSizeIncrement;
    float defaultLineSpacing;
    float lineSpacingIncrement;
    /**
     * Passed on to digest lookups, downloads and the rebuilt pager adapter.
     */
    boolean isOneTimeDownload;
    RecyclerView articlesRecycler;
    RecyclerView.LayoutManager layoutManager;
    LinearLayout swipeTip;
    /**
     * mCurrentPage only feeds the start index used by startPreLoadingImages; currentOffset
     * accumulates the vertical scroll distance seen by OnRecyclerScrollListener.
     */
    int mCurrentPage = 1, currentOffset;
    String mCategory = "";
    /**
     * Counts the rows from index 2 on whose full data was fetched, failed or needed no fetch.
     * startPreLoadingImages compares it to feedArticles.size() - 2.
     */
    int parsedArticlesCounter, imageBackgroundColor;
    int listItemBackground;
    Digest mDigest;
    ArrayList<Article> feedArticles = new ArrayList<>();
    ArticlesAdapter articlesAdapter;
    /**
     * Set once bindFeedData has run; findReadArticlesAndRefreshThem does nothing before that.
     */
    boolean isFeedBinded;

    /**
     * Packs the arguments into a Bundle so the framework can recreate the fragment. onCreate reads
     * them back with the same keys and drops the last two entries of the article list.
     */
    public static WelcomeDigestFragment getNewInstance(ArrayList<Article> articles, Digest mDigest,
                                                       boolean isDownload) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLES, articles);
        args.putSerializable(ARG_DIGEST, mDigest);
        args.putBoolean(IS_DOWNLOAD, isDownload);
        WelcomeDigestFragment fragment = new WelcomeDigestFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after res is set in onCreate. With these defaults, font step 2 gives descriptions
     * 10.5 + 5 + 2 * 2.625 - 2 * 2.625 = 15.5 dip in setFontSize.
     */
    private void initResources() {
        georgia = AppController.getGeorgiaFont();
        roboto = AppController.getLightFont();
        raleway = AppController.getRalewayFont();
        defaultFontSize = 10.5f;
        fontSizeIncrement = 2.625f;
        defaultLineSpacing = res.getDimension(R.dimen.line_spacing_default);
        lineSpacingIncrement = res.getDimension(R.dimen.line_spacing_increment);
    }

    /**
     * Picks the text, divider and image background colours for the light or dark theme, then the
     * card background for the selected theme option. A value outside 1 to 6 leaves
     * listItemBackground at its default 0, which Android reads as transparent.
     */
    private void getThemePreferences() {
        if (!AppController.isDarkThemeApplied()) {
            mainTextColor = res.getColor(R.color.black);
            secondaryTextColor = res.getColor(R.color.black);
            dividerColor = res.getColor(R.color.lightGray);
            imageBackgroundColor = res.getColor(R.color.lightWhite);
        } else {
            mainTextColor = res.getColor(R.color.white);
            secondaryTextColor = res.getColor(R.color.lightBlue);
            dividerColor = res.getColor(R.color.lightGrayTwo);
            imageBackgroundColor = getResources().getColor(R.color.lightGrayTwo);
        }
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
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // These two animations are shared by every article row and by the tips overlay. onCreate
        // relies on mActivity having been set here first.
        animationUp = AnimationUtils.loadAnimation(mActivity,
                R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity,
                R.anim.abc_shrink_fade_out_from_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // res must be assigned before getThemePreferences and initResources run, because both read
        // it.
        res = getResources();
        pinnedHistory = AppController.loadPinnedHistory();
        ArrayList<Article> digestArticles = (ArrayList<Article>)
                getArguments().getSerializable(ARG_ARTICLES);
        // Requires at least two entries in the argument, since subList(0, size - 2) drops the last
        // two. A list shaped like the one checkDigestAndRebindAdapter builds, [filler, a, b,
        // filler, filler], becomes [filler, a, b]. The inserts below then give [filler, filler,
        // filler, a, b, filler] when the tip is shown, which matches getViewType: 0 header, 1
        // offline card, 2 tip, 3 and 4 articles, 5 footer.
        feedArticles = new ArrayList<>(digestArticles.subList(0, digestArticles.size() - 2));
        feedArticles.add(0, new Article(true));
        // The tip slot is inserted only while showNeverAgain is false. getViewType reads the same
        // preference, so the extra entry and the tip row type appear or vanish together.
        boolean showNeverAgain = mActivity.getSharedPreferences("digestItemPrefs", Context.MODE_PRIVATE)
                .getBoolean("showNeverAgain", false);
        if (!showNeverAgain) {
            feedArticles.add(1, new Article(true));
        }
        feedArticles.add(new Article(true));

        mDigest = (Digest) getArguments().getSerializable(ARG_DIGEST);
        isOneTimeDownload = getArguments().getBoolean(IS_DOWNLOAD);
        getThemePreferences();
        initResources();
    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.digest_first_fragment,
                container, false);

        settingsPrefs = mActivity.getSharedPreferences("settingsPrefs",
                Context.MODE_PRIVATE);

        articlesRecycler = (RecyclerView) v.findViewById(R.id.articles_recycler);

        articlesRecycler.setVisibility(View.VISIBLE);
        articlesRecycler.setBackgroundColor(!AppController.isDarkThemeApplied() ?
                getResources().getColor(R.color.ultraLightColor) :
                getResources().getColor(R.color.dark2Color));

        // Phones in portrait get a single-column list. Landscape and tablets get a vertical
        // staggered grid with AppController's column count, and the header span and the grid-only
        // top margins elsewhere depend on this choice.
        if (!AppController.isLandscape() && !AppController.isTablet()) {
            layoutManager = new WrapContentLinearLayoutManager(mActivity);
            articlesAdapter = new ArticlesAdapter(feedArticles);
        } else {
            layoutManager = new WrapContentStaggeredGridLayoutManager(
                    AppController.getNumberOfColumnsForFeedsLists(),
                    StaggeredGridLayoutManager.VERTICAL);
            articlesAdapter = new ArticlesAdapter(feedArticles);
        }
        articlesRecycler.setLayoutManager(layoutManager);
        articlesRecycler.setAdapter(articlesAdapter);

        // setParallaxHeader inflates digest_list_header_item into the recycler and returns the
        // header view, which bindHeader fills here a single time. swipeTip becomes non-null only
        // after this call.
        View headerView = articlesAdapter.setParallaxHeader(getContext(),
                R.layout.digest_list_header_item, articlesRecycler);

        bindHeader(headerView);

        ((SimpleItemAnimator) articlesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were switched off just above, so the many notifyItemChanged calls from
        // callbacks redraw rows in place instead of cross-fading them. The scroll listener marks
        // rows read while the user scrolls down.
        articlesRecycler.addOnScrollListener(new OnRecyclerScrollListener());

        // Fetching the full article data starts only after the adapter and layout manager exist,
        // because its callbacks use both.
        bindFeedData();

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the list and dropping the views lets pending callbacks and delayed runnables
        // see null and return early instead of touching detached views.
        feedArticles.clear();
        feedArticles = null;
        articlesRecycler = null;
        articlesAdapter = null;
        // Committing the removal throws IllegalStateException once the activity has saved its
        // state; that case is only printed.
        try {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("SameParameterValue")
    public class OnItemClickListener implements View.OnClickListener {

        String alias;

        public OnItemClickListener(String alias) {
            super();
            this.alias = alias;
        }


        @Override
        public void onClick(View v) {

            AppController.logUserAction("Open article");

            if (alias == null) {
                return;
            }

            // The pager receives the whole current list, filler entries included, together with
            // the alias. The request goes through the activity with code 200, so the activity
            // receives the result, not this fragment.
            AppController.setArticles(feedArticles);

            Intent viewPagerActivity = new Intent(getActivity(), ArticlePager.class);
            Bundle b = new Bundle();

            b.putString("alias", alias);
            b.putBoolean("isDigest", true);

            viewPagerActivity.putExtras(b);

            getActivity().startActivityForResult(viewPagerActivity, 200);
        }
    }

    /**
     * Maps feedArticles positions to row types and hands each row to one of the fragment's bind
     * methods.
     */
    public class ArticlesAdapter extends ParallaxHeaderRecyclerAdapter<RecyclerView.ViewHolder> {

        ArrayList<Article> mArticles;

        public ArticlesAdapter(ArrayList<Article> articles) {
            super(getActivity());
            mArticles = articles;
            // Sets the fragment-wide layoutType used by every article bind, so it must run before
            // any row is created.
            layoutType = R.layout.article_item;
        }

        @Override
        protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            View v;
            // The offline card gets a top margin of digest_parallax_offset, the same offset that
            // bindArticle gives to grid rows sharing its top row.
            if (viewType == TYPE_OFFLINE_ITEM) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.offline_item_light, parent, false);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
                lp.setMargins(lp.leftMargin, (int) getContext().getResources()
                        .getDimension(R.dimen.digest_parallax_offset), lp.rightMargin, lp.bottomMargin);
                v.setLayoutParams(lp);
                return new ViewHolderOfflineItem(v);
            } else if (viewType == FOOTER_ITEM_TYPE) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_banner, parent, false);
                return new ViewHolderFooterItem(v);
            } else if (viewType == TYPE_DIGEST_ITEM) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.digest_tip_item, parent, false);
                // In the grid the tip card can sit in the top row beside the offline card, so it
                // gets the same top offset. In the single-column list it follows the offline card
                // and gets none.
                if (AppController.isLandscape() || AppController.isTablet()) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
                    lp.setMargins(lp.leftMargin, (int) getContext().getResources()
                            .getDimension(R.dimen.digest_parallax_offset), lp.rightMargin, lp.bottomMargin);
                    v.setLayoutParams(lp);
                }
                return new ViewHolderDigestTipItem(v);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(layoutType, parent, false);
                return new ViewHolderArticle(v);
            }
        }

        @Override
        protected void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // An exception while binding one row is printed and that row is left as it is, so one
            // bad article cannot stop the rest of the list from binding.
            try {
                int itemViewType = viewHolder.getItemViewType();
                if (itemViewType == TYPE_OFFLINE_ITEM) {
                    bindOfflineItem((ViewHolderOfflineItem) viewHolder);
                } else if (itemViewType == FOOTER_ITEM_TYPE) {
                    bindFooter((ViewHolderFooterItem) viewHolder);
                } else if (itemViewType == HEADER_ITEM_TYPE) {
                    // The parallax header is bound separately in bindHeader
                } else if (itemViewType == TYPE_DIGEST_ITEM) {
                    bindDigestTipItem((ViewHolderDigestTipItem) viewHolder, position);
                } else {
                    // mArticles is the same list object as feedArticles, so callbacks that edit
                    // feedArticles change what is bound here.
                    bindArticle((ViewHolderArticle) viewHolder, mArticles.get(position), position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected int getCount() {
            // Filler entries are counted too, because the header, offline card, tip and footer
            // rows each occupy a list entry.
            return mArticles.size();
        }

        @Override
        protected int getViewType(int position) {
            // Positions 0 to 2 and the last one are fixed rows. Position 2 is the tip only while
            // showNeverAgain is false, and the preference is read on every call, so after
            // OnGotItClick saves true the same position falls through to an article type. With the
            // tip hidden and five entries: 0 header, 1 offline card, 2 and 3 articles, 4 footer.
            if (position == 0) {
                return HEADER_ITEM_TYPE;
            } else if (position == 1) {
                return TYPE_OFFLINE_ITEM;
            } else if (position == 2) {
                SharedPreferences sharedPreferences = mActivity
                        .getSharedPreferences("digestItemPrefs", Context.MODE_PRIVATE);
                boolean showNeverAgain = sharedPreferences.getBoolean("showNeverAgain", false);
                if (!showNeverAgain) {
                    return TYPE_DIGEST_ITEM;
                }
            }
            if (position == mArticles.size() - 1) {
                return FOOTER_ITEM_TYPE;
            }
            // Article rows use the article's index as their view type; createItemViewHolder
            // inflates layoutType for any value that matches no fixed row type.
            return mArticles.get(position).getIndex();
        }

        /**
         * Holds the share banner views that bindFooter fills.
         */
        public class ViewHolderFooterItem extends RecyclerView.ViewHolder {

            Button shareNewstab;
            ImageView image1;
            ImageView image2;
            TextView offlineText;
            TextView title;
            TextView subTitle;

            public ViewHolderFooterItem(View v) {
                super(v);
                shareNewstab = (Button) v.findViewById(R.id.share_newstab);
                image1 = (ImageView) v.findViewById(R.id.share_image_1);
                image2 = (ImageView) v.findViewById(R.id.share_image_2);
                offlineText = (TextView) v.findViewById(R.id.offline_text);
                title = (TextView) v.findViewById(R.id.title);
                subTitle = (TextView) v.findViewById(R.id.sub_title);
            }
        }

        /**
         * Holds the tip card's buttons and texts, filled by bindDigestTipItem.
         */
        public class ViewHolderDigestTipItem extends RecyclerView.ViewHolder {

            Button showMeTips;
            Button gotIt;
            TextView mainTitle;
            TextView tipText;

            public ViewHolderDigestTipItem(View v) {
                super(v);
                showMeTips = (Button) v.findViewById(R.id.show_me_tips);
                gotIt = (Button) v.findViewById(R.id.got_it);
                mainTitle = (TextView) v.findViewById(R.id.main_title);
                tipText = (TextView) v.findViewById(R.id.tip_text);
            }
        }

        /**
         * Holds the offline card's status label, update time and refresh icon, used by
         * bindOfflineItem.
         */
        public class ViewHolderOfflineItem extends RecyclerView.ViewHolder {

            TextView offlineLabel;
            TextView lastModified;
            ImageView refresh;

            public ViewHolderOfflineItem(View v) {
                super(v);
                offlineLabel = (TextView) v.findViewById(R.id.offline_label);
                lastModified = (TextView) v.findViewById(R.id.last_modified);
                refresh = (ImageView) v.findViewById(R.id.refresh);
            }
        }

        /**
         * Caches every view of an article row. findViewById returns null for ids the inflated
         * layout lacks, so a field can be null depending on layoutType.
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
            public LinearLayout dividerLine;
            public ImageView playIcon;
            public ImageView playIconThumb;
            public ImageView boltIcon;

            public ViewHolderArticle(View v) {
                super(v);
                titleText = (TextView) v.findViewById(R.id.txtTitle);
                pubDateText = (TextView) v.findViewById(R.id.txtPubDate);
                descriptionInsteadOfImageCont = (RelativeLayout) v.findViewById(R.id.descriptionContInstedOfImage);
                txtDescriptionLargeInsteadOfImage = (TextView) v.findViewById(R.id.txtDescriptionInstedOfImage);
                txtDescriptionLarge = (TextView) v.findViewById(R.id.txtDescription);
                txtGoogleRelated = (TextView) v.findViewById(R.id.txtGoogleRelated);
                feedIcon = (ImageView) v.findViewById(R.id.feedIcon);
                profileImage = (CircleImageView) v.findViewById(R.id.profileImage);
                imageView = (JCropImageView) v.findViewById(R.id.imageTumb);
                thumbnailImage = (ImageView) v.findViewById(R.id.thumbnailImage);
                imageViewBcg = (LinearLayout) v.findViewById(R.id.image_background);
                pin = (PinImageView) v.findViewById(R.id.pinned_btn);
                share = (ImageView) v.findViewById(R.id.shared_btn);
                markAsRead = (ImageView) v.findViewById(R.id.mark_as_read_btn);
                expandBtn = (ImageView) v.findViewById(R.id.expandButton);
                showOriginal = (ImageView) v.findViewById(R.id.show_original_btn);
                dividerLine = (LinearLayout) v.findViewById(R.id.dividerLine);
                playIcon = (ImageView) v.findViewById(R.id.play_icon);
                playIconThumb = (ImageView) v.findViewById(R.id.play_icon_thumb);
                boltIcon = (ImageView) v.findViewById(R.id.boltIcon);
            }
        }
    }

    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            // The sum is larger than currentOffset only when dy is positive, so rows are marked
            // read only while scrolling down, and only when the marAsReadOnScroll setting is on.
            if (currentOffset + dy > currentOffset &&
                    settingsPrefs.getBoolean("marAsReadOnScroll", false)) {
                ArrayList<Integer> itemPositions = AppHelper
                        .findItemPositionForMarkAsRead(layoutManager);

                if (itemPositions.size() == 1) {
                    // Filler rows have no alias and are skipped, as are rows that are already
                    // read.
                    if (itemPositions.get(0) >= 0 && feedArticles != null
                            && feedArticles.get(itemPositions.get(0)).getAlias() != null && !feedArticles
                            .get(itemPositions.get(0)).getMarkAsRead()) {
                        markArticleAsRead(itemPositions.get(0), null, true);
                    }
                } else if (itemPositions.size() == 2) {

                    // With two positions the loop covers the three positions before the second
                    // value and skips the first value. For [4, 7], i runs over 4, 5 and 6; 4 is
                    // skipped, and rows 5 and 6 are marked if unread.
                    int endIndex = itemPositions.get(0);
                    int startIndex = itemPositions.get(1);

                    if (startIndex > 0) {
                        for (int i = startIndex - (itemPositions.size() + 1); startIndex > i; i++) {
                            if (i != endIndex) {
                                if (i >= 0 && feedArticles != null && feedArticles.get(i).getAlias() != null
                                        && !feedArticles.get(i).getMarkAsRead()) {
                                    markArticleAsRead(i, null, true);
                                }
                            }
                        }
                    }

                } else if (itemPositions.size() == 3) {

                    // With three values the loop covers the five positions before index3 and skips
                    // index1 and index2. For index3 = 9, i runs from 9 - 5 = 4 to 8.
                    int index1 = itemPositions.get(0);
                    int index2 = itemPositions.get(1);
                    int index3 = itemPositions.get(1);
                    if (index3 > 0) {
                        for (int i = index3 - (itemPositions.size() + 2); index3 > i; i++) {
                            if (i != index2 && i != index1) {
                                if (i >= 0 && feedArticles != null && feedArticles.get(i).getAlias() != null
                                        && !feedArticles.get(i).getMarkAsRead()) {
                                    markArticleAsRead(i, null, true);
                                }
                            }
                        }
                    }

                }
            }
            // Added on every event, so currentOffset holds the total vertical scroll since the
            // listener was attached.
            currentOffset += dy;
        }
    }

    private void bindHeader(View view) {

        final TextView digestTitle = (TextView) view.findViewById(R.id.digest_title);
        digestTitle.setTextColor(mainTextColor);
        TextView digestStories = (TextView) view.findViewById(R.id.digest_stories);
        digestStories.setTextColor(mainTextColor);

        final ImageView feedIcon = (ImageView) view.findViewById(R.id.feed_icon);

        LinearLayout digestColor = (LinearLayout) view.findViewById(R.id.digest_color);
        RelativeLayout sectionIconCont = (RelativeLayout) view.findViewById(R.id.section_icon_cont);
        final LinearLayout sectionIconColor = (LinearLayout) view.findViewById(R.id.section_icon_color);
        final ImageView sectionIcon = (ImageView) view.findViewById(R.id.section_icon);
        final TextView sectionTitle = (TextView) view.findViewById(R.id.section_title);

        swipeTip = (LinearLayout) view.findViewById(R.id.swipe_tip);
        final ImageView arrow = (ImageView) view.findViewById(R.id.arrow);

        // In the grid the header row spans every column. Its layout params are staggered-grid
        // params only there, so the cast is guarded by the same condition that chose the layout
        // manager.
        if (AppController.isLandscape() || AppController.isTablet()) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            lp.setFullSpan(true);
        }


        digestTitle.setText(mDigest.getDigestTitle());
        // Builds the subtitle from the sort mode and the article count. A digest sorted "by Time"
        // with 10 articles reads "Offline digest - Latest 10 stories" with the number in bold; any
        // other sort says Top.
        digestStories.setText(Html.fromHtml("Offline digest - "
                + (mDigest.getSortContent().equals("by Time") ? "Latest " : "Top ") +
                "<b>" + mDigest.getNumberOfArticles() + "</b> stories"));
        digestColor.setBackgroundColor(mDigest.getSectionColor());

        // Texts and colours are set first. The image loads below start only while the activity is
        // alive, because Glide refuses loads for a destroyed activity.
        if (AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }

        // FEED digests show the feed's favicon, with a fallback drawable. SECTION and TRENDING
        // show a section icon in a coloured box, which is transparent for TRENDING. Other load
        // types leave both views as the layout declares them.
        if (mDigest.getLoadType().equals("FEED")) {
            feedIcon.setVisibility(View.VISIBLE);
            sectionIconCont.setVisibility(View.GONE);
            if (mDigest.getLoadType().equals("FEED")) {
                Glide.with(mActivity)
                        .load(mDigest.getFeedIconUrl())
                        .asBitmap()
                        .dontTransform()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.feed_icon)
                        .into(feedIcon);
            }
        } else if (mDigest.getLoadType().equals("SECTION") || mDigest.getLoadType().equals("TRENDING")) {
            feedIcon.setVisibility(View.GONE);
            sectionIconCont.setVisibility(View.VISIBLE);
            if (mDigest.getLoadType().equals("TRENDING")) {
                sectionIconColor.setBackgroundColor(Color.TRANSPARENT);
            } else {
                sectionIconColor.setBackgroundColor(mDigest.getSectionColor());
            }

            // When no icon resource is found, the first two characters of the section name stand
            // in for it, so the section name needs at least two characters here.
            if (mDigest.getSectionIconString(getContext()) == 0) {
                sectionTitle.setText(mDigest.getSectionName().substring(0, 2));
            }

            Glide.with(mActivity)
                    .load(mDigest.getSectionIconString(getContext()))
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(sectionIcon);
        }

        // The swipe tip reads a flag from the default shared preferences that defaults to true;
        // notifyHeaderItem can hide the tip later.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if (sharedPreferences.getBoolean("swipe_tip", true)) {
            swipeTip.setVisibility(View.VISIBLE);
            swipeTip.setBackgroundColor(mDigest.getSectionColor());

            final Animation pulseAnimation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.arrow_pulse);
            // Each time a pulse ends, the next one is scheduled 1.5 seconds later on a new
            // Handler, so the arrow keeps pulsing with that pause between runs.
            pulseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (arrow != null) {
                                arrow.startAnimation(pulseAnimation);
                            }
                        }
                    }, 1500);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            arrow.startAnimation(pulseAnimation);

            Animation slideInTopAnimation = AnimationUtils.loadAnimation(mActivity,
                    R.anim.slide_in_screen_right);

            // setAnimation attaches the slide-in rather than starting it, so it runs the next time
            // the tip is drawn.
            swipeTip.setAnimation(slideInTopAnimation);
        } else {
            swipeTip.setVisibility(View.GONE);
        }

        LinearLayout headerBcg = (LinearLayout) view.findViewById(R.id.header_bcg);
        headerBcg.setBackgroundColor(listItemBackground);
    }

    private void bindFooter(WelcomeDigestFragment.ArticlesAdapter.ViewHolderFooterItem viewHolder) {

        // Every image below is loaded through Glide, so the row is left unbound while the activity
        // is destroyed.
        if (AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }
        Glide.with(getActivity())
                .load(R.drawable.share_via_digest_1)
                .into(viewHolder.image1);

        Glide.with(getActivity())
                .load(R.drawable.share_via_digest_2)
                .into(viewHolder.image2);

        // Only the first share image is tinted black, and only in the light theme.
        if (!AppController.isDarkThemeApplied()) {
            viewHolder.image1.setColorFilter(res.getColor(R.color.black));
        }

        // Sharing needs a connection. When offline, the button is hidden and the offline text is
        // shown instead. The check runs at bind time, so the row changes only when it is rebound.
        if (Connectivity.isConnected(getActivity())) {
            viewHolder.shareNewstab.setOnClickListener(new OnShareNewstabClickListener());
            viewHolder.shareNewstab.setVisibility(View.VISIBLE);
            viewHolder.offlineText.setVisibility(View.GONE);
        } else {
            viewHolder.shareNewstab.setVisibility(View.GONE);
            viewHolder.offlineText.setVisibility(View.VISIBLE);
        }

        viewHolder.title.setTextColor(mainTextColor);
        viewHolder.subTitle.setTextColor(mainTextColor);
        viewHolder.offlineText.setTextColor(mainTextColor);
        CardView cardView = (CardView) viewHolder.itemView;
        cardView.setCardBackgroundColor(listItemBackground);
    }

    private void startPreLoadingImages() {

        // Preloading runs only when every entry from index 2 on has been counted as parsed,
        // internetConnection is set, and an activity is attached.
        if (parsedArticlesCounter != feedArticles.size() - 2 || !internetConnection || mActivity == null) {
            return;
        }

        // With mCurrentPage at 1 the start is max(0, -20) = 0, so every entry is scanned, filler
        // ones included. Entries without URLs are passed over by the null checks and by
        // preloadImage.
        for (int i = Math.max(0, (mCurrentPage - 2) * 20); i < feedArticles.size(); i++) {
            try {
                // The full image is preferred over the thumbnail, and the literal text "null"
                // counts as no URL. A Twitter category preloads the author's picture; any other
                // category preloads the favicon.
                if (feedArticles.get(i).getImageUrl() != null
                        && !feedArticles.get(i).getImageUrl().equals("null")) {
                    preloadImage(feedArticles.get(i).getImageUrl());
                } else if (feedArticles.get(i).getThumbnailUrl() != null
                        && !feedArticles.get(i).getThumbnailUrl().equals("null")) {
                    preloadImage(feedArticles.get(i).getThumbnailUrl());
                }
                if (mCategory.equals("Twitter") && feedArticles.get(i).getAuthor() != null) {
                    preloadImage(feedArticles.get(i).getAuthor().getProfilePictureUrl());
                } else {
                    preloadImage(feedArticles.get(i).getFavIconUrl());
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }
    }

    /**
     * Ignores null, empty and "null" URLs. Otherwise it fetches the bitmap at low priority, caches
     * the source data on disk and hands the bitmap to AppController.addImageForHeaderPreview. The
     * low priority keeps preloads behind the high-priority loads of visible rows.
     */
    private void preloadImage(String url) {

        if (url == null || url.equals("") || url.equals("null")) {
            return;
        }

        SimpleTarget imageTarget = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                AppController.addImageForHeaderPreview(bitmap);
            }
        };
        Glide.with(mActivity)
                .load(url)
                .asBitmap()
                .dontTransform()
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageTarget);
    }

    private void bindFeedData() {

        // Also covers a call made after onDetach has cleared the list.
        if (AppController.checkIfActivityIsDestroyed(mActivity) || feedArticles == null) {
            return;
        }

        isFeedBinded = true;
        // Connectivity is read once here; later changes reach neither the preload gate nor the
        // image timer until this method runs again.
        internetConnection = Connectivity.isConnected(mActivity);

        // The counter restarts because the loop below recounts every row.
        parsedArticlesCounter = 0;

        // The loop runs 500 ms later on the main thread and returns at once if onDetach has
        // cleared the list in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (feedArticles == null || feedArticles.size() == 0) {
                    return;
                }

                // Parsing starts at index 2, past the header and offline placeholders. Articles
                // already parsed and entries without a URL are counted at once, and the rest are
                // counted when their response or failure arrives.
                for (int i = 2; feedArticles.size() > i; i++) {
                    // Twitter rows are fetched by their external URL, all other rows by the
                    // full-article URL.
                    String url = mCategory.equals(res.getString(R.string.twitter)) ?
                            feedArticles.get(i).getExternalUrl() :
                            feedArticles.get(i).getUrlToFullArticle();
                    if (!feedArticles.get(i).isFullHtmlParsed() && url != null) {
                        getArticleFullData(url, feedArticles.get(i).getFeedUrl(), i);
                    } else {
                        parsedArticlesCounter++;
                    }
                }

                startPreLoadingImages();
            }
        }, 500);
    }

    /**
     * Asks the parse API for one row's full data and merges the result into the entry at position.
     * The position is fixed when the call is made, so the result lands on whatever entry holds
     * that index when the reply arrives. A missing feed URL is sent as a single space.
     */
    private void getArticleFullData(String urlToFullArticle, String feedUrl, final int position) {

        final Call<Article> call = AppController.getArticleParseApi().getFullArticleData(urlToFullArticle,
                feedUrl == null ? " " : feedUrl);
        call.enqueue(new Callback<Article>() {
            @Override
            public void onResponse(Call<Article> call, Response<Article> response) {

                // A reply without a body returns here without counting the row toward the preload
                // gate.
                if (response == null || response.body() == null) {
                    return;
                }

                if (feedArticles == null || feedArticles.size() == 0) {
                    return;
                }
                parsedArticlesCounter++;

                Article article = null;
                try {
                    // The entry can be gone if the list shrank after the request was made; the
                    // exception is printed and the reply is dropped.
                    article = feedArticles.get(position);
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                }

                if (article == null) {
                    return;
                }

                // Image, full text and real image URLs are overwritten as received. Favicon and
                // summary are copied only when they are non-empty and not the text "null", so a
                // missing field never erases a value the row already had.
                article.setImageUrl(response.body().getImageUrl());
                article.setFullArticleText(response.body().getFullArticleText());
                article.setImageUrlReal(response.body().getImageUrlReal());
                article.setThumbnailUrlReal(response.body().getThumbnailUrlReal());
                preloadImage(response.body().getImageUrl());

                if (response.body().getFavIconUrl() != null
                        && !response.body().getFavIconUrl().equals("null")
                        && !response.body().getFavIconUrl().equals("")) {
                    article.setFavIconUrl(response.body().getFavIconUrl());
                }
                if (mCategory.equals("Twitter") && response.body().getAuthor() != null) {
                    preloadImage(response.body().getAuthor().getProfilePictureUrl());
                } else {
                    preloadImage(response.body().getFavIconUrl());
                }

                if (response.body().getSimplifiedSummary() != null
                        && !response.body().getSimplifiedSummary().equals("null")
                        && !response.body().getSimplifiedSummary().equals("")) {
                    article.setSimplifiedSummary(response.body().getSimplifiedSummary());
                }
                // Twitter rows keep their own id.
                if (!mCategory.equals("Twitter")) {
                    article.setId(response.body().getId());
                }
                // Marking the row parsed lets bindArticle hide the image area when no image URL
                // has arrived.
                article.setFullHtmlParsed(true);

                // A video URL is taken only if the row had none, and the row is then refreshed
                // wherever it is. Otherwise the row is refreshed only while it is on screen and
                // still has no image, and only this branch retries preloading.
                if ((article.getVideoUrl() == null || article.getVideoUrl().equals("null")
                        || article.getVideoUrl().equals(""))
                        && (response.body().getVideoUrl() != null
                        && !response.body().getVideoUrl().equals(""))) {
                    article.setVideoUrl(response.body().getVideoUrl());
                    if (position >= 0) {
                        articlesAdapter.notifyItemChanged(position);
                    }
                } else {
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager)
                            && position <= AppHelper
                            .findLastVisibleItemPosition(layoutManager) &&
                            !article.isImageBinded()) {
                        articlesAdapter.notifyItemChanged(position);
                    }

                    startPreLoadingImages();
                }
            }

            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                if (feedArticles == null || feedArticles.size() == 0) {
                    return;
                }
                if (position < feedArticles.size()) {
                    parsedArticlesCounter++;
                    startPreLoadingImages();
                    feedArticles.get(position).setFullHtmlParsed(true);
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager)
                            && position <= AppHelper.findLastVisibleItemPosition(layoutManager)) {
                        articlesAdapter.notifyItemChanged(position);
                    }
                }
            }
        });
    }

    private String getToken() {
        SharedPreferences sharedPrefs = mActivity.getSharedPreferences(
                "TokenKey", Context.MODE_PRIVATE);
        return sharedPrefs.getString("tokenkey", "");
    }

    /**
     * Builds the Retrofit 1 adapter once; later calls return at once. It must run before api_stg
     * is used, as pinArticle and unPinArticle do.
     */
    private void initializeCommonAdapter() {
        if (adapter_stg != null)
            return;

        adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // getToken runs on every request, so a token saved later is picked up
                        // without rebuilding the adapter.
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);
    }

    /**
     * OnGotItClick keeps the bind position. That position is 2 whenever the tip row exists,
     * because getViewType returns the tip type only there.
     */
    private void bindDigestTipItem(final ArticlesAdapter.ViewHolderDigestTipItem viewHolder, final int position) {


        viewHolder.showMeTips.setOnClickListener(new OnShowMeTipsClick());

        viewHolder.gotIt.setOnClickListener(new OnGotItClick(position));

        String text = "Offline digests are daily offline editions with top news from everything you " +
                "follow on NewsTab... or a specific section or feed you select. By default, we've " +
                "pre-selected <b>&quot;Best of my NewsTab&quot;</b>  for you. You can customize your " +
                "digest, disable it or create new digests from settings.";
        // The text contains bold tags and quote entities, so it goes through Html.fromHtml rather
        // than being set as plain text.
        viewHolder.tipText.setText(Html.fromHtml(text));

        viewHolder.mainTitle.setTextColor(mainTextColor);
        viewHolder.tipText.setTextColor(mainTextColor);
        viewHolder.showMeTips.setTextColor(mainTextColor);

        CardView cardView = (CardView) viewHolder.itemView;
        cardView.setCardBackgroundColor(listItemBackground);
    }

    /**
     * Dismisses the tip for good. It hides the activity's tips overlay, removes the tip entry with
     * a removal animation and saves showNeverAgain. commit writes the preference synchronously, so
     * getViewType already reads true when the recycler next asks for types.
     */
    private class OnGotItClick implements View.OnClickListener {

        int mPosition;

        public OnGotItClick(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            RelativeLayout digestTipsCont = (RelativeLayout) mActivity
                    .findViewById(R.id.digest_tips_cont);
            digestTipsCont.setVisibility(View.GONE);
            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition);
            SharedPreferences sharedPreferences = mActivity
                    .getSharedPreferences("digestItemPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("showNeverAgain", true);
            editor.commit();

            // After 1.3 seconds, once the removal animation has had time to play, every row is
            // rebound. Removing the tip entry shifts the later entries, so the row types derived
            // from position change.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    articlesAdapter.notifyDataSetChanged();
                }
            }, 1300);
        }
    }

    /**
     * Shows the activity's tips overlay with the grow animation and arms it so that a tap anywhere
     * on it hides it with the shrink animation. The overlay belongs to the activity layout and is
     * looked up by id on each click.
     */
    private class OnShowMeTipsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final RelativeLayout digestTipsCont = (RelativeLayout) mActivity
                    .findViewById(R.id.digest_tips_cont);
            digestTipsCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    digestTipsCont.setVisibility(View.GONE);
                    digestTipsCont.startAnimation(animationDown);
                }
            });
            digestTipsCont.setVisibility(View.VISIBLE);
            digestTipsCont.startAnimation(animationUp);
        }
    }

    private void bindOfflineItem(WelcomeDigestFragment.ArticlesAdapter
                                         .ViewHolderOfflineItem viewHolder) {

        String id = "";

        // SECTION and TRENDING digests are stored under the section id and FEED digests under the
        // feed id; any other load type keeps the empty id. The same id is used for the update
        // time, the refresh click and the polling.
        switch (mDigest.getLoadType()) {
            case "SECTION":
                id = mDigest.getSectionId();
                break;
            case "TRENDING":
                id = mDigest.getSectionId();
                break;
            case "FEED":
                id = mDigest.getFeedId();
                break;
        }

        // The update time comes from the last-modified value of the stored digest file, formatted
        // by AppHelper.getTimeStamp.
        viewHolder.lastModified.setText("Updated " + AppHelper.getTimeStamp
                (AppController.getFileLastModified(id, Integer.toString(mDigest.getDigestId())).toString(), true));

        viewHolder.refresh.setOnClickListener(new OnRefreshClick(id));

        if (Connectivity.isConnected(getActivity())) {
            viewHolder.offlineLabel.setVisibility(View.GONE);
        } else {
            viewHolder.offlineLabel.setVisibility(View.VISIBLE);
        }

        // A download status of 0 is treated as still downloading: the refresh icon spins and
        // checkDigestAndRebindAdapter starts polling after six seconds. Each bind of this row
        // while the status is 0 starts its own polling chain.
        if (mDigest.getDownloadStatus() == 0) {
            playRotateAnimation(viewHolder.refresh);
            final String finalId = id;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDigestAndRebindAdapter(finalId);
                }
            }, 6 * 1000);
        }

        viewHolder.lastModified.setTextColor(mainTextColor);
        viewHolder.offlineLabel.setTextColor(secondaryTextColor);
        CardView cardView = (CardView) viewHolder.itemView;
        cardView.setCardBackgroundColor(listItemBackground);
    }

    /**
     * Polls the stored digest every six seconds until its status is no longer 0. It then reloads
     * the digest's articles and replaces the activity's pager adapter with a new
     * DigestPagerAdapter.
     */
    private void checkDigestAndRebindAdapter(String id) {

        if (AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }

        // The digest is fetched again on every poll, because mDigest is the copy taken from the
        // arguments and its status is not updated here.
        Digest digest = AppController.getDigestByDigestId(getActivity(), mDigest.getDigestId(),
                isOneTimeDownload);

        if (digest.getDownloadStatus() == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDigestAndRebindAdapter(id);
                }
            }, 6 * 1000);
            return;
        }

        ArrayList<Article> articles = AppController.loadFeed(getActivity(), id,
                Integer.toString(digest.getDigestId()));

        // Read state is saved before the empty check, so an empty digest is still recorded as read
        // before the activity closes.
        AppController.saveDigestReadState(getActivity(), digest.getDigestId(), isOneTimeDownload);

        if (articles.size() == 0) {
            AppController.showToast("Digest is empty", getActivity());
            getActivity().finish();
            return;
        }

        // Entries with neither an alias nor a full-article URL are dropped, and i-- rechecks the
        // index that the next entry shifts into. For [x, y] with x empty, x is removed, i goes to
        // -1 and then back to 0, and y is checked.
        for (int i = 0; articles.size() > i; i++) {
            if (articles.get(i).getAlias() == null && articles.get(i).getUrlToFullArticle() == null) {
                articles.remove(i);
                i--;
            }
        }
        // One filler is added at the front and two at the end, the shape that onCreate trims by
        // two before adding its own fillers.
        articles.add(0, new Article(true));
        articles.add(new Article(true));
        articles.add(new Article(true));

        DigestPagerAdapter digestPagerAdapter = new DigestPagerAdapter(getActivity()
                .getSupportFragmentManager(), articles, digest, isOneTimeDownload, mActivity);
        ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.view_pager);
        viewPager.setAdapter(digestPagerAdapter);
    }

    /**
     * Starts a fresh download of this digest, begins polling after six seconds and spins the
     * tapped icon. When offline, a toast replaces the spin, but the download call and the polling
     * still run.
     */
    private class OnRefreshClick implements View.OnClickListener {

        String mId;

        public OnRefreshClick(String id) {
            mId = id;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Refresh from offline item in mDigest");
            AppController.downloadDigest(getContext(), mDigest.getDigestId(), isOneTimeDownload,
                    false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkDigestAndRebindAdapter(mId);
                }
            }, 6 * 1000);
            playRotateAnimation(v);
        }
    }


    private class OnShareNewstabClickListener implements View.OnClickListener {
        public void onClick(View v) {
            AppController.shareNewstab(getActivity());
        }
    }

    private void bindArticle(final WelcomeDigestFragment.ArticlesAdapter.ViewHolderArticle viewHolder,
                             final Article article, final int position) {

        // Entries with no title and neither an id nor an alias, such as fillers, are left unbound.
        if ((article.getTitle() == null || article.getTitle().equals(""))
                && (article.getId() == null && article.getAlias() == null)) {
            return;
        }

        // These AppController checks run before the read and pinned flags are used by the colours
        // and icons below.
        AppController.checkIfArticleIsRead(article);
        AppController.checkIfArticleIsPinned(article);

        boolean isRtl = AppHelper.checkRtl(article.getTitle());
        article.setIsGoogleArticle(false);

        // The marker is removed before it is prepended, so rebinding the same article keeps
        // exactly one copy at the start of the title.
        if (isRtl && article.getTitle() != null) {
            article.setTitle(article.getTitle().replace("&#x202b;", ""));
            article.setTitle("&#x202b;" + article.getTitle());
            viewHolder.titleText.setGravity(Gravity.RIGHT);
        }

        // Read articles use lightGrayRead for the title, date and description throughout this
        // method.
        viewHolder.titleText.setTextColor(article.getMarkAsRead() ?
                res.getColor(R.color.lightGrayRead) : mainTextColor);
        // Line breaks and tabs are removed before HTML rendering. Without a title, the title's
        // parent is hidden only in the Instagram category with the Instagram card layout.
        if (article.getTitle() != null) {
            viewHolder.titleText.setText(
                    Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
        } else if (mCategory.equals(res.getString(R.string.instagram)) && layoutType ==
                R.layout.article_item_card_instagram) {
            ((RelativeLayout) viewHolder.titleText.getParent()).setVisibility(View.GONE);
        }

        final Handler mHandler = new Handler();

        // Runs seven seconds after the first bind. If by then neither the full image nor the
        // thumbnail is bound, the row gives up on its image. The list layout hides the image box
        // and repads the date row. Other layouts try the thumbnail and swap in the description,
        // but only for rows no more than one position above the first visible row.
        final Runnable updateTask = new Runnable() {
            @Override
            public void run() {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                if (!article.isImageBinded() && !article.isThumbnailImageBinded()) {
                    article.setIsImageGone(true);
                    if (layoutType == R.layout.article_item) {
                        ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                        ((View) viewHolder.pubDateText.getParent()).setPadding((int) res
                                .getDimension(R.dimen.article_title_padding_top), 0,
                                (int) res.getDimension(R.dimen.article_action_buttons_height), 1);
                    } else {
                        if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {

                            if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {
                                viewHolder.imageView.setImageDrawable(null);
                                SimpleTarget imageTarget = new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {

                                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                                            return;
                                        }
                                        bindThumbnailImage(bitmap, viewHolder, article);
                                    }
                                };

                                Glide.with(mActivity)
                                        .load(article.getThumbnailUrl())
                                        .asBitmap()
                                        .dontTransform()
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(imageTarget);
                            }

                            showDescriptionInsteadOfImage(viewHolder, article);

                            viewHolder.descriptionInsteadOfImageCont.startAnimation(animationUp);
                            ((View) viewHolder.imageView.getParent()).startAnimation(animationDown);
                            article.setImageTimerExpired(true);
                        }
                    }
                }
            }
        };

        // Check image in 7 seconds
        if (!article.isImageTimerTriggerd() && internetConnection) {
            // The timer starts once per article, tracked on the Article itself, and only with a
            // connection, so rows bound offline never hide their image this way.
            mHandler.postDelayed(updateTask, 7000);
            article.setImageTimerTriggerd(true);
        }

        // The image source is chosen in order: full image URL, thumbnail URL, then the Twitter
        // author picture once the row is parsed. With none of these and the row parsed, the image
        // area is dropped for good. With none and the row not yet parsed, nothing happens until
        // the fetch callback refreshes the row.
        if (!article.isImageGone() && article.getImageUrl() != null
                && !article.getImageUrl().equals("null")) {
            bindImage(article, article.getImageUrl(), position, viewHolder, mHandler, updateTask);
        } else if (!article.isImageGone() && article.getThumbnailUrl() != null
                && !article.getThumbnailUrl().equals("null")) {
            bindImage(article, article.getThumbnailUrl(), position, viewHolder, mHandler, updateTask);
        } else if (!article.isImageGone() && (mCategory.equals("Twitter")) && article.isFullHtmlParsed() &&
                (article.getAuthor() != null) && (article.getAuthor().getProfilePictureUrl() != null)) {
            bindImage(article, article.getAuthor().getProfilePictureUrl(), position, viewHolder, mHandler, updateTask);
        } else if (article.isFullHtmlParsed()) {
            article.setIsImageGone(true);
            mHandler.removeCallbacks(updateTask);
            if (layoutType == R.layout.article_item) {
                ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                ((View) viewHolder.pubDateText.getParent()).setPadding((int) res
                        .getDimension(R.dimen.article_title_padding_top), 0,
                        (int) res.getDimension(R.dimen.article_action_buttons_height), 1);
            } else {
                // On layouts other than the list, with a bound thumbnail, the title wraps around
                // the thumbnail; right-to-left titles get left padding instead of the wrap.
                if (article.isThumbnailImageBinded()) {
                    if (article.getTitle() != null && !article.getTitle().equals("")) {
                        if (!isRtl) {
                            SpannableString spannableString = new SpannableString(article.getTitle());
                            spannableString.setSpan(new MyLeadingMarginSpan2(3, (int)
                                            res.getDimension(R.dimen.article_thumbnail_height)), 0,
                                    spannableString.length(), 0);
                            viewHolder.titleText.setText(spannableString);
                            viewHolder.titleText.setPadding(viewHolder.titleText.getPaddingLeft(), (int) res
                                            .getDimension(R.dimen.article_title_padding_top),
                                    viewHolder.titleText.getPaddingRight(), viewHolder.titleText.getPaddingBottom());
                        } else {
                            viewHolder.titleText.setPadding((int) res.getDimension
                                            (R.dimen.article_text_padding_left), (int) res
                                            .getDimension(R.dimen.article_title_padding_top),
                                    viewHolder.titleText.getPaddingRight(), viewHolder.titleText.getPaddingBottom());
                        }
                    }

                    viewHolder.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(
                            article.getMarkAsRead()));
                }

                // After 100 ms the description replaces the image box, cut to 600 characters
                // before HTML rendering. When there is no description, the title is used instead.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (feedArticles == null || feedArticles.size() == 0) {
                            return;
                        }
                        ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                        viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);
                        viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(
                                article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead)
                                        : mainTextColor);
                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                                    article.getDescription().substring(0,
                                            Math.min(article.getDescription().length(), 600))).toString());
                        } else if (article.getTitle() != null) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                                    article.getTitle().replace("\n", "").replace("\r", "")
                                            .replace("\t", "")));
                        }

                        // A further 50 ms lets the text lay out. If it fills exactly six lines,
                        // the description from the end of line six onward goes to the expanded
                        // description with a leading "..."; otherwise that view is cleared. A
                        // missing layout or an offset past the end is ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                                    try {
                                        viewHolder.txtDescriptionLarge.setText("..." + article
                                                .getDescription().substring(viewHolder
                                                                .txtDescriptionLargeInsteadOfImage.getLayout()
                                                                .getLineEnd(5),
                                                        article.getDescription().length()));
                                    } catch (StringIndexOutOfBoundsException | NullPointerException ex) {
                                    }
                                } else {
                                    viewHolder.txtDescriptionLarge.setText("");
                                }
                            }
                        }, 50);
                    }
                }, 100);
            }
        }

        viewHolder.imageViewBcg.setBackgroundColor(imageBackgroundColor);
        viewHolder.pubDateText.setTextColor(article.getMarkAsRead() ?
                res.getColor(R.color.lightGrayRead) : secondaryTextColor);
        // For a right-to-left title that has not been swapped yet, the icon at child 1 (Instagram
        // or Twitter) or child 0 moves to the end of the date row, the row is right-aligned, and
        // the date is written before the author. Other titles show author, then date.
        if (article.getTitle() != null && isRtl && !article.isRtlSwaped()) {
            try {
                int itemIndex = mCategory.equals("Instagram") || mCategory.equals("Twitter") ? 1 : 0;
                View pubDateIcon = ((LinearLayout) viewHolder.pubDateText.getParent()).getChildAt(itemIndex);
                if (pubDateIcon instanceof ImageView || pubDateIcon instanceof CircleImageView) {
                    ((LinearLayout) viewHolder.pubDateText.getParent()).removeViewAt(itemIndex);
                    ((LinearLayout) viewHolder.pubDateText.getParent()).addView(pubDateIcon);
                    ((LinearLayout) viewHolder.pubDateText.getParent()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }

                String pubDate = AppHelper.getTimeStamp(article.getPubDate(), false);
                String authorName = article.getAuthor() != null ?
                        article.getAuthor().getUsername() : "Unknown";
                viewHolder.pubDateText.setText(pubDate + " / " + authorName);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        } else {
            String authorName = article.getAuthor() != null ?
                    article.getAuthor().getUsername() : "Unknown";
            String pubDate = AppHelper.getTimeStamp(article.getPubDate(), false);
            viewHolder.pubDateText.setText(authorName + " / " + pubDate);
        }
        viewHolder.txtDescriptionLarge.setTextColor(article.getMarkAsRead() ?
                res.getColor(R.color.lightGrayRead) : mainTextColor);
        // The description is cut to 500 characters before HTML rendering, and toString drops its
        // styling. Without a description the title is shown instead.
        if (article.getDescription() != null && !article.getDescription().equals("")) {
            viewHolder.txtDescriptionLarge.setText(Html.fromHtml(
                    article.getDescription().substring(0,
                            Math.min(article.getDescription().length(), 500))).toString());
        } else if (article.getTitle() != null) {
            viewHolder.txtDescriptionLarge.setText(
                    Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "")
                            .replace("\t", "")));
        }

        viewHolder.txtGoogleRelated.setLinkTextColor(article.getMarkAsRead() ? res
                .getColor(R.color.lightGrayRead) : res.getColor(R.color.lightBlue));
        if (article.isGoogleArticle() && article.getRelatedArticles() != null) {
            viewHolder.txtGoogleRelated.setText(Html.fromHtml(article.getRelatedArticles()));
            AppHelper.stripUnderlines(viewHolder.txtGoogleRelated);
            viewHolder.txtGoogleRelated.setOnClickListener(new OnGoogleRelatedClick(article
                    .getRelatedArticles()));
            if (article.getTitle() != null && isRtl) {
                viewHolder.txtGoogleRelated.setGravity(Gravity.RIGHT);
            }
        }

        /**
         * FeedIcon Section
         */
        if (article.getFavIconUrl() != null && !article.getFavIconUrl().equals("") &&
                !mCategory.equals("Twitter")) {
            // Outside Twitter a favicon wins whenever there is one, tinted by read state.
            // Otherwise an author picture replaces the feed icon, and a parsed row with neither
            // gets the default feed icon.
            Glide.with(mActivity)
                    .load(article.getFavIconUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.feed_icon_article)
                    .into(viewHolder.feedIcon);
            viewHolder.feedIcon.setColorFilter(AppHelper
                    .getImageFiltered(article.getMarkAsRead()));
        } else if (article.getAuthor() != null && article.getAuthor().getProfilePictureUrl() != null) {
            viewHolder.feedIcon.setVisibility(View.GONE);
            viewHolder.profileImage.setVisibility(View.VISIBLE);
            Glide.with(mActivity)
                    .load(article.getAuthor().getProfilePictureUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.avatar)
                    .into(viewHolder.profileImage);
            viewHolder.profileImage.setColorFilter(AppHelper
                    .getImageFiltered(article.getMarkAsRead()));
        } else if (article.isFullHtmlParsed()) {
            if (!AppController.checkIfActivityIsDestroyed(mActivity)) {
                Glide.with(mActivity)
                        .load(R.drawable.feed_icon_article)
                        .into(viewHolder.feedIcon);
            }
        }


        // Display bolt icon according to the article rank
        if (article.getRsr() >= 3) {
            // Ranks from 3 up to below 10 load bolts_1, from 10 up to below 15 bolts_2, and 15 or
            // more bolts_3; for example, rank 12 loads bolts_2.
            viewHolder.boltIcon.setVisibility(View.VISIBLE);
            viewHolder.boltIcon.setOnClickListener(new OnBoltClick(article.getRsr()));
            if (3 <= article.getRsr() && article.getRsr() < 10) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_1)
                        .into(viewHolder.boltIcon);
            } else if (article.getRsr() < 15) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_2)
                        .into(viewHolder.boltIcon);
            } else if (article.getRsr() >= 15) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_3)
                        .into(viewHolder.boltIcon);
            }

            // In right-to-left rows with a bolt, the icon at child 2 of the date row moves to the
            // front, and the swap flag is set so that later binds skip both swaps.
            if (article.getTitle() != null && isRtl && !article.isRtlSwaped()) {
                try {
                    View pubDateIcon = ((LinearLayout) viewHolder.pubDateText.getParent()).getChildAt(2);
                    if (pubDateIcon instanceof ImageView) {
                        ((LinearLayout) viewHolder.pubDateText.getParent()).removeViewAt(2);
                        ((LinearLayout) viewHolder.pubDateText.getParent()).addView(pubDateIcon, 0);
                    }
                    article.setRtlSwaped(true);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // In the Pinned category the pin button shows a delete-pin icon whatever the pinned state.
        if (mCategory.equals("Pinned")) {
            Glide.with(mActivity)
                    .load(R.drawable.delete_pin_item_grey)
                    .into(viewHolder.pin);
        } else {
            Glide.with(mActivity)
                    .load(article.isPinned() ? R.drawable.pinned_item_pressed :
                            R.drawable.pinned_item_grey)
                    .into(viewHolder.pin);
        }

        // The view keeps its own pinned flag, which OnPinnedItemClick updates together with the
        // icon.
        viewHolder.pin.setPinned(article.isPinned());
        viewHolder.pin.setOnClickListener(new OnPinnedItemClick(article));

        viewHolder.showOriginal.setOnClickListener(new OnShowOriginalItemClick(article.getUrlToFullArticle()));
        Glide.with(mActivity)
                .load(R.drawable.showsource_item_gray)
                .into(viewHolder.showOriginal);

        viewHolder.share.setOnClickListener(new OnShareItemClick(article, mActivity));
        Glide.with(mActivity)
                .load(R.drawable.share_item_gray)
                .into(viewHolder.share);

        viewHolder.markAsRead.setOnClickListener(new OnMarkAsReadItemClick(article.getAlias()));

        Glide.with(mActivity)
                .load(article.getMarkAsRead() ? R.drawable.mark_as_read_pressed :
                        R.drawable.mark_as_read_gray)
                .into(viewHolder.markAsRead);

        viewHolder.expandBtn.setOnClickListener(new ExpandCollapseClickListener(article));

        // Tapping the whole row opens the article; filler rows carry a null alias and ignore the
        // tap.
        viewHolder.itemView.setOnClickListener(new OnItemClickListener(article.getAlias()));

        if (layoutType == R.layout.article_item) {
            viewHolder.dividerLine.setBackgroundColor(dividerColor);
        }

        // The play badge appears for any non-empty video URL, including one added later by the
        // fetch callback, which refreshes the row.
        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(mActivity)
                    .load(R.drawable.video_icon)
                    .into(viewHolder.playIcon);
        }

        viewHolder.itemView.setTag(position);

        // Keep the card padding across setCardBackgroundColor
        int padding[] = new int[]{viewHolder.itemView.getPaddingLeft(), viewHolder.itemView.getPaddingTop(),
                viewHolder.itemView.getPaddingRight(), viewHolder.itemView.getPaddingBottom()};
        CardView cardView = (CardView) viewHolder.itemView;
        cardView.setCardBackgroundColor(listItemBackground);
        viewHolder.itemView.setPadding(padding[0], padding[1], padding[2], padding[3]);

        // In the grid, article rows that share the top row with the offline card get the parallax
        // offset as their top margin. With 3 columns and the tip card hidden, positions 2 and 3
        // qualify. With 3 columns and the tip shown, only position 3 qualifies. With 2 columns and
        // the tip hidden, only position 2 does.
        if (AppController.isLandscape() || AppController.isTablet()) {
            int columns = AppController.getNumberOfColumnsForFeedsLists();
            boolean showSwipeTip = !mActivity.getSharedPreferences("digestItemPrefs",
                    Context.MODE_PRIVATE).getBoolean("showNeverAgain", false);
            if ((position == 2 && columns >= 2 && !showSwipeTip) || (position == 3 && columns == 3)) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                int margin = (int) getContext().getResources()
                        .getDimension(R.dimen.digest_parallax_offset);
                lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
                viewHolder.itemView.setLayoutParams(lp);
            }
        }

        // Font size, font family and image box size are applied last, from FontSettingsPrefs
        // values read on every bind.
        setFontSize(viewHolder.titleText, viewHolder.txtDescriptionLarge, viewHolder
                .txtDescriptionLargeInsteadOfImage, viewHolder.pubDateText, viewHolder.txtGoogleRelated);
        setFontFamily(viewHolder.titleText, viewHolder.txtDescriptionLarge, viewHolder
                .txtDescriptionLargeInsteadOfImage, viewHolder.pubDateText, viewHolder.txtGoogleRelated);
        setLayoutParams((View) viewHolder.imageView.getParent(), (View) viewHolder.pubDateText.getParent(),
                article.isImageGone());
    }

    /**
     * Swaps the image box for the description when the row's bottom edge lies below the top of the
     * list (top + height > 0). A row that is still entirely above is retried once after 100 ms
     * with >= 0, and that retry binds the text and the six-line split together instead of 50 ms
     * apart. For top -300 and height 200 the sum is -100, so only the delayed check runs.
     */
    private void showDescriptionInsteadOfImage(final ArticlesAdapter.ViewHolderArticle viewHolder,
                                               final Article article) {

        if (viewHolder.itemView.getTop() + viewHolder.itemView.getHeight() > 0) {
            ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
            viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);
            viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(
                    article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) :
                            mainTextColor);
            if (article.getDescription() != null && !article.getDescription().equals("")) {
                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                        article.getDescription().substring(0,
                                Math.min(article.getDescription().length(), 600))).toString());
            } else if (article.getTitle() != null) {
                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                        article.getTitle().replace("\n", "").replace("\r", "")
                                .replace("\t", "")));
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                        try {
                            viewHolder.txtDescriptionLarge.setText("..." + article
                                    .getDescription().substring(viewHolder
                                                    .txtDescriptionLargeInsteadOfImage.getLayout()
                                                    .getLineEnd(5),
                                            article.getDescription().length()));
                        } catch (StringIndexOutOfBoundsException | NullPointerException ex) {
                        }
                    } else {
                        viewHolder.txtDescriptionLarge.setText("");
                    }
                }
            }, 50);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.itemView.getTop() + viewHolder.itemView.getHeight() >= 0) {
                        ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                        viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);
                        viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(
                                article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) :
                                        mainTextColor);
                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                                    article.getDescription().substring(0,
                                            Math.min(article.getDescription().length(), 600))).toString());
                        } else if (article.getTitle() != null) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(
                                    article.getTitle().replace("\n", "").replace("\r", "")
                                            .replace("\t", "")));
                        }
                        if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                            try {
                                viewHolder.txtDescriptionLarge.setText("..." + article
                                        .getDescription().substring(viewHolder
                                                        .txtDescriptionLargeInsteadOfImage
                                                        .getLayout().getLineEnd(5),
                                                article.getDescription().length()));
                            } catch (StringIndexOutOfBoundsException | NullPointerException ex) {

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
     * Sets the entry's read flag, redraws it and reports it through AppController.markAsRead with
     * the alias and feed id. Without a view the row is rebound; with a row view, its icons and
     * texts are recoloured directly. Entries without an alias return at once.
     */
    private void markArticleAsRead(int position, View v, boolean markAsRead) {

        if (feedArticles.get(position).getAlias() == null) {
            return;
        }

        try {
            feedArticles.get(position).setMarkAsRead(markAsRead);

            if (v == null && position >= 0) {
                articlesAdapter.notifyItemChanged(position);
            } else {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                ((ImageView) v.findViewById(R.id.feedIcon)).setColorFilter(AppHelper
                        .getImageFiltered(markAsRead));
                ((ImageView) v.findViewById(R.id.profileImage)).setColorFilter(AppHelper
                        .getImageFiltered(markAsRead));
                ((ImageView) v.findViewById(R.id.imageTumb)).setColorFilter(AppHelper
                        .getImageFiltered(markAsRead));
                if ((ImageView) v.findViewById(R.id.thumbnailImage) != null) {
                    ((ImageView) v.findViewById(R.id.thumbnailImage)).setColorFilter
                            (AppHelper.getImageFiltered(markAsRead));
                }
                ((TextView) v.findViewById(R.id.txtTitle)).setTextColor(
                        markAsRead ? res.getColor(R.color.lightGrayRead) :
                                mainTextColor);
                ((TextView) v.findViewById(R.id.txtDescription)).setTextColor(
                        markAsRead ? res.getColor(R.color.lightGrayRead) :
                                mainTextColor);
                ((TextView) v.findViewById(R.id.txtPubDate)).setTextColor(
                        markAsRead ? res.getColor(R.color.lightGrayRead) : secondaryTextColor);
                ((TextView) v.findViewById(R.id.txtGoogleRelated)).setLinkTextColor(
                        markAsRead ? res.getColor(R.color.lightGrayRead) :
                                res.getColor(R.color.lightBlue));
                Glide.with(mActivity)
                        .load(markAsRead ? R.drawable.mark_as_read_pressed :
                                R.drawable.mark_as_read_gray)
                        .into((ImageView) v.findViewById(R.id.mark_as_read_btn));
                ((TextView) v.findViewById(R.id.txtDescriptionInstedOfImage)).setTextColor(
                        markAsRead ? res.getColor(R.color.lightGrayRead) :
                                mainTextColor);
            }

            initializeCommonAdapter();
            AppController.markAsRead(markAsRead, feedArticles.get(position).getAlias(), feedArticles.get(position).getFeedId());
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public hook that rebinds the visible rows so that read marks made elsewhere show up. It
     * walks childCount + 1 positions from the first visible one and skips position 0, the header.
     * With first visible 3 and 4 children, positions 3 to 7 are refreshed, and failures for
     * positions past the end are ignored.
     */
    public void findReadArticlesAndRefreshThem() {

        if (articlesRecycler == null || feedArticles == null || !isFeedBinded) {
            return;
        }

        for (int i = 0; i <= articlesRecycler.getChildCount(); i++) {
            int itemPosition = AppHelper.findFirstVisibleItemPosition(layoutManager) + i;
            if (itemPosition > 0) {
                try {
                    articlesAdapter.notifyItemChanged(itemPosition);
                } catch (Exception ex) {
                }
            }
        }
    }

    private class OnGoogleRelatedClick implements View.OnClickListener {

        private String mUrl;

        public OnGoogleRelatedClick(String relatedArticles) {
            mUrl = relatedArticles;
        }

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Open google related items");

            // The related-articles HTML is parsed with the XML parser. getAllElements starts with
            // the document itself, so index 1 is the first tag, and its href is opened. For <a
            // href="u">x</a> the browser is sent to u.
            Element doc = Jsoup.parse(mUrl, "", Parser.xmlParser());
            String source = doc.getAllElements().get(1).attr("href");
            AppHelper.openUrlInBrowser(mActivity, source);
        }
    }

    /**
     * Toggles a row's description between height 0 and its full height with a 200 ms
     * ResizeAnimation. publisherContPaddingTop is saved on expand and restored on collapse, so it
     * holds a real value only if this same listener did the expanding; a new listener is created
     * on every bind.
     */
    private class ExpandCollapseClickListener implements View.OnClickListener {

        Article article;
        int publisherContPaddingTop;

        public ExpandCollapseClickListener(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Expand/collapse article");
            final RelativeLayout parent = (RelativeLayout) v.getParent();
            AnimatedTextView descriptionTextView = (AnimatedTextView) parent.findViewById(R.id.txtDescription);
            ViewGroup.LayoutParams layoutParams = descriptionTextView.getLayoutParams();
            final LinearLayout actionButtonsCont = (LinearLayout) parent.findViewById(R.id.action_buttons_cont);
            final LinearLayout dividerLine = (LinearLayout) parent.findViewById(R.id.dividerLine);
            final TextView txtGoogleRelated = (TextView) parent.findViewById(R.id.txtGoogleRelated);

            int rowHeight = 0;
            int publisherContPaddingLeft = 0;
            SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                    "FontSettingsPrefs", Context.MODE_PRIVATE);
            // Font steps 0 to 4 pick the row height and the publisher padding; any other step
            // leaves both at 0.
            int fontSize = sharedPrefs.getInt("fontSize_new", 2);
            switch (fontSize) {
                case 0:
                    rowHeight = (int) res.getDimension(R.dimen.article_description_row_height_0);
                    publisherContPaddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                    break;
                case 1:
                    rowHeight = (int) res.getDimension(R.dimen.article_description_row_height_1);
                    publisherContPaddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                    break;
                case 2:
                    rowHeight = (int) res.getDimension(R.dimen.article_description_row_height_2);
                    publisherContPaddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                    break;
                case 3:
                    rowHeight = (int) res.getDimension(R.dimen.article_description_row_height_3);
                    publisherContPaddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);
                    break;
                case 4:
                    rowHeight = (int) res.getDimension(R.dimen.article_description_row_height_4);
                    publisherContPaddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);
                    break;
            }

            // A height of 0 means collapsed. The target is lineCount * rowHeight + 2 * bottom
            // padding, plus the related-link height for Google rows and the action-button height
            // outside the card layout. With 6 lines, rowHeight 40, padding 8 and buttons 48 that
            // is 240 + 16 + 48 = 304 px.
            if (layoutParams.height == 0) {
                ResizeAnimation resizeAnimation = new ResizeAnimation(descriptionTextView);
                resizeAnimation.setDuration(200);
                resizeAnimation.setParams(0, descriptionTextView.getLineCount() * rowHeight +
                        descriptionTextView.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 :
                                (int) res.getDimension(R.dimen.article_action_buttons_height)));
                descriptionTextView.startAnimation(resizeAnimation);
                descriptionTextView.setIsExpanded(true);
                ((ImageView) parent.findViewById(R.id.expandButton)).setImageResource(R.drawable.expand_button_up);
                // While expanded, the list layout lets the title grow to five lines and, when an
                // image is shown, narrows the publisher box's right padding.
                if (layoutType == R.layout.article_item) {
                    ((TextView) ((RelativeLayout) v.getParent().getParent())
                            .findViewById(R.id.txtTitle)).setMaxLines(5);
                    if (!article.isImageGone()) {

                        View publisherInfoCont = ((RelativeLayout) v.getParent().getParent())
                                .findViewById(R.id.publisherInfoCont);

                        publisherInfoCont.setPadding(publisherContPaddingLeft,
                                publisherInfoCont.getPaddingTop(),
                                (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini),
                                0);
                        publisherContPaddingTop = publisherInfoCont.getPaddingTop();
                    }
                }
                // The action buttons, related link and divider appear only after the 200 ms
                // resize. A title longer than two lines beside an image then gets the compact
                // publisher padding.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionButtonsCont.setVisibility(View.VISIBLE);
                        txtGoogleRelated.setVisibility(View.VISIBLE);
                        if (layoutType == R.layout.article_item) {
                            dividerLine.setVisibility(View.VISIBLE);
                            TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent())
                                    .findViewById(R.id.txtTitle);
                            if (txtTitle.getLineCount() > 2 && !article.isImageGone()) {

                                View publisherInfoCont = ((RelativeLayout) v.getParent().getParent())
                                        .findViewById(R.id.publisherInfoCont);

                                publisherInfoCont.setPadding((int) res.getDimension(R
                                                        .dimen.article_publisher_info_padding_left_mini),
                                        (int) res.getDimension(R.dimen.article_title_padding_top_mini),
                                        (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini),
                                        0);
                            }
                            // On API 17 and lower the list scrolls by one pixel, which makes it
                            // lay out its rows again after the height change.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                articlesRecycler.scrollBy(0, 1);
                            }
                        }

                    }
                }, 200);
            } else {
                // Collapse runs the same height formula in reverse. Card layouts keep the action
                // buttons visible; the list layout makes them invisible, which keeps their space.
                ResizeAnimation resizeAnimation = new ResizeAnimation(descriptionTextView);
                resizeAnimation.setDuration(200);
                resizeAnimation.setParams(descriptionTextView.getLineCount() * rowHeight +
                        descriptionTextView.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 :
                                (int) res.getDimension(R.dimen.article_action_buttons_height)), 0);
                descriptionTextView.startAnimation(resizeAnimation);
                descriptionTextView.setIsExpanded(false);
                ((ImageView) parent.findViewById(R.id.expandButton)).setImageResource(R.drawable.expand_button_down);
                actionButtonsCont.setVisibility(layoutType == R.layout.article_item_card ? View.VISIBLE : View.INVISIBLE);
                txtGoogleRelated.setVisibility(View.GONE);
                if (layoutType == R.layout.article_item) {
                    dividerLine.setVisibility(View.GONE);
                    ((TextView) ((RelativeLayout) v.getParent().getParent())
                            .findViewById(R.id.txtTitle)).setMaxLines(2);
                    if (!article.isImageGone()) {
                        ((RelativeLayout) v.getParent().getParent())
                                .findViewById(R.id.publisherInfoCont)
                                .setPadding(publisherContPaddingLeft, publisherContPaddingTop, (int) res
                                        .getDimension(R.dimen.article_action_buttons_height), 0);
                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            articlesRecycler.scrollBy(0, 1);
                        }
                        // On tablets the header row is rebound after a collapse.
                        if (AppController.isTablet()) {
                            articlesAdapter.notifyItemChanged(0);
                        }
                    }
                }, 200);
            }
        }
    }

    private class OnShowOriginalItemClick implements View.OnClickListener {

        private String url;

        public OnShowOriginalItemClick(String urlToFullArticle) {
            url = urlToFullArticle;
        }

        @Override
        public void onClick(View v) {

            // Opening the article in a browser needs a connection; when offline only a toast is
            // shown.
            if (!Connectivity.isConnected(mActivity)) {
                AppController.showToast("Not available while offline.", mActivity);
                return;
            }

            AppController.logUserAction("Open article in browser");
            AppHelper.openUrlInBrowser(mActivity, url);
        }
    }

    private class OnPinnedItemClick implements View.OnClickListener {

        Article article;

        public OnPinnedItemClick(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(View v) {

            if (!Connectivity.isConnected(mActivity)) {
                AppController.showToast("Not available while offline.", mActivity);
                return;
            }

            AppController.logUserAction("Pin/unpin article");

            int elementID = 0;
            // The last entry with the same alias wins. With no match elementID stays 0, and the
            // callbacks refresh that position.
            for (int i = 0; feedArticles.size() > i; i++) {
                if (article.getAlias() != null && article.getAlias().equals(feedArticles.get(i).getAlias())) {
                    elementID = i;
                }
            }

            // Pinned state is read from AppController's stored list, so a pin made on another
            // screen is detected here.
            pinnedArticles = AppController.loadPinnedItems();
            boolean isExteranlyPinned = false;
            for (int i = 0; i < pinnedArticles.size(); i++) {
                if (pinnedArticles.get(i).getAlias() != null && article.getAlias() != null &&
                        pinnedArticles.get(i).getAlias().equals(article.getAlias())) {
                    isExteranlyPinned = true;
                    break;
                }
            }

            // Free accounts are limited to five pins. With five or more in the history, a new pin
            // is refused with the premium dialog, while unpinning is still allowed.
            if (!isExteranlyPinned && AppController.getPinnedHistory().size() > 4 &&
                    !AppController.isPremiumAccount()) {
                AppController.showPremiumDialog(mActivity, "Get unlimited Pins (read later)",
                        "Basic account is limited to five pins. Only premium users can pin more than five. Please consider upgrading.", false);
                return;
            }

            // An article pinned elsewhere but not flagged on this row only has its icon synced,
            // outside the Pinned category, and no request is sent.
            if (!article.isPinned() && isExteranlyPinned && !mCategory.equals("Pinned")) {
                ((PinImageView) v).setPinned(true);
                Glide.with(mActivity)
                        .load(R.drawable.pinned_item_pressed)
                        .into((ImageView) v);
                return;
            } else {
                // A missing author is sent as "Unknown".
                article.setOtherParams(article.getAuthor() != null ? "0_NT_" + article.getAuthor().getFullName() + "_NT_"
                        + article.getAuthor().getUsername() : "0_NT_Unknown_NT_Unknown");
                // The row flag becomes the opposite of the stored state, and the icon updates at
                // once. The server callbacks undo it on a "false" reply or on a failure.
                article.setIsPinned(!isExteranlyPinned);
                Glide.with(mActivity)
                        .load(!article.isPinned() ? R.drawable.pinned_item_grey
                                : R.drawable.pinned_item_pressed)
                        .into((ImageView) v);
                ((PinImageView) v).setPinned(article.isPinned());
            }

            // Pinning adds the alias to the history before the request is sent; unpinning removes
            // it, and then the matching request is sent.
            if (!isExteranlyPinned) {
                AppController.getPinnedHistory().add(article.getAlias());
                pinArticle(article, elementID, v);
            } else {
                for (int i = 0; i < AppController.getPinnedHistory().size(); i++) {
                    if (article.getAlias().equals(AppController.getPinnedHistory().get(i))) {
                        AppController.getPinnedHistory().remove(i);
                    }
                }
                unPinArticle(article, elementID, v);
            }

        }
    }

    /**
     * Sends the article to the pin endpoint. A reply of "false" clears the flag and rebinds the
     * row. Any other reply puts the article first in pinnedArticles and saves both the list and
     * the history. A network failure is logged, shows a toast and also clears the flag.
     */
    private void pinArticle(final Article article, final int mPosition, final View v) {

        initializeCommonAdapter();
        api_stg.pinItem(article,
                new retrofit.Callback<String>() {
                    @Override
                    public void success(String result, retrofit.client.Response response) {

                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                            return;
                        }

                        if (feedArticles == null || feedArticles.size() == 0) {
                            return;
                        }

                        if (result.equals("false")) {
                            article.setIsPinned(false);
                            articlesAdapter.notifyItemChanged(mPosition);
                        } else {
                            pinnedArticles.add(0, article);
                            AppController.savePinnedItems(pinnedArticles);
                            AppController.savePinnedHistory(AppController.getPinnedHistory());
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        AppController.logError("pin_item", error);
                        AppController.showToast("Something went wrong", mActivity);
                        article.setIsPinned(false);
                        if (articlesAdapter != null) {
                            articlesAdapter.notifyItemChanged(mPosition);
                        }
                    }
                });
    }

    /**
     * Counterpart of pinArticle. A "false" reply or a failure sets the flag back to pinned and
     * rebinds the row. Success removes every pinnedArticles entry with the same alias, walking
     * backwards so removals skip nothing, then saves the list and the history.
     */
    private void unPinArticle(final Article article, final int mPosition, final View v) {

        initializeCommonAdapter();
        api_stg.unPinItem(article.getAlias(),
                new retrofit.Callback<String>() {
                    @Override
                    public void success(String result, retrofit.client.Response response) {

                        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                            return;
                        }

                        if (feedArticles == null || feedArticles.size() == 0) {
                            return;
                        }

                        if (result.equals("false")) {
                            article.setIsPinned(true);
                            articlesAdapter.notifyItemChanged(mPosition);
                        } else {
                            for (int i = pinnedArticles.size() - 1; i >= 0; i--) {
                                if (article.getAlias().equals(pinnedArticles.get(i).getAlias())) {
                                    pinnedArticles.remove(i);
                                }
                            }
                            AppController.savePinnedItems(pinnedArticles);
                            AppController.savePinnedHistory(AppController.getPinnedHistory());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppController.logError("unpin_item", error);
                        AppController.showToast("Something went wrong", mActivity);
                        article.setIsPinned(true);
                        if (articlesAdapter != null) {
                            articlesAdapter.notifyItemChanged(mPosition);
                        }
                    }
                });
    }

    /**
     * Toggles the read flag of the row with this alias. The view handed on is the button's
     * great-grandparent, which markArticleAsRead recolours directly instead of rebinding. As with
     * pins, when no entry matches, index 0 is used.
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

            int elementId = 0;

            for (int i = 0; feedArticles.size() > i; i++) {
                if (alias.equals(feedArticles.get(i).getAlias())) {
                    elementId = i;
                }
            }

            if (!feedArticles.get(elementId).getMarkAsRead()) {
                markArticleAsRead(elementId, (View) v.getParent().getParent().getParent(), true);
            } else {
                markArticleAsRead(elementId, (View) v.getParent().getParent().getParent(), false);
            }
        }
    }

    /**
     * Shows the rank rounded to a whole number, so 12.6 gives "Rank = 13", with a fixed
     * explanation. The button colour is set after show, because getButton returns the button only
     * once the dialog has been shown.
     */
    private class OnBoltClick implements View.OnClickListener {

        private double mRsr;

        public OnBoltClick(double rsr) {
            mRsr = rsr;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Click on bolt Icon");
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("Rank = " + Integer.toString((int) Math.round((mRsr))))
                    .setMessage("Stories are ranked for importance based on various signals, " +
                            "such as popularity on NewsTab, activity on social networks and " +
                            "media coverage for similar stories.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(res.getColor(R.color.alert_btn_color));
        }
    }


    /**
     * Maps the saved fontFamily: 1 uses the georgia field, 2 (the default) roboto and 3 raleway;
     * any other value falls back to AppController's light font. The typeface is applied to the
     * title, both descriptions and the date.
     */
    private void setFontFamily(TextView titleText, TextView descriptionText, TextView
            descriptionTextInsteadOfImage, TextView pubDateText, TextView googleRelated) {

        int fontFamily = getActivity().getSharedPreferences("FontSettingsPrefs", Context
                .MODE_PRIVATE).getInt("fontFamily", 2);
        Typeface typefaceNew = AppController.getLightFont();
        switch (fontFamily) {
            case 1:
                typefaceNew = georgia;
                break;
            case 2:
                typefaceNew = roboto;
                break;
            case 3:
                typefaceNew = raleway;
                break;
        }
        titleText.setTypeface(typefaceNew);
        descriptionText.setTypeface(typefaceNew);
        descriptionTextInsteadOfImage.setTypeface(typefaceNew);
        pubDateText.setTypeface(typefaceNew);
    }

    /**
     * Turns the saved step (0 to 4, default 2) into dip sizes using defaultFontSize 10.5 and the
     * 2.625 increment. At step 2 the title is 10.5 + 5.25 - 1 + 5.25 - 2 = 18 dip in the list
     * layout and 20 in the card layout; descriptions are 15.5, and the date is 13.5, or 16.5 on
     * cards. Each step moves every size by 2.625.
     */
    private void setFontSize(TextView titleText, TextView descriptionText, TextView
            descriptionTextInsteadOfImage, TextView pubDateText, TextView googleRelated) {

        int fontSize = getActivity().getSharedPreferences("FontSettingsPrefs", Context
                .MODE_PRIVATE).getInt("fontSize_new", 2);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize - 0 +
                fontSize * fontSizeIncrement - 1 + 2 * fontSizeIncrement -
                (layoutType == R.layout.article_item_card ? 0 : 2));
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 +
                fontSize * fontSizeIncrement - 2 * fontSizeIncrement);
        descriptionTextInsteadOfImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 +
                fontSize * fontSizeIncrement - 2 * fontSizeIncrement);
        pubDateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 3 +
                fontSize * fontSizeIncrement - 2 * fontSizeIncrement + (layoutType ==
                R.layout.article_item_card ? 3 : 0));
    }

    /**
     * Card layouts keep their own sizes. Otherwise the image box becomes a square sized for the
     * saved font step, and the date row is padded: the left padding follows the step, and the top
     * padding is a number of line heights for families 1 and 3 at steps 2 to 4, such as 3 at step
     * 3 with family 1.
     */
    private void setLayoutParams(View parent, View pubDateCont, boolean imageGone) {

        if (layoutType == R.layout.article_item_card) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        int size = (int) res.getDimension(R.dimen.article_image_height);

        int paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left);

        int paddingTop = 0;
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int fontSize = sharedPrefs.getInt("fontSize_new", 2);
        int fontFamily = sharedPrefs.getInt("fontFamily", 2);
        switch (fontSize) {
            case 0:
                size = (int) res.getDimension(R.dimen.article_image_height_0);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                break;
            case 1:
                size = (int) res.getDimension(R.dimen.article_image_height_1);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                break;
            case 2:
                size = (int) res.getDimension(R.dimen.article_image_height_2);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                if (fontFamily == 1) {
                    // The dimension is cast to int before multiplying, so the fraction is dropped
                    // once and not once per line.
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;
                } else if (fontFamily == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 1;
                }
                break;
            case 3:
                size = (int) res.getDimension(R.dimen.article_image_height_3);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);
                if (fontFamily == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                } else if (fontFamily == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;
                }
                break;
            case 4:
                size = (int) res.getDimension(R.dimen.article_image_height_4);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);
                if (fontFamily == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 4;
                } else if (fontFamily == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                }
                break;
        }
        params.width = size;
        params.height = size;
        parent.setLayoutParams(params);

        int paddingRight = (int) res.getDimension(R.dimen.article_action_buttons_height);
        int paddingBottom = 0;

        // When the row has no image, the left padding is replaced by the article_title_padding_top
        // dimension.
        if (imageGone) {
            paddingLeft = res.getDimensionPixelOffset(R.dimen.article_title_padding_top);
        }

        pubDateCont.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public ArrayList<Article> getArticles() {
        return feedArticles;
    }

    /**
     * Valid only after onCreateView, because swipeTip is assigned in bindHeader.
     */
    public void notifyHeaderItem() {
        swipeTip.setVisibility(View.GONE);
    }

    public RecyclerView getList() {
        return articlesRecycler;
    }

    /**
     * Spins the view two full turns per 2-second run around its centre. With 5 repeats that makes
     * six runs, 12 seconds and 4320 degrees in all. When offline, a toast is shown instead of the
     * spin.
     */
    private void playRotateAnimation(View v) {
        if (Connectivity.isConnected(mActivity)) {
            RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(5);
            rotateAnimation.setDuration(2000);
            v.startAnimation(rotateAnimation);
        } else {
            AppController.showToast("Not available while offline", mActivity);
        }
    }

    /**
     * Only card layouts show thumbnails, and bitmaps one pixel wide or less are ignored. The
     * thumbnail gets a fixed height, a play badge for videos and a read-state tint, and the title
     * is indented to wrap beside it. The flag set at the end lets bindArticle keep that wrap on
     * later binds.
     */
    private void bindThumbnailImage(Bitmap bitmap, WelcomeDigestFragment
            .ArticlesAdapter.ViewHolderArticle viewHolder, Article article) {

        if (bitmap == null || bitmap.getWidth() <= 1 || layoutType != R.layout.article_item_card) {
            return;
        }

        viewHolder.thumbnailImage.setVisibility(View.VISIBLE);
        viewHolder.thumbnailImage.setImageBitmap(bitmap);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                viewHolder.thumbnailImage.getLayoutParams();
        layoutParams.height = (int) res.getDimension(R.dimen.article_thumbnail_image_height);
        viewHolder.thumbnailImage.setLayoutParams(layoutParams);

        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            viewHolder.playIconThumb.setVisibility(View.VISIBLE);
            Glide.with(mActivity)
                    .load(R.drawable.video_icon)
                    .into(viewHolder.playIconThumb);
        }

        if (article.getTitle() != null && !article.getTitle().equals("")) {
            if (!AppHelper.checkRtl(article.getTitle())) {
                SpannableString spannableString = new SpannableString(article.getTitle());
                spannableString.setSpan(new MyLeadingMarginSpan2(3, (int) res
                        .getDimension(R.dimen.article_thumbnail_height)), 0, spannableString.length(), 0);
                viewHolder.titleText.setText(spannableString);
                viewHolder.titleText.setPadding(viewHolder.titleText.getPaddingLeft(), (int) res
                                .getDimension(R.dimen.article_title_padding_top),
                        viewHolder.titleText.getPaddingRight(), viewHolder.titleText.getPaddingBottom());
            } else {
                viewHolder.titleText.setPadding((int) res.getDimension(R.dimen.article_text_padding_left),
                        (int) res.getDimension(R.dimen.article_title_padding_top),
                        viewHolder.titleText.getPaddingRight(), viewHolder.titleText.getPaddingBottom());
            }
            // When the seven-second timer has already swapped the row to text, the title animates
            // in once and the flag is cleared.
            if (article.isImageTimerExpired()) {
                viewHolder.titleText.startAnimation(animationUp);
                article.setImageTimerExpired(false);
            }
        }

        viewHolder.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(
                article.getMarkAsRead()));
        article.setThumbnailImageBinded(true);
    }

    /**
     * Loads url at high priority into a target that decides how the row shows the result; a second
     * target takes thumbnail-sized loads. A success or a failure cancels this bind's seven-second
     * task through mHandler.
     */
    private void bindImage(Article article, String url, final int position, ArticlesAdapter.ViewHolderArticle
            viewHolder, Handler mHandler, Runnable updateTask) {

        SimpleTarget thumbnailImageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                AppController.addImageForHeaderPreview(bitmap);
                bindThumbnailImage(bitmap, viewHolder, article);
            }
        };

        SimpleTarget imageTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {

                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }

                if (bitmap != null && !article.isImageGone()) {
                    AppController.addImageForHeaderPreview(bitmap);
                    // On cards, a bitmap 150 px high or less is treated as too small. Before
                    // parsing, the image view is only made invisible while waiting. After parsing,
                    // the row drops its large image, reloads the URL as a thumbnail and swaps in
                    // the description if the row is near the screen; a 120 px bitmap on a parsed
                    // card row takes this second path.
                    if (layoutType == R.layout.article_item_card && bitmap != null &&
                            bitmap.getHeight() <= 150 && !article.isFullHtmlParsed()) {
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                    } else if (layoutType == R.layout.article_item_card && bitmap != null &&
                            bitmap.getHeight() <= 150 && article.isFullHtmlParsed()) {
                        article.setIsImageGone(true);
                        mHandler.removeCallbacks(updateTask);

                        viewHolder.imageView.setImageDrawable(null);
                        Glide.with(mActivity)
                                .load(url)
                                .asBitmap()
                                .dontTransform()
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(thumbnailImageTarget);

                        if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {
                            showDescriptionInsteadOfImage(viewHolder, article);
                        }
                    } else {
                        // A usable bitmap cancels the timer, replaces any description, fades in
                        // over 300 ms and, on cards, takes the height that
                        // AppController.getImageHeight computes.
                        mHandler.removeCallbacks(updateTask);
                        if (bitmap != null) {
                            viewHolder.imageView.setImageBitmap(bitmap);
                            viewHolder.descriptionInsteadOfImageCont.setVisibility(View.GONE);
                            ((View) viewHolder.imageView.getParent()).setVisibility(View.VISIBLE);
                            viewHolder.imageView.setVisibility(View.VISIBLE);

                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.setDuration(300);
                            viewHolder.imageView.startAnimation(animation);

                            article.setIsImageBinded(true);

                            if (layoutType == R.layout.article_item_card) {
                                RelativeLayout.LayoutParams layoutParams =
                                        (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                                layoutParams.height = AppController.getImageHeight(bitmap, false);
                                viewHolder.imageView.setLayoutParams(layoutParams);
                            }

                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);

                mHandler.removeCallbacks(updateTask);
                article.setIsImageGone(true);
                if (layoutType == R.layout.article_item) {
                    ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) viewHolder.pubDateText.getParent()).setPadding((int) res
                            .getDimension(R.dimen.article_title_padding_top), 0,
                            (int) res.getDimension(R.dimen.article_action_buttons_height), 1);
                } else {
                    if (position >= AppHelper.findFirstVisibleItemPosition(layoutManager) - 1) {

                        if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {
                            viewHolder.imageView.setImageDrawable(null);
                            Glide.with(mActivity)
                                    .load(article.getThumbnailUrl())
                                    .asBitmap()
                                    .dontTransform()
                                    .priority(Priority.HIGH)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(thumbnailImageTarget);
                        }

                        showDescriptionInsteadOfImage(viewHolder, article);
                    }
                }
            }
        };

        ((View) viewHolder.imageView.getParent()).setVisibility(View.VISIBLE);
        // The image box was made visible just before this load, undoing a GONE left by an earlier
        // bind of the recycled view, and the read-state tint is applied right away.
        Glide.with(mActivity)
                .load(url)
                .asBitmap()
                .dontTransform()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageTarget);

        viewHolder.imageView.setColorFilter(AppHelper.getImageFiltered(
                article.getMarkAsRead()));
    }
}
