package dashboard;

import activities.AppController;
import activities.MainActivity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newstab.R;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import java.util.ArrayList;

import material_viewpager.MaterialViewPagerHeaderView;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import model.Country;
import model.Section;
import model.SubSection;
import model.UpdateTopResults;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedFragmentMaterial extends Fragment {

    ArrayList<Article> feedArticles = new ArrayList<>();
    String feedId, mCategory, mCategoryId;

    int layoutType, cardWidth;
    int currentOffset, lastOffset;
    private NewsTabApi feed_api_update_top;
    boolean isFeedBinded, isFeedLoaded, isFeedVisible, emptyFeed, mInitialize, shouldAnimateListItems;
    boolean isPagingInitiated, isFeedRequestSent, moreArticlesAvailable;

    /**
     * This is static, so every feed fragment reads and writes the same selected feed id.
     */
    private static String SELECTED_FEED_ID = "";

    /**
     * This is read once at class load from the system display, in pixels. It does not follow later
     * rotation.
     */
    public static final int SCREEN_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;

    private Resources res;
    SharedPreferences settingsPrefs;

    ArrayList<Section> sections;
    ArrayList<SubSection> subSections;

    /**
     * The RecyclerView
     */
    RecyclerView articlesRecycler;
    /**
     * The adapter for the RecyclerView
     */
    RecyclerViewMaterialAdapter articlesAdapter;
    /**
     * The LayoutManager for RecyclerView
     */
    RecyclerView.LayoutManager layoutManager;
    ArticlesAdapter.ViewHolderRegionItem holder;

    public class OnRecyclerScrollListener extends RecyclerView.OnScrollListener {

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

            // Paging starts when the last visible position is exactly itemCount-1, -3 or -4. For
            // 20 items that is positions 19, 17 or 16. isPagingInitiated stops a second request
            // while one page is loading.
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
            if (cardWidth == 0) {
                if (recyclerView != null && recyclerView.getChildAt(1) != null) {
                    // This is measured once, in dp, from child 1 (the first card after the
                    // header). For example, 1080 px at density 3.0 gives 360.
                    cardWidth = (int) (recyclerView.getChildAt(1).getWidth() / res.getDisplayMetrics().density);
                }
            }

            //hide, show bottom navigation when scrolling
            if (currentOffset + dy > currentOffset) {
                //hide bottom navigation when scrolling down
                if (!barHidden) {
                    bottomNavigationView.startAnimation(animationBottomSlideOut);
                    bottomNavigationView.setVisibility(View.GONE);
                    barHidden = true;
                }
            } else if (barHidden) {
                bottomNavigationView.startAnimation(animationBottomSlideIn);
                bottomNavigationView.setVisibility(View.VISIBLE);
                barHidden = false;
            }

            //mark as read when scroll
            if (currentOffset + dy > currentOffset) {
                //we are scrolling down
                if (settingsPrefs != null && settingsPrefs.getBoolean("marAsReadOnScroll", false)) {
                    ArrayList<Integer> visiblePositions = AppHelper.findItemPositionForMarkAsRead(layoutManager);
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
                        Integer lastVisiblePosition = visiblePositions.get(1);
                        if (lastVisiblePosition > 0) {
                            // When three positions are visible, the window starts five before
                            // lastVisiblePosition, and both earlier positions are skipped.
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
            currentOffset += dy;

            //animate header title scroll
            View firstItem = articlesRecycler.getChildAt(0);
            // Child 0 is the pager header. Card positions in this list begin after it.
            if (firstItem != null && firstItem instanceof MaterialViewPagerHeaderView) {
                //the children may not be laid out yet
                int scrollViewTop;
                try {
                    if (AppController.isLandscape() || AppController.isTablet()) {
                        if (articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()) != null) {
                            // In multi-column layouts, the first card row starts at child index
                            // equal to the column count. The 20 px is added to that card's top.
                            scrollViewTop = articlesRecycler.getChildAt(AppController.getNumberOfColumnsForFeedsLists()).getTop() + 20;
                        } else {
                            scrollViewTop = 0;
                        }
                    } else {
                        scrollViewTop = articlesRecycler.getChildAt(1).getTop();
                    }

                    float scrollViewHalf = layoutType == R.layout.article_item ? res.getDimension(R.dimen.header_top_mini_cards) : res.getDimension(R.dimen.header_top_large_cards);

                    //show animated header text only when the first card is visible
                    if (scrollViewTop >= scrollViewHalf && currentOffset < lastOffset) {
                        MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // This must come after the header check, or the up-scroll test above could never be
            // true.
            lastOffset = currentOffset;

            //adjust the item margins by their position on screen when scrolling
            int[] coordinates = new int[]{0, 0};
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
                    // The bottom margin grows as the item center moves toward mid-screen. With a
                    // screen height of 1920 and a center of 600, it is 600/120 = 5 for mini cards
                    // and 600/20 = 30 for large cards.
                    params.bottomMargin = center / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).setLayoutParams(params);
                }

                //if the item center is > SCREEN_HEIGHT/2 and < SCREEN_HEIGHT shrink the bottom margin towards the screen bottom
                if (center > SCREEN_HEIGHT / 2 && center < SCREEN_HEIGHT) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).getLayoutParams();
                    // Below mid-screen the margin shrinks toward the bottom edge. With a center of
                    // 1500, it is (1920-1500)/120 = 3, or 21 for large cards.
                    params.bottomMargin = (SCREEN_HEIGHT - center) / (layoutType == R.layout.article_item ? 120 : 20);
                    articlesRecycler.getChildAt((AppHelper.findLastVisibleItemPosition(layoutManager) - i)).setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Page 0 is never handled in this branch. Page 1 counts as visible only when the section
        // is open or has no active feed beyond index 0.
        if (visible && getArguments().getInt("ARG_PAGE") != 0) {
            //on the second page the feed is not marked visible while the section is closed and has an active feed
            if (getArguments().getInt("ARG_PAGE") != 1 || AppController.isSectionOpened() ||
                    ((Section) AppController.getSections().get(SectionsViewPager.getCategorySelectedIndex())).getLastActiveFeedIndex() <= 0) {
                isFeedVisible = true;
            }

            //handle hiding of the colored background on non-empty lists
            if (articlesAdapter == null) {
                // With no adapter yet, setup is deferred through mInitialize and the background is
                // left untouched.
                mInitialize = true;
                return;
            }

            if (!emptyFeed && isFeedVisible) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).hideColoredBackground();
            } else if (isFeedVisible) {
                ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }

            // Data loaded while hidden is saved and bound on first display. Otherwise a feed
            // request is sent when the adapter holds no more than the header slots (columns + 1).
            if (isFeedLoaded && !isFeedBinded) {
                AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");
                bindFeedData();
            } else if (articlesAdapter.getItemCount() < AppController.getNumberOfColumnsForFeedsLists() + 1 && !isFeedRequestSent) {
                initializeFeed(false);
            }
        } else {
            // Pages that are not shown preload after 800 ms. Pages 0 and 1 and the page at the
            // strip's page count are skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The activity can be gone by the time the delay ends.
                    if (AppController.checkIfActivityIsDestroyed(getActivity())) return;
                    //don't call initialize if the fragment is [news, top news, page.getCount()-1]
                    PagerSlidingTabStrip pageTabStrip = (PagerSlidingTabStrip) getActivity().findViewById(R.id.materialviewpager_pagerTitleStrip);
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
        AppController.setUserCountryIdSettings(country.getId());

        if (country.getFlagUrl() != null) {
            // The bitmap arrives asynchronously, after the fragment's activity may have been
            // destroyed.
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                    if (AppController.checkIfActivityIsDestroyed(getActivity()))
                        return;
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

    public void refreshItem(String mArticleId) {
        if (articlesRecycler != null && feedArticles != null && isFeedBinded) {
            for (int i = 0; i <= articlesRecycler.getChildCount(); i++) {

                // Adapter positions are shifted by the header slots, one per column. With first
                // visible 5 and 2 columns, i = 0 gives position 7, which maps to article 5.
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

    public void updateTopFeeds() {
        ArrayList<SubSection> subsecs = new ArrayList<>();

        // The loops below start at index 2, so with exactly two sections there is nothing to
        // query.
        if (mCategory == null || feed_api_update_top == null || sections == null || sections.size() == 2) {
            return;
        }

        if (mCategory.equals("Home") || mCategory.equals("Twitter")) {

            for (int i = 2; i < sections.size(); i++) {

                // Sections with this one type id are left out of the Home/Twitter hash list.
                if (!sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                    ArrayList<SubSection> subSecs = sections.get(i).getSubSections();
                    // When a section has several subsections, the first is skipped. Three
                    // subsections give indices 1 and 2, and a single subsection gives index 0.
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

        String hashes = AppController.getUrlHashes(subsecs);
        if (hashes.equals("")) return;

        feed_api_update_top.updateTopFeeds(hashes, new Callback<UpdateTopResults>() {
            @Override
            public void success(UpdateTopResults updateTopResults, Response response) {

                int i = 8;

                // The cache-source header is looked for by position: index 8 first, then 10, and 9
                // if neither matches. The value at the chosen index decides whether this response
                // came from the HTTP cache.
                if (!response.getHeaders().get(8).getName().toString().equals("OkHttp-Response-Source")) {

                    if (response.getHeaders().get(10).getName().toString().equals("OkHttp-Response-Source"))
                        i = 10;
                    else
                        i = 9;
                }

                // A cached or conditionally cached (304) response carries no new stories, so no
                // banner is shown.
                if (response.getHeaders().get(i).getValue().equals("CACHE 200") || response.getHeaders().get(i).getValue().equals("CONDITIONAL_CACHE 304"))
                    return;

                if (articlesRecycler == null || updateTopResults == null || updateTopResults.getResults() == null || updateTopResults.getResults().size() == 0)
                    return;

                //check if the current feed that is selected is the All feed or not
                if (SELECTED_FEED_ID.equals(sections.get(0).getId() + "-100")) {
                    showNewStoriesCont();
                    return;
                } else {

                    for (int i1 = 0; i1 < sections.size(); i1++) {

                        if (SELECTED_FEED_ID.equals(sections.get(i1).getId() + "-100")) {

                            for (int j = 0; j < updateTopResults.getResults().size(); j++) {
                                // A section with no subsections ends the whole callback with no
                                // banner.
                                if (sections.get(i1).getSubSections() == null) return;

                                for (int k = 0; k < sections.get(i1).getSubSections().size(); k++) {
                                    if (sections.get(i1).getSubSections().get(k).getId().equals(updateTopResults.getResults().get(j).getFeedId())) {
                                        showNewStoriesCont();
                                        return;
                                    }
                                }
                            }

                        } else if (sections.get(i1).getSubSections() != null && sections.get(i1).getSubSections().size() > 1) {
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
                // Errors are only logged, and no banner is shown.
                AppController.logError("update_feeds", error);
            }
        });
    }

    /**
     * Saves the home best item option, then removes the item from the list
     */
    private class OnGotItHomeBestClick implements View.OnClickListener {

        int mPosition;

        public OnGotItHomeBestClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveHomeBestItemOption(true);

            // The article is removed first. The adapter is then notified at the shifted position:
            // list index plus one header slot per column.
            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }

    private class OnRefreshClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Refresh from offline item");
            refresh(false);

            //when offline scroll back to the top
            if (!Connectivity.isConnected(getActivity())) {
                // When offline, the list jumps to the top instead of showing the spinner.
                MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            }
            if (Connectivity.isConnected(getActivity())) {
                // This is two full turns about the view's center, 2 s each. A repeat count of 5
                // makes six runs, about 12 s in all. It runs only when connected.
                RotateAnimation wrefresh = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                wrefresh.setRepeatCount(5);
                wrefresh.setDuration(2000);
                v.startAnimation(wrefresh);
            }
        }
    }

    /**
     * Saves the home all item option, then removes the item from the list
     */
    private class OnGotItHomeAllClick implements View.OnClickListener {

        int mPosition;

        public OnGotItHomeAllClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveHomeAllItemOption(true);

            // The shift works as in the Home Best handler: list index plus the column count.
            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }
}
