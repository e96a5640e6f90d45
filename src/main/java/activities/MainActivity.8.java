package activities;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.firebase.auth.FirebaseAuth;
import com.newstab.R;

import dashboard.FeedFragmentMaterial;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import daltador.main.AnalyticsHelper;
import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import java.util.ArrayList;
import material_viewpager.MaterialViewPagerHelper;
import model.Country;
import model.Section;

import util.IabBroadcastReceiver;
import util.IabHelper;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener, CountrySelect.OnListItemClickListener, IabBroadcastReceiver.IabBroadcastListener {

    private boolean isFirstTimeOpened = true;
    private Resources res;
    private CoverFlowView mCoverflow;
    private TextView categoriesTitle;
    private ArrayList<Section> mItemArray = new ArrayList<>();
    private SectionsViewPager sectionsPager;
    private Toolbar toolbar;
    private ViewPager viewPagerMaterial;
    private PagerSlidingTabStrip slidingTabsMaterial;
    private Animation textShow;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Stays true until a country is picked. onItemClicked then tears down billing itself, and
     * onDestroy skips it.
     */
    private boolean shouldDestroyIabHelper = true;
    private Menu mMenu;
    private boolean isAppInitialized;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String managingCategoryFromMainActivity = "";
    private BottomNavigationView bottomNavigationView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    //flag to catch double back press intent
    private boolean doubleBackToExitPressedOnce;

    @Override
    public void onBackPressed() {

        //closing drawer on back press
        if (mDrawerLayout != null) {
            // Back first closes an open drawer, then the country list, then the comments panel.
            // Only when none of these is open does the exit check apply.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
                return;
            }
        }

        if (findViewById(R.id.countries_list_cont).getVisibility() == View.VISIBLE) {

            findViewById(R.id.countries_list_cont).setVisibility(View.GONE);
            findViewById(R.id.countries_list_cont).startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_shrink_fade_out_from_bottom));

        } else if (findViewById(R.id.comments_cont).getVisibility() == View.VISIBLE) {

            ((RelativeLayout) findViewById(R.id.comments_cont)).setVisibility(View.GONE);

        } else {
            // check if the user clicked twice in back button to finish activity
            if (doubleBackToExitPressedOnce) {
                // This sends the task to the background rather than finishing the activity, so the
                // activity is not destroyed here.
                moveTaskToBack(true);
                return;
            }

            this.doubleBackToExitPressedOnce = true;

            AppController.showToast("Click again to exit", this);

            // A second back press within 3000 ms counts as the double press. After that the flag
            // resets and a new toast is needed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        if (null != mDrawerToggle)
            mDrawerToggle.onConfigurationChanged(newConfig);

        try {
            if (viewPagerMaterial != null) {
                // A change in configuration re-binds the pages. An IllegalStateException or
                // NullPointerException from the adapter is logged and ignored.
                if (viewPagerMaterial.getAdapter() != null)
                    viewPagerMaterial.getAdapter().notifyDataSetChanged();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationEnvironment.initializeFabric(this);
        ApplicationEnvironment.initializeFacebook(this);
        AnalyticsHelper.initializeApp(getApplication());

        // When the user is not signed in, no layout is set and mainInit does not run, but the SDK
        // setup above has already happened.
        if (!checkIfUserIsSignedIn())
            return;

        setContentView(R.layout.activity_main);
        mainInit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The pager receives the menu before it is inflated and stored.
        if (sectionsPager != null)
            sectionsPager.setMenu(menu);

        mMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, mMenu);

        String layoutType = AppController.getLayoutType(PagerSlidingTabStrip.getSelectedFeedIndex());
        // Menu items are addressed by position in R.menu.main. Item 2 is checked whenever the
        // current feed's layout is not the card layout. Item 3 mirrors the dark theme flag.
        mMenu.getItem(2).setChecked(layoutType.equals(getResources().getString(R.string.card_layout)) ? false : true);
        mMenu.getItem(3).setChecked(AppController.isDarkThemeApplied() ? true : false);

        setOverflowButtonColor();

        return true;
    }

    @Override
    protected void onDestroy() {

        try {
            // If super.onDestroy throws NullPointerException, the method returns early. The pager
            // helper is then not unregistered and billing is not torn down.
            super.onDestroy();
        } catch (NullPointerException ex) {
            return;
        }

        MaterialViewPagerHelper.unregister(this);

        if (shouldDestroyIabHelper && AppController.getBillingHelper() != null)
            try {
                // Dispose runs before unregistering. If it throws IabAsyncInProgressException, the
                // receiver stays registered and the helper is not cleared.
                AppController.getBillingHelper().dispose();
                unregisterReceiver(mBroadcastReceiver);
                AppController.setBillingHelper(null);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

    }

    @Override
    public void onItemClicked(Country country, int position) {
        // Cleared so that onDestroy does not dispose the billing helper or unregister the receiver
        // a second time.
        shouldDestroyIabHelper = false;

        if (AppController.getBillingHelper() != null) {

            try {
                // This order is the reverse of onDestroy. If unregistering throws
                // IllegalArgumentException, dispose is skipped and the helper stays set.
                unregisterReceiver(mBroadcastReceiver);
                AppController.getBillingHelper().dispose();
                AppController.setBillingHelper(null);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        FeedFragmentMaterial activeFeedFragment = getActiveFeedFragment();
        if (activeFeedFragment != null)
            activeFeedFragment.setSelectedCountry(country);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.layout_switch:
                AppController.logUserAction("Switch layout (mini/large cards)");
                layoutSwitch(item);
                return true;

            case R.id.theme_switch:
                AppController.logUserAction("Switch theme (dark/light)");
                themeSwitch(item);
                return true;

            case R.id.font_settings:
                AppController.logUserAction("Open font settings");
                showDisplaySettingsCont();
                return true;
            case R.id.action_mark_as_read:
                AppController.logUserAction("Mark feed as read/unread");
                markAsReadUnread();
                return true;
            case R.id.action_add_content:

                if (!Connectivity.isConnected(this)) {
                    AppController.showToast("Not available while offline.", this);
                    // Unlike the other offline branches this one returns false, so the item is not
                    // reported as handled.
                    return false;
                }

                AppController.logUserAction("Open add_feed screen");
                // commit writes synchronously, so the tip flag is stored before AddContent starts.
                getSharedPreferences("userTips", Context.MODE_PRIVATE).edit().putBoolean("tip3", true).commit();

                // Records the category active when AddContent was opened.
                managingCategoryFromMainActivity = SectionsViewPager.getCategorySelected();
                Intent launchSearchTopic = new Intent(MainActivity.this, AddContent.class);
                startActivity(launchSearchTopic);
                return true;

            case R.id.manage_section:

                AppController.logUserAction("Open manage section menu");

                if (!Connectivity.isConnected(this)) {
                    AppController.showToast("Not available while offline.", this);
                    return true;
                }

                // Category index 0 is Homepage and index 1 is Pinned. Neither can be managed.
                if (SectionsViewPager.getCategorySelectedIndex() == 0) {
                    AppController.showToast("Not possible to manage Homepage", this);
                    return true;
                }

                if (SectionsViewPager.getCategorySelectedIndex() == 1) {
                    AppController.showToast("Not possible to manage Pinned items", this);
                    return true;
                }

                manageSection(SectionsViewPager.getCategorySelected(), SectionsViewPager.getCategorySelectedIndex());
                return true;

            case R.id.manage_feed:

                AppController.logUserAction("Open manage feed menu");

                if (!Connectivity.isConnected(this)) {
                    AppController.showToast("Not available while offline.", this);
                    return true;
                }

                if (SectionsViewPager.getCategorySelectedIndex() == 0) {
                    AppController.showToast("Not possible to manage Homepage", this);
                    return true;
                }

                if (SectionsViewPager.getCategorySelectedIndex() == 1) {
                    AppController.showToast("Not possible to manage Pinned Items", this);
                    return true;
                }

                if (getPageCount(SectionsViewPager.getCategorySelectedId()) == 0)
                    return true;

                // With more than one page, tab index 0 cannot be managed. With exactly one page,
                // index 0 is allowed.
                if (getPageCount(SectionsViewPager.getCategorySelectedId()) > 1
                        && PagerSlidingTabStrip.getSelectedFeedIndex() == 0) {
                    return true;
                }

                manageFeed();
                return true;

            case R.id.feedback:

                showFeedbackRateUsDialog();
                return true;

            case R.id.share_newstab:

                // share app
                AppController.shareNewstab(MainActivity.this);
                return true;

            case R.id.buy_premium:

                Intent select_plan = new Intent(this, GetPremium.class);
                startActivity(select_plan);
                return true;

            default:
                if (mDrawerToggle.onOptionsItemSelected(item))
                    return true;
                else
                    return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // mMenu is taken from here only if onCreateOptionsMenu has not set it yet.
        if (mMenu == null)
            mMenu = menu;

        // Positions 4, 5 and 2 must match the order in R.menu.main, so reordering that menu
        // changes which items get enabled here.
        if (SectionsViewPager.getCategorySelectedIndex() == 0 || SectionsViewPager.getCategorySelectedIndex() == 1)
            mMenu.getItem(4).setEnabled(false);
        else
            mMenu.getItem(4).setEnabled(true);

        // Item 5 is disabled for Homepage and Pinned, for the "All" feed, for categories with no
        // pages, and for Twitter feeds whose name has neither "#" nor "@".
        if (SectionsViewPager.getCategorySelectedIndex() == 0
                || SectionsViewPager.getCategorySelectedIndex() == 1
                || PagerSlidingTabStrip.getSelectedFeed().equals("All")
                || getPageCount(SectionsViewPager.getCategorySelectedId()) == 0
                || (SectionsViewPager.getCategorySelected().equals(res.getString(R.string.twitter))
                && !PagerSlidingTabStrip.getSelectedFeed().contains("#")
                && !PagerSlidingTabStrip.getSelectedFeed().contains("@"))) {
            mMenu.getItem(5).setEnabled(false);
        } else
            mMenu.getItem(5).setEnabled(true);

        if (SectionsViewPager.getPageCount(SectionsViewPager.getCategorySelectedId()) == 0)
            mMenu.getItem(2).setEnabled(false);
        else
            mMenu.getItem(2).setEnabled(true);

        if (AppController.isPremiumAccount())
            mMenu.findItem(R.id.buy_premium).setVisible(false);
        else {
            SpannableString s = new SpannableString("Upgrade to Premium");
            // Both spans cover the whole title with flags 0.
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            s.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, s.length(), 0);
            mMenu.findItem(R.id.buy_premium).setTitle(s);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.w("idle123", "resume");

        // Dynamic links are checked only once initialization has finished.
        if (isAppInitialized)
            checkForDynamicLink();

        // Names containing "guest" are never shown in the header.
        if (AppController.getUser_2() != null && !AppController.getUser_2().getFullName().contains("guest"))
            ((TextView) findViewById(R.id.userName)).setText(AppController.getUser_2().getFullName());

        AppController.logActivityName("Dashboard " + getClass().getSimpleName().toString());
        AppController.logTokenKeyValue(getToken());

        String categorySelectedId = SectionsViewPager.getCategorySelectedId();

        // Refresh happens only after the first open, when another screen has requested it and the
        // device is online.
        if (!isFirstTimeOpened && AppController.getShouldRefreshDashboard() && Connectivity.isConnected(this))
            refreshDashboard(categorySelectedId);

        //set selected Category Tab to the same on return in case it is different
        if (!isFirstTimeOpened && SectionsViewPager.getSelectedCategoryIndexById(categorySelectedId) == 0 && bottomNavigationView != null)
            bottomNavigationView.getMenu().findItem(R.id.home).setChecked(true);
        else if (!isFirstTimeOpened && SectionsViewPager.getSelectedCategoryIndexById(categorySelectedId) == 1 && bottomNavigationView != null)
            bottomNavigationView.getMenu().findItem(R.id.pin).setChecked(true);
        else if (!isFirstTimeOpened && bottomNavigationView != null)
            bottomNavigationView.getMenu().findItem(R.id.library).setChecked(true);

        if (viewPagerMaterial != null) {
            FeedFragmentMaterial activeFeedFragment = getActiveFeedFragment();
            if (activeFeedFragment != null)
                activeFeedFragment.findArticlesAndRefreshThem(false);
        }

        if (AppController.getShouldChangeTheme()) {
            setTheme();
            AppController.setShouldChangeTheme(false);
        }

        // The flag is cleared whether or not a refresh ran, so a request made while offline or on
        // first open is dropped.
        AppController.setShouldRefreshDashboard(false);
        System.gc();
    }

    @Override
    public void onSelectionChanged(CoverFlowView coverflow, int position) {
        sectionsPager.setCurrentItem(position);

        /* Initialize and open the article list with animation*/
        new Handler().postDelayed(new Runnable() {
            public void run() {

                sectionsPager.setVisibility(View.VISIBLE);
                sectionsPager.startAnimation(textShow);

                toolbar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(textShow);

                boolean isItTwitterCategory;

                isItTwitterCategory = SectionsViewPager.getCategorySelected().equals(res.getString(R.string.twitter));

                if (SectionsViewPager.getCategorySelectedIndex() == 0
                        || SectionsViewPager.getCategorySelectedIndex() == 1
                        || (getPageCount(SectionsViewPager.getCategorySelectedId()) > 0
                        && isItTwitterCategory == false
                        || isItTwitterCategory
                        && AppController.checkIfSocialAccountIsConnected(SectionsViewPager.getCategorySelected().equals("Instagram") == false ? 2 : 1))) {

                    slidingTabsMaterial.setVisibility(View.VISIBLE);
                    slidingTabsMaterial.startAnimation(textShow);
                }

            }
        }, 300);

        // The cover flow and title are hidden at once. The pager, toolbar and tabs appear 300 ms
        // later with the text animation.
        mCoverflow.setVisibility(View.INVISIBLE);
        categoriesTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSelectionChanging(CoverFlowView coverflow, int position) {
        // position must be a valid index into mItemArray, so the cover flow's items must stay in
        // step with this list.
        categoriesTitle.setText(mItemArray.get(position).getTitle());
    }

    @Override
    public void onSelectionClicked(CoverFlowView coverflow, int position) {
    }

    @Override
    public void onSelectionLongClicked(CoverFlowView coverflow, int position) {
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null && mAuth != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    @Override
    public void receivedBroadcast() {

        try {
            // If another asynchronous billing call is running, this inventory query is silently
            // skipped.
            AppController.getBillingHelper().queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public void removeOnGlobalLayoutListener(View v, OnGlobalLayoutListener listener) {
        // API levels below 16 only have the older method name, removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void setOverflowButtonColor() {

        final String overflowDescription = getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final ArrayList<View> outViews = new ArrayList<>();

                decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                if (outViews.isEmpty()) {
                    return;
                }
                // The first view whose content description matches the overflow text is assumed to
                // be an AppCompatImageView. Any other type makes this cast throw.
                AppCompatImageView overflow = (AppCompatImageView) outViews.get(0);
                overflow.setColorFilter(Color.WHITE);
                // The listener removes itself only after the button is found. Until then it runs
                // on every layout pass.
                removeOnGlobalLayoutListener(decorView, this);
            }
        });
    }

    public void showSignInCont() {
        // The region tip shows only once and only while the ad container is hidden. The 500 ms
        // delay gives the active fragment time to have its country image.
        if (getSharedPreferences("userTips", Context.MODE_PRIVATE).getBoolean("tip2", false) == false
                && findViewById(R.id.ad_cont).getVisibility() == View.GONE)
            new Handler().postDelayed(new Runnable() {
                public void run() {

                    FeedFragmentMaterial material = getActiveFeedFragment();
                    Drawable countryDrawable = null;

                    if (material != null)
                        if (material.getCountryImageView() != null)
                            countryDrawable = material.getCountryImageView().getDrawable() != null
                                    ? material.getCountryImageView().getDrawable().getConstantState().newDrawable() : null;

                    if (countryDrawable != null) {
                        // The tip flag is set only when a region image exists, so the tip is
                        // offered again on a later call if it is missing.
                        getSharedPreferences("userTips", Context.MODE_PRIVATE).edit().putBoolean("tip2", true).commit();
                        ImageView countryImageView = material.getCountryImageView();
                        AppController.showMaterialTip(countryImageView, MainActivity.this, "Confirm Your Region", res.getString(R.string.region_tip), countryDrawable, true);
                    }

                }
            }, 500);
    }

    public void showSignInOptions() {
        final RelativeLayout signInCont = (RelativeLayout) findViewById(R.id.sign_in_cont);
        signInCont.setVisibility(View.VISIBLE);

        Animation slide_in = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);
        final Animation slide_out_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);
        Animation shrink_in = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        shrink_in.setDuration(700);

        final Animation shrink_out = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        shrink_out.setDuration(700);

        final LinearLayout signInMain = (LinearLayout) findViewById(R.id.sign_in_main);
        signInMain.startAnimation(slide_in);
        final LinearLayout signInBack = (LinearLayout) findViewById(R.id.sign_in_back);
        signInBack.startAnimation(shrink_in);

        TextView redirectSignIn = (TextView) findViewById(R.id.redirect_sign_in);
        redirectSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsHelper.createEvent(getApplicationContext(), "USER_PROCEED_BOTTOM_SLIDER");
                AnalyticsHelper.createEvent(getApplicationContext(), "USER_GO_TO_SIGN_IN");

                // Resets the tip counter before leaving for sign-in.
                getSharedPreferences("userTips", Context.MODE_PRIVATE).edit().putInt("tipThreeCounter", 0).apply();

                // mark the stored user e-mail as signed out
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString(getSharedPreferences("TokenKey", Context.MODE_PRIVATE).
                        getString("userEmail", ""), "acc_signed_out").apply();

                redirectToSignInScreen(true);

            }
        });

        TextView skip_sign_in = (TextView) findViewById(R.id.continue_as_a_guest);
        skip_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                signInMain.startAnimation(slide_out_bottom);
                signInBack.startAnimation(shrink_out);

                // The 700 ms delay matches the fade-out duration set above, so the container is
                // hidden after the backdrop has faded.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        AnalyticsHelper.createEvent(getApplicationContext(), "USER_PROCEED_BOTTOM_SLIDER");
                        AnalyticsHelper.createEvent(getApplicationContext(), "USER_CONTINUE_AS_GUEST");

                        signInCont.setVisibility(View.GONE);

                        FeedFragmentMaterial material = getActiveFeedFragment();
                        Drawable countryDrawable = null;

                        if (material != null)
                            if (material.getCountryImageView() != null)
                                countryDrawable = material.getCountryImageView().getDrawable() != null
                                        ? material.getCountryImageView().getDrawable().getConstantState().newDrawable() : null;

                        if (countryDrawable != null) {
                            getSharedPreferences("userTips", Context.MODE_PRIVATE).edit().putBoolean("tip2", true).commit();
                            AppController.showMaterialTip(material.getCountryImageView(), MainActivity.this, "Confirm Your Region", res.getString(R.string.region_tip), countryDrawable, true);
                        }

                    }
                }, 700);


            }
        });
    }

    public void updateAdsContainer() {
        ((ProgressBar) findViewById(R.id.load_progress)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.load_completed)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.load_status)).setText("Start reading");
    }

}
