/*
 * Handles switching between sections of the main screen. When a page is selected, a call to
 * initializeSection runs 300 ms later. It reloads the section list from AppController, clamps the
 * position and stores the selection in static fields. It then shows one of three states: a
 * connect-account panel, an empty-feeds panel, or the feed pager with a fresh adapter. The static
 * list, title, id, index and color are shared by all instances and read through static getters.
 * setActivityReference must run before any section is initialized, and setMenu before the
 * menu-dependent part runs, because most methods look up views through the stored activity.
 */
package dashboard;

import activities.AppController;
import activities.MainActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newstab.R;

import daltador.main.AppHelper;
import daltador.views.CoverFlowView;
import daltador.views.RevealViewColor;
import daltador.views.RotatingImages;

import java.util.ArrayList;

import material_viewpager.MaterialViewPager;
import material_viewpager.MaterialViewPagerHelper;

import model.Section;
import model.SubSection;

public class SectionsViewPager extends ViewPager {

    private MainActivity mActivity;
    /**
     * Starts as a color resource id and is later overwritten by setSelectedCategory and
     * setLayoutParameters with the value a section's getColor returns, which getColorScheme hands
     * out.
     */
    static int mCategoryColor = R.color.topStoriesColor; //default color
    static String mCategorySelected = ""; // default section
    static String mCategorySelectedId = ""; // default section
    /**
     * Index into mSectionsArray of the selected section; getColorSchemeHex and the show methods
     * read the section at this index, so it must stay within the list.
     */
    static int mCategorySelectedIndex;

    /**
     * Shared list of sections; replaced by setSections and re-read from AppController on every
     * initializeSection call. The static lookups that loop over it without a null check need it to
     * be set first.
     */
    static ArrayList<Section> mSectionsArray;
    private Menu mMenu;
    /**
     * One shared fade-in, reused for the empty-state panels and for the tab strip when it becomes
     * visible again.
     */
    private Animation sectionIconShow = AnimationUtils.loadAnimation(getContext(), R.anim.textshow);
    /**
     * True while the social or no-feed panel is shown; initializeSection reads it after choosing a
     * layout to decide whether to reveal the tab strip.
     */
    private boolean noFeeds = false;
    /**
     * Fade-out played on the reveal view once a color has been applied; setLayoutParameters
     * switches its fill-after flag depending on whether the color is delayed.
     */
    private AlphaAnimation revealAlpha = new AlphaAnimation(1, 0);
    /**
     * mColorHandler and colorRunnable are kept as fields so a later setLayoutParameters call can
     * cancel a delayed header color that has not run yet.
     */
    private Handler mColorHandler;
    private Runnable colorRunnable;


    /**
     * Only the two-argument constructor, used when inflating from layout, installs the page
     * listener, configures the reveal fade and creates mColorHandler.
     */
    public SectionsViewPager(Context context) {
        super(context);
    }

    public SectionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPageChangeListener(new InternalViewPagerListener());
        // The fade lasts 850 ms, the same duration setLayoutParameters passes to the reveal, and
        // starts 200 ms late.
        revealAlpha.setDuration(850);
        revealAlpha.setStartOffset(200);
        revealAlpha.setFillAfter(true);
        mColorHandler = new Handler();
    }

    /**
     * Linear scan that keeps the last section whose id equals needle and returns 0 when none
     * matches, so an unknown id falls back to the first section. With ids a, b, c, needle c gives
     * 2 and needle z gives 0.
     */
    static public int getSelectedCategoryIndexById(String needle) {
        int returnIndex = 0;
        for (int categoryIndex = 0; categoryIndex < mSectionsArray.size(); categoryIndex++) {
            if (mSectionsArray.get(categoryIndex).getId().equals(needle)) {
                returnIndex = categoryIndex;
            }
        }
        return returnIndex;
    }

    public static String getCategorySelected() {
        return mCategorySelected;
    }

    public static String getCategorySelectedId() {
        return mCategorySelectedId;
    }

    public static int getCategorySelectedIndex() {
        return mCategorySelectedIndex;
    }

    /**
     * Fades the splash screen out over 300 ms after a 700 ms wait and sets it GONE only when the
     * fade ends, so it stays on screen during the fade; an already gone splash returns at once.
     */
    private void removeSplashScreen() {
        final RelativeLayout splashScreen = (RelativeLayout) mActivity.findViewById(R.id.splashscreen);
        if (splashScreen.getVisibility() == GONE) {
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setStartOffset(700);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                splashScreen.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splashScreen.startAnimation(animation);
    }

    static public int getColorScheme() {
        return mCategoryColor;
    }

    /**
     * Returns the selected section's hex color, or the built-in default when the list is null or
     * the stored index is past its end, since the out-of-bounds exception is caught and ignored.
     */
    static public String getColorSchemeHex() {
        String hex = "#00b8f5";
        try {
            if (mSectionsArray != null) {
                hex = mSectionsArray.get(mCategorySelectedIndex).getHexColor();
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return hex;
    }

    /**
     * Subsection count for a section id, 0 when the list is null or no section has that id;
     * getSubSections runs twice, one full scan per call.
     */
    static public int getPageCount(String mSectionId) {
        int pageCount = 0;
        if (mSectionsArray != null && getSubSections(mSectionId) != null)
            pageCount = getSubSections(mSectionId).size();
        return pageCount;
    }

    /**
     * Same last-match scan as getSelectedCategoryIndexById, but returns null instead of a default
     * when no id matches, so callers check for null as getPageCount does.
     */
    static public ArrayList<SubSection> getSubSections(String mSectionId) {
        ArrayList<SubSection> subSections = null;
        for (int categoryIndex = 0; categoryIndex < mSectionsArray.size(); categoryIndex++) {
            if (mSectionsArray.get(categoryIndex).getId().equals(mSectionId)) {
                subSections = mSectionsArray.get(categoryIndex).getSubSections();
            }
        }
        return subSections;
    }

    static public void setCategorySelected(String mCategorySelected) {
        SectionsViewPager.mCategorySelected = mCategorySelected;
    }


    static public void setCategorySelectedId(String sectionId) {
        SectionsViewPager.mCategorySelectedId = sectionId;
    }

    /**
     * Stores which feed tab a section reopens on. An index at or past the subsection count is
     * reset to 0: with 3 subsections, 3 is stored as 0 and 2 stays 2. A null subsection list
     * stores the index unchanged, null entries are skipped and a null section list makes the call
     * a no-op.
     */
    static public void setSectionLastActiveFeedIndex(String sectionId, int index) {
        if (mSectionsArray == null) {
            return;
        }
        for (int sectionIndex = 0; sectionIndex < mSectionsArray.size(); sectionIndex++) {
            if (mSectionsArray.get(sectionIndex) != null && mSectionsArray.get(sectionIndex).getId().equals(sectionId)) {
                if (mSectionsArray.get(sectionIndex).getSubSections() != null && index >= mSectionsArray.get(sectionIndex).getSubSections().size()) {
                    index = 0; // index is wrong, so just set it to 0.
                }
                mSectionsArray.get(sectionIndex).setLastActiveFeedIndex(index);
            }
        }
    }

    /**
     * Stores title, id and index, takes the color from the section at selectedSectionIndex, and
     * marks exactly that section selected and every other one unselected. It then hands the list
     * to AppController and posts the id. The index is not clamped here; initializeSection clamps
     * it before calling.
     */
    static public void setSelectedCategory(String mSelectedCategory, String sectionId, int selectedSectionIndex) {
        setCategorySelected(mSelectedCategory);
        setCategorySelectedId(sectionId);
        mCategorySelectedIndex = selectedSectionIndex;
        int categoryColor = mSectionsArray.get(mCategorySelectedIndex).getColor();
        mCategoryColor = categoryColor;
        for (int sectionIndex = 0; sectionIndex < mSectionsArray.size(); sectionIndex++) {
            if (sectionIndex == mCategorySelectedIndex) {
                mSectionsArray.get(sectionIndex).setIsSelected(true);
            } else {
                mSectionsArray.get(sectionIndex).setIsSelected(false);
            }
        }
        AppController.setSections(mSectionsArray);
        AppController.postLastActiveSection(mCategorySelectedId);
    }

    /**
     * Replaces the feed pager with the connect-account panel. It hides the pager, the no-feed
     * panel, the tab strip and the bottom navigation, and disables pull-to-refresh. Title,
     * description and button come from the selected section's title, and the color from the
     * section at the stored index.
     */
    private void showDisconnectedSocialLayout(){
        // Each show method returns at once when the activity is already destroyed, leaving noFeeds
        // and the views unchanged.
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        // Set before initializeSection checks it, so the tab strip stays hidden while the panel is
        // up.
        noFeeds = true;
        final LinearLayout socialLayout = (LinearLayout) mActivity.findViewById(R.id.socialLayout);
        socialLayout.setVisibility(VISIBLE);
        socialLayout.startAnimation(sectionIconShow);
        ViewPager mViewPager = (ViewPager) ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getViewPager();
        mViewPager.setVisibility(GONE);
        mActivity.findViewById(R.id.noFeedLayout).setVisibility(GONE);
        ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getPagerTitleStrip().setVisibility(INVISIBLE);
        mActivity.findViewById(R.id.swipe_container).setEnabled(false);
        TextView socialTitle = (TextView) socialLayout.findViewById(R.id.socialTitle);
        socialTitle.setText(mCategorySelected);
        TextView socialDesc = (TextView) socialLayout.findViewById(R.id.socialDesc);
        socialDesc.setText("Connect your " + mCategorySelected + " account to Readerly");
        Button socialBtn = (Button) socialLayout.findViewById(R.id.connectToSocial);
        socialBtn.setText("Connect to " + mCategorySelected);
        socialBtn.setBackgroundColor(mSectionsArray.get(mCategorySelectedIndex).getColor());
        // The delayed path of setLayoutParameters is used, so the header takes the color 1200 ms
        // later with the overlay shown.
        setLayoutParameters(mSectionsArray.get(mCategorySelectedIndex).getColor(), true);
        BottomNavigationView nav = (BottomNavigationView) mActivity.findViewById(R.id.navigation);
        nav.setVisibility(GONE);
        RelativeLayout splashScreen = (RelativeLayout) mActivity.findViewById(R.id.splashscreen);
        if (splashScreen != null && splashScreen.getVisibility() == VISIBLE) {
            removeSplashScreen();
        }
    }
    /**
     * Counterpart of the social panel for a section with no subsections. Besides the same layout
     * changes, it logs placeholder section and feed values because no real feed is open.
     */
    private void showNoFeedLayout() {
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        noFeeds = true;
        final LinearLayout noFeedLayout = (LinearLayout) mActivity.findViewById(R.id.noFeedLayout);
        noFeedLayout.setVisibility(VISIBLE);
        noFeedLayout.startAnimation(sectionIconShow);
        mActivity.findViewById(R.id.socialLayout).setVisibility(GONE);
        ViewPager mViewPager = (ViewPager) ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getViewPager();
        mViewPager.setVisibility(GONE);
        ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getPagerTitleStrip().setVisibility(INVISIBLE);
        mActivity.findViewById(R.id.swipe_container).setEnabled(false);
        TextView noFeedTitle = (TextView) noFeedLayout.findViewById(R.id.noFeedTitle);
        noFeedTitle.setText("Add feeds to " + mCategorySelected);
        Button addFeedBtn = (Button) noFeedLayout.findViewById(R.id.noFeedAddButton);
        addFeedBtn.setBackgroundColor(mSectionsArray.get(mCategorySelectedIndex).getColor());
        setLayoutParameters(mSectionsArray.get(mCategorySelectedIndex).getColor(), true);
        RelativeLayout splashScreen = (RelativeLayout) mActivity.findViewById(R.id.splashscreen);
        if (splashScreen != null && splashScreen.getVisibility() == VISIBLE) {
            removeSplashScreen();
        }
        BottomNavigationView nav = (BottomNavigationView) mActivity.findViewById(R.id.navigation);
        nav.setVisibility(GONE);
        AppController.logSelectedSection("Empty Section");
        AppController.logSelectedSectionId("");
        AppController.logSelectedFeed("No feeds");
        AppController.logSelectedFeedId("");

    }

    /**
     * Shows the feed pager for the section at position. It builds a new FeedsPagerAdapterMaterial
     * for the stored title and id, binds the tab strip to it and re-enables pull-to-refresh. The
     * color is applied without delay, which also cancels any pending delayed header color.
     */
    private void showViewPagerLayout(final int position) {
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        noFeeds = false;
        mActivity.findViewById(R.id.noFeedLayout).setVisibility(GONE);
        mActivity.findViewById(R.id.socialLayout).setVisibility(GONE);
        final ViewPager mViewPager = (ViewPager) ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getViewPager();
        mViewPager.setVisibility(VISIBLE);
        FeedsPagerAdapterMaterial mFeedsPagerAdapter;
        // A NullPointerException while creating or setting the adapter makes AppController
        // reinitialize the app and skips the rest of the method, including the splash removal.
        try {
            mFeedsPagerAdapter = new FeedsPagerAdapterMaterial(mActivity.getSupportFragmentManager(), mCategorySelected, mCategorySelectedId);
            mViewPager.setAdapter(mFeedsPagerAdapter);
        } catch (NullPointerException e) {
            AppController.reinitializeApp(getContext());
            return;
        }
        ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getPagerTitleStrip().setViewPager(mViewPager);
        mActivity.findViewById(R.id.swipe_container).setEnabled(true);
        AppController.setSectionOpened(false);
        setLayoutParameters(mSectionsArray.get(mCategorySelectedIndex).getColor(), false);
        // Posted 50 ms later, after the new adapter is set. It restores the section's last active
        // feed tab, realigns the tab strip and logs the section, reading mSectionsArray as it is
        // when the runnable runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int lastActiveFeedIndex = mSectionsArray.get(position).getLastActiveFeedIndex();
                mViewPager.setCurrentItem(lastActiveFeedIndex);
                ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getPagerTitleStrip().setScrollOffset();
                AppController.logSelectedSection(mSectionsArray.get(position).getTitle());
                AppController.logSelectedSectionId(mSectionsArray.get(position).getId());
            }
        }, 50);
        // A splash screen still visible is faded out only after a layout has been chosen, so it
        // covers the switch.
        RelativeLayout splashScreen = (RelativeLayout) mActivity.findViewById(R.id.splashscreen);
        if (splashScreen != null && splashScreen.getVisibility() == VISIBLE) {
            removeSplashScreen();
        }
    }

    /**
     * Syncs the checked state of the menu item at index 2 with the selected feed's layout type:
     * unchecked for the card layout string, checked for any other value. Does nothing until
     * setMenu has supplied a menu.
     */
    private void updateMainMenu() {
        if (mMenu == null) {
            return;
        }
        int moreMenuItemPosition = 2;

        // set layout type icon
        String layoutType = AppController.getLayoutType(PagerSlidingTabStrip.getSelectedFeedIndex());
        if (layoutType.equals(getResources().getString(R.string.card_layout))) {
            mMenu.getItem(moreMenuItemPosition).setChecked(false);
        } else {
            mMenu.getItem(moreMenuItemPosition).setChecked(true);
        }
    }

    /**
     * Highlights the selected section in the side menu. Visible list cards are first reset to no
     * padding, a plain background and a hidden checkmark. Index 0 highlights the digest card and
     * index 1 the pinned card. Any other index clears both and highlights a list card after 500
     * ms. The branch uses the static selected index, while position is used only for that delayed
     * lookup.
     */
    private void updateSideMenu(final int position) {
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        final boolean isDarkThemeApplied = AppController.isDarkThemeApplied();
        final RecyclerView mRecyclerView = (RecyclerView) mActivity.findViewById(R.id.drag_list_view);
        final CardView digestView = (CardView) mActivity.findViewById(R.id.digestCont);
        final CardView pinnedView = (CardView) mActivity.findViewById(R.id.pinnedCont);
        // Only children currently attached to the RecyclerView are reset; the casts need each
        // child to be a CardView whose first child is the content view.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) { // reset all items
            ((CardView) (mRecyclerView.getChildAt(i))).getChildAt(0).setPadding(0, 0, 0, 0);
            ((CardView) (mRecyclerView.getChildAt(i))).getChildAt(0).setBackgroundResource(isDarkThemeApplied ? R.color.darkColor : R.color.white);
            ImageView checkmark = (ImageView) mRecyclerView.getChildAt(i).findViewById(R.id.checkmark);
            if (checkmark != null) {
                checkmark.setVisibility(INVISIBLE);
            }
        }
        // update selected item
        final int padding = (int) (4 * getResources().getDisplayMetrics().density);
        if (SectionsViewPager.getCategorySelectedIndex() == 0) {
            if (digestView != null) {
                digestView.getChildAt(0).setPadding(padding, padding, padding, padding);
                digestView.getChildAt(0).setBackgroundResource(isDarkThemeApplied ? R.color.lightGrayRead : R.color.dark2Color);
                digestView.findViewById(R.id.checkmark_home).setVisibility(VISIBLE);
            }
            if (pinnedView != null) {
                pinnedView.getChildAt(0).setPadding(0, 0, 0, 0);
                pinnedView.findViewById(R.id.checkmark_pin).setVisibility(INVISIBLE);
            }

        } else if (SectionsViewPager.getCategorySelectedIndex() == 1) {
            if (pinnedView != null) {
                pinnedView.getChildAt(0).setPadding(padding, padding, padding, padding);
                pinnedView.getChildAt(0).setBackgroundResource(isDarkThemeApplied ? R.color.lightGrayRead : R.color.dark2Color);
                pinnedView.findViewById(R.id.checkmark_pin).setVisibility(View.VISIBLE);
            }
            if (digestView != null) {
                digestView.getChildAt(0).setPadding(0, 0, 0, 0);
                digestView.findViewById(R.id.checkmark_home).setVisibility(INVISIBLE);
            }
        } else {
            if (pinnedView != null) {
                pinnedView.getChildAt(0).setPadding(0, 0, 0, 0);
                pinnedView.findViewById(R.id.checkmark_pin).setVisibility(INVISIBLE);
            }
            if (digestView != null) {
                digestView.getChildAt(0).setPadding(0, 0, 0, 0);
                digestView.findViewById(R.id.checkmark_home).setVisibility(INVISIBLE);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sections 0 and 1 are the digest and pinned cards outside the list, so
                    // section n maps to adapter position n - 2; section 4 highlights position 2. A
                    // position that is not laid out returns null, and then nothing is highlighted.
                    View mCardItem = mRecyclerView.getLayoutManager().findViewByPosition(position - 2); // first two cards
                    if (mCardItem != null) {
                        ((CardView) mCardItem).getChildAt(0).setPadding(padding, padding, padding, padding);
                        ((CardView) mCardItem).getChildAt(0).setBackgroundColor(isDarkThemeApplied ? AppHelper.getLighterShade(mCategoryColor, 0.7f) : AppHelper.getDarkenShade(mCategoryColor));
                        ((ImageView) mCardItem.findViewById(R.id.checkmark)).setVisibility(VISIBLE);
                    }
                }
            }, 500);
        }
    }

    /**
     * Hides the darkening overlay and fades the header background out over 500 ms, posted 50 ms
     * later, then clears the background color when the fade ends. An overlay that is already
     * invisible makes the call return early, so repeated calls do nothing.
     */
    public void hideColoredBackground() {
        final LinearLayout headerBcgDarken = (LinearLayout) mActivity.findViewById(R.id.LinearLayout1234);
        if (headerBcgDarken.getVisibility() == INVISIBLE){
            return;
        }
        final RelativeLayout headerBcg = (RelativeLayout) mActivity.findViewById(R.id.LinearLayout123);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation hide = new AlphaAnimation(1, 0);
                hide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        headerBcg.setBackgroundColor(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                hide.setDuration(500);
                headerBcgDarken.setVisibility(INVISIBLE);
                headerBcg.startAnimation(hide);
            }
        }, 50);

    }

    /**
     * Entry point for switching sections, called from the page listener. The list is reloaded and
     * the selection stored before the cover flow, bottom navigation and side menu read it. The
     * layout is chosen before the tab strip check so noFeeds is current. Without a header animator
     * the app is reinitialized and nothing else runs, and without a menu everything after
     * updateSideMenu is skipped.
     */
    public void initializeSection(final int position) {
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        mSectionsArray = AppController.getSections();
        if (MaterialViewPagerHelper.getAnimator(getContext()) == null){
            AppController.reinitializeApp(getContext());
            return;
        }
        // Clamps the position to the last index: with 5 sections, position 7 becomes 4 and
        // position 2 stays 2. An empty list gives maxPosition -1, so the list must hold at least
        // one section.
        int maxPosition = mSectionsArray.size() - 1;
        int newPosition = position < maxPosition ? position : maxPosition;
        setSelectedCategory(mSectionsArray.get(newPosition).getTitle(), mSectionsArray.get(newPosition).getId(), newPosition);
        CoverFlowView coverFlow = (CoverFlowView) mActivity.findViewById(R.id.coverflow);
        coverFlow.setSelectedCover(newPosition);
        coverFlow.centerOnSelectedCover(true);
        AppController.logUserAction("Open section");
        BottomNavigationView nav = (BottomNavigationView) mActivity.findViewById(R.id.navigation);
        // check the correct bottom nav item
        if (newPosition == 0){
            nav.getMenu().findItem(R.id.home).setChecked(true);
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("userTips", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("tip1", true);
            editor.commit();
        } else if (newPosition == 1){
            nav.getMenu().findItem(R.id.pin).setChecked(true);
        } else {
            nav.getMenu().findItem(R.id.library).setChecked(true);
        }

        if (nav.getVisibility() == GONE) {
            nav.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.nav_bar_slide_in));
            nav.setVisibility(VISIBLE);
        }
        updateSideMenu(newPosition);

        if (mMenu == null) {
            return;
        }

        // Counted from the id just stored by setSelectedCategory; 0 when that section has no
        // subsection list.
        int subSectionsCount = getPageCount(mCategorySelectedId);
        updateMainMenu(); // change layout icon
        // check section type
        if (mSectionsArray.get(newPosition).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002") &&
                !AppController.checkIfSocialAccountIsConnected(mSectionsArray.get(newPosition).getTitle().equals("Instagram") ? 1 : 2)){
            showDisconnectedSocialLayout(); // show disconnected account screen
            ((MainActivity)getContext()).updateAdsContainer();
        } else if (subSectionsCount == 0 && (mSectionsArray.get(newPosition).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") ||
                mSectionsArray.get(newPosition).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005"))){
            showNoFeedLayout(); // show no feed layout
            ((MainActivity)getContext()).updateAdsContainer();
        } else {
            showViewPagerLayout(newPosition); // show viewpager
        }
        PagerSlidingTabStrip tabStrip = ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).getPagerTitleStrip();
        // Brings the tab strip back only when the pager was chosen and an earlier empty-state
        // panel had made the strip invisible.
        if (!noFeeds && tabStrip.getVisibility() == INVISIBLE) {
            tabStrip.setVisibility(VISIBLE);
            tabStrip.startAnimation(sectionIconShow);
        }

        ((TextView) mActivity.findViewById(R.id.categoriesTitle)).setText(mCategorySelected);
        ((Button)mActivity.findViewById(R.id.action_bar_title)).setText(mCategorySelected);
        ((SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_container)).setColorSchemeColors(getColorScheme());

        // The header is flagged for redesign before the pager is notified. Preview images are then
        // cleared and the header is scrolled back to the top.
        AppController.setShouldChangeHeaderDesign(true);
        ((MaterialViewPager) mActivity.findViewById(R.id.materialViewPager)).notifyHeaderChanged();
        AppController.clearImagesForPreview();
        MaterialViewPagerHelper.getAnimator(getContext()).scrollToTop();
    }

    public void setActivityReference(MainActivity mainActivity) {
        mActivity = mainActivity;
    }

    /**
     * Applies a section color to the header. The reveal view always expands the color from its
     * position within the cover flow over 850 ms. Without delay, the rotating images get a color
     * filter, the plain background is cleared, any pending delayed color is cancelled, the overlay
     * is hidden and the reveal fade stays applied. With delay, the images are hidden, the overlay
     * is shown and the background takes the color after 1200 ms.
     */
    public void setLayoutParameters(final int categoryColor, boolean delayColor) {
        if (AppController.checkIfActivityIsDestroyed(mActivity))
            return;
        CoverFlowView coverFlow = (CoverFlowView) mActivity.findViewById(R.id.coverflow);
        RevealViewColor reveal = (RevealViewColor) mActivity.findViewById(R.id.reveal);
        Point revealLocation = AppHelper.getLocationInView(reveal, coverFlow);
        reveal.reveal(revealLocation.x, revealLocation.y, categoryColor, 0, 850, null);
        RotatingImages rotatingImages = (RotatingImages) mActivity.findViewById(R.id.rotating_images);
        final RelativeLayout headerBcg = (RelativeLayout) mActivity.findViewById(R.id.LinearLayout123);
        final LinearLayout headerDarken = (LinearLayout) mActivity.findViewById(R.id.LinearLayout1234);
        if (!delayColor) {
            revealAlpha.setFillAfter(true);
            rotatingImages.setVisibility(VISIBLE);
            rotatingImages.setColorFilter(AppHelper.getImageFilter(categoryColor));
            headerBcg.setBackgroundColor(0);
            if (colorRunnable != null) {
                mColorHandler.removeCallbacks(colorRunnable);
            }
            headerDarken.setVisibility(INVISIBLE);
            reveal.startAnimation(revealAlpha);
        } else {
            revealAlpha.setFillAfter(false);
            rotatingImages.setVisibility(INVISIBLE);
            // A pending runnable is cancelled before a new one is posted, so only the most recent
            // can run, and a later call without delayColor cancels it.
            if (colorRunnable != null) {
                mColorHandler.removeCallbacks(colorRunnable);
            }
            colorRunnable = new Runnable() {
                @Override
                public void run() {
                    headerBcg.setBackgroundColor(categoryColor);
                }
            };
            mColorHandler.postDelayed(colorRunnable, 1200);
            headerDarken.setVisibility(VISIBLE);
        }
        // Either path makes categoryColor the shared scheme color read by getColorScheme and
        // showColoredBackground.
        mCategoryColor = categoryColor;

    }

    public void setMenu(Menu menu) {
        mMenu = menu;
    }

    /**
     * Replaces the list for every instance, since the field is static; initializeSection later
     * reloads it from AppController.
     */
    public void setSections(ArrayList<Section> sections) {
        mSectionsArray = sections;
    }

    /**
     * Inverse of hideColoredBackground: 50 ms later, fades in the darkening overlay and the header
     * background over 500 ms, with the background filled with the current scheme color.
     */
    public void showColoredBackground() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation show = new AlphaAnimation(0, 1);
                show.setDuration(500);
                RelativeLayout headerBcg = (RelativeLayout) mActivity.findViewById(R.id.LinearLayout123);
                LinearLayout headerBcgDarken = (LinearLayout) mActivity.findViewById(R.id.LinearLayout1234);
                headerBcgDarken.setVisibility(VISIBLE);
                headerBcgDarken.startAnimation(show);
                headerBcg.setBackgroundColor(mCategoryColor);
                headerBcg.startAnimation(show);
            }
        }, 50);

    }

    /**
     * Only page selection is handled; scroll and scroll-state callbacks are left empty.
     */
    public class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Defers initializeSection by 300 ms. Each selection posts its own call with the same
         * delay, so quick swipes run one initialization per selected page, in the order they were
         * selected.
         */
        @Override
        public void onPageSelected(final int position) {
            // introduce a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeSection(position);
                }
            }, 300);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
