/*
 * Shows one digest's articles as swipeable pages in a ViewPager, with a welcome page in front and
 * two trailing placeholder pages after them. onCreate and onNewIntent both go through
 * initializeDigestPager. That method loads the digest and its articles through AppController,
 * builds the adapter, and wires the page-change, close and overflow handlers. mCurrentArticle and
 * mPreviousArticle track the selected page, so the page being left is marked read on swipe, close
 * and back. When AppController holds neither a Firebase user nor a billing helper, onCreate also
 * starts Firebase sign-in and Google Play billing setup, and the resulting inventory goes to
 * AppController.setPremiumConf.
 */
package activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.newstab.R;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import almelio.DigestFragment;
import almelio.DigestPagerAdapter;
import almelio.SwipeDigestFragment;
import almelio.WelcomeDigestFragment;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;

import java.util.ArrayList;

import model.Article;
import model.Digest;
import model.InitialData;

import org.json.JSONArray;

import util.IabBroadcastReceiver;
import util.IabHelper;
import util.IabResult;
import util.Inventory;

/**
 * Implements the broadcast listener so that receivedBroadcast can query the inventory again when
 * purchases change.
 */
public class DigestPager extends AppCompatActivity implements
        IabBroadcastReceiver.IabBroadcastListener{

    /**
     * Created and registered only after billing setup succeeds, so it stays null when setup fails
     * or is never started.
     */
    private IabBroadcastReceiver mBroadcastReceiver;
    private ViewPager           mPager;

    /**
     * Pager positions, not indexes into the loaded article list, because position 0 is the welcome
     * page. Both start at 0.
     */
    private int                 mCurrentArticle, mPreviousArticle;
    /**
     * Read from the "is_from_garsalia" extra on every initializeDigestPager call. It decides
     * whether leaving the pager finishes this activity or opens the dashboard.
     */
    private boolean             isFromReader;
    /**
     * Holds the three premium SKU ids as a JSON array, built once billing setup succeeds.
     */
    private JSONArray           skuArray;

    /**
     * Loaded in onCreate with a 700 ms duration and used to fade the display-settings backdrop in
     * and out.
     */
    private Animation           animationFadeIn, animationFadeOut;

    private FirebaseAuth                    mAuth;
    private FirebaseAuth.AuthStateListener  mAuthListener;

    /**
     * Receives results of inventory queries from connectToGooglePlay and receivedBroadcast. It
     * returns without changes when the billing helper has been cleared, the inventory is null or
     * the query failed. Otherwise it hands the inventory to AppController.setPremiumConf.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (AppController.getBillingHelper() == null || inventory == null) return;
            // Is it a failure?

            if (result.isFailure()) {
                return;
            }
            AppController.setPremiumConf(inventory);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digest_main);


        // A non-null saved state means the system is recreating the activity. Outside multi-window
        // mode it rebuilds the dashboard and closes instead of restoring the pager. The SDK check
        // comes first because isInMultiWindowMode exists only from API 24.
        if(savedInstanceState != null) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode()) {
                AppController.reinitializeDashboard(this);

                finish();
                return;
            }
        }

        ApplicationEnvironment.initializeFabric(DigestPager.this);
        ApplicationEnvironment.initializeFacebook(this);

        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        animationFadeIn.setDuration(700);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        animationFadeOut.setDuration(700);

        // Can finish the activity and return early when the digest is missing or empty. onCreate
        // still goes on to set up the status bar and services afterwards.
        initializeDigestPager(getIntent());

        AppHelper.initializeStatusBar(this);

        // Both being null means neither service has been set up yet, so later launches reuse what
        // AppController already holds.
        if(AppController.getFirebaseUser() == null && AppController.getBillingHelper() == null) {

            initializeFirebase();

            connectToGooglePlay();
        }
    }

    /**
     * A relaunch that reaches this existing instance rebuilds the whole pager from the new
     * intent's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        initializeDigestPager(intent);
    }

    @Override
    protected void onResume() {

        super.onResume();

        //log activity SUCCESSFULLY loaded up
        AppController.logActivityName(getClass().getSimpleName().toString());
    }

    /**
     * Creates the shared billing helper through AppController and starts its asynchronous setup.
     * On success it registers for purchase-update broadcasts and queries the inventory for the
     * three premium SKUs.
     */
    private void connectToGooglePlay() {

        AppController.initializeBillingHelper(this);
        // Create and start the helper

        AppController.getBillingHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                // The helper can be disposed before the setup callback arrives, so the callback
                // checks for that before doing anything.
                if (AppController.getBillingHelper() == null) return;

                if (!result.isSuccess()) {
                    // Log that we couldn't set up google play
                    Log.d("ContentValues", "Problem setting up In-app Billing: " + result);

                } else {

                    // add the premium products to our skuArray
                    ArrayList<String> skuList = new ArrayList<String> ();
                    skuList.add(AppController.SKU_PREMIUM);
                    skuList.add(AppController.SKU_PREMIUM_50);
                    skuList.add(AppController.SKU_PREMIUM_LIFETIME);
                    skuArray = new JSONArray(skuList);

                    // Register for broadcast messages about updated purchases.
                    mBroadcastReceiver = new IabBroadcastReceiver(DigestPager.this);
                    // The Play Store sends this action when purchases change. The receiver then
                    // calls receivedBroadcast.
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    // IAB is fully set up. Now, lets get an inventory of stuff we own.
                    try {
                        // The same SKU list is passed as both the in-app and the subscription
                        // list. The result goes to mGotInventoryListener.
                        AppController.getBillingHelper().queryInventoryAsync(
                                true,
                                skuList,
                                skuList,

                                mGotInventoryListener);

                    } catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
                        // Either another async billing operation is running or the helper is not
                        // ready. The query is skipped and the premium state stays as it was.
                        return;
                    }
                }
            }
        });
    }

    /**
     * Loads the digest named by the intent's "digestId" extra (0 when absent) and its articles,
     * then filters and pads the article list and configures the pager. It finishes the activity
     * when the digest cannot be found or has no articles. This method runs again on each new
     * intent, so every listener it installs is replaced, not added to.
     */
    public void initializeDigestPager(Intent intentPassedFromDashboard)
    {
        Intent  intent = intentPassedFromDashboard;

        // The one-time-download flag goes to the digest lookup, to the read-state save and to the
        // adapter, which keeps those digests apart from the user's regular ones.
        final boolean isOneTimeDownload = intent.getBooleanExtra("is_one_time_download", false);

        // Step 1: Get digest by the id passed in the intent
        Digest digest = AppController.getDigestByDigestId(this, intent.getIntExtra("digestId", 0), isOneTimeDownload);

        // The digest id falls back to 0 when the extra is missing, and the lookup returns null
        // when no digest matches.
        if(digest == null) {
            AppController.showToast("Digest is no longer in a list of your digests", DigestPager.this);
            finish();
            return;
        }

        // STEP 3.1: Get articles of the digest
        ArrayList<Article> articles = AppController.loadFeed(this, intent.getStringExtra("ID"), Integer.toString(digest.getDigestId()));

        // save read state of this digest
        AppController.saveDigestReadState(this, digest.getDigestId(), isOneTimeDownload);

        // This check runs before filtering. A list in which every article lacks both an alias and
        // a URL gets past it and ends up with only the padding pages.
        if(articles.size() == 0) {
            AppController.showToast("Digest is empty", DigestPager.this);
            finish();
            return;
        }

        // Drops articles that have neither an alias nor a full-article URL. Decrementing i
        // re-checks the element that shifted into the freed slot. For [A, B, C], where A and B
        // have no link, A is removed at index 0, i goes back to 0, B is removed, and C is kept.
        for(int i = 0; articles.size() > i; i++)
        {
            if (articles.get(i).getAlias() == null && articles.get(i).getUrlToFullArticle() == null) {
                articles.remove(i);
                i--;
            }
        }

        isFromReader = intent.getBooleanExtra("is_from_garsalia", false);

        //add welcome article
        articles.add(0, new Article(true));
        // With the welcome entry at index 0 and these two trailing entries, 3 real articles give 6
        // pages, and the real articles sit at positions 1 to 3. The adapter decides which fragment
        // each flagged entry becomes.
        articles.add(new Article(true));
        articles.add(new Article(true));

        // STEP 4: Config view pager
        mPager = (ViewPager) findViewById(R.id.view_pager);

        DigestPagerAdapter adapter = new DigestPagerAdapter (getSupportFragmentManager(),
                articles, digest, isOneTimeDownload, this);

        mPager.setAdapter(adapter);

        // Keeps one page alive on each side of the current one.
        mPager.setOffscreenPageLimit(1);

        // The transformer applies a parallax effect to the view with id image inside each page.
        ViewPager.PageTransformer transformer = new ParallaxPagerTransformer(R.id.image);
        mPager.setPageTransformer(false, transformer);

        // With clipToPadding off, the 40 px side padding lets the neighbouring pages show at the
        // edges, and the 20 px margin separates them. All values are in pixels.
        mPager.setClipToPadding(false);
        mPager.setPadding(40, 0, 40, 0);
        mPager.setPageMargin(20);

        // Without this, each call from onNewIntent would stack another listener on the same pager.
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // mark previously viewed article as read, if position moved away from current article
                mPreviousArticle = mCurrentArticle;
                mCurrentArticle = position;

                // The page just left is marked read. markArticleAsRead does nothing for positions
                // whose fragment is not a DigestFragment.
                markArticleAsRead(mPreviousArticle);

                // Position 1 is the first real article. The first time the user ever reaches it,
                // "swipe_tip" is committed as false and the welcome page updates its header, so
                // this happens once per install of the preference.
                if(position == 1) {
                    if(PreferenceManager.getDefaultSharedPreferences(DigestPager.this).getBoolean("swipe_tip", true)) {
                        PreferenceManager.getDefaultSharedPreferences(DigestPager.this).edit().putBoolean("swipe_tip", false).commit();

                        WelcomeDigestFragment welcomeDigestFragment = getWelcomeFragment();
                        if(welcomeDigestFragment != null)
                            welcomeDigestFragment.notifyHeaderItem();
                    }
                }

                // Non-null only when the newly selected page holds a SwipeDigestFragment. Reaching
                // such a page leaves the pager after 130 ms, either by finishing back to the
                // caller or by opening the dashboard.
                SwipeDigestFragment currentDigestFrag = getDigestSwipeFragment();
                if(currentDigestFrag != null){
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {

                            if(isFromReader) {
                                finish();

                                return;
                            } else
                                AppController.openDashboard(DigestPager.this);

                        }
                    }, 130);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The overflow listener receives the filtered list, which includes the padding entries.
        findViewById(R.id.digest_overflow).setOnClickListener(new OverflowListener(digest.getDigestId(), articles));

        // Marks the visible page read before leaving. Like the swipe-out path, it finishes when
        // "is_from_garsalia" is set and otherwise opens the dashboard.
        findViewById(R.id.digest_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markArticleAsRead(mCurrentArticle);

                if(intent.getBooleanExtra("is_from_garsalia", false)) {
                    finish();

                    return;
                } else {
                    AppController.openDashboard(DigestPager.this);
                }
            }
        });

        // This local holds the same extra as the isFromReader field, re-read from the same intent.
        boolean isFromReader = intent.getBooleanExtra("is_from_garsalia", false);

        // Outside that flow, the stored initial data is reloaded, its user becomes the current
        // one, and this digest's section and feed are recorded as last active.
        if(!isFromReader) {
            InitialData initialData = AppController.loadInitialData();
            AppController.setUser(initialData.getUser());
            AppController.setLastActiveInUserData(initialData, digest.getSectionId(), digest.getFeedId());
        }

        // "TRENDING" digests and all other load types log different analytics events.
        if(!isFromReader) {
            if (digest.getLoadType().equals("TRENDING"))
                AnalyticsHelper.createEvent(DigestPager.this, "BOMN_DIGEST_OPENED");

            else AnalyticsHelper.createEvent(DigestPager.this, "CUSTOM_DIGEST_OPENED");
        }
    }

    /**
     * Registers a listener that, on every auth state change, either stores the signed-in user and
     * initializes the database or starts loginToFirebase. The listener is removed again in onStop.
     */
    public void initializeFirebase() {

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {

                // With a signed-in user, AppController keeps that user and initializes the
                // database. Otherwise sign-in is attempted.
                if (firebaseAuth.getCurrentUser() != null) {

                    AppController.setFirebaseUser(mAuth.getCurrentUser());

                    AppController.initializeFirebaseDatabase();
                } else loginToFirebase();

            }
        };

        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Signs in to Firebase with an email and password both derived from the current user's full
     * name. If sign-in fails, it tries to create an account with the same pair. It needs mAuth
     * from initializeFirebase and a user in AppController, and otherwise returns.
     */
    public void loginToFirebase() {

        if(AppController.getUser_2() == null || mAuth == null) return;

        String email = AppController.getUser_2().getFullName();

        // For names containing "guest", the email becomes the second underscore-separated part.
        // For a name "guest_a@b" the email is "a@b".
        if(email.contains("guest")) {
            email = email.split("_")[1];
        }

        final String finalEmail = email;

        String passwd;

        // The password is everything before the first "@" of the unmodified full name. For
        // "guest_a@b" that gives "guest_a".
        passwd = AppController.getUser_2().getFullName().split("@")[0];

        final String finalPasswd = passwd;

        // The outer listener acts only on failure and then tries account creation with the same
        // email and password.
        mAuth.signInWithEmailAndPassword(email, passwd)
                .addOnCompleteListener(DigestPager.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (!task.isSuccessful()) {

                            mAuth.createUserWithEmailAndPassword(finalEmail, finalPasswd)
                                    .addOnCompleteListener(DigestPager.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {

                                            } else {

                                            }
                                        }
                                    });
                        }
                    }
                });

    }

    /**
     * Sets the seek bar to the given progress before attaching its listener, so restoring the
     * value on the first setup does not write it back. Each later change commits "fontSize_new"
     * and refreshes the pager.
     */
    private void initializeManageFontSiteSetting(int progressFromOuter, final SharedPreferences displaySettingsPrefs) {

        SeekBar fontSizeSeekBar;
        // STEP 4.1: Config Manage Font Size container
        fontSizeSeekBar = (SeekBar) findViewById(R.id.fontSeekBar);
        fontSizeSeekBar.setProgress(progressFromOuter);

        // Change Font Size on change in seekBar
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedPreferences.Editor prefsEditor = displaySettingsPrefs.edit();
                String keys = "fontSize_new";
                // The value is committed on every move, so pages redraw live while the panel is
                // open. Cancel restores the value captured when the panel opened.
                prefsEditor.putInt(keys, progress);
                prefsEditor.commit();

                mPager.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Each button id maps to a font family from 1 to 3, which is committed as "fontFamily". The
     * option backgrounds are then recoloured and the pager refreshed. An id that matches no case
     * writes nothing but still highlights option 1.
     */
    private class OnFontChangeListener implements  View.OnClickListener{
        SharedPreferences   mDisplaySettingsPrefs;

        private OnFontChangeListener(SharedPreferences displaySettingsPrefs) {
            this.mDisplaySettingsPrefs = displaySettingsPrefs;
        }

        @Override
        public void onClick(View v) {

            SharedPreferences.Editor prefsEditor = mDisplaySettingsPrefs.edit();
            int fontFamilyValue = 1;

            switch (v.getId()) {

                case R.id.font_family_1:
                    fontFamilyValue = 1;
                    prefsEditor.putInt("fontFamily", fontFamilyValue);
                    break;

                case R.id.font_family_2:
                    fontFamilyValue = 2;
                    prefsEditor.putInt("fontFamily", fontFamilyValue);
                    break;

                case R.id.font_family_3:
                    fontFamilyValue = 3;
                    prefsEditor.putInt("fontFamily", fontFamilyValue);
                    break;
            }

            prefsEditor.commit();

            LinearLayout fontFamiliesCont = (LinearLayout) findViewById(R.id.font_family_cont);

            GradientDrawable fontFamilyOptionDrawable;
            for(int fontFamilyOption = 0; fontFamiliesCont.getChildCount() > fontFamilyOption; fontFamilyOption++) {

                // Children without a GradientDrawable background are skipped, so only real option
                // tiles change colour.
                if(fontFamiliesCont.getChildAt(fontFamilyOption).getBackground() instanceof  GradientDrawable) {

                    fontFamilyOptionDrawable = (GradientDrawable)fontFamiliesCont.getChildAt(fontFamilyOption).getBackground();
                    // Options are 1-based and children 0-based. Family 2 highlights child 1 in
                    // yellow and greys the others, which assumes the children are laid out in
                    // family order.
                    if(fontFamilyOption == fontFamilyValue - 1)
                        fontFamilyOptionDrawable.setColor(getResources().getColor(R.color.yellowLight));
                    else fontFamilyOptionDrawable.setColor(getResources().getColor(R.color.lightGrayPlus));
                }

            }

            mPager.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Gives each of the three buttons its own change listener and sets the typeface of buttons 1
     * and 3. It then highlights the saved family with the same child-index rule the listener uses.
     */
    private void initializeFontFamilySetting(int fontFamilyValue, SharedPreferences displaySettingsPrefs) {

        Button fontFamily1Button, fontFamily2Button, fontFamily3Button;

        fontFamily1Button = (Button) findViewById(R.id.font_family_1);
        fontFamily1Button.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));

        fontFamily1Button.setTypeface(AppController.getGeorgiaFont());

        fontFamily2Button = (Button) findViewById(R.id.font_family_2);
        fontFamily2Button.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));

        fontFamily3Button = (Button) findViewById(R.id.font_family_3);
        fontFamily3Button.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));
        fontFamily3Button.setTypeface(AppController.getRalewayFont());

        LinearLayout fontFamiliesCont = (LinearLayout) findViewById(R.id.font_family_cont);
        GradientDrawable fontFamilyOptionDrawable;
        for(int fontFamilyOption = 0; fontFamiliesCont.getChildCount() > fontFamilyOption; fontFamilyOption++) {

            if(fontFamiliesCont.getChildAt(fontFamilyOption).getBackground() instanceof  GradientDrawable) {

                fontFamilyOptionDrawable = (GradientDrawable)fontFamiliesCont.getChildAt(fontFamilyOption).getBackground();
                if(fontFamilyOption == fontFamilyValue - 1)
                    fontFamilyOptionDrawable.setColor(getResources().getColor(R.color.yellowLight));
                else fontFamilyOptionDrawable.setColor(getResources().getColor(R.color.lightGrayPlus));
            }

        }

    }

    /**
     * Each instance is bound to one 1-based theme option. A click commits that option as
     * "theme_new", moves the yellow stroke to its tile and refreshes the pager.
     */
    private class OnThemeChangeListener implements  View.OnClickListener{

        SharedPreferences mDisplaySettingsPrefs;
        int mThemeColor;
        int mTextColor;
        int mThemeOption;

        private OnThemeChangeListener(int themeOption, SharedPreferences displaySettingsPrefs, int themeColor, int textColor) {

            this.mDisplaySettingsPrefs = displaySettingsPrefs;
            this.mThemeColor = themeColor;
            this.mTextColor = textColor;

            this.mThemeOption = themeOption;
        }

        @Override
        public void onClick(View v) {

            SharedPreferences.Editor prefsEditor = mDisplaySettingsPrefs.edit();

            prefsEditor.putInt("theme_new", mThemeOption);
            prefsEditor.commit();

            LinearLayout themeOptionCont = (LinearLayout) findViewById(R.id.theme_option_cont);
            GradientDrawable themeOptionDrawable;

            for(int themeOption = 0; themeOptionCont.getChildCount() > themeOption; themeOption++) {
                // Every child of the theme container must have a GradientDrawable background here,
                // because this cast has no type check.
                themeOptionDrawable = (GradientDrawable)themeOptionCont.getChildAt(themeOption).getBackground();

                if(themeOption == mThemeOption - 1)
                    themeOptionDrawable.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
                else themeOptionDrawable.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));

                // Redraws the tile so that the changed stroke shows.
                themeOptionCont.getChildAt(themeOption).invalidate();
            }

            mPager.getAdapter().notifyDataSetChanged();

        }
    };

    /**
     * Fills the six theme tiles with their colours and binds each tile to a listener for its
     * option number. Options 1 to 3 carry black text and 4 to 6 white. Finally it strokes the
     * saved option in yellow and the rest in light grey.
     */
    private void initializeThemeSetting(int themeValue, SharedPreferences displaySettingsPrefs){

        GradientDrawable      colorBackground;

        LinearLayout themeOption1Layout = (LinearLayout) findViewById(R.id.theme_option_1);
        colorBackground = (GradientDrawable) themeOption1Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption1));
        themeOption1Layout.setOnClickListener(new OnThemeChangeListener(1, displaySettingsPrefs, getResources().getColor(R.color.themeOption1), getResources().getColor(R.color.black)));

        LinearLayout themeOption2Layout = (LinearLayout) findViewById(R.id.theme_option_2);
        colorBackground = (GradientDrawable) themeOption2Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption2));
        themeOption2Layout.setOnClickListener(new OnThemeChangeListener(2, displaySettingsPrefs, getResources().getColor(R.color.themeOption2), getResources().getColor(R.color.black)));

        LinearLayout themeOption3Layout = (LinearLayout) findViewById(R.id.theme_option_3);
        colorBackground = (GradientDrawable) themeOption3Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption3));
        themeOption3Layout.setOnClickListener(new OnThemeChangeListener(3, displaySettingsPrefs, getResources().getColor(R.color.themeOption3), getResources().getColor(R.color.black)));

        LinearLayout themeOption4Layout = (LinearLayout) findViewById(R.id.theme_option_4);
        colorBackground = (GradientDrawable) themeOption4Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption4));
        themeOption4Layout.setOnClickListener(new OnThemeChangeListener(4, displaySettingsPrefs, getResources().getColor(R.color.themeOption4), getResources().getColor(R.color.white)));

        LinearLayout themeOption5Layout = (LinearLayout) findViewById(R.id.theme_option_5);
        colorBackground = (GradientDrawable) themeOption5Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption5));
        themeOption5Layout.setOnClickListener(new OnThemeChangeListener(5, displaySettingsPrefs, getResources().getColor(R.color.themeOption5), getResources().getColor(R.color.white)));

        LinearLayout themeOption6Layout = (LinearLayout) findViewById(R.id.theme_option_6);
        colorBackground = (GradientDrawable) themeOption6Layout.getBackground();
        colorBackground.setColor(getResources().getColor(R.color.themeOption6));
        themeOption6Layout.setOnClickListener(new OnThemeChangeListener(6, displaySettingsPrefs, getResources().getColor(R.color.themeOption6), getResources().getColor(R.color.white)));

        LinearLayout themeOptionCont = (LinearLayout) findViewById(R.id.theme_option_cont);
        GradientDrawable themeOptionDrawable;

        for(int themeOption = 0; themeOptionCont.getChildCount() > themeOption; themeOption++) {
            themeOptionDrawable = (GradientDrawable)themeOptionCont.getChildAt(themeOption).getBackground();

            // A saved theme of 4 gives child 3 the yellow stroke.
            if(themeOption == themeValue - 1)
                themeOptionDrawable.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
            else themeOptionDrawable.setStroke((int)getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));

            themeOptionCont.getChildAt(themeOption).invalidate();
        }

    }

    /**
     * Looks up the fragment the adapter has registered for the given position and tells it to mark
     * its article read. A missing adapter, a null fragment or one that is not a DigestFragment
     * makes this a no-op.
     */
    private void markArticleAsRead(final int article) {

        // Back can be pressed after onCreate ended early, before any pager was set up.
        if(mPager == null) return;

        DigestFragment digestFragment = null;

        DigestPagerAdapter pagerAdapter = (DigestPagerAdapter) mPager.getAdapter();

        if(pagerAdapter != null) {
            try {
                digestFragment = (DigestFragment) pagerAdapter.getRegisteredFragment(article);
            } catch (ClassCastException e) {
            }
        }

        if(digestFragment != null){
            digestFragment.markArticleAsRead();
        }
    }

    /**
     * Returns the current page's fragment only when it is a SwipeDigestFragment, and null
     * otherwise. The pager is assumed to exist, which holds for calls from its own page listener.
     */
    private SwipeDigestFragment getDigestSwipeFragment() {
        SwipeDigestFragment digestFragment = null;

        DigestPagerAdapter pagerAdapter = (DigestPagerAdapter) mPager.getAdapter();

        if(pagerAdapter != null) {
            try {
                digestFragment = (SwipeDigestFragment) pagerAdapter.getRegisteredFragment(mCurrentArticle);
            } catch (ClassCastException e) {
            }
        }

        return digestFragment;
    }

    /**
     * The welcome page is always at position 0 because initializeDigestPager inserts it there.
     */
    private WelcomeDigestFragment getWelcomeFragment() {

        WelcomeDigestFragment digestFragment = null;

        DigestPagerAdapter pagerAdapter = (DigestPagerAdapter) mPager.getAdapter();

        if(pagerAdapter != null) {
            digestFragment = (WelcomeDigestFragment) pagerAdapter.getRegisteredFragment(0);
        }

        return digestFragment;
    }

    /**
     * Stops auth callbacks once the activity is no longer visible, so no sign-in attempts start
     * from the background.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        if(mAuthListener != null && mAuth != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    // Shows the overflow menu of the digest pager and handles its items
    private class OverflowListener implements View.OnClickListener
    {
        int mDigestId;
        ArrayList<Article> mArticles;

        public OverflowListener(int digestId, ArrayList<Article> articles) {
            this.mDigestId = digestId;
            this.mArticles = articles;
        }

        /**
         * Inflates a new popup on each click. Only the display-settings and digest-settings items
         * are handled, and any other item returns false.
         */
        @Override
        public void onClick(View v)
        {
            AppController.logUserAction("Open overflow menu on digest pager");

            PopupMenu popup = new PopupMenu(DigestPager.this, v);
            popup.inflate(R.menu.digest_overflow);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.manage_font_size:

                            AppController.logUserAction("Manage display setting");

                            showDisplaySettingsCont();
                            return true;

                        case R.id.digest_settings:

                            // The subscriptions screen opens only with a connection, and the user
                            // gets a toast otherwise.
                            if (Connectivity.isConnected(DigestPager.this)) {

                                AppController.logUserAction("Open digest subscriptions");

                                Intent intent = new Intent(DigestPager.this, DigestSubscriptions.class);
                                intent.putExtra("openingOption", 10);
                                startActivity(intent);
                            } else AppController.showToast("Not available while offline.", DigestPager.this);

                            return true;

                    }

                    return false;
                }
            }
            );

            popup.show();
        }
    }

    /**
     * Opens the bottom display-settings panel. The current preference values are captured first,
     * so Cancel can restore them after the controls have committed live changes. The defaults are
     * font size 2, line spacing 4, brightness 50, font family 2 and theme 1.
     */
    private void showDisplaySettingsCont() {

        final SharedPreferences  displaySettingsPrefs = getSharedPreferences("FontSettingsPrefs", MODE_PRIVATE);

        // capture initial setting values
        final int fontSizeProgressPref = displaySettingsPrefs.getInt("fontSize_new", 2);
        final int lineSpacingProgressPref = displaySettingsPrefs.getInt("lineSpacing", 4);
        final int brightnessProgressPref = displaySettingsPrefs.getInt("brightness", 50);
        final int fontFamilyPref = displaySettingsPrefs.getInt("fontFamily", 2);
        final int themePref = displaySettingsPrefs.getInt("theme_new", 1);

        final RelativeLayout displaySettingCont = (RelativeLayout) findViewById(R.id.display_settings_cont);
        displaySettingCont.setVisibility(View.VISIBLE);

        final LinearLayout displaySettingMain = (LinearLayout) findViewById(R.id.display_settings_main);
        final Animation animationBottomContIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);
        final Animation animationBottomContOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);

        final Button cancelManageFontSizeCont = (Button) findViewById(R.id.cancel_manage_font_size);

        // The panel slides in from the bottom while the dimmed backdrop fades in.
        displaySettingMain.startAnimation(animationBottomContIn);

        final LinearLayout displaySettingBack = (LinearLayout) findViewById(R.id.display_settings_back);

        // A tap on the backdrop clicks the cancel button, so it takes exactly the restore path
        // that is wired below.
        displaySettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppController.logUserAction("Cancel display settings");

                cancelManageFontSizeCont.performClick();
            }
        });

        displaySettingBack.startAnimation(animationFadeIn);

        initializeManageFontSiteSetting(fontSizeProgressPref, displaySettingsPrefs);
        initializeFontFamilySetting(fontFamilyPref, displaySettingsPrefs);
        initializeThemeSetting(themePref, displaySettingsPrefs);

        // Writes back all five captured values, including line spacing and brightness, which this
        // panel does not edit. It then refreshes the pager and animates the panel out.
        cancelManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.logUserAction("Cancel display settings");

                SharedPreferences.Editor prefsEditor = displaySettingsPrefs.edit();

                prefsEditor.putInt("fontSize_new", fontSizeProgressPref);
                prefsEditor.putInt("fontFamily", fontFamilyPref);
                prefsEditor.putInt("lineSpacing", lineSpacingProgressPref);
                prefsEditor.putInt("brightness", brightnessProgressPref);
                prefsEditor.putInt("theme_new", themePref);
                prefsEditor.commit();

                mPager.getAdapter().notifyDataSetChanged();
                displaySettingMain.startAnimation(animationBottomContOut);
                displaySettingBack.startAnimation(animationFadeOut);

                (new Handler()).postDelayed(new Runnable() {
                    public void run() {

                        // Hidden after 400 ms so the exit animations can run on a visible view
                        // first.
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 400);

            }
        });

        Button  applyManageFontSizeCont;

        applyManageFontSizeCont = (Button) findViewById(R.id.apply_manage_font_size);
        // Values were already committed while the user edited them, so Apply only closes the
        // panel. When the pager was opened from the reader, it also tells AppController the theme
        // should change.
        applyManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Apply display settings");

                displaySettingMain.startAnimation(animationBottomContOut);
                displaySettingBack.startAnimation(animationFadeOut);

                (new Handler()).postDelayed(new Runnable() {
                    public void run() {

                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 400);

                if(isFromReader) {

                    AppController.setShouldChangeTheme(true);
                }
            }
        });
    }

    /**
     * Called by the purchases-updated receiver. It re-queries the inventory into the same listener
     * and ignores the case where another async billing operation is in progress.
     */
    @Override
    public void receivedBroadcast() {

        try {
            AppController.getBillingHelper().queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For a result with request code 200, the welcome page refreshes the articles it finds
        // read.
        if(requestCode == 200) {

            WelcomeDigestFragment welcomeDigestFragment = getWelcomeFragment();
            if(welcomeDigestFragment != null)
                welcomeDigestFragment.findReadArticlesAndRefreshThem();
        }

    }

    @Override
    public void onBackPressed()
    {
        // Marks the visible page read, because leaving by back never triggers onPageSelected.
        markArticleAsRead(mCurrentArticle);

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Refreshes the pages when the activity handles a configuration change itself.
            // Illegal-state and null-pointer exceptions from the refresh are printed and then
            // ignored.
            if (mPager != null && mPager.getAdapter() != null) mPager.getAdapter().notifyDataSetChanged();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
