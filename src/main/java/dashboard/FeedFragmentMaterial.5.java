package dashboard;

import activities.AppController;
import activities.MainActivity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.newstab.R;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import java.util.ArrayList;
import java.util.List;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.FeedDataResponse;
import model.FeedsDataResponse;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Response;

public class FeedFragmentMaterial extends Fragment {
    public static final String ENDPOINT_FEED_API = AppController.getEndpointFeedApi();

    boolean isFeedVisible, isFeedLoaded, isRateItemShown, isGoogleTipShown, isHomeBestTipShown, isHomeAllTipShown, isInOfflineMode;

    ArrayList<Article> feedArticles = new ArrayList<>();
    List<Article> pinnedArticles = new ArrayList<>();
    ArrayList<Section> sections;
    ArrayList<SubSection> subSections;

    RecyclerViewMaterialAdapter articlesAdapter;

    NativeAppInstallAd nativeAppInstallAd;
    NativeContentAd nativeContentAd;

    private NewsTabApi api_stg, feed_api_update_top;
    private RestAdapter feed_adapter_update_top;

    private Client okCacheClientUpdateTop;

    int lastAdPosition;

    // Category name holder
    String mCategory, mCategoryId, feedId, feedTitle;

    int layoutType, mPage, mainTextColor, secondaryTextColor;

    private Resources res;

    ArticlesAdapter.ViewHolderAdItem adHolder;

    /**
     * Rebuilds the feed from locally saved articles. The list and ad position are cleared and the
     * adapter notified before reloading, so the adapter never holds positions into the old data.
     */
    private void initializeOfflineFeed() {
        ArrayList<Article> articlesOff = null;

        if (feedArticles == null) {
            return;
        }
        feedArticles.clear();
        lastAdPosition = 0;
        if (articlesAdapter != null) {
            articlesAdapter.notifyDataSetChanged();
        }

        // && binds tighter than ||, so this reads as (first tab, more than one sub-section, not
        // Twitter) or (Home and first tab); both cases load by category id.
        if (mPage == 1 && subSections.size() > 1 && !mCategory.equals("Twitter") || mCategory.equals("Home") && mPage == 1) {
            // Is in sections but not twitter and page is 1 or Home page and first tab
            // There are set sections for this category
            articlesOff = AppController.loadFeed(getActivity(), mCategoryId, "normal");
        }
        else {
            // Twitter's first two tabs share one saved feed keyed by feedTitle; Home's second tab
            // uses the fixed "trending_digest" key; everything else is keyed by feedId.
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

        // A null result leaves the list empty, which the empty-feed check below then handles.
        if (articlesOff != null) {
            feedArticles.addAll(articlesOff);
        }
        // Marked loaded even when nothing was found, so the same offline load is not retried.
        isFeedLoaded = true;

        if (feedArticles == null) {
            return;
        }

        // Offline data is already in hand, so any pull-to-refresh spinner is stopped here.
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeRefreshLayout.setRefreshing(false);
        // If in offline mode all images should be visible
        for (int i = 0; feedArticles.size() > i; ++i) {
            feedArticles.get(i).setIsImageGone(false);

            // Items without an alias URL are removed from the list
            if (feedArticles.get(i).getAlias() == null) {
                feedArticles.remove(i);
            }
        }

        // The offline list is wrapped in the same response shape the network path uses, so
        // checkIfFeedIsEmpty can be reused unchanged.
        FeedsDataResponse feedsDataResponse = new FeedsDataResponse();
        FeedDataResponse feedDataResponse = new FeedDataResponse();
        feedDataResponse.setArticles(feedArticles);
        ArrayList<FeedDataResponse> feedDataResponsesTmpM = new ArrayList<>();
        feedDataResponsesTmpM.add(feedDataResponse);
        feedsDataResponse.setFeeds(feedDataResponsesTmpM);
        // Set before the empty check, so an empty offline feed still counts as offline mode.
        isInOfflineMode = true;

        if (checkIfFeedIsEmpty(feedsDataResponse)) {
            return;
        }

        // Binding waits until the tab is visible; the data stays loaded for a later bind.
        if (isFeedVisible) {
            bindFeedData();
        }
    }

    /**
     * Offline pinned items come from local storage only.
     */
    private void initializeOfflineMode() {
        bindPinnedData(AppController.loadPinnedItems());
    }

    private void initializeSections() {
        sections = loadSections();
        subSections = getSubSections();
    }

    /**
     * Builds its client from okCacheClientUpdateTop, so that field must be assigned before this is
     * called.
     */
    private void initializeUpdateTopAdapter() {
        feed_adapter_update_top = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT_FEED_API)
                .setClient(okCacheClientUpdateTop)
                .build();
        feed_api_update_top = feed_adapter_update_top.create(NewsTabApi.class);
    }

    /**
     * "googleItemPrefs" holds three independent dismiss flags under different keys: this one, the
     * Home "All" tip and the Home "Best" tip.
     */
    private boolean isGoogleItemShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgain", false)) {
            return true;
        }
        return false;
    }

    private boolean isHomeAllTipShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgainHomeAll", false)) {
            return true;
        }
        return false;
    }

    private boolean isHomeBestTipShown() {
        SharedPreferences preferences = getActivity().getSharedPreferences("googleItemPrefs", getActivity().MODE_PRIVATE);
        if (preferences.getBoolean("showNeverAgainHomeBest", false)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the item is dismissed for good, and also on each of the first five calls.
     * Each of those calls bumps "counterRate". Example: the counter goes 0→5 over calls 1–5, then
     * call 6 sees 5 > 4 and every later call returns false.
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
        // commit writes synchronously, so the next call always sees the updated counter.
        editor.commit();

        return true;
    }

    /**
     * Chained after the rate item: returns true as long as the rate item has not been dismissed
     * for good. After that it follows the same five-call counter, kept in its own prefs file under
     * the same key name.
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
     * Chained after the share item in the same way. The threshold here is 9, so ten counted calls
     * return true before it switches to false.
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

    private void loadAd(final boolean shouldLoad) {
        // getContext() is null once the fragment is detached; loading stops there, and also when
        // AppController turns ads off.
        if (getContext() == null || !AppController.shouldLoadAd()) return;
        loadGoogleAd(shouldLoad);
    }

    private void loadGoogleAd(final boolean shouldLoad) {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), ApplicationEnvironment.getNativeAdvancedAdUnitId());

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Show the app install ad.
                if (AppController.checkIfActivityIsDestroyed(getActivity())) {
                    return;
                }
                // The ad is kept even when it cannot be bound yet, so a holder created later can
                // still bind it.
                nativeAppInstallAd = ad;
                // With shouldLoad false the ad is only cached, not shown.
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

        // Load failures are ignored; any previously stored ads stay in their fields.
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        };

        AdLoader adLoader = builder.withAdListener(adListener).build();

        // Outside production the request registers the listed test devices.
        if (ApplicationEnvironment.ENVIRONMENT_PRODUCTION){
            adLoader.loadAd(new AdRequest.Builder().build());
        }
        else {
            adLoader.loadAd(new AdRequest.Builder().addTestDevice("37D1ABDA8DCEE92BE62C297F7BF11EFC").addTestDevice("7B037B1265B643B21D85B865C98F6C37").build());
        }
    }

    private ArrayList<Section> loadSections() {
        return AppController.getSections();
    }

    /**
     * Marks one article read or unread. With no view, the adapter row is refreshed. With a view,
     * the row's images, text colours and button are recoloured in place. The state is then
     * persisted through AppController.
     */
    private void markArticleAsRead(final int mPosition, View view, boolean checkRead) {

        // The alias is the key passed to markAsRead, so articles without one cannot be marked.
        if (feedArticles.get(mPosition).getAlias() == null) {
            return;
        }

        // A stale position raises IndexOutOfBoundsException here; it is logged, and the rest is
        // skipped, including the persisted mark.
        try {
            feedArticles.get(mPosition).setMarkAsRead(checkRead);
            if (view == null && AppController.getNumberOfColumnsForFeedsLists() + mPosition >= 0) {
                // Adapter positions are offset by the header items
                articlesAdapter.notifyItemChanged(AppController.getNumberOfColumnsForFeedsLists() + mPosition);
            } else {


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
            // Twitter articles are recorded under the fragment's feedId rather than their own feed
            // id.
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
     * Sends the pin request. On failure the article's pinned flag is reset to false and its row
     * redrawn at the header-offset position.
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

                // A body of "false" means the server declined the pin; the same rollback as on
                // failure applies.
                if (r.equals("false")) {
                    article.setIsPinned(false);
                    articlesAdapter.notifyItemChanged(mPosition + AppController.getNumberOfColumnsForFeedsLists());
                    return;
                }
                // New pins go to the front of the list, which is saved together with the pin
                // history.
                pinnedArticles.add(0, article);
                AppController.savePinnedItems(pinnedArticles);
                AppController.savePinnedHistory(AppController.getPinnedHistory());

                // Refresh the item in the sibling tab
                if (mPage == 2 && !mCategory.equals(res.getString(R.string.instagram)) && !mCategory.equals(res.getString(R.string.twitter))) {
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

        // The large image is only shown in the card layout and only when the ad has at least one
        // image; otherwise it takes no space.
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

        if (nativeAppInstallAd.getPrice() == null) {
            // Price and store use INVISIBLE and keep their space, while a missing rating uses GONE
            // and collapses.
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

        adView.findViewById(R.id.hide_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.showPremiumDialog(getActivity(), "Hide Ads", "Basic account is ad sponsored. Only premium users can remove ads. Please consider upgrading.", false);
            }
        });
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAppInstallAd);
    }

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

        if (layoutType == R.layout.article_item_card && nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0) {
            adView.getImageView().setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(nativeContentAd.getImages().get(0).getUri()).into((ImageView) adView.getImageView());
        }
        else {
            adView.getImageView().setVisibility(View.GONE);
        }

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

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
     * Warms the image cache and hands the bitmap to the header preview. Null, empty and the
     * literal string "null" are all treated as no URL.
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

        // Low priority keeps this from competing with visible images. SOURCE caches the original
        // data, and dontTransform leaves the bitmap unscaled for the preview.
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
     * Removes one unpinned article, notifies the adapter at the header-offset position, scrolls to
     * the top, then recurses so the scan restarts from index 0. Each article's pin state is
     * checked through AppController before its flag is read. Example: three unpinned items give
     * four calls, and the last call finds none and stops.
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
     * The in-memory flag is always set, so the tip is hidden for this fragment either way;
     * "showNeverAgain" is only persisted when disable is true.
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

}
