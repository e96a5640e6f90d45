/*
 * Shows one article in a pager, either as the live web page in a WebView or as a native reader
 * layout built from the article's stored HTML, and adds a comments and likes panel kept in sync
 * with Firebase Realtime Database. getNewInstance packs the arguments, onCreate reads them, and
 * onViewCreated calls initializeContent. initializeContent picks the perspective, wires the scroll
 * handling and subscribes getComments to the article's database node. Reader setup chooses the
 * header media, lays out the paragraphs and applies the saved font size, font family and color
 * theme. setMenuVisibility records whether this page is on screen, and onDetach unsubscribes the
 * listener and blanks both WebViews.
 */
package welvivo;

import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.newstab.R;
import com.nineoldandroids.view.ViewHelper;

import dashboard.SectionsViewPager;

import de.hdodenhof.circleimageview.CircleImageView;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.MyLeadingMarginSpan2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import model.Article;
import model.Comment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class ArticleFragment extends Fragment {

    /**
     * Bundle keys written by getNewInstance and read back in onCreate; both sides must use the
     * same constant, or the value comes back unset.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_ARTICLE = "ARG_ARTICLE";
    public static final String IS_WIDGET = "IS_WIDGET";
    public static final String IS_DIGEST = "IS_DIGEST";
    public static final String IS_FROM_PINNED = "IS_FROM_PINNED";
    public static final String ENDPOINT = AppController.getEndpoint();
    ProgressBar progressBar;
    WebView newsWebView;
    WebView videoPlayer;
    JCropImageView image;
    CircleImageView profileimage;
    ImageView perspectiveSwitchBtn;
    ImageView publisherIcon;
    ImageView thumbnailImage;
    ImageView pinnedBtn;
    LinearLayout webViewCont, commentsDetails, simplifiedCont, swipeTip;
    ObservableScrollView readerViewCont;
    TextView articleTitleWeb, articleSummary, articleFullTextWeb, articlePublisher, articleRelated;
    RelativeLayout mCommentsCont;
    RecyclerView mCommentsRecycler;
    LinearLayout mEmptyListCont;
    Article mArticle;
    Button viewInBrowserArticleView;
    CommentsAdapter mCommentsAdapter;
    Animation animationUp, animationDown, animationFadeIn, animationFadeOut;
    Resources res;
    /**
     * The two progress fields hold the last percentage reported by each WebView's chrome client,
     * which the page-finished handlers compare against 100. currentOffset is the previous scroll
     * position, used to tell scroll direction. textElements counts paragraph views added in reader
     * mode.
     */
    int webViewLoadingProgress = 0, videoLoadingProgress = 0, currentOffset, textElements, page;
    Handler webViewHandler;
    Runnable webViewRunnable;
    /**
     * loadingFinished/redirect track the article WebView and the V pair track the video player, so
     * a redirect in one never disturbs the other's state. The two initialized flags let
     * perspective switches skip rebuilding. isRtlSwaped records that the publisher row's children
     * were already reordered, so a rebuild does not move them again.
     */
    boolean loadingFinished = true, redirect = false, loadingFinishedV = true, redirectV = false, isRtl, isRtlSwaped, viewVisible,
            isWidget = false, isDigest = false, fabHidden, isWebViewInitialized, isReaderViewInitializes, isFromPinned = false;
    /**
     * Both collections are cleared and refilled on every database snapshot. mComments is the same
     * list handed to CommentsAdapter, so notifyDataSetChanged shows the refreshed contents without
     * a new adapter. In mLikes, any entry keyed by the current user's id counts as a like.
     */
    ArrayList<Comment> mComments = new ArrayList<>();
    HashMap<String, Boolean> mLikes = new HashMap<>();
    ValueEventListener mValueEventListener;
    DatabaseReference mDataBaseRef;
    View mView;
    Activity mActivity;
    /**
     * initResources assigns these. setFontSize reads them, so initResources must run first, which
     * initializeReaderView does just before calling setFontSize.
     */
    float fontSizeIncrement, defaultLineSpacing, lineSpacingIncrement, defaultFontSize;

    public ArticleFragment() {
    }

    /**
     * Loads imageLink into the header and, once the bitmap's width is known, chooses between a
     * full-width header image and a small thumbnail beside the title. The header container is made
     * visible before the request and hidden again if the load fails. Video articles get a play
     * icon that opens the article in a browser; other articles get a tap-to-preview listener on
     * the header image.
     */
    private void bindFeedPhoto(final Article article, String imageLink, final View v) {
        // Returns early once the host activity is destroyed. Both callbacks repeat the check
        // because the load finishes later, possibly after the activity has gone.
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                ((View) image.getParent()).setVisibility(View.GONE);
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // Bitmaps 150 px wide or narrower become a thumbnail beside the title instead of
                // being stretched across the header. For example, a 120 px wide image takes this
                // branch, while a 640 px wide photo takes the next one. A null resource does
                // nothing.
                if (resource != null && resource.getWidth() <= 150) {
                    ((View) image.getParent()).setVisibility(View.GONE);

                    // thumbnailImage is kept in a field so markArticleAsRead can recolor it later;
                    // its color filter reflects the read state.
                    thumbnailImage = (ImageView) mView.findViewById(R.id.thumbnailImage);
                    thumbnailImage.setVisibility(View.VISIBLE);
                    thumbnailImage.setImageBitmap(resource);
                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) thumbnailImage.getLayoutParams());
                    layoutParams.height = (int) res.getDimension(R.dimen.article_thumbnail_image_height);
                    thumbnailImage.setLayoutParams(layoutParams);
                    thumbnailImage.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));

                    // A small play badge is added on the thumbnail as well, so video articles stay
                    // recognizable in the thumbnail layout.
                    if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
                        ImageView thumbIcon = (ImageView) mView.findViewById(R.id.play_icon_thumb);
                        thumbIcon.setVisibility(View.VISIBLE);
                        Glide.with(mActivity)
                                .load(R.drawable.video_icon)
                                .into(thumbIcon);
                    }

                    // Left-to-right titles are wrapped in MyLeadingMarginSpan2, sized from the
                    // thumbnail dimension, so the title text can sit beside the image.
                    // Right-to-left titles only get their padding adjusted.
                    if (!isRtl) {
                        SpannableString ss = new SpannableString(article.getTitle());
                        ss.setSpan(new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)), 0, ss.length(), 0);
                        articleTitleWeb.setText(ss);
                        articleTitleWeb.setPadding(articleTitleWeb.getPaddingLeft(), (int) res.getDimension(R.dimen.article_title_padding_top), articleTitleWeb.getPaddingRight(), articleTitleWeb.getPaddingBottom());
                    } else {
                        articleTitleWeb.setPadding((int) res.getDimension(R.dimen.article_text_padding_left), (int) res.getDimension(R.dimen.article_title_padding_top), articleTitleWeb.getPaddingRight(), articleTitleWeb.getPaddingBottom());
                    }

                } else if (resource != null) {

                    // For a wide image, the header spinner is hidden and the image fades in over
                    // 300 ms. Its height comes from AppController.getImageHeight for this bitmap,
                    // and its filter from the read state.
                    image.setImageBitmap(resource);
                    mView.findViewById(R.id.header_progress).setVisibility(View.GONE);
                    Animation fadeInImage = new AlphaAnimation(0, 1);
                    fadeInImage.setInterpolator(new DecelerateInterpolator());
                    fadeInImage.setDuration(300);
                    image.startAnimation(fadeInImage);
                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) image.getLayoutParams());
                    layoutParams.height = AppController.getImageHeight(resource, true);
                    image.setLayoutParams(layoutParams);
                    image.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
                }
            }
        };
        ((View) image.getParent()).setVisibility(View.VISIBLE);
        // The unsized SimpleTarget and dontTransform deliver the bitmap without a crop or fit, so
        // the 150 px test above sees the image's own width. SOURCE caching keeps the original
        // download on disk.
        Glide.with(mActivity)
                .load(imageLink)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
        // On a video article, tapping the play icon opens the article page in a browser, or shows
        // the offline message. IllegalArgumentException and IllegalStateException from the view or
        // Glide calls are printed and ignored, so the header image still shows.
        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            try {
                ImageView playIcon = (ImageView) v.findViewById(R.id.play_icon);
                playIcon.setVisibility(View.VISIBLE);
                playIcon.startAnimation(animationUp);
                Glide.with(mActivity)
                        .load(R.drawable.video_icon)
                        .into(playIcon);
                playIcon.setOnClickListener(new ViewInBrowserListener("Offline. Connect to load video"));
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        } else {
            // Only non-video articles get the enlarge-on-tap preview.
            image.setOnClickListener(new OnPreviewClickListener(imageLink, v));
        }

    }

    /**
     * Replaces the header image with an embedded WebView player. JavaScript and plugins are
     * enabled. Progress is recorded in videoLoadingProgress, which
     * VideoWebViewClient.onPageFinished reads to decide whether to keep the player or fall back to
     * the image.
     */
    private void bindVideoView(View v) {
        image.setVisibility(View.GONE);
        videoPlayer = (WebView) v.findViewById(R.id.video_player);
        videoPlayer.setVisibility(View.VISIBLE);
        videoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoPlayer.getSettings().setJavaScriptEnabled(true);
        videoPlayer.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                videoLoadingProgress = progress;
            }
        });
        videoPlayer.setWebViewClient(new VideoWebViewClient(v));
        // WebView timers are process-wide, and terminateWebView pauses them whenever a fragment
        // detaches, so each new player resumes them before loading.
        videoPlayer.resumeTimers();
        if (mArticle.getVideoUrl().contains("youtube")) {
            videoPlayer.loadUrl(mArticle.getVideoUrl().replace("http://", "https://"));
        } else if (mArticle.getVideoUrl().startsWith("//")) {
            videoPlayer.loadUrl("http:" + mArticle.getVideoUrl());
        } else {
            videoPlayer.loadUrl(mArticle.getVideoUrl());
        }
    }

    /**
     * Subscribes to "articles/<alias>" and keeps mComments, mLikes and the counters in step with
     * it. The listener stays registered until onDetach removes it, so every remote change,
     * including this user's own posts and likes, comes back through onDataChange.
     * initializeContent calls this in the same main-thread pass that wires the like and comment
     * buttons, so mDataBaseRef is set before any click can use it.
     */
    private void getComments() {
        mDataBaseRef = AppController.getFirebaseDatabase().child("articles").child(mArticle.getAlias());
        mCommentsCont = (RelativeLayout) mView.findViewById(R.id.comments_cont);

        mValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each snapshot rebuilds the list instead of appending to it. Likes and comments
                // show "0" first so an article with no "likes" or "comments" child reads zero.
                mComments.clear();
                mLikes.clear();
                ((TextView) mView.findViewById(R.id.like_text)).setTextColor(res.getColor(R.color.lightGrayOne));
                ((ImageView) mView.findViewById(R.id.like_icon)).setColorFilter(res.getColor(R.color.lightGrayPlus));
                TextView numberOfLikes = (TextView) mView.findViewById(R.id.number_of_likes);
                numberOfLikes.setText("0");
                ((TextView) mView.findViewById(R.id.number_of_comments)).setText("0");
                // Only the "comments" and "likes" children are read; other keys under the article
                // are ignored. Counts come from getChildrenCount, so three pushed comments show
                // "3".
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    TextView numberOfComments = (TextView) mView.findViewById(R.id.number_of_comments);

                    if (snapshot.getKey().equals("comments")) {
                        for (DataSnapshot snapshot2 : snapshot.getChildren()) {
                            // Each comment's database key becomes its id, so the adapter can
                            // address that exact entry later.
                            Comment _comment = snapshot2.getValue(Comment.class);
                            _comment.setId(snapshot2.getKey());
                            mComments.add(_comment);
                        }
                        numberOfComments.setText(Long.toString(snapshot.getChildrenCount()));
                    } else if (snapshot.getKey().equals("likes")) {
                        for (DataSnapshot snapshot2 : snapshot.getChildren()) {
                            mLikes.put(snapshot2.getKey(), snapshot2.getValue(Boolean.class));
                        }
                        TextView likeText = (TextView) mView.findViewById(R.id.like_text);
                        ImageView likeIcon = (ImageView) mView.findViewById(R.id.like_icon);
                        // The user counts as liked only when signed in and their uid key exists.
                        // The test is for a non-null entry, so a stored false also counts.
                        if(AppController.getFirebaseUser() != null && mLikes.get(AppController.getFirebaseUser().getUid()) != null) {
                            likeText.setTextColor(res.getColor(R.color.lightBlue));
                            likeIcon.setColorFilter(res.getColor(R.color.lightBlue));
                        }
                        numberOfLikes.setText(Long.toString(snapshot.getChildrenCount()));
                    }
                }
                // The list widgets are touched only while the panel is visible. The open-comments
                // listener assigns mCommentsRecycler and mEmptyListCont before showing the panel;
                // while it is closed, the data is kept and shown on the next open.
                if (mCommentsCont.getVisibility() == View.VISIBLE) {
                    if (mComments.size() > 0) {
                        mCommentsRecycler.setVisibility(View.VISIBLE);
                        mEmptyListCont.setVisibility(View.GONE);
                        if (mCommentsAdapter != null) {
                            mCommentsAdapter.notifyDataSetChanged();
                        }
                        // The 200 ms delay lets the recycler lay out the new items before it
                        // scrolls to the newest comment at index size − 1.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCommentsRecycler != null) {
                                    mCommentsRecycler.smoothScrollToPosition(mComments.size() - 1);
                                }
                            }
                        }, 200);
                    } else {
                        mEmptyListCont.setVisibility(View.VISIBLE);
                        mCommentsRecycler.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the read is cancelled, an open panel falls back to its empty state with the
                // rise animation.
                if (mCommentsCont.getVisibility() == View.VISIBLE) {
                    mEmptyListCont.setVisibility(View.VISIBLE);
                    mCommentsRecycler.setVisibility(View.GONE);
                    mEmptyListCont.startAnimation(AppHelper.getAnimationUp(mActivity));
                }
            }
        };

        mDataBaseRef.addValueEventListener(mValueEventListener);
    }

    /**
     * All state travels in the arguments Bundle, so the framework can recreate the fragment with
     * the same article. Article must be Serializable for putSerializable.
     */
    public static ArticleFragment getNewInstance(int page, Article article, boolean isWidget, boolean isDigest, boolean fromPinned) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putSerializable(ARG_ARTICLE, article);
        args.putBoolean(IS_WIDGET, isWidget);
        args.putBoolean(IS_DIGEST, isDigest);
        args.putBoolean(IS_FROM_PINNED, fromPinned);
        ArticleFragment fragment = new ArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initResources() {
        // Base and step, in dip, for setFontSize. 2.625 is a quarter of 10.5, so each size setting
        // adds a quarter of the base size.
        defaultFontSize = 10.5f;
        fontSizeIncrement = 2.625f;
        defaultLineSpacing = res.getDimension(R.dimen.line_spacing_default);
        lineSpacingIncrement = res.getDimension(R.dimen.line_spacing_increment);
    }

    /**
     * Loads the shared animations and wires the reader scroll view. This runs for both
     * perspectives, so a later switch only has to toggle visibility.
     */
    private void initializeCommonComponents(View fragment) {
        animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.abc_shrink_fade_out_from_bottom);
        animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_in);
        animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_out);
        webViewCont = (LinearLayout) fragment.findViewById(R.id.webview_cont);
        final RelativeLayout headerCont = (RelativeLayout) fragment.findViewById(R.id.header_cont);
        readerViewCont = (ObservableScrollView) fragment.findViewById(R.id.readerview_cont);
        readerViewCont.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // Parallax: the header moves by half the scroll distance, using integer division,
                // so scrollY 101 gives 50.
                ViewHelper.setTranslationY(headerCont, scrollY / 2);
                // Scrolling down past 50 px fades the comments bar to 10% opacity; scrolling up
                // restores it; an unchanged position does nothing. fabHidden stops the same
                // animation from restarting on every scroll event. commentsDetails is assigned in
                // initializeReaderView.
                if (scrollY > currentOffset && scrollY > 50) {
                    if (!fabHidden) {
                        commentsDetails.animate().alpha(0.1f);
                        fabHidden = true;
                    }

                } else if (scrollY < currentOffset) {
                    if (fabHidden) {
                        commentsDetails.animate().alpha(1f);
                        fabHidden = false;
                    }
                }
                currentOffset = scrollY;
            }

            @Override
            public void onDownMotionEvent() {
                if (!fabHidden) {
                    commentsDetails.animate().alpha(0.1f);
                    fabHidden = true;
                }
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

        });
        progressBar = (ProgressBar) fragment.findViewById(R.id.progressBar);
    }

    /**
     * Called from onViewCreated each time the view is created. The reader view is built even for
     * off-screen pages, but the web view only for the visible page. Both initializers are public
     * and guarded by their own flags, so a later call switches views and builds each one only the
     * first time. The comments subscription starts for both perspectives.
     */
    private void initializeContent() {
        initializeCommonComponents(mView);
        if (AppController.getPerspectiveType(isWidget, isDigest).equals("Simplified")) {
            initializeReaderView(false);
        } else {
            if (viewVisible) {
                initializeWebView();
            }
        }
        getComments();
        pinnedBtn = (ImageView) mActivity.findViewById(R.id.pinned_btn);
        if (viewVisible) {
            // Pin icon: a pinned article opened from the pinned list shows the delete icon; any
            // other pinned article shows the pressed pin; an unpinned one shows the plain pin.
            // setMenuVisibility repeats this when the page becomes visible later.
            Glide.with(mActivity).load(mArticle.isPinned() ? isFromPinned ? R.drawable.delete_pin_item_white : R.drawable.pinned_item_pressed : R.drawable.pinned_item).into(pinnedBtn);
        }
    }

    /**
     * Turns the stored article HTML into native views in document order: text elements become
     * selectable TextViews and img elements become image views. Each TextView is tagged with a
     * size offset that setFontSize reads back. Each also gets the double-tap detector, so a double
     * tap on text closes the activity just as one on the background does.
     */
    private void initializeSimplified(final GestureDetector gestureDetector) {
        simplifiedCont.setVisibility(View.VISIBLE);
        String articleText = mArticle.getFullArticleText();
        Document doc = Jsoup.parse(articleText, "", Parser.htmlParser());
        // select returns every match in document order, nested ones included, so a p inside a tr
        // is seen both within the row and on its own. span matches fall through both branches and
        // produce no view.
        Elements el = doc.body().select("span, p, h1, h2, h3, img, tr");
        // A leading table row is dropped when there is more than one match. getAllElements lists
        // the element itself first, so the inner checks hold whenever the first match is a tr.
        if (el != null && el.size() > 1 && el.get(0).tag().getName().equals("tr") &&
                el.get(0).getAllElements() != null &&
                el.get(0).getAllElements().size() > 0 &&
                el.get(0).getAllElements().get(0) != null &&
                el.get(0).getAllElements().get(0).tag().getName().equals("tr")) {
            el.remove(0);
        }

        for (int i = 0; i < el.size(); i++) {

            if (el.get(i).tag().getName().equals("p") || el.get(i).tag().getName().equals("h1") ||
                    el.get(i).tag().getName().equals("h2") || el.get(i).tag().getName().equals("h3") ||
                    el.get(i).tag().getName().equals("tr")) {
                Elements children = el.get(i).getAllElements();
                String bullet = "";
                // children includes the element itself, so size 2 means exactly one descendant. If
                // that descendant's src contains "manual_bullet", the first character of the
                // rendered text is replaced by the bullet prefix and a space, so "Xitem" becomes
                // "• item".
                if (children.size() == 2 && children.get(1).attr("src").contains("manual_bullet")) {
                    bullet = Html.fromHtml(el.get(i).html()).toString();
                    if (bullet.length() > 1) {
                        bullet = "\u2022" + " " + bullet.substring(1, bullet.length());
                    }

                }

                // Skipped here: non-bullet elements whose only descendant is an img or p (that
                // child is visited as its own match), and elements whose HTML or rendered text is
                // empty.
                if (bullet.length() <= 0 && ((children.size() == 2 && ((children.get(1).tag().getName().equals("img")) || (children.get(1).tag().getName().equals("p")))) || el.get(i).html().equals("") || String.valueOf(Html.fromHtml(el.get(i).html())).equals(""))) {
                    continue;
                }
                TextView tv = new TextView(mActivity);
                tv.setTextColor(Color.BLACK);
                tv.setLineSpacing(1.4f, 1.4f);
                tv.setTextIsSelectable(true);
                // A right-to-left paragraph uses its rendered, markup-free text (or the bullet
                // text) after the mark and is right-aligned. A left-to-right paragraph keeps its
                // raw inner HTML, so links and styling survive the final fromHtml.
                if (AppHelper.checkRtl(String.valueOf(Html.fromHtml(el.get(i).html())))) {
                    // Prefix with a right-to-left embedding mark
                    bullet = ("&#x202b;") + (bullet.length() > 0 ? bullet : Html.fromHtml(el.get(i).html()));
                    tv.setGravity(Gravity.RIGHT);
                } else {
                    if (bullet.length() <= 0) {
                        bullet = String.valueOf(el.get(i).html());
                    }
                }

                // A bare text node directly after the element is appended after a space. The
                // selector returns only elements, so without this, text between tags would be
                // lost.
                if (el.get(i).nextSibling() != null && el.get(i).nextSibling() instanceof TextNode) {
                    bullet += " " + el.get(i).nextSibling().toString();
                }

                tv.setText(Html.fromHtml(bullet));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins((int) res.getDimension(R.dimen.simplified_paragraph_other_margin), (int) res.getDimension(R.dimen.simplified_paragraph_top_margin), (int) res.getDimension(R.dimen.simplified_paragraph_other_margin), (int) res.getDimension(R.dimen.simplified_paragraph_other_margin));
                tv.setLayoutParams(params);
                // Tags are size offsets in dip that setFontSize adds: p and tr 0, h3 2, h2 4, h1
                // 6. Every TextView added here gets one, which the int cast in setFontSize relies
                // on.
                if (el.get(i).tag().getName().equals("p")) {
                    tv.setTag(0);
                } else if (el.get(i).tag().getName().equals("tr")) {
                    tv.setTag(0);
                } else if (el.get(i).tag().getName().equals("h1")) {
                    tv.setTag(6);
                } else if (el.get(i).tag().getName().equals("h2")) {
                    tv.setTag(4);
                } else if (el.get(i).tag().getName().equals("h3")) {
                    tv.setTag(2);
                }
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setAutoLinkMask(Linkify.ALL);
                tv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return gestureDetector.onTouchEvent(motionEvent);
                    }
                });
                textElements++;
                simplifiedCont.addView(tv);
            } else if (el.get(i).tag().getName().equals("img")) {
                // Images load only when online. Each view is added before its bitmap arrives, so
                // images keep their place in the text order even though they load later.
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                if (Connectivity.isConnected(mActivity)) {
                    final ImageView imageView = new ImageView(mActivity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    simplifiedCont.addView(imageView);
                    // The target asks for a bitmap sized for 400×400. Results 50 px wide or
                    // narrower leave the view empty. Larger ones get their height from
                    // getImageHeight, with margins of 5 px on top and 40 px below.
                    SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(400, 400) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (resource != null && resource.getWidth() > 50) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppController.getImageHeight(resource, true));
                                layoutParams.setMargins(0, 5, 0, 40);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(resource);
                            }
                        }
                    };
                    try {
                        // A protocol-relative src gets "http:" prepended. An IllegalStateException
                        // from Glide is ignored, so the remaining elements still render.
                        Glide.with(mActivity).load(el.get(i).attr("src").startsWith("//") ? ("http:" + el.get(i).attr("src")) : el.get(i).attr("src")).asBitmap().into(target);
                    } catch (IllegalStateException e) {
                    }
                } else {
                    // Offline, each image is replaced by a fixed-height placeholder layout with
                    // the same margins.
                    View imageOffline = mActivity.getLayoutInflater().inflate(R.layout.offline_image_simplified, null);
                    simplifiedCont.addView(imageOffline);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) res.getDimension(R.dimen.image_offline_simplified_height));
                    layoutParams.setMargins(0, 5, 0, 40);
                    imageOffline.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Applies the chosen typeface pair. The summary and the publisher line get the bold face; the
     * title, the other direct TextView children of main_cont and every reader paragraph get the
     * light face. Only direct children of main_cont are visited.
     */
    private void setFontFamily(Typeface lightFont, Typeface boldFont, TextView articlePublisher, LinearLayout simplifiedCont) {
        LinearLayout mMainCont = (LinearLayout) readerViewCont.findViewById(R.id.main_cont);
        for (int i = 0; mMainCont.getChildCount() > i; i++) {
            if (mMainCont.getChildAt(i) instanceof TextView) {
                if (mMainCont.getChildAt(i).getId() == R.id.articleSummary) {
                    ((TextView) mMainCont.getChildAt(i)).setTypeface(boldFont);
                } else {
                    ((TextView) mMainCont.getChildAt(i)).setTypeface(lightFont);
                }

            }
        }
        articleTitleWeb.setTypeface(lightFont);
        articlePublisher.setTypeface(boldFont);
        for (int i = 0; simplifiedCont.getChildCount() > i; i++) {
            if (simplifiedCont.getChildAt(i) instanceof TextView) {
                ((TextView) simplifiedCont.getChildAt(i)).setTypeface(lightFont);
            }
        }
    }

    /**
     * Each size is a fixed base plus size × fontSizeIncrement. At the default setting 2 (2 × 2.625
     * = 5.25): title 5.25 + 10.5 − 1 + 5.25 + 5 = 25 dip; summary 5.25 + 15.5 − 5.25 + 2 = 17.5;
     * body 5.25 + 13.5 − 2.625 + 2 = 18.125; publisher 5.25 + 13.5 − 5.25 + 3 = 16.5. Each step of
     * the setting adds 2.625 dip to all of them.
     */
    private void setFontSize(int size, TextView articleTitleWeb, TextView articleSummary, TextView articleFullTextWeb, TextView articlePublisher, TextView articleRelated, LinearLayout simplifiedCont) {

        articleTitleWeb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * fontSizeIncrement + defaultFontSize - 1 + fontSizeIncrement * 2 + 5);
        articleSummary.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * fontSizeIncrement + (defaultFontSize + 5) - fontSizeIncrement * 2 + 2);
        articleFullTextWeb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * fontSizeIncrement + (defaultFontSize + 3) - fontSizeIncrement + 2);
        articlePublisher.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * fontSizeIncrement + (defaultFontSize + 3) - fontSizeIncrement * 2 + 3);

        for (int i = 0; simplifiedCont.getChildCount() > i; i++) {
            if (simplifiedCont.getChildAt(i) instanceof TextView) {
                ((TextView) simplifiedCont.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * fontSizeIncrement + (defaultFontSize + 3) + (int) simplifiedCont.getChildAt(i).getTag() - fontSizeIncrement + 2);
            }
        }

    }

    /**
     * Recolors the reader. The text color goes to the AppCompatTextView children of main_cont,
     * every reader paragraph, the title, and the premium ad views when the layout has them. The
     * background color goes to both the inner container and the scroll view.
     */
    private void setSimplifiedTheme(int textColor, int backgroundColor, TextView articleSummary, LinearLayout simplifiedCont) {
        LinearLayout mMainCont = (LinearLayout) readerViewCont.findViewById(R.id.main_cont);
        for (int i = 0; mMainCont.getChildCount() > i; i++) {
            if (mMainCont.getChildAt(i) instanceof AppCompatTextView) {
                ((TextView) mMainCont.getChildAt(i)).setTextColor(textColor);
            }
        }
        // Comparing against the black resource separates dark-on-light themes (cases 1–3) from
        // light-on-dark ones (4–6), and the summary gets the grey that contrasts with each.
        if (textColor == res.getColor(R.color.black)) {
            articleSummary.setTextColor(res.getColor(R.color.lightGrayTwo));
        } else {
            articleSummary.setTextColor(res.getColor(R.color.lightGrayPlus));
        }
        for (int i = 0; simplifiedCont.getChildCount() > i; i++) {
            if (simplifiedCont.getChildAt(i) instanceof TextView) {
                ((TextView) simplifiedCont.getChildAt(i)).setTextColor(textColor);
            }
        }
        articleTitleWeb.setTextColor(textColor);
        TextView premiumAdTitle = (TextView) mView.findViewById(R.id.premium_ad_title);
        if(premiumAdTitle != null) {
            premiumAdTitle.setTextColor(textColor);
        }
        TextView premiumAdDesc = (TextView) mView.findViewById(R.id.premium_ad_desc);
        if(premiumAdDesc != null) {
            premiumAdDesc.setTextColor(textColor);
        }
        mMainCont.setBackgroundColor(backgroundColor);
        readerViewCont.setBackgroundColor(backgroundColor);
    }

    /**
     * On detach, loading stops, content and cache are cleared, the page is replaced by about:blank
     * and timers are paused. pauseTimers affects every WebView in the process, which is why
     * bindVideoView and initializeWebView call resumeTimers. A null WebView is skipped, so a
     * player that was never created needs no special case.
     */
    private void terminateWebView(WebView webView) {
        if (webView != null) {
            webView.stopLoading();
            webView.loadDataWithBaseURL(null, null, null, "utf-8", null);
            webView.clearCache(true);
            webView.reload();
            webView.loadUrl("about:blank");
            webView.pauseTimers();
        }
    }

    /**
     * Returns true only when it has just closed an open comments panel. It returns false when the
     * panel was closed or never looked up.
     */
    public boolean closeComments() {
        if (mCommentsCont != null && mCommentsCont.getVisibility() == View.VISIBLE) {
            mCommentsCont.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public Article getArticle() {
        return this.mArticle;
    }

    public WebView getNewsWebView() {
        return this.newsWebView;
    }

    /**
     * Shows the native reader and builds it on the first call, or again when changePerspective is
     * true. The switch button and the comment and like listeners are wired before the early
     * return, so they are set on every call. A full build covers the title, publisher line, body,
     * related links, header media, icons, rank bolt and swipe tip, then applies the saved font and
     * theme preferences.
     */
    public void initializeReaderView(boolean changePerspective) {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        webViewCont.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        readerViewCont.setVisibility(View.VISIBLE);

        // The switch button belongs to the host activity's layout, so it is looked up through
        // mActivity rather than mView.
        perspectiveSwitchBtn = (ImageView) mActivity.findViewById(R.id.perpective_switch_btn);
        perspectiveSwitchBtn.setImageResource(R.drawable.reader_view_pressed);
        commentsDetails = (LinearLayout) mView.findViewById(R.id.comments_details);
        LinearLayout commentArticleBtn = (LinearLayout) mView.findViewById(R.id.comment_article);
        commentArticleBtn.setOnClickListener(new OnOpenCommentsListener());
        TextView commentsText = (TextView) mView.findViewById(R.id.comments);
        commentsText.setOnClickListener(new OnOpenCommentsListener());
        LinearLayout likeArticleBtn = (LinearLayout) mView.findViewById(R.id.like_article);
        likeArticleBtn.setOnClickListener(new OnLikeArticleListener());
        // When the reader is already built and no rebuild is asked for, only visibility and
        // listeners change.
        if (isReaderViewInitializes && !changePerspective) {
            return;
        }
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureListener());
        readerViewCont.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        // Text direction is judged from the title alone, and it drives the alignment of the title,
        // the publisher row and the related links.
        isRtl = AppHelper.checkRtl(mArticle.getTitle());

        articleTitleWeb = (TextView) mView.findViewById(R.id.articleTitle);
        if (mArticle.getTitle() != null) {
            articleTitleWeb.setText(Html.fromHtml(mArticle.getTitle()));
        }
        if (isRtl) {
            articleTitleWeb.setGravity(Gravity.RIGHT);
        }

        articleSummary = (TextView) mView.findViewById(R.id.articleSummary);
        if (mArticle.getSimplifiedSummary() != null && !mArticle.getSimplifiedSummary().equals("")) {
            articleSummary.setText(Html.fromHtml(mArticle.getSimplifiedSummary()));
            articleSummary.setVisibility(View.VISIBLE);
        }
        articlePublisher = (TextView) mView.findViewById(R.id.articlePublisher);
        // Left-to-right titles get "author / time", with "Unknown" when there is no author. The
        // right-to-left branch reverses this to "time / author" and moves the icon to the end of
        // the row. Once isRtlSwaped is set, or when the title is null, the last branch uses the
        // left-to-right order.
        if (mArticle.getTitle() != null && !isRtl) {
            articlePublisher.setText(new StringBuilder().append(mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown")
                            .append(mArticle.getPubDate() != null ? (" / " + AppHelper.getTimeStamp(mArticle.getPubDate(), false)) : "")
                            .toString()
            );
        } else if (mArticle.getTitle() != null && !isRtlSwaped) {
            try {

                LinearLayout linearLayout = ((LinearLayout) articlePublisher.getParent());
                // The icon sits at index 1 for the two named categories and at index 0 otherwise.
                // It is moved only when that child is an image view.
                int index = (SectionsViewPager.getCategorySelected().equals("Instagram") || SectionsViewPager.getCategorySelected().equals("Twitter")) ? 1 : 0;
                View v = linearLayout.getChildAt(index);
                if (v instanceof ImageView || v instanceof CircleImageView) {
                    ((LinearLayout) articlePublisher.getParent()).removeViewAt(index);
                    ((LinearLayout) articlePublisher.getParent()).addView(v);
                    ((LinearLayout) articlePublisher.getParent()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                articlePublisher.setText(new StringBuilder().append(mArticle.getPubDate() != null ? (AppHelper.getTimeStamp(mArticle.getPubDate(), false) + " / ") : "")
                                .append(mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown")
                                .toString()
                );
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
        } else {
            articlePublisher.setText(new StringBuilder().append(mArticle.getAuthor() != null ? mArticle.getAuthor().getUsername() : "Unknown")
                            .append(mArticle.getPubDate() != null ? (" / " + AppHelper.getTimeStamp(mArticle.getPubDate(), false)) : "")
                            .toString()
            );
        }
        articleFullTextWeb = (TextView) mView.findViewById(R.id.articleText);
        simplifiedCont = (LinearLayout) mView.findViewById(R.id.simplified_cont);

        // Full HTML that is not null, not the literal "null" and not empty goes through
        // initializeSimplified. Otherwise one TextView shows the plain description plus a line
        // separator, or, without a description, the title with newlines, carriage returns and tabs
        // removed.
        if (mArticle.getFullArticleText() != null && !mArticle.getFullArticleText().equals("null") && !mArticle.getFullArticleText().equals("")) {
            initializeSimplified(gestureDetector);
        } else {
            articleFullTextWeb.setVisibility(View.VISIBLE);
            articleFullTextWeb.setLineSpacing(1.4f, 1.4f);
            simplifiedCont.setVisibility(View.GONE);
            if (mArticle.getDescription() != null && !mArticle.getDescription().equals("null")) {
                articleFullTextWeb.setText((Html.fromHtml(mArticle.getDescription()).toString()) + System.getProperty("line.separator"));
            } else {
                if (mArticle.getTitle() != null) {
                    articleFullTextWeb.setText(Html.fromHtml(mArticle.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
                }
            }
        }
        articleRelated = (TextView) mView.findViewById(R.id.articleRelated);
        // Shown only when isGoogleArticle() is true and related HTML exists. Underlines are
        // stripped, and a tap anywhere on the text opens the first link through
        // OnGoogleRelatedClick.
        if (mArticle.isGoogleArticle() && mArticle.getRelatedArticles() != null) {
            articleRelated.setVisibility(View.VISIBLE);
            articleRelated.setText((Html.fromHtml(mArticle.getRelatedArticles())));
            AppHelper.stripUnderlines(articleRelated);
            articleRelated.setOnClickListener(new OnGoogleRelatedClick(mArticle.getRelatedArticles()));
            if (mArticle.getTitle() != null && isRtl) {
                articleRelated.setGravity(Gravity.RIGHT);
            }
        }

        image = (JCropImageView) mView.findViewById(R.id.image);
        // A playable video URL (non-empty, not about:blank, allowed by shouldPlayVideo, and
        // online) replaces the image with the player. Otherwise the main image is tried first.
        // Then, when the thumbnail is missing or the image is gone and not yet bound as a
        // thumbnail, the author picture is used for one category, or the header is hidden when
        // full HTML is parsed. In the remaining case the thumbnail is bound.
        if (mArticle.getVideoUrl() != null && !mArticle.getVideoUrl().equals("") && !mArticle.getVideoUrl().contains("about:blank") && AppHelper.shouldPlayVideo(mArticle) && Connectivity.isConnected(mActivity)) {
            bindVideoView(mView);
        } else {
            if (!mArticle.isImageGone() && mArticle.getImageUrl() != null && !mArticle.getImageUrl().equals("null")) {
                bindFeedPhoto(mArticle, mArticle.getImageUrl(), mView);
            } else if ((mArticle.isImageGone() && !mArticle.isThumbnailImageBinded()) || mArticle.getThumbnailUrl() == null || mArticle.getThumbnailUrl().equals("null")) {
                if (!mArticle.isImageGone() && SectionsViewPager.getCategorySelected().equals("Twitter") &&
                        mArticle.isFullHtmlParsed() && mArticle.getAuthor() != null && mArticle.getAuthor().getProfilePictureUrl() != null) {
                    bindFeedPhoto(mArticle, mArticle.getAuthor().getProfilePictureUrl(), mView);
                } else if (mArticle.isFullHtmlParsed()) {
                    ((View) image.getParent()).setVisibility(View.GONE);
                }
            } else {
                bindFeedPhoto(mArticle, mArticle.getThumbnailUrl(), mView);
            }
        }

        publisherIcon = (ImageView) mView.findViewById(R.id.publisherIcon);
        profileimage = (CircleImageView) mView.findViewById(R.id.profileImage);

        // The favicon is used when present, except in one named category, with the default icon on
        // error. Otherwise the author's avatar goes in the circular view, or the default feed icon
        // is shown.
        if (mArticle.getFavIconUrl() != null && !mArticle.getFavIconUrl().equals("") && !SectionsViewPager.getCategorySelected().equals("Twitter")) {
            Glide.with(mActivity)
                    .load(mArticle.getFavIconUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.feed_icon_article)
                    .into(publisherIcon);
        } else {
            if (mArticle.getAuthor() != null && mArticle.getAuthor().getProfilePictureUrl() != null) {
                publisherIcon.setVisibility(View.GONE);
                profileimage.setVisibility(View.VISIBLE);
                Glide.with(mActivity)
                        .load(mArticle.getAuthor().getProfilePictureUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.avatar)
                        .into(profileimage);
            } else {
                Glide.with(mActivity)
                        .load(R.drawable.feed_icon_article)
                        .into(publisherIcon);
            }

        }
        viewInBrowserArticleView = (Button) mView.findViewById(R.id.view_in_browser_s);
        viewInBrowserArticleView.setOnClickListener(new ViewInBrowserListener("Offline. Connect to view article in browser"));
        // rsr from 3 up to 10 loads bolts_1, from 10 up to 15 bolts_2, and 15 or more bolts_3;
        // below 3 no bolt is shown. For example, 12.4 loads bolts_2, and its dialog reads "Rank =
        // 12".
        if (mArticle.getRsr() >= 3) {
            ImageView boltIcon = (ImageView) mView.findViewById(R.id.boltIcon);
            boltIcon.setVisibility(View.VISIBLE);
            boltIcon.setOnClickListener(new OnBoltClick(mArticle.getRsr()));
            if (3.0 <= mArticle.getRsr() && mArticle.getRsr() < 10.0) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_1)
                        .into(boltIcon);
            } else if (mArticle.getRsr() < 15.0) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_2)
                        .into(boltIcon);
            } else if (mArticle.getRsr() >= 15.0) {
                Glide.with(mActivity)
                        .load(R.drawable.bolts_3)
                        .into(boltIcon);
            }
            // For right-to-left titles, the row's third child, if it is an ImageView, moves to the
            // front. isRtlSwaped then stops a rebuild from moving it again and also switches the
            // publisher text branch above.
            if (mArticle.getTitle() != null && isRtl && !isRtlSwaped) {
                try {
                    View v = ((LinearLayout) publisherIcon.getParent()).getChildAt(2);
                    if (v instanceof ImageView) {
                        isRtlSwaped = true;
                        ((LinearLayout) publisherIcon.getParent()).removeViewAt(2);
                        ((LinearLayout) publisherIcon.getParent()).addView(v, 0);
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }

            }
        }
        swipeTip = (LinearLayout) mView.findViewById(R.id.swipe_tip);

        showSimplifiedSwipeTip();
        initResources();
        // Preferences in "FontSettingsPrefs": "fontSize_new" defaults to 2, "fontFamily" to 2 (the
        // light/bold pair) and "theme_new" to 1 (black text on themeOption1). A stored value
        // outside the cases leaves the layout's own typeface or colors.
        SharedPreferences prefs = mActivity.getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        setFontSize(prefs.getInt("fontSize_new", 2), articleTitleWeb, articleSummary, articleFullTextWeb, articlePublisher, articleRelated, simplifiedCont);
        switch (prefs.getInt("fontFamily", 2)) {
            case 1:
                setFontFamily(AppController.getGeorgiaFont(), AppController.getGeorgiaBoldFont(), articlePublisher, simplifiedCont);
                break;
            case 2:
                setFontFamily(AppController.getLightFont(), AppController.getBoldFont(), articlePublisher, simplifiedCont);
                break;
            case 3:
                setFontFamily(AppController.getRalewayFont(), AppController.getRalewayBoldFont(), articlePublisher, simplifiedCont);
                break;
        }
        switch (prefs.getInt("theme_new", 1)) {
            case 1:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption1), articleSummary, simplifiedCont);
                break;
            case 2:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption2), articleSummary, simplifiedCont);
                break;
            case 3:
                setSimplifiedTheme(res.getColor(R.color.black), res.getColor(R.color.themeOption3), articleSummary, simplifiedCont);
                break;
            case 4:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption4), articleSummary, simplifiedCont);
                break;
            case 5:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption5), articleSummary, simplifiedCont);
                break;
            case 6:
                setSimplifiedTheme(res.getColor(R.color.white), res.getColor(R.color.themeOption6), articleSummary, simplifiedCont);
                break;
        }
        // The built flag is set only at the end, so an early return for a destroyed activity
        // leaves it false and the next call builds the reader.
        AppController.bindPremiumAd(getActivity() ,mView, true);
        isReaderViewInitializes = true;

    }

    /**
     * Shows the live page and builds the WebView only once; later calls just switch visibility and
     * the button icon. No-cache mode plus clearCache makes the page load fresh. Wide viewport with
     * overview mode fits the page to the screen width, and pinch zoom works with the on-screen
     * controls hidden.
     */
    public void initializeWebView() {
        webViewCont.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        readerViewCont.setVisibility(View.GONE);

        perspectiveSwitchBtn = (ImageView) mActivity.findViewById(R.id.perpective_switch_btn);
        perspectiveSwitchBtn.setImageResource(R.drawable.reader_view);
        if (isWebViewInitialized) {
            return;
        }
        newsWebView = (WebView) mView.findViewById(R.id.newswv);
        newsWebView.getSettings().setJavaScriptEnabled(true);
        newsWebView.getSettings().setSupportZoom(true);
        newsWebView.getSettings().setBuiltInZoomControls(true);
        newsWebView.getSettings().setDisplayZoomControls(false);
        newsWebView.setWebViewClient(new MyWebViewClient());
        newsWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        newsWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        newsWebView.getSettings().setLoadWithOverviewMode(true);
        newsWebView.getSettings().setUseWideViewPort(true);
        newsWebView.clearCache(true);
        newsWebView.clearHistory();
        newsWebView.loadUrl(mArticle.getUrlToFullArticle());

        newsWebView.resumeTimers();
        // Each progress event cancels a pending delayed hide, and at 100% with no redirect pending
        // the bar hides at once. onPageFinished schedules webViewRunnable 3 s later in that same
        // state, and any further progress event cancels it again.
        newsWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                webViewLoadingProgress = progress;
                webViewHandler.removeCallbacks(webViewRunnable);
                if (loadingFinished && !redirect && webViewLoadingProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // Load callbacks arrive on the main thread after this method returns, so the handler and
        // runnable exist by the time either client uses them.
        webViewHandler = new Handler();
        webViewRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        isWebViewInitialized = true;
    }

    /**
     * Reports to AppController only on the change from unread to read, so repeated calls don't
     * repeat the write. It then recolors whichever header image views exist with the read filter.
     */
    public void markArticleAsRead() {
        if (mArticle != null) {
            if (!mArticle.getMarkAsRead()) {
                AppController.markAsRead(true, mArticle.getAlias(), mArticle.getFeedId());
            }
            mArticle.setMarkAsRead(true);
        }
        if(image != null) {
            image.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
        }
        if(thumbnailImage != null) {
            thumbnailImage.setColorFilter(AppHelper.getImageFiltered(mArticle.getMarkAsRead()));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is the context for Glide, dialogs and lookups in the activity layout. It is
        // cleared in onDetach, and several callbacks check that it is not destroyed before using
        // it.
        mActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        res = getResources();
        // Read and pinned state are refreshed through AppController before any view is built, so
        // icons and filters match current state. The boolean flags are read through
        // getSerializable and cast, which works because the Bundle holds them boxed.
        mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);
        AppController.checkIfArticleIsRead(mArticle);
        AppController.checkIfArticleIsPinned(mArticle);
        page = getArguments().getInt(ARG_PAGE);
        isWidget = (boolean) getArguments().getSerializable(IS_WIDGET);
        isDigest = (boolean) getArguments().getSerializable(IS_DIGEST);
        isFromPinned = (boolean) getArguments().getSerializable(IS_FROM_PINNED);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflation happens here. Binding waits for onViewCreated, which calls
        // initializeContent once mView exists.
        mView = inflater.inflate(R.layout.article_fragment_full, container, false);

        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing the value listener stops remote updates from reaching the views of a detached
        // fragment. Both WebViews are then blanked and their timers paused.
        if (mDataBaseRef != null) {
            mDataBaseRef.removeEventListener(mValueEventListener);
        }
        mActivity = null;
        terminateWebView(newsWebView);
        terminateWebView(videoPlayer);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeContent();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        viewVisible = visible;
        if (visible && mActivity != null) {
            Glide.with(mActivity).load(mArticle.isPinned() ? isFromPinned ? R.drawable.delete_pin_item_white : R.drawable.pinned_item_pressed : R.drawable.pinned_item).into(pinnedBtn);
        }
    }

    /**
     * The hint shows only on the visible page, while "swipe_tip_simplified" is true (it defaults
     * to true) and there is more than one article; otherwise it is hidden. The arrow pulse loops
     * by restarting 1.5 s after each run ends. The banner slides in from the right in the section
     * color.
     */
    public void showSimplifiedSwipeTip() {
        if (viewVisible
                && PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("swipe_tip_simplified", true)
                && AppController.getArticles().size() > 1) {
            final ImageView arrow = (ImageView) swipeTip.findViewById(R.id.arrow);
            swipeTip.setVisibility(View.VISIBLE);
            swipeTip.setBackgroundColor(SectionsViewPager.getColorScheme());
            final Animation a = AnimationUtils.loadAnimation(mActivity, R.anim.arrow_pulse);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (arrow != null) {
                                arrow.startAnimation(a);
                            }
                        }
                    }, 1500);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            arrow.startAnimation(a);
            Animation slideUp = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_screen_right);
            swipeTip.setAnimation(slideUp);
        } else {
            if (swipeTip != null) {
                swipeTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A double tap on the reader background or on any paragraph closes the host activity.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mActivity.finish();
            return true;

        }
    }

    /**
     * Tracks whether the article page has really finished. A navigation that arrives while a page
     * is still loading counts as a redirect, and the next onPageFinished clears the redirect flag
     * instead of declaring the load finished.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinished = false;
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            if (url.contains("http://") || url.contains("https://")) {
                newsWebView.loadUrl(url);
            }
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            if (!redirect) {
                loadingFinished = true;
            }
            // Only a clean finish with progress at 100 schedules the delayed progress-bar hide.
            if (loadingFinished && !redirect && webViewLoadingProgress == 100) {
                webViewHandler.postDelayed(webViewRunnable, 3000);
            } else {
                redirect = false;
            }
        }

    }

    /**
     * The dialog title shows rsr rounded to the nearest integer, so 14.6 reads "Rank = 15". The OK
     * button is recolored after show(), because getButton returns the button only once the dialog
     * is showing.
     */
    private class OnBoltClick implements View.OnClickListener {

        private double mRsr;

        public OnBoltClick(double rsr) {
            mRsr = rsr;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Click on bolt Icon");
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
            builder1.setTitle("Rank = " + Integer.toString((int) Math.round(mRsr)))
                    .setMessage("Stories are ranked for importance based on various signals, such as popularity on NewsTab, activity on social networks and media coverage for similar stories.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
            AlertDialog alert = builder1.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        }
    }

    /**
     * Parses the related-articles markup as XML and opens the href of the first element.
     * getAllElements lists the document itself first, so index 1 is the first element inside it.
     */
    private class OnGoogleRelatedClick implements View.OnClickListener {

        private String mUrl;

        public OnGoogleRelatedClick(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open google related items");
            Element mParsedRelatedArticles = Jsoup.parse(mUrl, "", Parser.xmlParser());
            AppHelper.openUrlInBrowser(mActivity, mParsedRelatedArticles.getAllElements().get(1).attr("href"));
        }
    }

    /**
     * Fades out and hides the full-screen preview that OnPreviewClickListener opened.
     */
    private class OnHidePreviewListener implements View.OnClickListener {

        RelativeLayout previewCont;

        public OnHidePreviewListener(RelativeLayout previewCont) {
            this.previewCont = previewCont;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Hide image preview");
            previewCont.startAnimation(animationFadeOut);
            previewCont.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full-screen preview over the fragment and loads the same image URL as an unaltered
     * bitmap with source disk caching. Tapping the dimmed background closes it through
     * OnHidePreviewListener.
     */
    private class OnPreviewClickListener implements View.OnClickListener {

        String imageUrl;
        View v;

        public OnPreviewClickListener(String imageUrl, View v) {
            this.imageUrl = imageUrl;
            this.v = v;
        }

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Preview mArticle image");
            RelativeLayout previewCont = (RelativeLayout) v.findViewById(R.id.preview_cont);
            previewCont.setVisibility(View.VISIBLE);
            LinearLayout previewContBack = (LinearLayout) v.findViewById(R.id.preview_cont_back);
            previewContBack.startAnimation(animationFadeIn);
            ImageView previewImage = (ImageView) v.findViewById(R.id.image_preview);
            Glide.with(mActivity)
                    .load(imageUrl).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(previewImage);
            previewImage.startAnimation(animationUp);
            previewContBack.setOnClickListener(new OnHidePreviewListener(previewCont));
        }
    }

    /**
     * Opens the article URL in a browser when online. Offline, it shows the message given at
     * construction, which lets the play icon and the reader button share this class with different
     * texts.
     */
    private class ViewInBrowserListener implements View.OnClickListener {

        private final String message;

        public ViewInBrowserListener(String message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open mArticle in browser");
            if (!Connectivity.isConnected(mActivity)) {
                AppController.showToast(message, mActivity);
                return;
            }
            AppHelper.openUrlInBrowser(mActivity, mArticle.getUrlToFullArticle());
        }
    }

    /**
     * Works only when online. It shows the panel, then shows either the recycler or the empty view
     * depending on the current mComments. A new CommentsAdapter over the shared list is attached
     * only for a signed-in user; otherwise an analytics event is logged and the list gets no
     * adapter. The close and post buttons are wired here on each open.
     */
    private class OnOpenCommentsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available in offline mode", getActivity());
                return;
            }
            mCommentsCont.setVisibility(View.VISIBLE);
            CardView v2 = (CardView) mView.findViewById(R.id.comments_cont_inner);
            v2.startAnimation(animationUp);
            mEmptyListCont = (LinearLayout) mView.findViewById(R.id.empty_list_favorites);
            mCommentsRecycler = (RecyclerView) mView.findViewById(R.id.comments_recycler);
            mCommentsRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
            if (mComments.size() > 0) {
                mCommentsRecycler.setVisibility(View.VISIBLE);
                mEmptyListCont.setVisibility(View.GONE);
            } else {
                mEmptyListCont.setVisibility(View.VISIBLE);
                mCommentsRecycler.setVisibility(View.GONE);
            }
            if (AppController.getFirebaseUser() != null) {
                mCommentsAdapter = new CommentsAdapter(mActivity, mComments, mDataBaseRef, AppController.getFirebaseUser().getUid(), mArticle.getUrlToFullArticle());
                mCommentsRecycler.setAdapter(mCommentsAdapter);
            } else {
                AnalyticsHelper.createEvent(mActivity, "FIREBASE_USER_NULL");
            }


            ImageView closeComments = (ImageView) mView.findViewById(R.id.close_comments);
            closeComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCommentsCont.setVisibility(View.GONE);
                }
            });

            View postCommentBtn = mView.findViewById(R.id.post_coment);
            postCommentBtn.setOnClickListener(new OnPostCommentListener());

        }
    }

    /**
     * Builds a Comment from the signed-in user and the input text and pushes it under "comments"
     * with a generated key. The input clears at once, and the list updates when the value listener
     * receives the new snapshot. It does nothing when signed out.
     */
    private class OnPostCommentListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppController.getFirebaseUser() == null) {
                return;
            }
            EditText commentInput = (EditText) mView.findViewById(R.id.comment_input);
            Comment comment = new Comment();
            if (AppController.getFirebaseUser().getEmail().contains("@app-guests.example")) {
                comment.setUsername("guest_" + AppController.getFirebaseUser().getEmail().split("@")[0]);
            } else if (AppController.getFirebaseUser().getEmail().contains("@")) {
                comment.setUsername(AppController.getFirebaseUser().getEmail().split("@")[0]);
            }else {
                comment.setUsername(AppController.getFirebaseUser().getEmail());
            }

            comment.setUserId(AppController.getFirebaseUser().getUid());
            comment.setText(commentInput.getText().toString());
            // The date is stored as Date.toString() text, formatted in the device's time zone.
            comment.setDate(new Date().toString());
            if(AppController.getUser_2().getProfilePictureUrl() != null) {
                comment.setAvatar(AppController.getUser_2().getProfilePictureUrl().toString());
            }
            mDataBaseRef.child("comments").push().setValue(comment);
            commentInput.setText("");
        }
    }

    /**
     * Uses the same redirect tracking as MyWebViewClient, but for the player, and every URL loads
     * inside the player. On a clean finish it hides the header spinner. If progress never reached
     * 100 and the URL is not a direct .mp4, .ogg or .webm file, it falls back to the header image:
     * main image first, then the thumbnail, otherwise the header is hidden when full HTML is
     * parsed.
     */
    private class VideoWebViewClient extends WebViewClient {

        View v;

        public VideoWebViewClient(View v) {
            this.v = v;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingFinishedV = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!loadingFinishedV) {
                redirectV = true;
            }
            loadingFinishedV = false;
            videoPlayer.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!redirectV) {
                loadingFinishedV = true;
            }
            if (loadingFinishedV && !redirectV) {
                mView.findViewById(R.id.header_progress).setVisibility(View.GONE);
                if (videoLoadingProgress < 100
                        && (!mArticle.getVideoUrl().contains(".mp4") && !mArticle.getVideoUrl().contains(".ogg") && !mArticle.getVideoUrl().contains(".webm"))) {
                    videoPlayer.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    if (!mArticle.isImageGone() && mArticle.getImageUrl() != null && !mArticle.getImageUrl().equals("null")) {
                        bindFeedPhoto(mArticle, mArticle.getImageUrl(), v);
                    } else if (!mArticle.isImageGone() && mArticle.getThumbnailUrl() != null && !mArticle.getThumbnailUrl().equals("null")) {
                        bindFeedPhoto(mArticle, mArticle.getThumbnailUrl(), v);
                    } else if (mArticle.isFullHtmlParsed()) {
                        ((View) image.getParent()).setVisibility(View.GONE);
                    }
                }
            } else {
                redirectV = false;
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Toggles the current user's like. With no entry in mLikes, it writes {uid: true} under
     * "likes" via updateChildren, leaving other users' likes alone, and turns the controls blue.
     * With an entry, it removes the key locally and remotely and greys them. The count changes
     * only when onDataChange receives the new snapshot and refills mLikes. Offline or signed out,
     * nothing is written.
     */
    private class OnLikeArticleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available in offline mode", getActivity());
                return;
            }
            TextView likeText = (TextView) mView.findViewById(R.id.like_text);
            ImageView likeIcon = (ImageView) mView.findViewById(R.id.like_icon);

            if (AppController.getFirebaseUser() != null && mLikes.get(AppController.getFirebaseUser().getUid()) == null) {
                Map<String, Object> like = new HashMap<>();
                like.put(AppController.getFirebaseUser().getUid(), true);
                // Post like to firebase
                mDataBaseRef.child("likes").updateChildren(like);
                likeText.setTextColor(res.getColor(R.color.lightBlue));
                likeIcon.setColorFilter(res.getColor(R.color.lightBlue));
            } else if (AppController.getFirebaseUser() != null) {
                // The local entry is removed immediately, so a second tap before the snapshot
                // arrives adds the like again instead of repeating the removal.
                mLikes.remove(AppController.getFirebaseUser().getUid());
                mDataBaseRef.child("likes").child(AppController.getFirebaseUser().getUid()).removeValue();
                likeText.setTextColor(res.getColor(R.color.lightGrayOne));
                likeIcon.setColorFilter(res.getColor(R.color.lightGrayPlus));
            }
        }
    }
}
