package activities;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.newstab.R;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import material_viewpager.MaterialViewPager;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.header.HeaderDesign;
import model.InitialData;
import model.Section;
import model.SubSection;
import org.json.JSONException;

import util.IabBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener, CountrySelect.OnListItemClickListener, IabBroadcastReceiver.IabBroadcastListener {

    private boolean isFirstTimeOpened = true;
    private String selectedFeedId = "";
    private String selectedSection = "";
    private String selectedSectionId = "";
    private Animation textShow;

    private Resources res;
    private ViewPager viewPagerMaterial;
    private PagerSlidingTabStrip slidingTabsMaterial;
    private Toolbar toolbar;
    private MaterialViewPager mViewPager;
    private Button actionBarTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView sideMenuRecycler;
    private ArrayList<Section> mItemArray = new ArrayList<Section>();
    private RelativeLayout splashScreen;
    private ArrayList<Section> mItemArrayForSideMenu = new ArrayList<Section>();

    private void initializeManageFontSiteSetting(int fontSiteSelected, final SharedPreferences displaySettingsPrefs) {
        final SeekBar seekBar = (SeekBar) findViewById(R.id.fontSeekBar);
        // The initial value is set before the listener is attached, so it neither rewrites the
        // preference nor refreshes the list.
        seekBar.setProgress(fontSiteSelected);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change. It writes "fontSize_new" synchronously with
                // commit and then refreshes the list.
                SharedPreferences.Editor editor = displaySettingsPrefs.edit();
                editor.putInt("fontSize_new", progress);
                editor.commit();
                refreshListItems();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }


        });

    }

    private void initializeMaterial() {

        mViewPager = (MaterialViewPager) this.findViewById(R.id.materialViewPager);
        toolbar = mViewPager.getToolbar();

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Smooth scroll feed list to top");
                MaterialViewPagerHelper.getAnimator(MainActivity.this).smoothScrollRecyclerToTop();
            }
        });

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            final ActionBar actionBar = getSupportActionBar();

            View mCustomView = getLayoutInflater().inflate(R.layout.toolbar, null);
            mCustomView.findViewById(R.id.action_bar_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.logUserAction("Smooth scroll feed list to top");
                    MaterialViewPagerHelper.getAnimator(MainActivity.this).smoothScrollRecyclerToTop();
                }
            });
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.hambmenuicon);
            actionBarTitle = (Button)findViewById(R.id.action_bar_title);
        }

        //viewPager
        viewPagerMaterial = mViewPager.getViewPager();
        mViewPager.setSwipeRefresh(swipeRefreshLayout);
        // Without an animator for this activity, the app is reinitialized and the rest of the
        // pager setup is skipped.
        if (MaterialViewPagerHelper.getAnimator(MainActivity.this) == null) {
            AppController.reinitializeApp(this);
            return;
        }
        MaterialViewPagerHelper.getAnimator(MainActivity.this).setSwipeRefresh(swipeRefreshLayout);
        mViewPager.setBackgroundColor(!AppController.isDarkThemeApplied() ? getResources().getColor(R.color.ultraLightColor) : getResources().getColor(R.color.dark2Color));


        slidingTabsMaterial = mViewPager.getPagerTitleStrip();
        slidingTabsMaterial.setSwipeRefresh(swipeRefreshLayout);

        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
            @Override
            public HeaderDesign getHeaderDesign(int page) {

                String imgUrl = "";
                // The flag is consumed on the first call that sees it, so later calls take the
                // else branch until it is set again.
                if (AppController.getShouldChangeHeaderDesign()) {
                    AppController.setShouldChangeHeaderDesign(false);
                    // The first page right after a feed is added only clears that flag and returns
                    // the header. The selection is left unchanged.
                    if (page == 0 && AppController.isFeedAdded()) {
                        AppController.setIsFeedAdded(false);
                        return HeaderDesign.fromColorAndUrl(
                                SectionsViewPager.getColorScheme(),
                                imgUrl);

                    }
                    // Selection state is only updated when the requested page is the section's
                    // remembered last active feed.
                    if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getLastActiveFeedIndex() == page) {
                        try {
                            PagerSlidingTabStrip.setSelectedFeed(AppController.getSubSections(SectionsViewPager.getCategorySelectedId()).get(page).getTitle());
                            PagerSlidingTabStrip.setSelectedFeedIndex(page);
                            mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).setLastActiveFeedIndex(page);
                            saveSections();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            PagerSlidingTabStrip.setSelectedFeed("All");
                            PagerSlidingTabStrip.setSelectedFeedIndex(0);
                        }
                        selectedSection = SectionsViewPager.getCategorySelected();
                        selectedSectionId = SectionsViewPager.getCategorySelectedId();

                        // Falls back to the section's first subsection, or to null when it has
                        // none. The null is turned into "" just below.
                        try {
                            selectedFeedId = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().get(page).getId();
                        } catch (IndexOutOfBoundsException e) {
                            if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().size() != 0) {
                                selectedFeedId = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().get(0).getId();
                            } else {
                                selectedFeedId = null;
                            }
                        }
                        // Keeps selectedFeedId non-null, which the equals call in the else branch
                        // relies on.
                        if (selectedFeedId == null) {
                            selectedFeedId = "";
                        }
                        // For the "Pinned" section, the main menu is not refreshed and no last
                        // active feed is posted.
                        if (!selectedSection.equals("Pinned")) {
                            updateMainMenu();
                            AppController.postLastActiveFeed(selectedFeedId, selectedSectionId);
                        }
                        invalidateOptionsMenu();
                    }
                    return HeaderDesign.fromColorAndUrl(
                            SectionsViewPager.getColorScheme(),
                            imgUrl);

                }
                else {

                    // This branch only ever returns null. It updates selection for a valid page
                    // index and skips -1 and out-of-range pages.
                    if (page != -1) {
                        if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().size() != 0) {

                            if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().size() > page) {


                                // Page 0 reached after adding a feed or opening from the widget
                                // clears both flags and changes nothing else.
                                if (page == 0 && (AppController.isFeedAdded() || AppController.isOpeningFromWidget())) {
                                    AppController.setIsFeedAdded(false);
                                    AppController.setIsOpeningFromWidget(false);
                                    return null;
                                }
                                String currentId = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().get(page).getId();
                                // Reselecting the feed that is already current does nothing.
                                if (selectedFeedId.equals(currentId)) {
                                    return null;
                                }
                                if (currentId == null) {
                                    currentId = "";
                                }
                                selectedFeedId = currentId;


                                try {
                                    PagerSlidingTabStrip.setSelectedFeed(AppController.getSubSections(SectionsViewPager.getCategorySelectedId()).get(page).getTitle());
                                    PagerSlidingTabStrip.setSelectedFeedIndex(page);
                                    // This compares against the section from the previous
                                    // selection, before it is overwritten below. So the last
                                    // active index is only stored when the section has not
                                    // changed.
                                    if (selectedSection.equals(SectionsViewPager.getCategorySelected())) {
                                        mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).setLastActiveFeedIndex(page);
                                    }
                                    saveSections();
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                    PagerSlidingTabStrip.setSelectedFeed("All");
                                    PagerSlidingTabStrip.setSelectedFeedIndex(0);
                                }

                                selectedSection = SectionsViewPager.getCategorySelected();
                                selectedSectionId = SectionsViewPager.getCategorySelectedId();
                                if (!selectedSection.equals("Pinned")) {
                                    updateMainMenu();

                                    AppController.postLastActiveFeed(selectedFeedId, selectedSectionId);
                                }
                                invalidateOptionsMenu();

                            }
                        }

                    }
                    return null;
                }
            }
        });

    }

    private void initializeOfflineMode() {
        final InitialData data = AppController.loadInitialData();

        Handler handler = new Handler();

        // The data is loaded now, but the app is initialized 500 ms later on the thread that
        // created this Handler.
        handler.postDelayed(new Runnable() {
            public void run() {
                initializeApp(data, true);
            }
        }, 500);
    }

    private void initializeSideMenu() {
        // Nothing is set up once the activity is destroyed.
        if (AppController.checkIfActivityIsDestroyed(MainActivity.this)) {
            return;
        }
        sideMenuRecycler=(RecyclerView)findViewById(R.id.drag_list_view);
        textShow = AnimationUtils.loadAnimation(this, R.anim.textshow);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        sideMenuRecycler.setLayoutManager(layoutManager);
        // The adapter is given the side-menu list itself, so later changes to
        // mItemArrayForSideMenu appear through it.
        ItemAdapter adapter = new ItemAdapter(mItemArrayForSideMenu);
        sideMenuRecycler.setAdapter(adapter);
        ItemTouchHelper.Callback callback1 = new SimpleItemTouchHelperCallback(adapter);
        ItemTouchHelper touchHelper1 = new ItemTouchHelper(callback1);
        // Lets the user drag items in the two-column side menu grid.
        touchHelper1.attachToRecyclerView(sideMenuRecycler);

        setSideMenuHeight();
        initializeDigestAndPinned();
    }

    private void initializeSplashScreen() {
        //show splash screen if app is opening first time, else hide
        splashScreen = (RelativeLayout) findViewById(R.id.splashscreen);

        // The splash is shown by default and only hidden when this is not the first time the
        // activity is opened.
        splashScreen.setVisibility(View.VISIBLE);
        if (!isFirstTimeOpened) {
            splashScreen.setVisibility(View.GONE);
        }

        Thread splashThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AnimationSet mAnimate = new AnimationSet(false);
                Animation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setDuration(400);
                mAnimate.addAnimation(fadeInAnimation);

                ImageView hearth = (ImageView) findViewById(R.id.hearth);
                ImageView penguin = (ImageView) findViewById(R.id.penguin);
                penguin.startAnimation(fadeInAnimation);
                Animation pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulseanim);
                mAnimate.addAnimation(pulseAnimation);
                hearth.startAnimation(mAnimate);
            }
        });

        splashThread.setPriority(Thread.MAX_PRIORITY);
        splashThread.start();

        splashScreen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed by this listener.
                return false;
            }
        });
    }

    private void initializeThemeSetting(int themeSelected, final SharedPreferences displaySettingsPrefs) {
        LinearLayout themeLayout = (LinearLayout) findViewById(R.id.theme_option_1);
        GradientDrawable bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption1));
        // Options 1 to 3 pass black as their second color and options 4 to 6 pass white.
        themeLayout.setOnClickListener(new OnThemeChangeListener(1, displaySettingsPrefs, getResources().getColor(R.color.themeOption1), getResources().getColor(R.color.black)));

        themeLayout = (LinearLayout) findViewById(R.id.theme_option_2);
        bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption2));
        themeLayout.setOnClickListener(new OnThemeChangeListener(2, displaySettingsPrefs, getResources().getColor(R.color.themeOption2), getResources().getColor(R.color.black)));

        themeLayout = (LinearLayout) findViewById(R.id.theme_option_3);
        bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption3));
        themeLayout.setOnClickListener(new OnThemeChangeListener(3, displaySettingsPrefs, getResources().getColor(R.color.themeOption3), getResources().getColor(R.color.black)));

        themeLayout = (LinearLayout) findViewById(R.id.theme_option_4);
        bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption4));
        themeLayout.setOnClickListener(new OnThemeChangeListener(4, displaySettingsPrefs, getResources().getColor(R.color.themeOption4), getResources().getColor(R.color.white)));

        themeLayout = (LinearLayout) findViewById(R.id.theme_option_5);
        bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption5));
        themeLayout.setOnClickListener(new OnThemeChangeListener(5, displaySettingsPrefs, getResources().getColor(R.color.themeOption5), getResources().getColor(R.color.white)));

        themeLayout = (LinearLayout) findViewById(R.id.theme_option_6);
        bgShape = (GradientDrawable)themeLayout.getBackground();
        bgShape.setColor(getResources().getColor(R.color.themeOption6));
        themeLayout.setOnClickListener(new OnThemeChangeListener(6, displaySettingsPrefs, getResources().getColor(R.color.themeOption6), getResources().getColor(R.color.white)));

        LinearLayout v1 = (LinearLayout) findViewById(R.id.theme_option_cont);
        // Themes are numbered from 1 and children from 0. For example, theme 3 highlights child 2
        // with the yellow stroke, and every other child gets the gray stroke.
        for (int i = 0; v1.getChildCount() > i; i++){
            bgShape = (GradientDrawable) v1.getChildAt(i).getBackground();
            if(i == themeSelected -1) {
                bgShape.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
            }
            else {
                bgShape.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));
            }
            v1.getChildAt(i).invalidate();
        }
    }

    private void initializeUserData(boolean forOffline) throws IOException, JSONException {

        initializeCommonRestAdapter();
        // The rest adapter is set up on both paths. Offline mode is used when it is forced or when
        // there is no connection.
        if (forOffline || !Connectivity.isConnected(this)) {
            initializeOfflineMode();
        }
        else {
            getUserData();
            getColors();

        }
    }

    private void initializeUserSections(final InitialData data) {
        for (int i = 0; data.getUser().getSections().size() > i; i++) {
            Section section = data.getUser().getSections().get(i);
            // A "chrome" class name is cleared, so no side icon is looked up for it.
            if (section.getClassName() != null && section.getClassName().equals("chrome")) {
                section.className = null;
            }
            if (section.getClassName() != null) {
                // The drawable name is the lowercased class name plus "sidenew", e.g. "Feed"
                // becomes "feedsidenew". getIdentifier returns 0 when no such drawable exists.
                section.setSideIcon(res.getIdentifier(section.getClassName().toLowerCase() + "sidenew", "drawable", getPackageName()));
            }

            // Null or empty subsection lists are not sorted.
            if (section.getSubSections() != null && section.getSubSections().size() > 0) {

                Collections.sort(section.getSubSections(), new Comparator<SubSection>() {
                    @Override
                    public int compare(SubSection lhs, SubSection rhs) {
                        return Float.valueOf(lhs.getOrderNumber()).compareTo(Float.valueOf(rhs.getOrderNumber()));
                    }
                });

            }
            // A one-character title gets "n" appended, e.g. "X" becomes "Xn".
            if (section.getTitle().length() == 1) {
                section.setTitle(section.getTitle() + "n");
            }

            // Sections with class name "default" or titled "Instagram" are left out of the pager
            // list, though they stay in the saved data.
            if ((section.getClassName() == null || !section.getClassName().equals("default"))
                    && !section.getTitle().equals("Instagram")) {
                mItemArray.add(section);
            }
        }
        // Sorts sections by ascending order number. The moves below override this sort for the
        // type-4 section, forced to index 0, and the type-3 section, forced to index 1.
        Collections.sort(mItemArray, new Comparator<Section>() {
            @Override
            public int compare(Section lhs, Section rhs) {
                return Float.valueOf(lhs.getOrderNumber()).compareTo(Float.valueOf(rhs.getOrderNumber()));
            }
        });
        // Saved after the per-section cleanup and subsection sort, but before the synthetic "All"
        // and "Best" subsections and the reordering below.
        AppController.saveInitialData(data);

        for (int i = 0; mItemArray.size() > i; i++) {

            // An "All" tab is only prepended when there are at least two real subsections. Its id
            // is the section id plus "-100", and it always becomes tab index 0.
            if ((mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) && mItemArray.get(i).getSubSections().size() > 1) {
                SubSection subSec = new SubSection();
                subSec.setTitle("All");
                subSec.setLayout(mItemArray.get(i).getLayout());
                subSec.setLayoutType(mItemArray.get(i).getLayoutType());

                subSec.setId(mItemArray.get(i).getId() + "-100");
                mItemArray.get(i).getSubSections().add(0, subSec);

            }
        }

        for (int i = 0; mItemArray.size() > i; i++) {
            // The side menu takes types 1 and 5, and type 2 except "Instagram". It is filled
            // before the same iteration moves the type-4 section to the front.
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005") || ( mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002") && !mItemArray.get(i).getTitle().equals("Instagram") ) ) {
                mItemArrayForSideMenu.add(mItemArray.get(i));
            }
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000004")) {
                if (i != 0) {
                    mItemArray.add(0, mItemArray.get(i));
                    // Inserting at index 0 shifts the original up by one, so it now sits at i + 1.
                    // For example, with i = 3 the section is copied to 0 and the old entry, now at
                    // 4, is removed.
                    mItemArray.remove(i + 1);
                }
                // This section's subsections are replaced by exactly two: "All", then either its
                // first existing subsection or a fallback "Best" entry. After the earlier sort,
                // that first subsection has the lowest order number.
                ArrayList<SubSection> subsBest = new ArrayList<SubSection>();
                SubSection subsBestAll = new SubSection();
                subsBestAll.setLayout(mItemArray.get(0).getLayout());
                subsBestAll.setLayoutType(mItemArray.get(0).getLayoutType());
                subsBestAll.setTitle("All");
                subsBestAll.setId(mItemArray.get(0).getId() + "-100");

                subsBest.add(subsBestAll);
                if (mItemArray.get(0).getSubSections() != null && mItemArray.get(0).getSubSections().size() > 0) {
                    subsBest.add(mItemArray.get(0).getSubSections().get(0));
                }
                else {
                    SubSection subsBestOne = new SubSection();
                    subsBestOne.setLayout("layout-grid");
                    subsBestOne.setLayoutType(0);
                    subsBestOne.setTitle("Best");
                    subsBestOne.setId("11111111-0000-1001-0000-000000000000");
                    subsBestOne.orderNumber = 1.0F;
                    subsBest.add(subsBestOne);
                }
                mItemArray.get(0).setSubSections(subsBest);
            }
        }

        for (int i = 0; mItemArray.size() > i; i++) {
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000003")) {
                if (i != 1) {
                    mItemArray.add(1, mItemArray.get(i));
                    // Same shift as above. For i greater than 1, the copy lands at 1 and the
                    // original has moved to i + 1.
                    mItemArray.remove(i + 1);
                }
                // This section keeps only a single "All" subsection. Any subsections it had are
                // dropped.
                ArrayList<SubSection> subsHighlights = new ArrayList<SubSection>();
                SubSection highlightsAllSubSection = new SubSection();
                highlightsAllSubSection.setLayout(mItemArray.get(1).getLayout());
                highlightsAllSubSection.setLayoutType(mItemArray.get(1).getLayoutType());
                highlightsAllSubSection.setTitle("All");
                highlightsAllSubSection.setId(mItemArray.get(1).getId() + "-100");
                subsHighlights.add(highlightsAllSubSection);
                mItemArray.get(1).setSubSections(subsHighlights);
            }
        }
        saveSections();
        setConnectedSectionsInAllArray();
    }

}
