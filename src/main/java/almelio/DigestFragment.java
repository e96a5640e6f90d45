/*
 * Shows one article as a page of a pager. A factory packs the article and its section data into
 * fragment arguments, onCreate unpacks them, and onCreateView fills the layout in two passes:
 * first the header with the page badge and section title, then the reader body with the title,
 * byline, text, media and action buttons. The body text is either rebuilt paragraph by paragraph
 * from the article's HTML with jsoup or shown in one plain text view, and the saved font size,
 * font family and theme preferences are then applied to those views. Inner click listeners pin,
 * mark as read, share or open the article, with pinning sent as Retrofit REST calls. A WebView
 * client tracks redirects to decide when an embedded video page has failed, and then falls back to
 * the article image. mArticle, res and mContext are shared by nearly every method, so onAttach and
 * onCreate must run before any view is built.
 */
package almelio;

import activities.AppController;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.jimcoven.view.JCropImageView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.newstab.R;
import com.nineoldandroids.view.ViewHelper;

import dashboard.SectionsViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import daltador.listeners.OnShareItemClick;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.MyLeadingMarginSpan2;

import java.util.ArrayList;

import model.Article;
import model.InitialData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DigestFragment extends Fragment{

    /**
     * Set in onAttach and used as the context for Glide loads, toasts, preferences and the views
     * created in code.
     */
    Context mContext;
    /**
     * The article on screen. The click listeners read and write its pinned and read flags, so
     * changes made there show in later reads within this fragment.
     */
    Article mArticle;
    int sectionColor;
    String sectionName;
    /**
     * getSectionTitle may overwrite this when the article's feed matches a subsection, and the
     * section title click passes on whatever value is here then.
     */
    String sectionId;
    int page;

    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_ARTICLE = "ARG_ARTICLE";
    public static final String ARG_SECTION_NAME = "ARG_SECTION_NAME";
    public static final String ARG_SECTION_COLOR = "ARG_SECTION_COLOR";
    public static final String ARG_SECTION_ID = "ARG_SECTION_ID";
    /**
     * Tracks the WebView's load state together with redirectV. It is true before any load and
     * after a page finishes with no pending redirect, and false while a load is running.
     */
    boolean loadingFinishedV = true;
    /**
     * Set when a new URL is requested before the previous load finished, so the next
     * onPageFinished is treated as part of a redirect and skipped.
     */
    boolean redirectV = false;
    /**
     * Last progress value, 0 to 100, reported by the WebChromeClient. onPageFinished compares it
     * with 100.
     */
    int videoLoadingProgress;
    boolean viewVisible;
    /**
     * Font sizes in sp. initResources sets them and must run before setFontSize, otherwise every
     * size starts from 0.
     */
    float defaultFontSize;
    float fontSizeIncrement;
    float defaultLineSpacing;
    float lineSpacingIncrement;
    Resources res;
    /**
     * True when AppHelper.checkRtl judges the article title to be right to left. It controls
     * gravity and view reordering in the reader view and in the thumbnail layout.
     */
    boolean isRtl;

    JCropImageView image;
    ImageView thumbnailImage;
    ImageView pageNumberBcg;
    ImageView marAsReadIcon;
    TextView sectionTitle;
    WebView videoPlayer;
    ObservableScrollView readerViewCont;

    Animation animationUp;
    Animation animationDown;
    Animation animationFadeIn;
    Animation animationFadeOut;

    /**
     * Fills the arguments bundle that onCreate reads back directly, so instances need to come from
     * here rather than from the bare constructor. The article is stored as Serializable.
     */
    public static DigestFragment getNewInstance(int page, Article article, String sectionName, int sectionColor, String sectionId){
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_SECTION_NAME, sectionName);
        args.putString(ARG_SECTION_ID, sectionId);
        args.putInt(ARG_SECTION_COLOR, sectionColor);
        args.putSerializable(ARG_ARTICLE, article);
        DigestFragment digestFragment = new DigestFragment();
        digestFragment.setArguments(args);
        return digestFragment;
    }

    /**
     * Keeps the context before onCreate and view creation, which both depend on mContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Restores the fields from the arguments. AppController first refreshes the article's read and
     * pinned flags so that every view built later sees the current state.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);

        //check if article is marked as read
        AppController.checkIfArticleIsRead(mArticle);

        //check if article is pinned
        AppController.checkIfArticleIsPinned(mArticle);

        sectionName = getArguments().getString(ARG_SECTION_NAME);
        sectionColor = getArguments().getInt(ARG_SECTION_COLOR);
        sectionId = getArguments().getString(ARG_SECTION_ID);
        page = getArguments().getInt(ARG_PAGE);

        // setFeatureInt works on the hosting activity's window, so the fragment must be attached
        // to an activity by this point.
        getActivity().getWindow().setFeatureInt( Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view itself. Everything
     * is filled in synchronously except images, which Glide delivers later.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.digest_article_fragment, container, false);
        initializeContent(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fragment pagers call this with true for the page on screen and false for the others. The
     * value is copied into viewVisible.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        viewVisible = visible;
    }

    /**
     * Fixed base size and step. At preference level i, setFontSize adds i times the step, so each
     * level changes text by 2.625 sp.
     */
    private void initResources(){
        defaultFontSize = 10.5f;
        fontSizeIncrement = 2.625f;
        defaultLineSpacing = res.getDimension(R.dimen.line_spacing_default);
        lineSpacingIncrement = res.getDimension(R.dimen.line_spacing_increment);
    }

    /**
     * Finds the real section of an article listed under the special section name checked in
     * initializeCommonComponents. It looks through each section's subsections for an id equal to
     * the article's feed id and returns the title of the section that owns it. If the in-memory
     * list is empty, it uses the sections from the stored initial data, provided AppController
     * accepts that data. It returns "Home" when no sections exist or nothing matches. A match also
     * overwrites sectionId.
     */
    private String getSectionTitle(){
        ArrayList<Section> sectionsList = AppController.getSections();
        if(sectionsList.size() == 0){
            InitialData initialData = AppController.loadInitialData();
            if (AppController.checkIfUserDataIsSafe(initialData)) {
                sectionsList = initialData.getUser().getSections();
            }
        }
        if (sectionsList == null || sectionsList.size() == 0) {
            return "Home";
        }
        // The first match wins, and sections with a null subsection list are skipped. Example: if
        // the feed id matches a subsection of the second section, the loop returns the second
        // section's title.
        for (int sIndex = 0; sectionsList.size() > sIndex; sIndex++) {
            if (sectionsList.get(sIndex).getSubSections() != null) {
                for (int ssIndex = 0; sectionsList.get(sIndex).getSubSections().size() > ssIndex; ssIndex++) {
                    if (mArticle.getFeedId().equals(sectionsList.get(sIndex).getSubSections().get(ssIndex).getId())) {
                        sectionId = sectionsList.get(sIndex).getId();
                        return sectionsList.get(sIndex).getTitle();
                    }
                }
            }
        }
        return "Home";
    }

    /**
     * The header pass runs first because it sets readerViewCont. setFontFamily and
     * setSimplifiedTheme look up main_cont through that field during the reader pass.
     */
    private void initializeContent(View rootView) {
        initializeCommonComponents(rootView);
        initializeReaderView(rootView);
    }

    /**
     * On a destroyed activity this returns before building anything, and the views keep their
     * inflated state.
     */
    private void initializeCommonComponents(final View rootView) {
        if(AppController.checkIfActivityIsDestroyed(getActivity())){
            return;
        }

        // These animations are kept in fields for later use. bindFeedPhoto plays animationUp on
        // the play icon, so this pass must run before it.
        animationUp = AnimationUtils.loadAnimation(mContext, com.newstab.R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mContext, com.newstab.R.anim.abc_shrink_fade_out_from_bottom);
        animationFadeIn = AnimationUtils.loadAnimation(mContext, com.newstab.R.anim.abc_fade_in);
        animationFadeOut = AnimationUtils.loadAnimation(mContext, com.newstab.R.anim.abc_fade_out);

        final LinearLayout headerCont = (LinearLayout) rootView.findViewById(com.newstab.R.id.header_cont);
        readerViewCont = (ObservableScrollView) rootView.findViewById(com.newstab.R.id.readerview_cont);
        // Moves the header down by half of the scroll offset while the body scrolls, so the header
        // trails behind the content.
        readerViewCont.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean b) {
                // Integer division: a scrollY of 301 gives a translation of 150 px.
                ViewHelper.setTranslationY(headerCont, scrollY / 2);
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }
        });

        TextView pageNumber = (TextView) rootView.findViewById(com.newstab.R.id.page_number);
        pageNumber.setText(Integer.toString(page));

        pageNumberBcg = (ImageView) rootView.findViewById(com.newstab.R.id.number_bcg);
        Glide.with(mContext)
                .load(R.drawable.circle_blue)
                .into(pageNumberBcg);
        // Read articles get a gray badge and unread ones the section color. markArticleAsRead
        // applies the same rule later.
        pageNumberBcg.setColorFilter(mArticle.getMarkAsRead() ? res.getColor(R.color.lightGrayOne) : sectionColor);

        sectionTitle = (TextView) rootView.findViewById(com.newstab.R.id.section_name);
        // Only the special section name checked here takes its title from getSectionTitle, which
        // can also change sectionId. Every other section shows its own name.
        sectionTitle.setText(sectionName.equals("Best of my Newstab") ? getSectionTitle() : sectionName);
        if (mArticle.getMarkAsRead()) {
            sectionTitle.setTextColor(res.getColor(R.color.lightGrayOne));
        } else {
            sectionTitle.setTextColor(sectionColor);
        }
        sectionTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves sectionId as the last active section in the loaded user data, with an
                // empty second id, and then opens the dashboard.
                AppController.setLastActiveInUserData(AppController.loadInitialData(), sectionId, "");
                AppController.openDashboard(getActivity());
            }
        });

        // For right-to-left section titles the badge moves to the end of the row. The child at
        // index 0 is removed and the badge's RelativeLayout is added back at the end. This works
        // only if that layout was the removed child, because addView needs a view without a
        // parent. The row is then stretched to full width and aligned right.
        if (AppHelper.checkRtl(sectionTitle.getText().toString())) {
            LinearLayout pageNumberContainer = (LinearLayout) rootView.findViewById(R.id.page_umber_cont);
            pageNumberContainer.removeViewAt(0);
            pageNumberContainer.addView((RelativeLayout) pageNumber.getParent());
            pageNumberContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pageNumberContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * Fills the article body from mArticle. Like the header pass, it exits early if the activity
     * is destroyed.
     */
    private void initializeReaderView(final View rootView){
        if(AppController.checkIfActivityIsDestroyed(getActivity())){
            return;
        }

        //Check is article's text direction
        isRtl = AppHelper.checkRtl(mArticle.getTitle());

        //Article title
        TextView articleTitle = (TextView) rootView.findViewById(R.id.articleTitle);
        if (mArticle.getTitle() != null) {
            // The title goes through Html.fromHtml, so entities and inline tags show as styled
            // text rather than as markup.
            articleTitle.setText(Html.fromHtml(mArticle.getTitle()));
        }
        // isRtl is judged from the title alone and is reused for the byline, related links, bolt
        // icon and thumbnail layout.
        if(isRtl){
            articleTitle.setGravity(Gravity.RIGHT);
        }

        //Summary
        TextView summary = (TextView) rootView.findViewById(R.id.articleSummary);
        // The summary view keeps its inflated visibility unless the article has a non-empty
        // summary.
        if (mArticle.getSimplifiedSummary() != null && !mArticle.getSimplifiedSummary().equals("")) {
            summary.setText(Html.fromHtml(mArticle.getSimplifiedSummary()));
            summary.setVisibility(View.VISIBLE);
        }

        //Publisher and date
        TextView authorName = (TextView) rootView.findViewById(R.id.articlePublisher);
        // Byline order follows direction. Left to right shows the author then the timestamp. Right
        // to left shows the timestamp first and also moves the author image. A null title uses the
        // left-to-right order. A null author prints "Unknown".
        if (mArticle.getTitle() != null && !isRtl) {
            authorName.setText((mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown") + " / " + AppHelper.getTimeStamp(mArticle.getPubDate(), false));
        } else if (mArticle.getTitle() != null) {
            try {
                // The author image is at index 1 for the two social categories checked here and at
                // index 0 otherwise. It is moved to the end of the row only when that child really
                // is an image view.
                View authorImage = ((LinearLayout) authorName.getParent()).getChildAt((SectionsViewPager.getCategorySelected().equals("Instagram") || SectionsViewPager.getCategorySelected().equals("Twitter")) ? 1 : 0);
                if (authorImage instanceof ImageView || authorImage instanceof CircleImageView) {
                    ((LinearLayout) authorName.getParent()).removeViewAt((SectionsViewPager.getCategorySelected().equals("Instagram") || SectionsViewPager.getCategorySelected().equals("Twitter")) ? 1 : 0);
                    ((LinearLayout) authorName.getParent()).addView(authorImage);
                    ((LinearLayout) authorName.getParent()).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
                // If one of the view moves above throws IllegalStateException, it is caught and
                // logged below, and this timestamp-first text is never set.
                authorName.setText(AppHelper.getTimeStamp(mArticle.getPubDate(), false) + " / " + (mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            authorName.setText((mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown") + " / " + AppHelper.getTimeStamp(mArticle.getPubDate(), false));
        }

        //Full text
        TextView fullArticleText = (TextView) rootView.findViewById(R.id.articleText);
        final LinearLayout simplifiedContainer = (LinearLayout) rootView.findViewById(R.id.simplified_cont);
        // The literal string "null" counts as missing here, in the same way as in the URL checks
        // further down.
        if (mArticle.getFullArticleText() != null && !mArticle.getFullArticleText().equals("null") && !mArticle.getFullArticleText().equals("")) {
            // With full HTML text, paragraphs are built as separate views and the single text view
            // keeps its inflated state.
            initializeSimplified(simplifiedContainer);
        } else {
            fullArticleText.setVisibility(View.VISIBLE);
            // Both arguments are 1.4: an extra 1.4 px of spacing plus a 1.4 multiplier.
            fullArticleText.setLineSpacing(1.4f, 1.4f);
            simplifiedContainer.setVisibility(View.GONE);
            if (mArticle.getDescription() != null && !mArticle.getDescription().equals("null")) {
                // toString flattens the description HTML to plain text, which drops links and
                // styling, and a line separator is added at the end.
                fullArticleText.setText(Html.fromHtml(mArticle.getDescription()).toString() + System.getProperty("line.separator"));
            } else if (mArticle.getTitle() != null) {
                // Falls back to the title, with newlines, carriage returns and tabs removed before
                // HTML rendering.
                fullArticleText.setText(Html.fromHtml(mArticle.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
            }
        }

        //Google related
        TextView relatedArticle = (TextView) rootView.findViewById(R.id.articleRelated);
        // Related links appear only for articles flagged by isGoogleArticle. Underlines are
        // removed by AppHelper, and a tap anywhere on the view goes to OnGoogleRelatedClick.
        if (mArticle.isGoogleArticle() && mArticle.getRelatedArticles() != null) {
            relatedArticle.setVisibility(View.VISIBLE);
            relatedArticle.setText(Html.fromHtml(mArticle.getRelatedArticles()));
            AppHelper.stripUnderlines(relatedArticle);

            relatedArticle.setOnClickListener(new OnGoogleRelatedClick(mArticle.getRelatedArticles()));

            if (mArticle.getTitle() != null && isRtl) {
                relatedArticle.setGravity(Gravity.RIGHT);
            }
        }

        //Article image
        image = (JCropImageView) rootView.findViewById(R.id.image);
        // Media is chosen in this order. First a video, when its URL is set, not blank, allowed by
        // shouldPlayVideo and the device is online. Then the image URL, then the thumbnail URL.
        // Then the author picture, for the section name checked, when the HTML was fully parsed.
        // Otherwise the image container is hidden if the HTML was fully parsed. If none of these
        // applies, the container keeps its inflated state. isImageGone blocks every photo branch
        // but not the video branch.
        if (mArticle.getVideoUrl() != null && !mArticle.getVideoUrl().equals("") && !mArticle.getVideoUrl().contains("about:blank") && AppHelper.shouldPlayVideo(mArticle) && Connectivity.isConnected(mContext)) {
            bindVideoView(rootView, mArticle);
        } else if (!mArticle.isImageGone() && mArticle.getImageUrl() != null && !mArticle.getImageUrl().equals("null")) {
            bindFeedPhoto(mArticle, mArticle.getImageUrl(), rootView);
        } else if (!mArticle.isImageGone() && mArticle.getThumbnailUrl() != null && !mArticle.getThumbnailUrl().equals("null")) {
            bindFeedPhoto(mArticle, mArticle.getThumbnailUrl(), rootView);
        } else if (!mArticle.isImageGone() && sectionName.equals("Twitter") && mArticle.isFullHtmlParsed() && mArticle.getAuthor() != null && mArticle.getAuthor().getProfilePictureUrl() != null) {
            bindFeedPhoto(mArticle, mArticle.getAuthor().getProfilePictureUrl(), rootView);
        } else if (mArticle.isFullHtmlParsed()) {
            ((View) image.getParent()).setVisibility(View.GONE);
        }

        //Feed small icon
        ImageView publisherIcon = (ImageView) rootView.findViewById(R.id.publisherIcon);
        CircleImageView profileImage = (CircleImageView) rootView.findViewById(R.id.profileImage);
        // Uses the site icon unless the selected category is the one checked. Otherwise it shows
        // the author picture in the round view, and with neither it loads the default article
        // icon. A failed load falls back to the default icon or to the avatar drawable.
        if (mArticle.getFavIconUrl() != null && !mArticle.getFavIconUrl().equals("") && !SectionsViewPager.getCategorySelected().equals("Twitter")) {
            Glide.with(mContext)
                    .load(mArticle.getFavIconUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.feed_icon_article)
                    .into(publisherIcon);
        } else if (mArticle.getAuthor() != null && mArticle.getAuthor().getProfilePictureUrl() != null) {
            publisherIcon.setVisibility(View.GONE);
            profileImage.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(mArticle.getAuthor().getProfilePictureUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.avatar)
                    .into(profileImage);
        } else {
            Glide.with(mContext).load(R.drawable.feed_icon_article).into(publisherIcon);
        }

        //default font size and line spacing values
        initResources();

        //Pin button
        ImageView pinnedButton = (ImageView) rootView.findViewById(R.id.pinned_btn);
        // The pin icon starts from the pinned flag refreshed in onCreate. OnPinnedItemClick swaps
        // it when the state changes.
        Glide.with(mContext)
                .load(mArticle.isPinned() ? R.drawable.pinned_item_pressed : R.drawable.pinned_item_grey)
                .into(pinnedButton);
        pinnedButton.setOnClickListener(new OnPinnedItemClick(mArticle));

        //Open in browser button
        Button showOriginal = (Button) rootView.findViewById(R.id.show_original);
        // The listener keeps the URL as it is now, not the article's URL at the moment of the tap.
        showOriginal.setOnClickListener(new OnShowOriginalItemClick(mArticle.getUrlToFullArticle()));

        //Share button
        ImageView shareItem = (ImageView) rootView.findViewById(R.id.shared_btn);
        shareItem.setOnClickListener(new OnShareItemClick(mArticle, getActivity()));
        Glide.with(mContext)
                .load(R.drawable.share_item_gray)
                .into(shareItem);

        //MarkAsRead button
        marAsReadIcon = (ImageView) rootView.findViewById(R.id.mark_as_read_btn);
        // The read icon starts from the read flag. OnMarkAsReadItemClick and markArticleAsRead
        // switch it later.
        marAsReadIcon.setOnClickListener(new OnMarkAsReadItemClick());
        Glide.with(mContext)
                .load(mArticle.getMarkAsRead() ? R.drawable.mark_as_read_pressed : R.drawable.mark_as_read_gray)
                .into(marAsReadIcon);

        //Tooltip for sRanker bolt image
        if(mArticle.getRsr() >= 3) {
            // A rank of 3 or more shows the bolt icon with one of three images: bolts_1 from 3 up
            // to below 10, bolts_2 from 10 up to below 15, and bolts_3 from 15 up. Example: a rank
            // of 12.4 fails the first test and passes the second, so bolts_2 is shown. Below 3 the
            // icon keeps its inflated state.
            ImageView boltIcon = (ImageView) rootView.findViewById(R.id.boltIcon);
            boltIcon.setVisibility(View.VISIBLE);
            boltIcon.setOnClickListener(new OnBoltClick(mArticle.getRsr()));
            if(3 <= mArticle.getRsr() && mArticle.getRsr() < 10){
                Glide.with(getActivity()).load(R.drawable.bolts_1).into(boltIcon);
            }
            else if(mArticle.getRsr() < 15){
                Glide.with(getActivity()).load(R.drawable.bolts_2).into(boltIcon);
            }
            else if(mArticle.getRsr() >= 15){
                Glide.with(getActivity()).load(R.drawable.bolts_3).into(boltIcon);
            }
            // For right-to-left titles the bolt image at index 2 of the icon row moves to the
            // front, so the row reads from the right.
            if(mArticle.getTitle() != null && isRtl){
                try{
                    View rsrImage = ((LinearLayout) publisherIcon.getParent()).getChildAt(2);
                    if(rsrImage instanceof ImageView){
                        ((LinearLayout) publisherIcon.getParent()).removeViewAt(2);
                        ((LinearLayout) publisherIcon.getParent()).addView(rsrImage, 0);
                    }
                }catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }

        //Set font size, font family and theme
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        // Needs initResources to have run above. The simplified paragraphs must already exist,
        // because only children present now are resized. Level 2 is the default; setFontSize shows
        // the resulting sizes.
        setFontSize(sharedPreferences.getInt("fontSize_new", 2), articleTitle, summary, fullArticleText, authorName, relatedArticle, simplifiedContainer);
        // Family 2 is the default. A stored value outside 1 to 3 leaves the inflated typefaces
        // unchanged.
        switch (sharedPreferences.getInt("fontFamily", 2)) {
            case 1:
                setFontFamily(AppController.getGeorgiaFont(), AppController.getGeorgiaBoldFont(), articleTitle, authorName, simplifiedContainer);
                break;
            case 2:
                setFontFamily(AppController.getLightFont(), AppController.getBoldFont(), articleTitle, authorName, simplifiedContainer);
                break;
            case 3:
                setFontFamily(AppController.getRalewayFont(), AppController.getRalewayBoldFont(), articleTitle, authorName, simplifiedContainer);
                break;
        }
        // Theme 1 is the default. Themes 1 to 3 use black text and themes 4 to 6 white text, each
        // on its own background color. Any other value changes nothing.
        switch (sharedPreferences.getInt("theme_new", 1)) {
            case 1:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption1), articleTitle, summary, simplifiedContainer);
                break;
            case 2:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption2), articleTitle, summary, simplifiedContainer);
                break;
            case 3:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption3), articleTitle, summary, simplifiedContainer);
                break;
            case 4:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption4), articleTitle, summary, simplifiedContainer);
                break;
            case 5:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption5), articleTitle, summary, simplifiedContainer);
                break;
            case 6:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption6), articleTitle, summary, simplifiedContainer);
                break;
        }
    }

    /**
     * Turns the article's HTML into a column of views added to simplifiedContainer in document
     * order. Each p, h1, h2, h3 or tr becomes a selectable TextView. Each img becomes an ImageView
     * filled by Glide, or an offline placeholder when there is no connection. Matched span
     * elements fall through both branches and add nothing. Each TextView gets an integer tag that
     * setFontSize adds to its size, which is why every TextView in this container must be created
     * here.
     */
    private void initializeSimplified(LinearLayout simplifiedContainer) {
        Document parsedArticle = Jsoup.parse(mArticle.getFullArticleText(), "", Parser.htmlParser());
        Element articleBody = parsedArticle.body();
        Elements allElements = articleBody.select("span, p, h1, h2, h3, img, tr");
        // Drops a leading table row when more than one element matched. getAllElements lists the
        // element itself first, so the inner check passes whenever the first match is a tr.
        if (allElements != null && allElements.size() > 1 && allElements.get(0).tag().getName().equals("tr")) {
            if (allElements.get(0).getAllElements() != null && allElements.get(0).getAllElements().size() > 0 && allElements.get(0).getAllElements().get(0) != null && allElements.get(0).getAllElements().get(0).tag().getName().equals("tr")) {
                allElements.remove(0);
            }
        }
        for (int aeIndex = 0; aeIndex < allElements.size(); aeIndex++) {
            if (allElements.get(aeIndex).tag().getName().equals("p") || allElements.get(aeIndex).tag().getName().equals("h1") || allElements.get(aeIndex).tag().getName().equals("h2") ||
                    allElements.get(aeIndex).tag().getName().equals("h3") || allElements.get(aeIndex).tag().getName().equals("tr")) {
                // children holds the element itself followed by all its descendants, so a size of
                // 2 means exactly one descendant.
                Elements children = allElements.get(aeIndex).getAllElements();
                // Skips blocks whose only descendant is an img or a p, because that inner element
                // comes up later as its own match. Also skips blocks with empty HTML or empty
                // rendered text. Example: a p that wraps only an img gives children of size 2 with
                // the img second, so the picture is built once, from its own match.
                if ((children.size() == 2 && (children.get(1).tag().getName().equals("img") || children.get(1).tag().getName().equals("p"))) ||
                        (allElements.get(aeIndex).html().equals("")) || (String.valueOf(Html.fromHtml(allElements.get(aeIndex).html())).equals(""))) {
                    continue;
                }
                final TextView paragraph = new TextView(mContext);
                paragraph.setTextColor(Color.BLACK);
                paragraph.setLineSpacing(1.4f, 1.4f);
                paragraph.setTextIsSelectable(true);
                String paragraphText;

                // Right-to-left text is flattened through Html.fromHtml, which loses inline
                // markup, and then prefixed with a Unicode direction-control entity. Left-to-right
                // text keeps its raw HTML.
                if (AppHelper.checkRtl(String.valueOf(Html.fromHtml(allElements.get(aeIndex).html())))) {
                    paragraphText = "&#x202b;" + Html.fromHtml(allElements.get(aeIndex).html());
                    paragraph.setGravity(Gravity.RIGHT);
                } else {
                    paragraphText = String.valueOf(allElements.get(aeIndex).html());
                }

                // Appends loose text that directly follows the element within the same parent.
                // Only elements are selected, so this text would otherwise never be shown.
                if (allElements.get(aeIndex).nextSibling() != null && allElements.get(aeIndex).nextSibling() instanceof TextNode) {
                    paragraphText += " " + allElements.get(aeIndex).nextSibling().toString();
                }

                paragraph.setText(Html.fromHtml(paragraphText));
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0, (int) res.getDimension(R.dimen.simplified_paragraph_top_margin), 0, (int) res.getDimension(R.dimen.simplified_paragraph_other_margin));
                paragraph.setLayoutParams(textParams);
                // The tag is the extra sp that setFontSize adds: 0 for p and tr, 6 for h1, 4 for
                // h2, 2 for h3.
                if (allElements.get(aeIndex).tag().getName().equals("p")) {
                    paragraph.setTag(0);
                } else if (allElements.get(aeIndex).tag().getName().equals("tr")) {
                    paragraph.setTag(0);
                } else if (allElements.get(aeIndex).tag().getName().equals("h1")) {
                    paragraph.setTag(6);
                } else if (allElements.get(aeIndex).tag().getName().equals("h2")) {
                    paragraph.setTag(4);
                } else if (allElements.get(aeIndex).tag().getName().equals("h3")) {
                    paragraph.setTag(2);
                }
                // LinkMovementMethod makes the links from the HTML respond to taps.
                paragraph.setMovementMethod(LinkMovementMethod.getInstance());
                paragraph.setAutoLinkMask(Linkify.ALL);
                simplifiedContainer.addView(paragraph);
            } else if (allElements.get(aeIndex).tag().getName().equals("img")) {
                // Offline, images are not requested. A placeholder layout of fixed height takes
                // their place, with a 5 px top margin and a 40 px bottom margin.
                if (!Connectivity.isConnected(mContext)) {
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View layout = inflater.inflate(R.layout.offline_image_simplified, null);
                    simplifiedContainer.addView(layout);
                    LinearLayout.LayoutParams miSlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.image_offline_simplified_height));
                    miSlp.setMargins(0, 5, 0, 40);
                    layout.setLayoutParams(miSlp);
                    continue;
                }
                // Glide refuses to start loads for a destroyed activity. Returning here also stops
                // the rest of the elements from being added.
                if(AppController.checkIfActivityIsDestroyed(getActivity())){
                    return;
                }
                final ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                simplifiedContainer.addView(imageView);
                // The view is added before its bitmap arrives, so images keep their document
                // order. The target asks for a 400 by 400 bitmap and, once it arrives, sets a
                // full-width height taken from AppController.getImageHeight.
                SimpleTarget imageSimplePh = new SimpleTarget<Bitmap>(400,400) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        LinearLayout.LayoutParams miSlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppController.getImageHeight(resource, true));
                        miSlp.setMargins(0, 5, 0, 40);
                        imageView.setLayoutParams(miSlp);
                        imageView.setImageBitmap(resource);
                    }
                };
                try {
                    Glide.with(mContext)
                            .load(allElements.get(aeIndex).attr("src").startsWith("//") ? "http:" + allElements.get(aeIndex).attr("src") : allElements.get(aeIndex).attr("src"))
                            .asBitmap()
                            .into(imageSimplePh);
                } catch (IllegalStateException e) {

                }
            }
        }
    }

    /**
     * Sends a pin request through Retrofit, and the interceptor adds a bearer token to every
     * request. The image and thumbnail URLs are cleared beforehand on the article object this
     * fragment displays. On success a body of "false" reverts the pinned flag. Any other body puts
     * the article first in pinnedArticles and saves both that list and the pinned history. These
     * callbacks run after the click handler has already shown the pressed icon.
     */
    private void pinArticle(final Article article, final View v, final ArrayList<Article> pinnedArticles) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppController.getEndpoint())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + AppController.getToken());
                    }
                })
                .build();
        NewsTabApi newsTabApi = restAdapter.create(NewsTabApi.class);
        article.setImageUrl(null);
        article.setThumbnailUrl(null);
        newsTabApi.pinItem(article,
                new Callback<String>() {
                    @Override
                    public void success(final String response, Response response2) {
                        if (response.equals("false")) {
                            article.setIsPinned(false);
                        } else {
                            pinnedArticles.add(0, article);
                            AppController.savePinnedItems(pinnedArticles);
                            AppController.savePinnedHistory(AppController.getPinnedHistory());
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // The pinned flag and the button image are reset here; the history entry
                        // added by the caller stays.
                        article.setIsPinned(false);
                        AppController.logError("pin_item", error);
                        AppController.showToast("Something went wrong", mContext);
                        ImageView pinnedButton = (ImageView) v;
                        pinnedButton.setImageResource(R.drawable.pinned_item);
                    }
                });
    }

    /**
     * Unpins the article by alias. A body of "false" marks it pinned again, and any other body
     * removes every entry with that alias, then saves the list and the history. On failure the
     * pressed icon comes back, but the pinned flag stays as the click handler set it.
     */
    private void unPinArticle(final Article article, final View v, final ArrayList<Article> pinnedArticles) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppController.getEndpoint())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + AppController.getToken());
                    }
                })
                .build();
        NewsTabApi newsTabApi = restAdapter.create(NewsTabApi.class);
        newsTabApi.unPinItem(article.getAlias(),
                new Callback<String>() {
                    @Override
                    public void success(final String response, Response response2) {
                        if (response.equals("false")) {
                            article.setIsPinned(true);
                        } else {
                            // Walking backwards keeps the remaining indices valid while removing,
                            // so every duplicate of the alias is removed.
                            for(int i = pinnedArticles.size() - 1; i >= 0; i--) {
                                if(article.getAlias().equals(pinnedArticles.get(i).getAlias()))
                                    pinnedArticles.remove(i);
                            }
                            AppController.savePinnedItems(pinnedArticles);
                            AppController.savePinnedHistory(AppController.getPinnedHistory());
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        AppController.logError("unpin_item", error);
                        AppController.showToast("Something went wrong", mContext);
                        ImageView pinnedButton = (ImageView) v;
                        pinnedButton.setImageResource(R.drawable.pinned_item_pressed);
                    }
                });
    }

    /**
     * Loads url as an untransformed bitmap with source caching and picks the layout from its
     * width. A failed load hides the image container and pulls the title block up by the
     * toolbar_shadow_reverse margin. A bitmap 150 px wide or less becomes a small thumbnail next
     * to the title in place of the large image. A wider one fills the large image view at a height
     * from getImageHeight. Each callback first checks for a destroyed activity, because it can run
     * after the user has left.
     */
    private void bindFeedPhoto(final Article article, String url, final View rootView) {
        if(AppController.checkIfActivityIsDestroyed(getActivity())){
            return;
        }
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if(AppController.checkIfActivityIsDestroyed(getActivity())){
                    return;
                }
                ((View) image.getParent()).setVisibility(View.GONE);
                TextView articleTitle = (TextView) rootView.findViewById(R.id.articleTitle);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout) articleTitle.getParent()).getLayoutParams();
                layoutParams.topMargin = (int) res.getDimension(R.dimen.toolbar_shadow_reverse);
                ((RelativeLayout) articleTitle.getParent()).setLayoutParams(layoutParams);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if(AppController.checkIfActivityIsDestroyed(getActivity())){
                    return;
                }


                final TextView articleTitle = (TextView) rootView.findViewById(R.id.articleTitle);

                // Example: a bitmap 120 px wide takes the thumbnail branch, and one 640 px wide
                // takes the full image branch.
                if (resource != null && resource.getWidth() <= 150) {
                    ((View) image.getParent()).setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout) articleTitle.getParent()).getLayoutParams();
                    layoutParams.topMargin = (int) res.getDimension(R.dimen.toolbar_shadow_reverse);
                    ((RelativeLayout) articleTitle.getParent()).setLayoutParams(layoutParams);

                    thumbnailImage = (ImageView) rootView.findViewById(R.id.thumbnailImage);
                    thumbnailImage.setVisibility(View.VISIBLE);
                    thumbnailImage.setImageBitmap(resource);
                    RelativeLayout.LayoutParams ilp = (RelativeLayout.LayoutParams) thumbnailImage.getLayoutParams();
                    ilp.height = (int) res.getDimension(R.dimen.article_thumbnail_image_height);
                    thumbnailImage.setLayoutParams(ilp);
                    // Read articles get the filtered look from getImageFiltered, matching the
                    // large image.
                    thumbnailImage.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));

                    if(article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
                        ImageView playIconThumb = (ImageView) rootView.findViewById(R.id.play_icon_thumb);
                        playIconThumb.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.video_icon).into(playIconThumb);
                    }

                    // Left-to-right titles are replaced by a SpannableString of the raw title
                    // carrying MyLeadingMarginSpan2, built from 3 and the thumbnail height, plus a
                    // top padding. Right-to-left titles keep their text and get a left padding and
                    // a top padding.
                    if (!isRtl) {
                        SpannableString title = new SpannableString(article.getTitle());
                        title.setSpan(new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)), 0, title.length(), 0);
                        articleTitle.setText(title);
                        articleTitle.setPadding(articleTitle.getPaddingLeft(), (int) res.getDimension(R.dimen.article_title_padding_top), articleTitle.getPaddingRight(), articleTitle.getPaddingBottom());
                    } else {
                        articleTitle.setPadding((int) res.getDimension(R.dimen.article_text_padding_left), (int) res.getDimension(R.dimen.article_title_padding_top), articleTitle.getPaddingRight(), articleTitle.getPaddingBottom());
                    }
                } else if (resource != null) {
                    image.setImageBitmap(resource);
                    RelativeLayout.LayoutParams ilp = (RelativeLayout.LayoutParams) image.getLayoutParams();
                    ilp.height = AppController.getImageHeight(resource, true);
                    image.setLayoutParams(ilp);
                    image.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
                }
            }
        };

        ((View) image.getParent()).setVisibility(View.VISIBLE);
        // The container was made visible just above, before the load, so the callbacks can hide it
        // again on failure or for a small image.
        Glide.with(mContext)
                .load(url)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);

        // Articles with a video URL that end up here, for example because the device was offline
        // or shouldPlayVideo refused, get an animated play icon. Tapping it opens the article in
        // the browser, or shows a toast when offline.
        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            //add listener on play btn
            try{
                final ImageView playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.startAnimation(animationUp);
                Glide.with(mContext).load(R.drawable.video_icon).into(playIcon);
                playIcon.setOnClickListener(new ViewInBrowserListener("Offline. Connect to load video"));
            }catch (IllegalArgumentException e){
                e.printStackTrace();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows the video in the WebView in place of the large image, with JavaScript and plugins
     * enabled. Progress reports go into videoLoadingProgress, and page events go to
     * VideoWebViewClient, which may switch back to the image. resumeTimers restarts the timers of
     * every WebView in the process.
     */
    private void bindVideoView(View rootView, Article article) {
        image.setVisibility(View.GONE);

        videoPlayer = (WebView) rootView.findViewById(R.id.video_player);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoPlayer.getSettings().setJavaScriptEnabled(true);
        videoPlayer.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                videoLoadingProgress = newProgress;
            }
        });
        videoPlayer.setWebViewClient(new VideoWebViewClient(rootView));
        videoPlayer.resumeTimers();
        if(article.getVideoUrl().contains("youtube"))
            videoPlayer.loadUrl(article.getVideoUrl().replace("http://", "https://"));
        else if(article.getVideoUrl().startsWith("//"))
            videoPlayer.loadUrl("http:" + article.getVideoUrl());
        else
            videoPlayer.loadUrl(article.getVideoUrl());
    }

    /**
     * In main_cont, every direct TextView child gets the regular typeface except the summary,
     * which gets the bold one. The title is set to regular, the byline to bold, and every
     * simplified paragraph to regular. Only direct children are visited, so views nested deeper
     * keep their inflated font.
     */
    private void setFontFamily(Typeface rub, Typeface rubBol, TextView articleTitle, TextView authorName, LinearLayout simplifiedContainer) {
        LinearLayout mainContainer = (LinearLayout) readerViewCont.findViewById(R.id.main_cont);
        for (int mIndex = 0; mainContainer.getChildCount() > mIndex; mIndex++) {
            if (mainContainer.getChildAt(mIndex) instanceof TextView) {
                if (mainContainer.getChildAt(mIndex).getId() == R.id.articleSummary) {
                    ((TextView) mainContainer.getChildAt(mIndex)).setTypeface(rubBol);
                } else {
                    ((TextView) mainContainer.getChildAt(mIndex)).setTypeface(rub);
                }
            }
        }
        articleTitle.setTypeface(rub);
        authorName.setTypeface(rubBol);

        for (int i = 0; i < simplifiedContainer.getChildCount(); i++) {
            if (simplifiedContainer.getChildAt(i) instanceof TextView) {
                ((TextView) simplifiedContainer.getChildAt(i)).setTypeface(rub);
            }
        }
    }

    /**
     * Sizes grow linearly with level i, each step adding fontSizeIncrement. At the default level
     * 2, with base 10.5 and step 2.625, the title is 10.5 + 5.25 - 1 + 5.25 + 5 = 25 sp. The
     * summary is then 17.5 sp, the plain text 18.125 sp and the byline 16.5 sp.
     */
    private void setFontSize(int i, TextView articleTitle, TextView summary, TextView fullArticleText, TextView authorName, TextView relatedArticle, LinearLayout simplifiedContainer) {
        articleTitle.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, defaultFontSize + (fontSizeIncrement * i) - 1f + (fontSizeIncrement * 2) + 5f);
        summary.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, defaultFontSize + 5f + (fontSizeIncrement * i) - (fontSizeIncrement * 2) + 2f);
        fullArticleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, defaultFontSize + 3f + (fontSizeIncrement * i) - (fontSizeIncrement) + 2f);
        authorName.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, defaultFontSize + 3f + (fontSizeIncrement * i) - (fontSizeIncrement * 2) + 3f);

        // A paragraph gets the plain text size plus its tag. At level 2, a p or tr is 18.125 sp
        // and an h1 is 24.125 sp. The tag is cast to int, so every TextView here needs the integer
        // tag that initializeSimplified sets.
        for (int j = 0; simplifiedContainer.getChildCount() > j; j++) {
            if (simplifiedContainer.getChildAt(j) instanceof TextView) {
                TextView textView = (TextView) simplifiedContainer.getChildAt(j);
                textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, defaultFontSize + 3f + (int) simplifiedContainer.getChildAt(j).getTag() + (fontSizeIncrement * i) - (fontSizeIncrement) + 2f);
            }
        }
    }

    /**
     * Colors the text and background for a theme. In main_cont only AppCompatTextView children
     * take the text color; these are the views inflated from layout under AppCompat. Paragraphs
     * built in code are plain TextViews, so the second loop colors them. Both the inner container
     * and the scroll view take the background color.
     */
    private void setSimplifiedTheme(int textColor, int bgColor, TextView articleTitle, TextView summary, LinearLayout simplifiedContainer) {
        LinearLayout innerCont = (LinearLayout) readerViewCont.findViewById(R.id.main_cont);
        for (int itc = 0; innerCont.getChildCount() > itc; itc++) {
            if (innerCont.getChildAt(itc) instanceof AppCompatTextView){
                ((TextView) innerCont.getChildAt(itc)).setTextColor(textColor);
            }
        }
        // The summary is dimmed with one of two grays, chosen by whether the text color is black.
        if (textColor == res.getColor(R.color.black)) {
            summary.setTextColor(res.getColor(R.color.lightGrayTwo));
        } else {
            summary.setTextColor(res.getColor(R.color.lightGrayPlus));
        }

        for (int i = 0; i < simplifiedContainer.getChildCount(); i++) {
            if (simplifiedContainer.getChildAt(i) instanceof TextView) {
                ((TextView) simplifiedContainer.getChildAt(i)).setTextColor(textColor);
            }
        }
        articleTitle.setTextColor(textColor);

        innerCont.setBackgroundColor(bgColor);
        readerViewCont.setBackgroundColor(bgColor);
    }

    /**
     * Called from outside this class. It needs the views built, because marAsReadIcon is loaded
     * into without a check while the other views are null-checked. AppController is told only when
     * the article goes from unread to read. The flag is then set, and the icon, image tint, badge
     * and section title switch to their read look.
     */
    public void markArticleAsRead(){
        if(mArticle != null) {
            if (!mArticle.getMarkAsRead()) {
                AppController.markAsRead(true, mArticle.getAlias(), mArticle.getFeedId());
            }
            mArticle.setMarkAsRead(true);
        }
        Glide.with(mContext)
                .load(mArticle.getMarkAsRead() ? R.drawable.mark_as_read_pressed : R.drawable.mark_as_read_gray)
                .into(marAsReadIcon);
        if (image != null) {
            image.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
        }
        if (pageNumberBcg != null) {
            pageNumberBcg.setColorFilter(mArticle.getMarkAsRead() ? res.getColor(R.color.lightGrayOne) : sectionColor);
        }
        if (sectionTitle != null) {
            sectionTitle.setTextColor(mArticle.getMarkAsRead() ? res.getColor(R.color.lightGrayOne) : sectionColor);
        }
    }

    /**
     * Handles taps on the pin button. Offline it only shows a toast. Online it looks for the
     * article's alias in the stored pinned list and blocks a new pin for accounts that are not
     * premium once the pinned history holds five or more aliases. Otherwise it flips the state at
     * once: the history and icon change immediately, and the server answer may later revert the
     * flag.
     */
    private class OnPinnedItemClick implements View.OnClickListener {

        /**
         * This field shadows the fragment's mArticle, so code in this class works on the article
         * passed in.
         */
        private Article mArticle;

        public OnPinnedItemClick(Article article){
            mArticle = article;
        }

        @Override
        public void onClick(final View v) {
            if(Connectivity.isConnected(mContext)){
                AppController.logUserAction("Pin/unpin article");
                final ArrayList<Article> pinnedArticles = AppController.loadPinnedItems();
                boolean isPinned= false;
                //TO CHECK IS IT PINNED
                for(int i = 0; i < pinnedArticles.size(); i++) {
                    if(pinnedArticles.get(i).getAlias() != null && mArticle.getAlias() != null) {
                        if (pinnedArticles.get(i).getAlias().equals(mArticle.getAlias())) {
                            isPinned = true;
                            break;
                        }
                    }
                }
                //TO CHECK WHETHER TO ALLOW PINNING OR NOT
                if(!isPinned && AppController.getPinnedHistory().size() > 4 && !AppController.isPremiumAccount()){
                    // The history test is size > 4, so with five aliases already stored, a sixth
                    // pin is refused for a basic account.
                    AppController.showPremiumDialog(getActivity(), "Get unlimited Pins (read later)", "Basic account is limited to five pins. Only premium users can pin more than five. Please consider upgrading.", false);
                    return;
                }

                // When the stored list already holds the article but its own flag says unpinned,
                // and the selected category is not "Pinned", only the icon is corrected to pressed
                // and no request is sent.
                if(!mArticle.isPinned() && isPinned && !SectionsViewPager.getCategorySelected().equals("Pinned")){
                    ImageView pinedButton = (ImageView) v;
                    pinedButton.setImageResource(R.drawable.pinned_item_pressed);
                    return;
                }
                // A missing author is sent as "Unknown".
                mArticle.setOtherParams(mArticle.getAuthor() != null ? "0_NT_" + mArticle.getAuthor().getFullName() + "_NT_" + mArticle.getAuthor().getUsername() : "0_NT_Unknown_NT_Unknown");
                // The flag is flipped before the request. pinArticle and unPinArticle may set it
                // back depending on the server answer.
                mArticle.setIsPinned(!isPinned);
                if(!isPinned) {
                    // The alias goes into the history before the request is made.
                    AppController.getPinnedHistory().add(mArticle.getAlias());
                    pinArticle(mArticle, v, pinnedArticles);
                    Glide.with(mContext).load(R.drawable.pinned_item_pressed).into((ImageView) v);
                }
                else {
                    // Removes matching aliases from the pinned history before the unpin request is
                    // sent.
                    for (int i = 0; i < AppController.getPinnedHistory().size(); i++) {
                        if (mArticle.getAlias().equals(AppController.getPinnedHistory().get(i)))
                            AppController.getPinnedHistory().remove(i);
                    }
                    unPinArticle(mArticle, v, pinnedArticles);
                    Glide.with(mContext).load(R.drawable.pinned_item_grey).into((ImageView) v);
                }
            }
            else{
                AppController.showToast("Not available while offline.", mContext);
            }
        }
    }

    /**
     * Toggles the read state in AppController and on the article, swaps the button icon, and
     * re-tints the large image and the thumbnail when they exist. Unlike markArticleAsRead, it
     * leaves the page badge and section title colors as they are.
     */
    private class OnMarkAsReadItemClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("MarkAsRead/Unread article");
            ImageView markAsRead = (ImageView) v;
            if (!mArticle.getMarkAsRead()) {
                AppController.markAsRead(true, mArticle.getAlias(), mArticle.getFeedId());
                mArticle.setMarkAsRead(true);
                Glide.with(mContext).load(R.drawable.mark_as_read_pressed).into(markAsRead);
            } else {
                AppController.markAsRead(false, mArticle.getAlias(), mArticle.getFeedId());
                mArticle.setMarkAsRead(false);
                Glide.with(mContext).load(R.drawable.mark_as_read_gray).into(markAsRead);
            }
            if (image != null) {
                image.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
            }
            if (thumbnailImage != null) {
                thumbnailImage.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
            }
        }
    }

    private class OnShowOriginalItemClick implements View.OnClickListener {

        private String url;

        public OnShowOriginalItemClick(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if(Connectivity.isConnected(mContext)){
                AppController.logUserAction("Open article in browser");
                AppHelper.openUrlInBrowser(getActivity(), url);
            }
            else{
                AppController.showToast("Not available while offline.", mContext);
            }
        }
    }

    /**
     * Opens a single link from the related markup. The markup is parsed with the XML parser, where
     * getAllElements puts the document itself at index 0, so index 1 is the first real element and
     * its href is opened. Example: for two anchors pointing to u1 and u2, a tap opens u1.
     */
    private class OnGoogleRelatedClick implements View.OnClickListener {

        private String mUrl;

        public OnGoogleRelatedClick(String url){
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open google related items");
            Document document = Jsoup.parse(mUrl, "", Parser.xmlParser());
            String url = document.getAllElements().get(1).attr("href");
            AppHelper.openUrlInBrowser(getActivity(), url);
        }
    }

    private class OnBoltClick implements View.OnClickListener {

        private double mRsr;

        public OnBoltClick(double rsr){
            this.mRsr = rsr;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Click on bolt Icon");
            AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(getContext());

            // The title shows the rank rounded to a whole number, so 12.6 becomes "Rank = 13". The
            // OK button only closes the dialog.
            builder.setTitle("Rank = " + Integer.toString((int) Math.round(mRsr)))
                    .setMessage("Stories are ranked for importance based on various signals, such as popularity on NewsTab, activity on social networks and media coverage for similar stories.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            // AlertDialog creates its buttons when shown, so the button color can only be set
            // after show.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        }
    }

    /**
     * Reads mArticle's full-article URL at tap time, or shows the given message as a toast when
     * offline.
     */
    private class ViewInBrowserListener implements View.OnClickListener {

        private final String message;

        public ViewInBrowserListener(String message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open mArticle in browser");
            if (!Connectivity.isConnected(mContext)) {
                AppController.showToast(message, mContext);
            } else {
                AppHelper.openUrlInBrowser(getActivity(), mArticle.getUrlToFullArticle());
            }
        }
    }

    /**
     * Keeps video navigation inside the WebView. Once the last page of a redirect chain finishes,
     * it checks whether the player loaded, and if not, switches back to the article photo using
     * the root view kept in globalView.
     */
    public class VideoWebViewClient extends WebViewClient {

        View globalView;

        public VideoWebViewClient(View rootView) {
            globalView = rootView;
        }

        /**
         * Reloads every navigation in the same WebView; returning true cancels the default
         * handling. A request made while a load is still running is marked as a redirect. Example:
         * page A starts and forwards to B before finishing, so redirectV becomes true. A's finish
         * then only clears redirectV, and B's finish runs the check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (!loadingFinishedV) {
                redirectV = true;
            }
            loadingFinishedV = false;
            videoPlayer.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinishedV = false;
        }

        /**
         * A page counts as done only when no redirect is pending. Any other finish clears
         * redirectV for the next one.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirectV) {
                loadingFinishedV = true;
            }

            if (loadingFinishedV && !redirectV) {
                // The player is treated as failed if progress stayed below 100 and the video URL
                // has none of the three file extensions checked. The photo is then bound in the
                // same order as in initializeReaderView, without the author picture step.
                if (videoLoadingProgress < 100 && !mArticle.getVideoUrl().contains(".mp4") && !mArticle.getVideoUrl().contains(".ogg") && !mArticle.getVideoUrl().contains(".webm")) {
                    videoPlayer.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);

                    if (!mArticle.isImageGone() && mArticle.getImageUrl() != null && !mArticle.getImageUrl().equals("null")) {
                        bindFeedPhoto(mArticle, mArticle.getImageUrl(), globalView);
                    } else if (!mArticle.isImageGone() && mArticle.getThumbnailUrl() != null && !mArticle.getThumbnailUrl().equals("null")) {
                        bindFeedPhoto(mArticle, mArticle.getThumbnailUrl(), globalView);
                    } else if (mArticle.isFullHtmlParsed()) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    }
                }
            } else {
                redirectV = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
