package dashboard;

import activities.AppController;
import activities.MainActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.MyLeadingMarginSpan2;
import java.util.ArrayList;
import java.util.List;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.FeedsDataResponse;
import model.OtherFeedData;
import model.Section;
import model.SubSection;

public class FeedFragmentMaterial extends Fragment {
    int mPage;
    boolean emptyFeed, recyclerRegistered, isFeedLoaded, isPagingInitiated, isInOfflineMode, isFeedVisible, isFeedBinded;
    LinearLayout emptyFeedLayout;
    int layoutType;
    int mainTextColor, secondaryTextColor, listItemBackground;
    int lastAdPosition, mCurrentPage = 1;
    private Animation animationDown, animationUp;
    private Resources res;
    RecyclerView articlesRecycler;
    ProgressBar progressBar;
    SmoothProgressBar progressBarPaging;
    SharedPreferences settingsPrefs;
    String feedId, mCategoryId, mCategory, feedTitle, twitterLastId = "X";
    ArrayList<Article> feedArticles = new ArrayList<>();
    ArrayList<SubSection> subSections;
    ArrayList<Section> sections;
    List<Article> pinnedArticles = new ArrayList<>();
    RecyclerView.OnScrollListener onScrollListener;
    RecyclerViewMaterialAdapter articlesAdapter;
    boolean isRefreshing, moreArticlesAvailable;

    private class OnRefreshClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Refresh from offline item");
            //when we click on refresh item from last updated row
            refresh(false);
            // With no connection the refresh only scrolls the list back to the top; the spinning
            // icon is shown only while connected.
            if (!Connectivity.isConnected(getActivity())) {
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }

            if (Connectivity.isConnected(getActivity())) {
                // Two turns per run about the view's centre. With a repeat count of 5 it plays 6
                // times at 2000 ms each, so it spins for about 12 seconds.
                RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setRepeatCount(5);
                rotate.setDuration(2000);
                view.startAnimation(rotate);
            }
        }
    }

    private void bindOfflineItem(ArticlesAdapter.ViewHolderOfflineItem articleItem){
        String category;
        // Picks the cache key whose file modification time is shown as "Updated". The key is the
        // category id on the first page of Home or of a multi-section category, the feed title on
        // the first two Twitter pages, and otherwise the feed id or the trending digest key.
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
        String lastModified = AppController.getFileLastModified(category, "normal").toString();
        articleItem.lastModified.setText("Updated " + AppHelper.getTimeStamp(lastModified, true));
        articleItem.refresh.setOnClickListener(new OnRefreshClick());

        articleItem.lastModified.setTextColor(mainTextColor);
        articleItem.offlineLabel.setTextColor(secondaryTextColor);
        ((CardView) articleItem.itemView).setCardBackgroundColor(listItemBackground);
    }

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
        // Clearing the list also resets lastAdPosition, so ad placement starts again from the top
        // of the rebuilt list.
        feedArticles.clear();
        lastAdPosition = 0;
        if (articlesAdapter != null) {
            articlesAdapter.notifyDataSetChanged();
        }

        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);

        if (pinnedArticles.size() == 0){
            showEmptyFeedLayout(true, false, false);
        } else {
            emptyFeedLayout.setVisibility(View.GONE);
            feedArticles.addAll(pinnedArticles);

            // From here the pinnedArticles field and feedArticles are the same list, so later
            // changes to the feed also change the pinned list.
            this.pinnedArticles = feedArticles;
            AppController.savePinnedItems(this.pinnedArticles);

            // Runs on a later pass of the main thread, after the adapter has taken the new data.
            // The null check covers the view being gone by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (articlesRecycler != null) {
                        articlesRecycler.setVisibility(View.VISIBLE);
                        articlesRecycler.startLayoutAnimation();
                    }
                }
            }, 50);

            // The recycler is registered with the pager helper only once per fragment. Later binds
            // reuse that registration.
            if (!recyclerRegistered) {
                MaterialViewPagerHelper.registerRecyclerView(getActivity(), articlesRecycler, onScrollListener, mCategoryId);
                recyclerRegistered = true;
            }
        }
    }

    private void bindRateItem(ArticlesAdapter.ViewHolderItemRate itemRate, int position) {
        setEmptySmiles(itemRate);

        itemRate.cancelRating.setOnClickListener(new OnCancelRatingClickListener(itemRate, position));

        itemRate.sendRating.setOnClickListener(new OnSendRatingClickListener(itemRate, position));
    }

    private void bindShareNewstabItem(ArticlesAdapter.ViewHolderShareNewstabItem shareNewstabItem, final int position){
        if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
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
                feedArticles.remove(position);
                // Adapter positions are offset by the number of columns of header cells placed
                // ahead of the articles. With 2 columns, list index 5 is adapter position 7.
                articlesAdapter.notifyItemRemoved(position + AppController.getNumberOfColumnsForFeedsLists());
                articlesRecycler.smoothScrollBy(0, -700);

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
            shareNewstabItem.image1.setColorFilter(R.color.black);
        }

        shareNewstabItem.title.setTextColor(mainTextColor);
        shareNewstabItem.subTitle.setTextColor(mainTextColor);
        shareNewstabItem.noThanks.setTextColor(mainTextColor);
        ((CardView) shareNewstabItem.itemView).setCardBackgroundColor(listItemBackground);
    }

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

    private void bindThumbnailImage(Bitmap articleBitmap, ArticlesAdapter.ViewHolderArticle articleItem, Article tempArticle) {
        // Thumbnails are shown only in the card layout. A bitmap 1 pixel wide or less counts as no
        // image.
        if (articleBitmap != null && articleBitmap.getWidth() > 1 && layoutType == R.layout.article_item_card) {
            articleItem.thumbnailImage.setVisibility(View.VISIBLE);

            articleItem.thumbnailImage.setImageBitmap(articleBitmap);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) articleItem.thumbnailImage
                    .getLayoutParams();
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
                // Right-to-left titles keep their text and only get new padding. Other titles are
                // wrapped in a span sized by the thumbnail dimension.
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


                // The animation plays once per expired timer. The flag is cleared so later rebinds
                // of the same article don't replay it.
                if (tempArticle.isImageTimerExpired()) {
                    articleItem.titleText.startAnimation(animationUp);
                    tempArticle.setImageTimerExpired(false);
                }

            }
            articleItem.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(tempArticle.getMarkAsRead()));
            tempArticle.setThumbnailImageBinded(true);

        }
    }

    private void bindTwitterFeed(OtherFeedData articles, final String feedHash){
        this.isFeedLoaded = true;

        if (feedArticles == null) return;

        // A refresh replaces the list. The response is page 1, so the next request is page 2.
        // Otherwise the page counter advances.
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
            twitterLastId = articles.getItems().get(articles.getItems().size() - 1).getId();
        }

        // Read items are filtered out before the empty check. A page where every item was read
        // counts as empty, which fetches the next page when more are available.
        if (articles != null && settingsPrefs != null && settingsPrefs.getBoolean("hideReadArticles", false)) {
            articles = hideReadTwitterArticles(articles);
        }
        if (articles != null)
            moreArticlesAvailable = articles.isMoreArticlesAvailable();

        ((MainActivity) getActivity()).updateAdsContainer();
        // Returns before anything is added when the response is empty. The empty layout is shown,
        // or the next page is requested.
        if (checkIfSocialFeedIsEmpty(articles)) return;

        feedArticles.addAll(articles.getItems());

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);

        // Cleared so scrolling can request another page.
        isPagingInitiated = false;
        // The first successful bind ends offline mode. The coloured pager background stays only
        // when the feed is empty.
        if (isInOfflineMode) {
            if (!emptyFeed) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).hideColoredBackground();
            } else {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }
            isInOfflineMode = false;
        }

        // When the feed is not visible the items are kept in memory but not saved or bound.
        if (!isFeedVisible) return;

        AppController.saveFeed(feedArticles, feedHash, getActivity(), "normal");
        bindFeedData();
    }

    private void checkAddContentTip(){
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences(
                "userTips", Context.MODE_PRIVATE);
        boolean tip2 = sharedPrefs.getBoolean("tip2", false);

        // The tips form a chain. This tip waits until the earlier tip has been recorded and is
        // never shown while the ad container is visible.
        if (!tip2 || getActivity().findViewById(R.id.ad_cont).getVisibility() == View.VISIBLE)
            return;
        boolean tip3 = sharedPrefs.getBoolean("tip3", false);
        int tipThreeCounter = sharedPrefs.getInt("tipThreeCounter", 0);

        if (tip3) return;

        // The counter counts qualifying calls. It goes 0 to 1, 1 to 2 and 2 to 3 without showing
        // anything, so the tip appears on the fourth call.
        if (tipThreeCounter <= 2) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("tipThreeCounter", ++tipThreeCounter);
            editor.commit();
            return;
        }

        Drawable drawable;
        // Context.getDrawable exists only from API 21. Older devices go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getActivity().getDrawable(R.drawable.addbutton_small_bold);
        } else {
            drawable = getActivity().getResources().getDrawable(R.drawable.addbutton_small_bold);
        }

        if (drawable != null) {
            // The flag is committed before the tip is shown, so the tip can appear only once.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("userTips", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tip3", true);
            editor.commit();

            AppController.showMaterialTip(getActivity().findViewById(R.id.action_add_content), getActivity(), "Add content", res.getString(R.string.add_content_tip), drawable, true);
        }
    }

    private void checkHomeTip(){
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("userTips", Context.MODE_PRIVATE);
        boolean tip3 = sharedPrefs.getBoolean("tip3", false);

        // The home tip follows the add-content tip and uses the same skip-three-calls counting
        // with its own counter.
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
     * Returns true when the caller must stop binding. This happens when the empty layout was shown
     * or the next page was requested instead.
     */
    private boolean checkIfFeedIsEmpty(FeedsDataResponse feedsDataResponse) {
        if (feedsDataResponse == null || feedsDataResponse.getFeeds() == null || (feedsDataResponse.getFeeds().size() == 0 && feedArticles.size() == 0)) {
            showEmptyLayout();
            return true;
        }

        boolean isFeedsEmpty = true;
        // The response counts as empty only if every feed in it has a null or zero-size article
        // list.
        for (int i = 0; feedsDataResponse.getFeeds().size() > i; i++) {
            if (feedsDataResponse.getFeeds().get(i).getArticles() != null && feedsDataResponse.getFeeds().get(i).getArticles().size() > 0) {
                isFeedsEmpty = false;
            }
        }

        if (feedArticles.size() == 0 && isFeedsEmpty && !moreArticlesAvailable) {
            showEmptyLayout();
            return true;
        }

        // Every feed came back empty but the server reports more, so the next page is fetched
        // rather than showing an empty screen.
        if (isFeedsEmpty && moreArticlesAvailable) {
            initializeFeed(false);
            return true;
        }

        if (emptyFeedLayout != null) emptyFeedLayout.setVisibility(View.GONE);
        emptyFeed = false;
        return false;
    }

    /**
     * Same decision as checkIfFeedIsEmpty for social feeds, whose items come as a single list.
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

    private boolean checkTwitterApiLimit(OtherFeedData feedData) {
        // The limit is recognised only by an empty item list together with this exact error text.
        if (feedArticles != null && feedData.getItems() != null && feedData.getItems().size() == 0 && feedData.getError() != null && feedData.getError().equals("Rate limit exceeded!")) {
            // When items are already shown they stay and only a toast appears. With nothing shown,
            // the rate-limit variant of the empty layout is used.
            if (feedArticles.size() > 0) {
                AppController.showToast("Twitter API. Rate limit exceeded. Please try again later.", getActivity());
            } else {
                showEmptyFeedLayout(false, false, true);
            }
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
     * Builds the hash of the subsections this page loads. Pages other than the ones handled below
     * give an empty list.
     */
    private String createUrlHashes() {
        ArrayList<SubSection> subSectionResources = new ArrayList<SubSection>();
        if ((mPage == 1 || mPage == 2) && mCategory.equals("Home")) {
            // Home's first two pages collect from every section from index 2 on, except sections
            // of the one excluded type.
            for (int i = 2; sections.size() > i; i++) {
                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    ArrayList<SubSection> currentSubSections = sections.get(i).getSubSections();
                    // Starts at 1 when a section has more than one subsection, skipping the first.
                    // A single subsection is included.
                    for (int j = (currentSubSections != null && currentSubSections.size() > 1) ? 1 : 0; currentSubSections.size() > j; j++) {
                        subSectionResources.add(currentSubSections.get(j));
                    }
                }
            }
        } else if (mPage == 1) {
            // On a category's first page the first subsection is skipped. With only one subsection
            // nothing is added.
            if (subSections.size() > 1) {
                for (int j = 1; subSections.size() > j; j++) {
                    subSectionResources.add(subSections.get(j));
                }
            }
        }
        return AppController.getUrlHashes(subSectionResources);
    }
}
