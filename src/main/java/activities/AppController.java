package activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.newstab.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import almelio.DigestReceiver;

import daltador.main.AlarmReceiverLifeLog;
import daltador.main.AnalyticsHelper;
import daltador.main.ApplicationEnvironment;

import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.fabric.sdk.android.Fabric;

import model.Article;
import model.Country;
import model.Digest;
import model.DigestData;
import model.DownloadStatus;
import model.InitialData;
import model.LoadTypes;
import model.OrderItems;
import model.ProviderTypes;
import model.Section;
import model.SectionTypes;
import model.SocialNetwork;
import model.SubSection;
import model.User;
import model.Widget;
import model.WidgetData;

import ralvato.NewsTabApi2;
import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

import widget.WidgetReceiver;

/**
 * The Application: holds the state the screens, widgets and services share (user, sections,
 * settings, caches) and the helpers they call statically.
 */
public class AppController extends Application {

    private static final String TAG = "AppController";

    // SharedPreferences files and keys shared with the callers
    private static final String TOKEN_PREFS = "TokenKey";
    private static final String TOKEN_KEY = "tokenkey";
    private static final String FONT_SETTINGS_PREFS = "FontSettingsPrefs";
    private static final String SETTINGS_PREFS = "settingsPrefs";
    private static final String PERSPECTIVE_PREFS = "perspectiveTypePrefs";

    private static final String PERSPECTIVE_WEBVIEW = "WebView";
    // scope of setPerspectiveType for the widget or digest reader
    private static final int SCOPE_WIDGET_OR_DIGEST = 999;

    private static AppController mInstance;

    // A. instance state
    private boolean isSignInLayoutTranslated, isSignUpLayoutTranslated;
    private AppEventsLogger mLogger;
    private Tracker mTracker;

    // B. user and session
    private static User mUser;
    private static ArrayList<SocialNetwork> mSocialSections = new ArrayList<SocialNetwork>();
    private static FirebaseUser mFirebaseUser;
    private static DatabaseReference mDatabase;

    // H. fonts and theme
    private static Typeface mLightFont, mBoldFont, mRalewayFont, mRalewayBoldFont, mGeorgiaFont, mGeorgiaBoldFont;
    private static boolean isDarkThemeApplied, shouldChangeTheme, isTipMarginsAlreadyApplied;

    // J. network services
    private static NewsTabApi2 mFeedApi, mArticleParseApi, mCommonApi;

    // K. countries
    private static ArrayList<Country> mCountries = new ArrayList<Country>();
    private static String mUserCountryId = "", mUserCountryIdSettings = "";

    // ---------------------------------------------------------------------------------------
    // A. Instance and lifecycle
    // ---------------------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        ApplicationEnvironment.initializeFabric(this);
        ApplicationEnvironment.initializeFacebook(this);
        AnalyticsHelper.initializeApp(this);

        // The last saved user data, so screens opened straight from a widget or a notification
        // find the user, countries and theme; the dashboard replaces them when it loads.
        InitialData data = loadInitialData();
        if (checkIfUserDataIsSafe(data)) {
            isDarkThemeApplied = !data.getUser().isLightThemeApplied();
            setCountries(data.getCountries());
            setUserCountryId(data.getUser().getCountryId());
            setUserCountryIdSettings(data.getUser().getCountryId());
            setUser(data.getUser());
            setSocialSections(data.getUser().getSocialNetworks());
        }
        setArticleImagesDiskSpace(getSharedPreferences(SETTINGS_PREFS, MODE_PRIVATE).getLong("imagesDiskSpace", 128000000L));
    }

    public static AppController getInstance() {
        return mInstance;
    }

    /**
     * Facebook app events logger, made on first use.
     */
    public AppEventsLogger getDefaultLogger() {
        if (mLogger == null) {
            mLogger = AppEventsLogger.newLogger(this);
        }
        return mLogger;
    }

    /**
     * Google Analytics tracker, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }

    public boolean isSignInLayoutTranslated() {
        return isSignInLayoutTranslated;
    }

    public void setIsSignInLayoutTranslated(boolean translated) {
        isSignInLayoutTranslated = translated;
    }

    public boolean isSignUpLayoutTranslated() {
        return isSignUpLayoutTranslated;
    }

    public void setIsSignUpLayoutTranslated(boolean translated) {
        isSignUpLayoutTranslated = translated;
    }

    /**
     * Leaves a reader opened from a widget, a digest or a notification for the dashboard. It
     * opens at once from the saved data (when there is any) on the last active section.
     */
    public static void openDashboard(Activity activity) {
        setIsOpeningFromWidget(true);
        activity.startActivity(getDashboardIntent(activity, checkIfUserDataIsSafe(loadInitialData())));
        activity.finish();
    }

    /**
     * Starts the dashboard in a new task in place of a screen restored after the process was
     * killed (its static state is gone); the caller finishes itself.
     */
    public static void reinitializeDashboard(AppCompatActivity activity) {
        activity.startActivity(getDashboardIntent(activity, false));
    }

    /**
     * Restarts the app from a fresh dashboard that loads the user data again.
     */
    public static void reinitializeApp(Context context) {
        context.startActivity(getDashboardIntent(context, false));
    }

    // MainActivity reads "isFirstTimeOpened" and "instantOpen" (open from the saved data)
    private static Intent getDashboardIntent(Context context, boolean instantOpen) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFirstTimeOpened", true);
        intent.putExtra("instantOpen", instantOpen);
        return intent;
    }

    // ---------------------------------------------------------------------------------------
    // B. User, session, token, Firebase and social accounts
    // ---------------------------------------------------------------------------------------

    public static User getUser_2() {
        return mUser;
    }

    public static void setUser(User user) {
        mUser = user;
    }

    /**
     * Bearer token of the signed-in user, as SignIn stores it ("" when signed out).
     */
    public static String getToken() {
        return mInstance.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
    }

    /**
     * True when the data holds a user with a section list, so its sections can be used.
     */
    public static boolean checkIfUserDataIsSafe(InitialData data) {
        return data != null && data.getUser() != null && data.getUser().getSections() != null;
    }

    /**
     * Remembers the section and feed to open on the next dashboard start and saves the data.
     */
    public static void setLastActiveInUserData(InitialData data, String sectionId, String feedId) {
        if (!checkIfUserDataIsSafe(data)) {
            return;
        }
        data.getUser().setLastActiveSection(sectionId);
        data.getUser().lastActiveFeed = feedId;
        for (Section section : data.getUser().getSections()) {
            if (section.getId() != null && section.getId().equals(sectionId)) {
                section.setSelectedFeed(feedId);
            }
        }
        saveInitialData(data);
    }

    public static FirebaseUser getFirebaseUser() {
        return mFirebaseUser;
    }

    public static void setFirebaseUser(FirebaseUser user) {
        mFirebaseUser = user;
    }

    /**
     * Root of the comments and likes tree, once the Firebase user is signed in.
     */
    public static void initializeFirebaseDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance().getReference();
        }
    }

    /**
     * The root, opened on first use when a reader starts before the Firebase sign-in has
     * answered (a reader opened from a widget or a notification in a new process).
     */
    public static DatabaseReference getFirebaseDatabase() {
        initializeFirebaseDatabase();
        return mDatabase;
    }

    public static ArrayList<SocialNetwork> getSocialSections() {
        return mSocialSections;
    }

    public static void setSocialSections(ArrayList<SocialNetwork> socialSections) {
        mSocialSections = socialSections != null ? socialSections : new ArrayList<SocialNetwork>();
    }

    /**
     * True when an account of the provider (ProviderTypes: 1 Instagram, 2 Twitter) is connected.
     */
    public static boolean checkIfSocialAccountIsConnected(int providerId) {
        for (SocialNetwork network : mSocialSections) {
            if (network.getSourceId() == providerId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The connected account for a social section title ("Twitter", "Instagram"), or null.
     */
    public static SocialNetwork getSocialSectionByName(String title) {
        int providerId = "Instagram".equalsIgnoreCase(title) ? ProviderTypes.INSTAGRAM
                : "Twitter".equalsIgnoreCase(title) ? ProviderTypes.TWITTER : -1;
        for (SocialNetwork network : mSocialSections) {
            if (network.getSourceId() == providerId) {
                return network;
            }
        }
        return null;
    }

    /**
     * The user's Twitter section (with its feeds), or null when the user has none.
     */
    public static Section getTwitterSection() {
        for (Section section : getSections()) {
            if (SectionTypes.SOCIAL.equals(section.getSectionTypeId()) && "Twitter".equalsIgnoreCase(section.getTitle())) {
                return section;
            }
        }
        return null;
    }

    /**
     * OAuth client id for Google sign-in.
     */
    public static String getGoogleClientId() {
        return mInstance.getString(R.string.google_client_id);
    }

    // ---------------------------------------------------------------------------------------
    // H. Fonts, theme, layout and article view settings
    // ---------------------------------------------------------------------------------------

    public static Typeface getLightFont() {
        if (mLightFont == null) {
            mLightFont = createFont("Roboto-Light.ttf");
        }
        return mLightFont;
    }

    public static Typeface getBoldFont() {
        if (mBoldFont == null) {
            mBoldFont = createFont("Roboto-Bold.ttf");
        }
        return mBoldFont;
    }

    public static Typeface getRalewayFont() {
        if (mRalewayFont == null) {
            mRalewayFont = createFont("Raleway-Regular.ttf");
        }
        return mRalewayFont;
    }

    public static Typeface getRalewayBoldFont() {
        if (mRalewayBoldFont == null) {
            mRalewayBoldFont = createFont("Raleway-Bold.ttf");
        }
        return mRalewayBoldFont;
    }

    public static Typeface getGeorgiaFont() {
        if (mGeorgiaFont == null) {
            mGeorgiaFont = createFont("Georgia.ttf");
        }
        return mGeorgiaFont;
    }

    public static Typeface getGeorgiaBoldFont() {
        if (mGeorgiaBoldFont == null) {
            mGeorgiaBoldFont = createFont("Georgia-Bold.ttf");
        }
        return mGeorgiaBoldFont;
    }

    private static Typeface createFont(String fileName) {
        return Typeface.createFromAsset(mInstance.getAssets(), "fonts/" + fileName);
    }

    public static boolean isDarkThemeApplied() {
        return isDarkThemeApplied;
    }

    public static void setIsDarkThemeApplied(boolean applied) {
        isDarkThemeApplied = applied;
    }

    public static boolean getShouldChangeTheme() {
        return shouldChangeTheme;
    }

    public static void setShouldChangeTheme(boolean shouldChange) {
        shouldChangeTheme = shouldChange;
    }

    /**
     * Stores the light/dark choice ("true" = light theme) in the user's settings on the server
     * and in the saved user data, so the next start, online or offline, applies it.
     */
    public static void setTheme(Activity activity, String lightThemeApplied) {
        boolean isLight = Boolean.parseBoolean(lightThemeApplied);
        if (mUser != null) {
            mUser.isLightThemeApplied = isLight;
        }
        InitialData data = loadInitialData();
        if (data != null && data.getUser() != null) {
            data.getUser().isLightThemeApplied = isLight;
            saveInitialData(data);
        }
        getUserApi().setTheme(mUser != null ? mUser.getId() : "", "LightTheme_Mobile", lightThemeApplied, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {
                logError("save_user_settings", error);
            }
        });
    }

    /**
     * Reader colour theme 1..6 chosen in the display settings; with the dark theme on, a light
     * choice gives way to the dark gray (4) or, for amoled screens, the black (6) one.
     */
    public static int getSelectedTheme() {
        int theme = mInstance.getSharedPreferences(FONT_SETTINGS_PREFS, Context.MODE_PRIVATE).getInt("theme_new", 1);
        if (isDarkThemeApplied && theme < 4) {
            return PreferenceManager.getDefaultSharedPreferences(mInstance).getBoolean("isAmoledThemeApplied", false) ? 6 : 4;
        }
        return theme;
    }

    public static boolean isTipMarginsAlreadyApplied() {
        return isTipMarginsAlreadyApplied;
    }

    public static void setTipMarginsAlreadyApplied(boolean applied) {
        isTipMarginsAlreadyApplied = applied;
    }

    /**
     * Layout name ("layout-grid", "layout-list", ...) of a feed tab of the selected section;
     * the section's layout when the feed has none, else the card layout.
     */
    public static String getLayoutType(int feedIndex) {
        Section section = getSelectedSection(SectionsViewPager.getCategorySelectedIndex());
        if (section != null) {
            if (feedIndex >= 0 && feedIndex < section.getSubSections().size()
                    && section.getSubSections().get(feedIndex).getLayout() != null) {
                return section.getSubSections().get(feedIndex).getLayout();
            }
            if (section.getLayout() != null) {
                return section.getLayout();
            }
        }
        return mInstance.getString(R.string.card_layout);
    }

    /**
     * Sets the layout of all sections (scope 0), of one section and its feeds (1) or of one
     * feed (2), saves it locally and tells the server (the choice goes as the headers Scope,
     * SectionId, FeedId and Layout). Scope 0 is the Settings switch
     * ("miniCards" on for the list layout).
     */
    public static void setLayoutType(int sectionIndex, int feedIndex, int scope, String layoutName) {
        ArrayList<Section> sections = getSections();
        for (int i = 0; i < sections.size(); i++) {
            if (scope == 0 || (scope == 1 && i == sectionIndex)) {
                sections.get(i).setLayout(layoutName);
                for (SubSection feed : sections.get(i).getSubSections()) {
                    feed.setLayout(layoutName);
                }
            } else if (scope == 2 && i == sectionIndex && feedIndex >= 0 && feedIndex < sections.get(i).getSubSections().size()) {
                sections.get(i).getSubSections().get(feedIndex).setLayout(layoutName);
            }
        }
        setSections(sections);
        saveLayoutsInUserData(sections);

        if (scope == 0) {
            mInstance.getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE).edit()
                    .putBoolean("miniCards", layoutName.equals(mInstance.getString(R.string.list_layout))).commit();
        }

        Section section = getSelectedSection(sectionIndex);
        String feedId = section != null ? getFeedId(section, feedIndex) : null;
        getUserApi("Scope", String.valueOf(scope), "SectionId", section != null ? section.getId() : "",
                "FeedId", feedId != null ? feedId : "", "Layout", layoutName).setLayout(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
            }

            @Override
            public void failure(RetrofitError error) {
                logError("set_layout", error);
            }
        });
    }

    // copies the layouts, by section and feed id, into the saved user data
    private static void saveLayoutsInUserData(ArrayList<Section> sections) {
        InitialData data = loadInitialData();
        if (!checkIfUserDataIsSafe(data)) {
            return;
        }
        for (Section saved : data.getUser().getSections()) {
            for (Section section : sections) {
                if (section.getId() == null || !section.getId().equals(saved.getId())) {
                    continue;
                }
                saved.setLayout(section.getLayout());
                if (saved.getSubSections() == null) {
                    continue;
                }
                for (SubSection savedFeed : saved.getSubSections()) {
                    for (SubSection feed : section.getSubSections()) {
                        if (feed.getId() != null && feed.getId().equals(savedFeed.getId())) {
                            savedFeed.setLayout(feed.getLayout());
                        }
                    }
                }
            }
        }
        saveInitialData(data);
    }

    /**
     * Article view ("Simplified" or "WebView") for the widget reader, the digest reader or the
     * selected section and feed; the feed's choice wins over the section's, that over the
     * choice for all sections. "WebView" when nothing was chosen.
     */
    public static String getPerspectiveType(boolean isWidget, boolean isDigest) {
        SharedPreferences prefs = mInstance.getSharedPreferences(PERSPECTIVE_PREFS, Context.MODE_PRIVATE);
        String all = prefs.getString("all", PERSPECTIVE_WEBVIEW);
        if (isWidget) {
            return prefs.getString("widget", all);
        }
        if (isDigest) {
            return prefs.getString("digest", all);
        }
        Section section = getSelectedSection(SectionsViewPager.getCategorySelectedIndex());
        if (section == null) {
            return all;
        }
        String sectionValue = prefs.getString("section_" + section.getId(), all);
        String feedId = getFeedId(section, PagerSlidingTabStrip.getSelectedFeedIndex());
        return feedId == null ? sectionValue : prefs.getString("feed_" + section.getId() + "_" + feedId, sectionValue);
    }

    /**
     * Stores the article view for all sections (scope 0, which drops the section and feed
     * choices), a section (1, which drops its feeds' choices), a feed (2), or with scope 999 the
     * widget or digest reader.
     */
    public static void setPerspectiveType(int sectionIndex, int feedIndex, int scope, String perspective,
                                          boolean isWidget, boolean isDigest) {
        SharedPreferences prefs = mInstance.getSharedPreferences(PERSPECTIVE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Section section = getSelectedSection(sectionIndex);

        if (scope == SCOPE_WIDGET_OR_DIGEST) {
            if (isWidget) {
                editor.putString("widget", perspective);
            } else if (isDigest) {
                editor.putString("digest", perspective);
            }
        } else if (scope == 0) {
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("section_") || key.startsWith("feed_")) {
                    editor.remove(key);
                }
            }
            editor.putString("all", perspective);
        } else if (scope == 1 && section != null) {
            for (String key : prefs.getAll().keySet()) {
                if (key.startsWith("feed_" + section.getId() + "_")) {
                    editor.remove(key);
                }
            }
            editor.putString("section_" + section.getId(), perspective);
        } else if (scope == 2 && section != null && getFeedId(section, feedIndex) != null) {
            editor.putString("feed_" + section.getId() + "_" + getFeedId(section, feedIndex), perspective);
        }
        editor.commit();
    }

    // the section at an index of the user's sections, or null
    private static Section getSelectedSection(int sectionIndex) {
        ArrayList<Section> sections = getSections();
        if (sections == null || sectionIndex < 0 || sectionIndex >= sections.size()) {
            return null;
        }
        return sections.get(sectionIndex);
    }

    private static String getFeedId(Section section, int feedIndex) {
        if (feedIndex < 0 || feedIndex >= section.getSubSections().size()) {
            return null;
        }
        return section.getSubSections().get(feedIndex).getId();
    }

    // ---------------------------------------------------------------------------------------
    // I. Logging
    // ---------------------------------------------------------------------------------------

    /**
     * Records a user action in the log and the crash report trail.
     */
    public static void logUserAction(String action) {
        Log.i(TAG, "Action: " + action);
        if (Fabric.isInitialized()) {
            Crashlytics.log(action);
        }
    }

    /**
     * Logs a failed backend call: where, the URL, the HTTP status or the kind of failure.
     */
    public static void logError(String where, RetrofitError error) {
        String status = error.getResponse() != null
                ? error.getResponse().getStatus() + " " + error.getResponse().getReason()
                : String.valueOf(error.getKind());
        String message = where + " - " + error.getUrl() + " - " + status + " - " + error.getMessage();
        Log.e(TAG, message, error);
        if (Fabric.isInitialized()) {
            Crashlytics.log(Log.ERROR, "RetrofitError", message);
            Crashlytics.logException(error);
        }
    }

    /**
     * Records the screen shown, in the crash report keys and as an analytics screen view.
     */
    public static void logActivityName(String name) {
        Log.i(TAG, "Screen: " + name);
        if (Fabric.isInitialized()) {
            Crashlytics.setString("activity", name);
        }
        Tracker tracker = mInstance.getDefaultTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        tracker.setScreenName(null);
    }

    public static void logSelectedSection(String title) {
        logKey("selected_section", title);
    }

    public static void logSelectedSectionId(String id) {
        logKey("selected_section_id", id);
    }

    public static void logSelectedFeed(String title) {
        logKey("selected_feed", title);
    }

    public static void logSelectedFeedId(String id) {
        logKey("selected_feed_id", id);
    }

    public static void logTokenKeyValue(String token) {
        logKey("token_key", token);
    }

    public static void logUsername(String name) {
        logKey("username", name);
    }

    private static void logKey(String key, String value) {
        Log.d(TAG, key + ": " + value);
        if (Fabric.isInitialized()) {
            Crashlytics.setString(key, value);
        }
    }

    // ---------------------------------------------------------------------------------------
    // J. Network APIs
    // ---------------------------------------------------------------------------------------

    /**
     * Base URL of the backend (Retrofit 1 paths start with "/api" or "/token").
     */
    public static String getEndpoint() {
        return ApplicationEnvironment.getEndpoint();
    }

    /**
     * Base URL of the feed update service, which the backend serves.
     */
    public static String getEndpointFeedApi() {
        return ApplicationEnvironment.getEndpoint();
    }

    /**
     * Feed reading service (feed/readsinglefeed, readmultiplefeeds, gettrendings).
     */
    public static NewsTabApi2 getFeedApi() {
        if (mFeedApi == null) {
            mFeedApi = createApi2(true, 15);
        }
        return mFeedApi;
    }

    /**
     * Full article service (feed/readfullarticle); the server parses the page, so it may take
     * longer than a feed read.
     */
    public static NewsTabApi2 getArticleParseApi() {
        if (mArticleParseApi == null) {
            mArticleParseApi = createApi2(true, 30);
        }
        return mArticleParseApi;
    }

    /**
     * Account service used before sign-in (auth/changepassword); sends no token.
     */
    public static NewsTabApi2 getCommonApi() {
        if (mCommonApi == null) {
            mCommonApi = createApi2(false, 15);
        }
        return mCommonApi;
    }

    // Retrofit 2 service under "<endpoint>/api/"; the token is read at each request
    private static NewsTabApi2 createApi2(boolean withToken, int timeoutSeconds) {
        okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        if (withToken) {
            client.addInterceptor(new okhttp3.Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder()
                            .header("Authorization", "Bearer " + getToken()).build());
                }
            });
        }
        return new Retrofit.Builder()
                .baseUrl(getEndpoint() + "/api/")
                .client(client.build())
                .callbackExecutor(new Executor() {
                    private final Handler mainHandler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(NewsTabApi2.class);
    }

    // Retrofit 1 service for the user's own settings, with the stored token and the given header
    // names and values
    private static NewsTabApi getUserApi(final String... headers) {
        return new RestAdapter.Builder().setEndpoint(getEndpoint()).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", "Bearer " + getToken());
                for (int i = 0; i + 1 < headers.length; i += 2) {
                    request.addHeader(headers[i], headers[i + 1]);
                }
            }
        }).build().create(NewsTabApi.class);
    }

    // ---------------------------------------------------------------------------------------
    // K. Countries and regions
    // ---------------------------------------------------------------------------------------

    public static ArrayList<Country> getCountries() {
        return mCountries;
    }

    public static void setCountries(ArrayList<Country> countries) {
        mCountries = countries != null ? countries : new ArrayList<Country>();
    }

    /**
     * Country for the content (local publishers, Google News topics).
     */
    public static String getUserCountryId() {
        return mUserCountryId;
    }

    public static void setUserCountryId(String countryId) {
        mUserCountryId = countryId;
    }

    /**
     * Country chosen as the region in Settings and in the dashboard region card.
     */
    public static String getUserCountryIdSettings() {
        return mUserCountryIdSettings;
    }

    public static void setUserCountryIdSettings(String countryId) {
        mUserCountryIdSettings = countryId;
    }

    // the country of getUserCountryId(), or null
    private static Country getUserCountry() {
        for (Country country : mCountries) {
            if (country.getId() != null && country.getId().equals(mUserCountryId)) {
                return country;
            }
        }
        return null;
    }

    public static String getUserCountryCode() {
        Country country = getUserCountry();
        return country != null && country.getCode() != null ? country.getCode() : "";
    }

    public static String getUserCountryName() {
        Country country = getUserCountry();
        return country != null && country.getName() != null ? country.getName() : "";
    }

    public static String getUserCountryFlagUrl() {
        Country country = getUserCountry();
        return country != null ? country.getFlagUrl() : null;
    }

    /**
     * Flag of the user's country as a URL (spaces encoded), or null.
     */
    public static URL getUserCountryFlagUrlForLocal() {
        String flagUrl = getUserCountryFlagUrl();
        if (flagUrl == null) {
            return null;
        }
        try {
            return new URL(flagUrl.replace(" ", "%20"));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Google News edition of the user: the saved region, else the country's edition, else "US".
     */
    public static String getUserGoogleNewsEditionCode() {
        if (mUser != null && mUser.getUserRegionCode() != null && mUser.getUserRegionCode().length() > 0) {
            return mUser.getUserRegionCode();
        }
        Country country = getUserCountry();
        if (country != null && country.getGoogleNewsEditionCode() != null && country.getGoogleNewsEditionCode().length() > 0) {
            return country.getGoogleNewsEditionCode();
        }
        return "US";
    }

    /**
     * Index in countries of the device's country (SIM, network, then locale), else of "US",
     * else 0.
     */
    public static int getPhoneDefaultCountryCodeIndex(Context context, ArrayList<Country> countries) {
        String iso = "";
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            iso = telephony.getSimCountryIso();
            if (iso == null || iso.length() == 0) {
                iso = telephony.getNetworkCountryIso();
            }
        }
        if (iso == null || iso.length() == 0) {
            iso = Locale.getDefault().getCountry();
        }
        for (int i = 0; i < countries.size(); i++) {
            if (iso.equalsIgnoreCase(countries.get(i).getCode())) {
                return i;
            }
        }
        for (int i = 0; i < countries.size(); i++) {
            if ("US".equalsIgnoreCase(countries.get(i).getCode())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Saves the chosen country (getUserCountryId()) on the server, which derives the region from
     * it, and the Google News region (edition code) in the saved user data. On success the
     * dashboard is restarted when asked, to load the region's feeds.
     */
    public static void saveUserRegion(final Activity activity, final boolean shouldReinitialize,
                                      final SmoothProgressBar progressBar, final String regionCode) {
        getUserApi().saveUserRegion(mUser != null ? mUser.getId() : "", mUserCountryId, new Callback<String>() {
            @Override
            public void success(String result, Response response) {
                progressBar.setVisibility(View.GONE);
                if (mUser != null) {
                    mUser.userRegionCode = regionCode;
                    mUser.countryId = mUserCountryId;
                }
                InitialData data = loadInitialData();
                if (data != null && data.getUser() != null) {
                    data.getUser().userRegionCode = regionCode;
                    data.getUser().countryId = mUserCountryId;
                    saveInitialData(data);
                }
                AnalyticsHelper.createEvent(mInstance, AnalyticsHelper.USER_FINISHED_REGION_SELECTION);
                if (shouldReinitialize && !checkIfActivityIsDestroyed(activity)) {
                    reinitializeApp(activity);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.GONE);
                logError("save_user_region", error);
                if (!checkIfActivityIsDestroyed(activity)) {
                    showToast("Your region could not be saved", activity);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // L. UI and device helpers
    // ---------------------------------------------------------------------------------------

    public static void showToast(String message, Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the activity is gone or going (no views or Glide loads on it then).
     */
    public static boolean checkIfActivityIsDestroyed(Activity activity) {
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isTablet() {
        return mInstance.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape() {
        return mInstance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Translucent status bar in use (the layouts then add its height).
     */
    public static boolean isGreaterThenKitKat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    /**
     * Columns of the article lists; also the number of header cells before the articles.
     */
    public static int getNumberOfColumnsForFeedsLists() {
        if (isTablet()) {
            return isLandscape() ? 3 : 2;
        }
        return isLandscape() ? 2 : 1;
    }

    /**
     * Columns of the section, publisher and digest grids.
     */
    public static int getNumberOfColumnsForAddContentLists() {
        if (isTablet()) {
            return isLandscape() ? 4 : 3;
        }
        return isLandscape() ? 3 : 2;
    }

    /**
     * Height that keeps the bitmap's proportions at the width it is shown: the screen width in
     * the reader, one column of the article list otherwise.
     */
    public static int getImageHeight(Bitmap bitmap, boolean isReader) {
        int width = mInstance.getResources().getDisplayMetrics().widthPixels;
        if (!isReader) {
            width = width / getNumberOfColumnsForFeedsLists();
        }
        if (bitmap.getWidth() == 0) {
            return 0;
        }
        return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
    }

    /**
     * Offers to share the app's store page.
     */
    public static void shareNewstab(Activity activity) {
        logUserAction("Share app");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Shows a one-time tip next to a view: icon, title and text in a bubble that closes on
     * touch, below the view (showBelow) or above it.
     */
    public static void showMaterialTip(final View anchor, Activity activity, String title, String text,
                                       Drawable icon, final boolean showBelow) {
        if (anchor == null || checkIfActivityIsDestroyed(activity)) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(238, 33, 33, 33));
        background.setCornerRadius(padding / 2f);
        content.setBackgroundDrawable(background);

        ImageView iconView = new ImageView(activity);
        iconView.setImageDrawable(icon);
        int iconSize = padding * 3;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = padding;
        content.addView(iconView, iconParams);

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(getBoldFont());
        texts.addView(titleView);
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(getLightFont());
        texts.addView(textView);
        content.addView(texts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int contentHeight = content.getMeasuredHeight();
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() == null) {
                    return;
                }
                if (showBelow) {
                    popup.showAsDropDown(anchor);
                } else {
                    popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + contentHeight));
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // Storage shared by the areas: Java-serialized objects in files under getFilesDir()
    // ---------------------------------------------------------------------------------------

    /** Cached article lists live in feeds/<folder>/<id>. */
    private static final String FEEDS_DIR = "feeds";

    private static Context context() {
        return getInstance();
    }

    /** The stored object, or null when the file is missing or unreadable. */
    private static synchronized Object readStored(Context context, String name) {
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes to a temporary file first, so a reader never sees half a file. */
    private static synchronized void writeStored(Context context, String name, Object value) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), name);
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(value);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        temp.renameTo(file);
    }

    private static synchronized void deleteStored(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteStored(child);
            }
        }
        file.delete();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> readStringList(Context context, String name) {
        Object stored = readStored(context, name);
        return stored instanceof ArrayList ? (ArrayList<String>) stored : new ArrayList<String>();
    }

    /** Callback of a fire-and-forget request: only a failure is logged. */
    private static <T> Callback<T> logFailure(final String where) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
                logError(where, error);
            }
        };
    }

    // ---------------------------------------------------------------------------------------
    // C. Sections and feeds
    // ---------------------------------------------------------------------------------------

    private static final String INITIAL_DATA_FILE = "initial_data";
    private static final String SECTIONS_FILE = "sections";
    private static final String ALL_SECTIONS_FILE = "all_sections";
    /** At most this many header preview images are kept in memory. */
    private static final int MAX_PREVIEW_IMAGES = 10;

    private static ArrayList<Section> sections;
    private static ArrayList<Section> allSections;
    private static ArrayList<String> colors = new ArrayList<>();
    private static ArrayList<Bitmap> imagesForPreview = new ArrayList<>();
    private static boolean shouldRefreshDashboard;
    private static boolean shouldChangeHeaderDesign;
    private static boolean isFeedAdded;
    private static boolean isOpeningFromWidget;
    private static boolean isSectionOpened;
    private static int feedResponseIndex;

    /**
     * The user's sections as the dashboard shows them; restored from the last saved list after a
     * restart, empty (never null) when none was saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Section> getSections() {
        if (sections == null) {
            Object stored = readStored(context(), SECTIONS_FILE);
            sections = stored instanceof ArrayList ? (ArrayList<Section>) stored : new ArrayList<Section>();
        }
        return sections;
    }

    public static void setSections(ArrayList<Section> newSections) {
        sections = newSections != null ? newSections : new ArrayList<Section>();
        writeStored(context(), SECTIONS_FILE, new ArrayList<>(sections));
    }

    /** Every section the user can add, connected or not; never null. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Section> getAllSections() {
        if (allSections == null) {
            Object stored = readStored(context(), ALL_SECTIONS_FILE);
            allSections = stored instanceof ArrayList ? (ArrayList<Section>) stored : new ArrayList<Section>();
        }
        return allSections;
    }

    public static void setAllSections(ArrayList<Section> newSections) {
        allSections = newSections != null ? newSections : new ArrayList<Section>();
        writeStored(context(), ALL_SECTIONS_FILE, new ArrayList<>(allSections));
    }

    /** Keeps the user data for offline starts, the widgets and the digest service. */
    public static void saveInitialData(InitialData data) {
        if (data != null) {
            writeStored(context(), INITIAL_DATA_FILE, data);
        }
    }

    /** A fresh copy of the saved user data; an empty InitialData when nothing was saved. */
    public static InitialData loadInitialData() {
        Object stored = readStored(context(), INITIAL_DATA_FILE);
        return stored instanceof InitialData ? (InitialData) stored : new InitialData();
    }

    private static Section findSection(ArrayList<Section> list, String sectionId) {
        if (list == null || sectionId == null) {
            return null;
        }
        for (Section section : list) {
            if (sectionId.equals(section.getId())) {
                return section;
            }
        }
        return null;
    }

    /** Adds a new section to the saved user data, after Home and Pinned like the dashboard. */
    public static void addSection(Section section) {
        InitialData data = loadInitialData();
        if (!checkIfUserDataIsSafe(data) || findSection(data.getUser().getSections(), section.getId()) != null) {
            return;
        }
        ArrayList<Section> userSections = data.getUser().getSections();
        userSections.add(Math.min(2, userSections.size()), section);
        saveInitialData(data);
    }

    /** Removes a section by id from the saved user data. */
    public static void removeSection(String sectionId) {
        InitialData data = loadInitialData();
        if (!checkIfUserDataIsSafe(data)) {
            return;
        }
        Section section = findSection(data.getUser().getSections(), sectionId);
        if (section != null) {
            data.getUser().getSections().remove(section);
            saveInitialData(data);
        }
    }

    /** Gives the saved copies of a section (user data and all sections) its new name and colour. */
    public static void renameSection(String sectionId, String title, String hexColor) {
        InitialData data = loadInitialData();
        if (checkIfUserDataIsSafe(data)) {
            Section section = findSection(data.getUser().getSections(), sectionId);
            if (section != null) {
                section.setTitle(title);
                section.setHexColor(hexColor);
                saveInitialData(data);
            }
        }
        Section section = findSection(getAllSections(), sectionId);
        if (section != null) {
            section.setTitle(title);
            section.setHexColor(hexColor);
            setAllSections(getAllSections());
        }
    }

    /** Adds a feed to a section of the saved user data. */
    public static void addFeed(SubSection feed, String sectionId) {
        InitialData data = loadInitialData();
        if (!checkIfUserDataIsSafe(data)) {
            return;
        }
        Section section = findSection(data.getUser().getSections(), sectionId);
        if (section == null) {
            return;
        }
        for (SubSection subSection : section.getSubSections()) {
            if (subSection.getId() != null && subSection.getId().equals(feed.getId())) {
                return;
            }
        }
        section.getSubSections().add(feed);
        saveInitialData(data);
    }

    /** Removes a feed from a section of the saved user data. */
    public static void removeFeed(String feedId, String sectionId) {
        InitialData data = loadInitialData();
        if (!checkIfUserDataIsSafe(data)) {
            return;
        }
        Section section = findSection(data.getUser().getSections(), sectionId);
        if (section == null || feedId == null) {
            return;
        }
        for (int i = 0; i < section.getSubSections().size(); i++) {
            if (feedId.equals(section.getSubSections().get(i).getId())) {
                section.getSubSections().remove(i);
                saveInitialData(data);
                return;
            }
        }
    }

    /** Feeds of a section of getSections(); null when no section has that id. */
    public static ArrayList<SubSection> getSubSections(String sectionId) {
        Section section = findSection(getSections(), sectionId);
        return section != null ? section.getSubSections() : null;
    }

    public static boolean checkIfSectionNameIsTaken(String title) {
        for (Section section : getSections()) {
            if (section.getTitle() != null && section.getTitle().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /** Posts the order of the user's sections as they stand in getSections(). */
    public static void postNewSectionsOrder() {
        ArrayList<String> ids = new ArrayList<>();
        for (Section section : getSections()) {
            if (section.getId() != null) {
                ids.add(section.getId());
            }
        }
        String userId = getUser_2() != null ? getUser_2().getId() : null;
        getUserApi().reorderSections(new OrderItems(userId, ids), logFailure("reorder_sections"));
    }

    public static void postLastActiveSection(String sectionId) {
        if (sectionId != null && !sectionId.equals("")) {
            getUserApi().lastActiveSection(sectionId, logFailure("last_active_section"));
        }
    }

    public static void postLastActiveFeed(String feedId, String sectionId) {
        if (feedId != null && !feedId.equals("") && sectionId != null && !sectionId.equals("")) {
            getUserApi().lastActiveFeed(sectionId, feedId, logFailure("last_active_feed"));
        }
    }

    /**
     * Fetches the user's Twitter lists into the Twitter section, before its @user and #tag feeds,
     * saves the sections and, when given, refreshes the tab strip and the feeds pager.
     */
    public static void getTwitterLists(final Section twitterSection, final PagerSlidingTabStrip tabs, final ViewPager pager) {
        if (twitterSection == null || twitterSection.getId() == null) {
            return;
        }
        getUserApi().getTwitterLists(twitterSection.getId(), new Callback<ArrayList<SubSection>>() {
            @Override
            public void success(ArrayList<SubSection> lists, Response response) {
                if (lists == null || lists.isEmpty()) {
                    return;
                }
                ArrayList<SubSection> feeds = twitterSection.getSubSections();
                int index = feeds.size();
                for (int i = 0; i < feeds.size(); i++) {
                    String title = feeds.get(i).getTitle();
                    if (title != null && (title.startsWith("@") || title.startsWith("#"))) {
                        index = i;
                        break;
                    }
                }
                for (SubSection list : lists) {
                    boolean isPresent = false;
                    for (SubSection feed : feeds) {
                        if (feed.getId() != null && feed.getId().equals(list.getId())) {
                            isPresent = true;
                        }
                    }
                    if (!isPresent) {
                        feeds.add(index++, list);
                    }
                }
                setSections(getSections());
                if (tabs != null) {
                    tabs.notifyDataSetChanged();
                }
                if (pager != null && pager.getAdapter() != null) {
                    pager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                logError("get_twitter_lists", error);
            }
        });
    }

    /** The list with Home first and Pinned second, the rest in their order. */
    public static ArrayList<Section> swapHomeAndPin(ArrayList<Section> sectionList) {
        ArrayList<Section> swapped = new ArrayList<>();
        Section home = null;
        Section pin = null;
        for (Section section : sectionList) {
            if (home == null && SectionTypes.HOME.equals(section.getSectionTypeId())) {
                home = section;
            } else if (pin == null && SectionTypes.PIN.equals(section.getSectionTypeId())) {
                pin = section;
            } else {
                swapped.add(section);
            }
        }
        if (pin != null) {
            swapped.add(0, pin);
        }
        if (home != null) {
            swapped.add(0, home);
        }
        return swapped;
    }

    /** Joins the feeds' URL hashes with commas, as the multiple-feed requests take them. */
    public static String getUrlHashes(ArrayList<SubSection> feeds) {
        StringBuilder hashes = new StringBuilder();
        for (SubSection feed : feeds) {
            if (feed.getFeedUrlHash() != null && !feed.getFeedUrlHash().equals("")) {
                if (hashes.length() > 0) {
                    hashes.append(",");
                }
                hashes.append(feed.getFeedUrlHash());
            }
        }
        return hashes.toString();
    }

    /** Section colours offered when a section is created or edited; empty until fetched. */
    public static ArrayList<String> getColors() {
        return colors;
    }

    public static void setColors(ArrayList<String> newColors) {
        colors = newColors != null ? newColors : new ArrayList<String>();
    }

    /** Collects article images for the header of the open section. */
    public static void addImageForHeaderPreview(Bitmap bitmap) {
        if (bitmap != null && imagesForPreview.size() < MAX_PREVIEW_IMAGES) {
            imagesForPreview.add(bitmap);
        }
    }

    public static List<Bitmap> getImagesForHeaderPreview() {
        return imagesForPreview;
    }

    public static void clearImagesForPreview() {
        imagesForPreview = new ArrayList<>();
    }

    /** A new id for each FeedResponse, for the adapters' stable ids. */
    public static synchronized int getFeedResponseIndex() {
        return feedResponseIndex++;
    }

    public static boolean getShouldRefreshDashboard() {
        return shouldRefreshDashboard;
    }

    public static void setShouldRefreshDashboard(boolean shouldRefresh) {
        shouldRefreshDashboard = shouldRefresh;
    }

    public static boolean getShouldChangeHeaderDesign() {
        return shouldChangeHeaderDesign;
    }

    public static void setShouldChangeHeaderDesign(boolean shouldChange) {
        shouldChangeHeaderDesign = shouldChange;
    }

    public static boolean isFeedAdded() {
        return isFeedAdded;
    }

    public static void setIsFeedAdded(boolean feedAdded) {
        isFeedAdded = feedAdded;
    }

    public static boolean isOpeningFromWidget() {
        return isOpeningFromWidget;
    }

    public static void setIsOpeningFromWidget(boolean openingFromWidget) {
        isOpeningFromWidget = openingFromWidget;
    }

    public static boolean isSectionOpened() {
        return isSectionOpened;
    }

    public static void setSectionOpened(boolean sectionOpened) {
        isSectionOpened = sectionOpened;
    }

    // ---------------------------------------------------------------------------------------
    // D. Articles, feed cache files, pinned, read and view history
    // ---------------------------------------------------------------------------------------

    private static final String PINNED_ITEMS_FILE = "pinned_items";
    private static final String PINNED_HISTORY_FILE = "pinned_history";
    private static final String VIEW_HISTORY_FILE = "view_history";
    private static final String ARTICLE_NOTIFICATION_HISTORY_FILE = "article_notification_history";

    private static ArrayList<Article> articles = new ArrayList<>();
    private static ArrayList<String> pinnedHistory;
    private static ArrayList<String> viewHistory;
    private static int articleIndex;

    /** Path of a cached article list under getFilesDir(): feeds/<folder>/<id>. */
    private static String feedName(String id, String folder) {
        String name;
        try {
            name = URLEncoder.encode(String.valueOf(id), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = String.valueOf(String.valueOf(id).hashCode());
        }
        return FEEDS_DIR + "/" + folder + "/" + name;
    }

    /** Caches an article list ("normal" feeds, "widget" feeds or a digest id as folder). */
    public static void saveFeed(ArrayList<Article> feedArticles, String id, Context context, String folder) {
        if (feedArticles != null) {
            writeStored(context, feedName(id, folder), new ArrayList<>(feedArticles));
        }
    }

    /** The cached article list; empty when nothing was saved. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Article> loadFeed(Context context, String id, String folder) {
        Object stored = readStored(context, feedName(id, folder));
        return stored instanceof ArrayList ? (ArrayList<Article>) stored : new ArrayList<Article>();
    }

    /** When the cached list was saved (the epoch when never), as AppHelper reads local dates. */
    public static String getFileLastModified(String id, String folder) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(getFileLastModifiedDate(id, folder));
    }

    public static Date getFileLastModifiedDate(String id, String folder) {
        Context context = context();
        return new Date(context == null ? 0 : new File(context.getFilesDir(), feedName(id, folder)).lastModified());
    }

    /** The articles handed to ArticlePager; never null. */
    public static ArrayList<Article> getArticles() {
        return articles;
    }

    public static void setArticles(ArrayList<Article> newArticles) {
        articles = newArticles != null ? newArticles : new ArrayList<Article>();
    }

    /** A new index for each Article, from 10000 on: lists use it as the row type, and 7700 to 9999 are card types. */
    public static synchronized int getArticleIndex() {
        return 10000 + articleIndex++;
    }

    /** Aliases of the pinned articles, loaded from storage on first use. */
    public static ArrayList<String> getPinnedHistory() {
        if (pinnedHistory == null) {
            pinnedHistory = loadPinnedHistory();
        }
        return pinnedHistory;
    }

    public static void setPinnedHistory(ArrayList<String> aliases) {
        savePinnedHistory(aliases != null ? aliases : new ArrayList<String>());
    }

    public static void savePinnedHistory(ArrayList<String> aliases) {
        pinnedHistory = aliases;
        writeStored(context(), PINNED_HISTORY_FILE, new ArrayList<>(aliases));
    }

    public static ArrayList<String> loadPinnedHistory() {
        return readStringList(context(), PINNED_HISTORY_FILE);
    }

    public static void savePinnedItems(List<Article> items) {
        if (items != null) {
            writeStored(context(), PINNED_ITEMS_FILE, new ArrayList<>(items));
        }
    }

    /** The saved pinned articles; empty when none. */
    @SuppressWarnings("unchecked")
    public static ArrayList<Article> loadPinnedItems() {
        Object stored = readStored(context(), PINNED_ITEMS_FILE);
        return stored instanceof ArrayList ? (ArrayList<Article>) stored : new ArrayList<Article>();
    }

    public static void checkIfArticleIsPinned(Article article) {
        article.setIsPinned(article.getAlias() != null && getPinnedHistory().contains(article.getAlias()));
    }

    public static void checkIfArticleIsRead(Article article) {
        article.setMarkAsRead(article.getAlias() != null && getViewHistory().contains(article.getAlias()));
    }

    private static ArrayList<String> getViewHistory() {
        if (viewHistory == null) {
            viewHistory = loadViewHistory();
        }
        return viewHistory;
    }

    /** Replaces and saves the aliases of the read articles. */
    public static void setViewHistory(ArrayList<String> aliases) {
        viewHistory = aliases != null ? aliases : new ArrayList<String>();
        writeStored(context(), VIEW_HISTORY_FILE, new ArrayList<>(viewHistory));
    }

    public static ArrayList<String> loadViewHistory() {
        return readStringList(context(), VIEW_HISTORY_FILE);
    }

    /** Marks an article read or unread in the view history and on the server. */
    public static void markAsRead(boolean read, String alias, String feedId) {
        if (alias == null || alias.equals("")) {
            return;
        }
        ArrayList<String> history = getViewHistory();
        if (read) {
            if (!history.contains(alias)) {
                history.add(alias);
            }
            getUserApi().postArticleAlias(alias, feedId != null ? feedId : "", logFailure("post_read_article"));
        } else {
            history.remove(alias);
            getUserApi().deleteArticleAlias(alias, logFailure("delete_read_article"));
        }
        setViewHistory(history);
        // the saved user data too, as the widget, digest and notification services restore it
        InitialData data = loadInitialData();
        if (data.getUser() != null) {
            data.getUser().viewHistory = new ArrayList<>(history);
            saveInitialData(data);
        }
    }

    /** Aliases already shown in article notifications. */
    public static ArrayList<String> loadArticleNotificationHistory(Context context) {
        return readStringList(context, ARTICLE_NOTIFICATION_HISTORY_FILE);
    }

    public static void saveArticleNotificationHistory(Context context, ArrayList<String> aliases) {
        writeStored(context, ARTICLE_NOTIFICATION_HISTORY_FILE, new ArrayList<>(aliases));
    }

    /**
     * Holds Glide's disk cache of article images to the chosen disk space from now on: clears it
     * when it takes more, then makes the size its limit. Called on start with the stored choice.
     */
    public static void setArticleImagesDiskSpace(final long bytes) {
        final Context context = context();
        if (context == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sizeOf(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR)) > bytes) {
                    Glide.get(context).clearDiskCache();
                }
                // Glide 3.7.0 shares one disk cache per process and fixes its limit when it opens
                // it, so the open cache is given the new limit.
                try {
                    Method openCache = DiskLruCacheWrapper.class.getDeclaredMethod("getDiskCache");
                    openCache.setAccessible(true);
                    ((DiskLruCache) openCache.invoke(DiskLruCacheWrapper.get(new File(context.getCacheDir(),
                            DiskCache.Factory.DEFAULT_DISK_CACHE_DIR), (int) bytes))).setMaxSize(bytes);
                } catch (Exception e) {
                    Log.w(TAG, "images disk space", e);
                }
            }
        }).start();
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    // ---------------------------------------------------------------------------------------
    // E. Digests and one-time downloads
    // ---------------------------------------------------------------------------------------

    private static final String DIGEST_DATA_FILE = "digest_data";
    private static final String DOWNLOAD_DATA_FILE = "download_data";
    /** Failed downloads are tried again after this delay (the services stop after 18 or 12 tries). */
    private static final long RETRY_DELAY = 10 * 60 * 1000;

    private static String currentUserEmail(Context context) {
        return context.getSharedPreferences("TokenKey", Context.MODE_PRIVATE).getString("userEmail", "");
    }

    private static DigestData loadDigests(Context context, boolean isOneTimeDownload) {
        Object stored = readStored(context, isOneTimeDownload ? DOWNLOAD_DATA_FILE : DIGEST_DATA_FILE);
        if (stored instanceof DigestData) {
            return (DigestData) stored;
        }
        DigestData data = new DigestData();
        if (context != null) {
            data.setUser(currentUserEmail(context));
        }
        return data;
    }

    private static void writeDigests(Context context, DigestData data, boolean isOneTimeDownload) {
        writeStored(context, isOneTimeDownload ? DOWNLOAD_DATA_FILE : DIGEST_DATA_FILE, data);
    }

    private static Digest findDigest(DigestData data, int digestId) {
        for (Digest digest : data.getDigests()) {
            if (digest.getDigestId() == digestId) {
                return digest;
            }
        }
        return null;
    }

    /** Key of a digest's cached articles: its feed id for FEED digests, else its section id. */
    private static String digestFeedKey(Digest digest) {
        return LoadTypes.FEED.equals(digest.getLoadType()) ? digest.getFeedId() : digest.getSectionId();
    }

    private static void deleteDigestFiles(Context context, int digestId) {
        deleteStored(new File(context.getFilesDir(), FEEDS_DIR + "/" + digestId));
    }

    /** The digest subscriptions; never null. */
    public static DigestData loadDigestData(Context context) {
        return loadDigests(context, false);
    }

    /** The one-time downloads; never null. */
    public static DigestData loadDownloadData(Context context) {
        return loadDigests(context, true);
    }

    /** Saves the subscriptions; assignUser stamps them with the signed-in account. */
    public static synchronized void saveDigestData(DigestData data, Context context, boolean assignUser) {
        if (assignUser) {
            data.setUser(currentUserEmail(context));
        }
        writeDigests(context, data, false);
    }

    /** Saves the one-time downloads; assignUser stamps them with the signed-in account. */
    public static synchronized void saveDownloadData(DigestData data, Context context, boolean assignUser) {
        if (assignUser) {
            data.setUser(currentUserEmail(context));
        }
        writeDigests(context, data, true);
    }

    /** The stored digest, or null. */
    public static Digest getDigestByDigestId(Context context, int digestId, boolean isOneTimeDownload) {
        return findDigest(loadDigests(context, isOneTimeDownload), digestId);
    }

    /** Status 0 downloading, 1 done with articleCount articles, 2 failed. */
    public static synchronized void setDigestDownloadStatus(Context context, int digestId, int status, boolean isOneTimeDownload, int articleCount) {
        DigestData data = loadDigests(context, isOneTimeDownload);
        Digest digest = findDigest(data, digestId);
        if (digest == null) {
            return;
        }
        digest.setDownloadStatus(status);
        if (status == DownloadStatus.DONE) {
            // fresh content is unread, and the retries start over
            digest.setNumberOfArticles(articleCount);
            digest.setRetryCounter(0);
            digest.setRead(false);
        }
        writeDigests(context, data, isOneTimeDownload);
    }

    public static synchronized void saveDigestImageUrl(Context context, int digestId, String url, boolean isOneTimeDownload) {
        DigestData data = loadDigests(context, isOneTimeDownload);
        Digest digest = findDigest(data, digestId);
        if (digest != null) {
            digest.setDigestImageUrl(url);
            writeDigests(context, data, isOneTimeDownload);
        }
    }

    public static synchronized void saveDigestReadState(Context context, int digestId, boolean isOneTimeDownload) {
        DigestData data = loadDigests(context, isOneTimeDownload);
        Digest digest = findDigest(data, digestId);
        if (digest != null) {
            digest.setRead(true);
            writeDigests(context, data, isOneTimeDownload);
        }
    }

    /** Downloads a digest now through DigestReceiver, whatever the Wi-Fi and charging settings. */
    public static void downloadDigest(Context context, int digestId, boolean isOneTimeDownload, boolean notify) {
        setDigestDownloadStatus(context, digestId, DownloadStatus.TO_DOWNLOAD, isOneTimeDownload, 0);
        Intent intent = new Intent(context, DigestReceiver.class);
        intent.putExtra("digest_id", digestId);
        intent.putExtra("is_one_time_download", isOneTimeDownload);
        intent.putExtra("notify", notify);
        intent.putExtra("download_always", true);
        context.sendBroadcast(intent);
    }

    /**
     * Regular alarm and retry alarm are separate PendingIntents (own action), so neither replaces
     * the other.
     */
    private static PendingIntent alarmIntent(Context context, Intent intent, int requestCode, boolean isRetry) {
        intent.setAction(isRetry ? "retry" : "update");
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent digestAlarmIntent(Context context, int digestId, boolean isOneTimeDownload, boolean isRetry) {
        Intent intent = new Intent(context, DigestReceiver.class);
        intent.putExtra("digest_id", digestId);
        intent.putExtra("is_one_time_download", isOneTimeDownload);
        return alarmIntent(context, intent, digestId, isRetry);
    }

    /** The next time at hour:minute, stepping by intervalHours from today's. */
    private static long nextAlarmTime(int hour, int minute, int intervalHours) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        while (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.HOUR_OF_DAY, intervalHours);
        }
        return time.getTimeInMillis();
    }

    /**
     * Daily alarm at the digest's delivery time; with reschedule, a retry after a failed run that
     * counts on the stored digest.
     */
    public static void setDigestAlarm(Context context, Digest digest, boolean reschedule) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (reschedule) {
            boolean isOneTimeDownload = getDigestByDigestId(context, digest.getDigestId(), false) == null;
            if (!countDigestRetry(context, digest.getDigestId(), isOneTimeDownload)) {
                return;
            }
            digest.setRetryCounter(digest.getRetryCounter() + 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY,
                    digestAlarmIntent(context, digest.getDigestId(), isOneTimeDownload, true));
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    nextAlarmTime(digest.getHourOfUpdate(), digest.getMinuteOfUpdate(), 24),
                    AlarmManager.INTERVAL_DAY, digestAlarmIntent(context, digest.getDigestId(), false, false));
        }
    }

    /** Counts a retry on the stored digest; false when it is no longer stored. */
    private static synchronized boolean countDigestRetry(Context context, int digestId, boolean isOneTimeDownload) {
        DigestData data = loadDigests(context, isOneTimeDownload);
        Digest stored = findDigest(data, digestId);
        if (stored == null) {
            return false;
        }
        stored.setRetryCounter(stored.getRetryCounter() + 1);
        writeDigests(context, data, isOneTimeDownload);
        return true;
    }

    /** Re-arms the alarms of the active subscriptions. */
    public static void setAlarmForAllDigests(Context context) {
        for (Digest digest : loadDigestData(context).getDigests()) {
            if (digest.isActive()) {
                setDigestAlarm(context, digest, false);
            } else {
                turnOffDigestAlarm(context, digest.getDigestId());
            }
        }
    }

    public static void turnOffDigestAlarm(Context context, int digestId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(digestAlarmIntent(context, digestId, false, false));
        alarmManager.cancel(digestAlarmIntent(context, digestId, false, true));
    }

    /** Deletes a digest, its alarms and its cached articles. */
    public static synchronized void removeDigest(Context context, int digestId, boolean isOneTimeDownload) {
        DigestData data = loadDigests(context, isOneTimeDownload);
        Digest digest = findDigest(data, digestId);
        if (digest != null) {
            data.getDigests().remove(digest);
            writeDigests(context, data, isOneTimeDownload);
        }
        turnOffDigestAlarm(context, digestId);
        deleteDigestFiles(context, digestId);
    }

    public static synchronized void removeAllDigest(Context context, boolean isOneTimeDownload) {
        for (Digest digest : loadDigests(context, isOneTimeDownload).getDigests()) {
            turnOffDigestAlarm(context, digest.getDigestId());
            deleteDigestFiles(context, digest.getDigestId());
        }
        DigestData empty = new DigestData();
        empty.setUser(currentUserEmail(context));
        writeDigests(context, empty, isOneTimeDownload);
    }

    /** With auto-delete on (default), removes one-time downloads read and older than a day. */
    public static synchronized void autoDeleteDownloadDigests(Context context) {
        if (!context.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).getBoolean("auto_delete_one_time_downloads", true)) {
            return;
        }
        DigestData data = loadDownloadData(context);
        ArrayList<Digest> kept = new ArrayList<>();
        for (Digest digest : data.getDigests()) {
            long age = System.currentTimeMillis()
                    - getFileLastModifiedDate(digestFeedKey(digest), Integer.toString(digest.getDigestId())).getTime();
            if (digest.isRead() && age > AlarmManager.INTERVAL_DAY) {
                turnOffDigestAlarm(context, digest.getDigestId());
                deleteDigestFiles(context, digest.getDigestId());
            } else {
                kept.add(digest);
            }
        }
        if (kept.size() != data.getDigests().size()) {
            data.setDigests(kept);
            writeDigests(context, data, true);
        }
    }

    /**
     * Follows a removed or renamed section or feed in the subscriptions: removed ones lose their
     * digests, renamed ones carry the new name.
     */
    public static synchronized void checkDigests(Context context, String id, boolean isSection, boolean isRemoved, String newName) {
        DigestData data = loadDigestData(context);
        ArrayList<Digest> kept = new ArrayList<>();
        for (Digest digest : data.getDigests()) {
            boolean matches = id != null && id.equals(isSection ? digest.getSectionId() : digest.getFeedId());
            if (matches && isRemoved) {
                turnOffDigestAlarm(context, digest.getDigestId());
                deleteDigestFiles(context, digest.getDigestId());
                continue;
            }
            if (matches && isSection) {
                digest.setSectionName(newName);
                if (LoadTypes.SECTION.equals(digest.getLoadType())) {
                    digest.setDigestTitle(newName);
                }
            } else if (matches) {
                digest.setDigestTitle(newName);
            }
            kept.add(digest);
        }
        data.setDigests(kept);
        writeDigests(context, data, false);
    }

    // ---------------------------------------------------------------------------------------
    // F. Widgets, alarms, LifeLog
    // ---------------------------------------------------------------------------------------

    private static final String WIDGET_DATA_FILE = "widget_data";
    /** Pseudo widget whose alarm runs the article notifications (ArticleWakefulService). */
    private static final int ARTICLE_NOTIFICATION_WIDGET_ID = 9999;

    /** The widget configurations; never null. */
    public static WidgetData loadWidgetData(Context context) {
        Object stored = readStored(context, WIDGET_DATA_FILE);
        return stored instanceof WidgetData ? (WidgetData) stored : new WidgetData();
    }

    public static synchronized void saveWidgetData(WidgetData data, Context context) {
        writeStored(context, WIDGET_DATA_FILE, data);
    }

    private static Widget findWidget(WidgetData data, int widgetId) {
        for (Widget widget : data.getWidgets()) {
            if (widget.getWidgetId() == widgetId) {
                return widget;
            }
        }
        return null;
    }

    /** The stored widget, or null. */
    public static Widget getWidgetByWidgetId(Context context, int widgetId) {
        return findWidget(loadWidgetData(context), widgetId);
    }

    /** Status 0 loading, 1 done with articleCount articles, 2 failed. */
    public static synchronized void setWidgetDownloadStatus(Context context, int widgetId, int status, int articleCount) {
        WidgetData data = loadWidgetData(context);
        Widget widget = findWidget(data, widgetId);
        if (widget == null) {
            return;
        }
        widget.setDownloadStatus(status);
        if (status == DownloadStatus.DONE) {
            widget.setNumberOfArticles(articleCount);
            widget.setRetryCounter(0);
        }
        saveWidgetData(data, context);
    }

    public static synchronized void setWidgetShouldRefreshStatus(Context context, int widgetId, boolean refresh) {
        WidgetData data = loadWidgetData(context);
        Widget widget = findWidget(data, widgetId);
        if (widget != null) {
            widget.setShouldRefresh(refresh);
            saveWidgetData(data, context);
        }
    }

    private static PendingIntent widgetAlarmIntent(Context context, int widgetId, boolean isRetry) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.putExtra("widget_id", widgetId);
        return alarmIntent(context, intent, widgetId, isRetry);
    }

    /**
     * Alarm every updateInterval hours from the widget's update time; with reschedule, a retry
     * after a failed run that counts on the stored widget.
     */
    public static void setWidgetAlarm(Context context, Widget widget, boolean reschedule) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (reschedule) {
            if (!countWidgetRetry(context, widget.getWidgetId())) {
                return;
            }
            widget.setRetryCounter(widget.getRetryCounter() + 1);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY,
                    widgetAlarmIntent(context, widget.getWidgetId(), true));
        } else if (widget.getUpdateInterval() > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    nextAlarmTime(widget.getHourOfUpdate(), widget.getMinuteOfUpdate(), widget.getUpdateInterval()),
                    widget.getUpdateInterval() * AlarmManager.INTERVAL_HOUR,
                    widgetAlarmIntent(context, widget.getWidgetId(), false));
        }
    }

    /** Counts a retry on the stored widget; false when it is no longer stored. */
    private static synchronized boolean countWidgetRetry(Context context, int widgetId) {
        WidgetData data = loadWidgetData(context);
        Widget stored = findWidget(data, widgetId);
        if (stored == null) {
            return false;
        }
        stored.setRetryCounter(stored.getRetryCounter() + 1);
        saveWidgetData(data, context);
        return true;
    }

    public static void turnOffWidgetAlarm(Context context, Widget widget) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(widgetAlarmIntent(context, widget.getWidgetId(), false));
        alarmManager.cancel(widgetAlarmIntent(context, widget.getWidgetId(), true));
    }

    /**
     * Re-arms the widgets' alarms. The article-notification pseudo widget is added on the first
     * call that knows the user's Home section, whose feeds it reads.
     */
    public static void setAlarmForAllWidgets(Context context) {
        addArticleNotificationWidget(context);
        for (Widget widget : loadWidgetData(context).getWidgets()) {
            if (widget.isActive() && widget.getUpdateInterval() > 0) {
                setWidgetAlarm(context, widget, false);
            }
        }
    }

    /** Stores the article-notification pseudo widget, reading the trending of the Home section. */
    private static synchronized void addArticleNotificationWidget(Context context) {
        WidgetData data = loadWidgetData(context);
        InitialData initialData = loadInitialData();
        if (findWidget(data, ARTICLE_NOTIFICATION_WIDGET_ID) != null || !checkIfUserDataIsSafe(initialData)) {
            return;
        }
        Section home = findSectionOfType(initialData.getUser().getSections(), SectionTypes.HOME);
        if (home == null) {
            return;
        }
        Widget notifications = new Widget();
        notifications.setWidgetId(ARTICLE_NOTIFICATION_WIDGET_ID);
        notifications.setWidgetTitle("Article notifications");
        notifications.setLoadType(LoadTypes.TRENDING);
        notifications.setSectionId(home.getId());
        notifications.setSectionName(home.getTitle());
        notifications.setUserEmail(currentUserEmail(context));
        notifications.setHourOfUpdate(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        notifications.setMinuteOfUpdate(new Random().nextInt(60));
        notifications.setFirstTimeSetup(false);
        notifications.setActive(true);
        data.getWidgets().add(notifications);
        saveWidgetData(data, context);
    }

    private static Section findSectionOfType(ArrayList<Section> list, String sectionTypeId) {
        for (Section section : list) {
            if (sectionTypeId.equals(section.getSectionTypeId())) {
                return section;
            }
        }
        return null;
    }

    /** Downloads a widget's articles now through WidgetReceiver. */
    public static void downloadWidget(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetReceiver.class);
        intent.putExtra("widget_id", widgetId);
        context.sendBroadcast(intent);
    }

    /**
     * Follows a removed or renamed section or feed in the widgets: a removed one turns its widgets
     * off with a message, a renamed one gives them the new name.
     */
    public static synchronized void checkWidgets(Context context, String id, boolean isSection, boolean isRemoved, String newName) {
        WidgetData data = loadWidgetData(context);
        for (Widget widget : data.getWidgets()) {
            if (id == null || !id.equals(isSection ? widget.getSectionId() : widget.getFeedId())) {
                continue;
            }
            if (isRemoved) {
                widget.setActive(false);
                widget.setWidgetMessage((isSection ? "Section" : "Feed") + " removed. Please set up the widget again.");
                turnOffWidgetAlarm(context, widget);
            } else if (isSection) {
                widget.setSectionName(newName);
                if (LoadTypes.SECTION.equals(widget.getLoadType())) {
                    widget.setWidgetTitle(newName);
                }
            } else {
                widget.setWidgetTitle(newName);
            }
        }
        saveWidgetData(data, context);
    }

    public static synchronized void removeWidget(Context context, int widgetId) {
        WidgetData data = loadWidgetData(context);
        Widget widget = findWidget(data, widgetId);
        if (widget != null) {
            turnOffWidgetAlarm(context, widget);
            data.getWidgets().remove(widget);
            saveWidgetData(data, context);
        }
    }

    /**
     * Turns off every widget's alarms and removes the cached widget articles. The records stay,
     * so a refresh of a widget of a deleted account shows its message.
     */
    public static synchronized void removeAllWidget(Context context) {
        for (Widget widget : loadWidgetData(context).getWidgets()) {
            turnOffWidgetAlarm(context, widget);
        }
        deleteStored(new File(context.getFilesDir(), FEEDS_DIR + "/widget"));
    }

    /** Schedules AlarmReceiverLifeLog in a day; it calls this again and re-arms all alarms. */
    public static void initializeLifeLog(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent lifeLog = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiverLifeLog.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, lifeLog);
    }

    // ---------------------------------------------------------------------------------------
    // G. Billing, premium, ads
    // ---------------------------------------------------------------------------------------

    /** Store product ids: monthly subscription, its 50 % offer and the lifetime purchase. */
    public static final String SKU_PREMIUM = "premium_monthly";
    public static final String SKU_PREMIUM_50 = "premium_monthly_50";
    public static final String SKU_PREMIUM_LIFETIME = "premium_lifetime";
    /** Store prices of those products; empty while unknown, then callers show a fixed price. */
    public static String SKU_PREMIUM_PRICE = "";
    public static String SKU_PREMIUM_50_PRICE = "";
    public static String SKU_PREMIUM_LIFETIME_PRICE = "";
    /** Purchase time and auto-renewal of the owned subscription, as the inventory reports them. */
    public static long SUBS_DATE;
    public static boolean SUBS_IS_AUTO_RENEWING;

    /** Placeholder, not a real licence key: the billing stand-in reads none. */
    private static final String BASE64_PUBLIC_KEY = "PLACEHOLDER-NOT-A-REAL-KEY";

    private static IabHelper billingHelper;
    private static boolean isPremiumAccount;

    public static void initializeBillingHelper(Context context) {
        billingHelper = new IabHelper(context, BASE64_PUBLIC_KEY);
    }

    /** The billing helper, or null once it has been disposed. */
    public static IabHelper getBillingHelper() {
        return billingHelper;
    }

    public static void setBillingHelper(IabHelper helper) {
        billingHelper = helper;
    }

    /** Premium is set from the inventory alone: an owned subscription or lifetime purchase. */
    public static void setPremiumConf(Inventory inventory) {
        Purchase subscription = inventory.getPurchase(SKU_PREMIUM);
        if (subscription == null) {
            subscription = inventory.getPurchase(SKU_PREMIUM_50);
        }
        isPremiumAccount = subscription != null || inventory.hasPurchase(SKU_PREMIUM_LIFETIME);
        if (subscription != null) {
            SUBS_DATE = subscription.getPurchaseTime();
            SUBS_IS_AUTO_RENEWING = subscription.isAutoRenewing();
        }
    }

    public static boolean isPremiumAccount() {
        return isPremiumAccount;
    }

    /** Ads show unless a premium user keeps them disabled (settingsPrefs "disable_ads"). */
    public static boolean shouldLoadAd() {
        if (!isPremiumAccount()) {
            return true;
        }
        Context context = context();
        return context == null || !context.getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE).getBoolean("disable_ads", true);
    }

    /** The device's SIM, else locale, country is India (where only the lifetime offer is sold). */
    public static boolean isIndiaRegion(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        if (country == null || country.equals("")) {
            country = Locale.getDefault().getCountry();
        }
        return "in".equalsIgnoreCase(country);
    }

    /** Starts the store purchase of a product; premium then follows the re-queried inventory. */
    public static void buyPremium(final Activity activity, String sku) {
        if (billingHelper == null) {
            showToast("Purchases are not available right now", activity);
            return;
        }
        IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                if (result.isFailure() || purchase == null) {
                    logUserAction("Premium purchase not completed");
                    showToast("Purchase not completed", activity);
                    return;
                }
                logUserAction("Premium purchased");
                queryPremium(activity);
            }
        };
        try {
            if (SKU_PREMIUM_LIFETIME.equals(sku)) {
                billingHelper.launchPurchaseFlow(activity, sku, GetPremium.RC_REQUEST, listener, "");
            } else {
                billingHelper.launchSubscriptionPurchaseFlow(activity, sku, GetPremium.RC_REQUEST, listener, "");
            }
        } catch (IllegalStateException e) {
            showToast("Please try again in a moment", activity);
        }
    }

    /** Re-reads the inventory after a purchase and leaves the premium screen once premium holds. */
    private static void queryPremium(final Activity activity) {
        if (billingHelper == null) {
            return;
        }
        ArrayList<String> skus = new ArrayList<>();
        skus.add(SKU_PREMIUM);
        skus.add(SKU_PREMIUM_50);
        skus.add(SKU_PREMIUM_LIFETIME);
        try {
            billingHelper.queryInventoryAsync(true, skus, skus, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    if (result.isFailure() || inventory == null) {
                        return;
                    }
                    setPremiumConf(inventory);
                    if (isPremiumAccount()) {
                        setShouldRefreshDashboard(true);
                        showToast("Premium is now active. Thank you!", activity);
                        if (!checkIfActivityIsDestroyed(activity)) {
                            activity.finish();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog with the caller's title and message. isInfo: an HTML notice with links and an OK
     * button; otherwise an offer whose button opens GetPremium.
     */
    public static void showPremiumDialog(final Activity activity, String title, String message, boolean isInfo) {
        if (checkIfActivityIsDestroyed(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(isInfo ? Html.fromHtml(message) : message);
        if (isInfo) {
            builder.setPositiveButton("OK", null);
        } else {
            builder.setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logUserAction("Upgrade from premium dialog");
                    activity.startActivity(new Intent(activity, GetPremium.class));
                }
            }).setNegativeButton("Not now", null);
        }
        AlertDialog dialog = builder.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (isInfo && messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Shows the premium offer of a reader view (title, text, price) unless the user is premium. */
    public static void bindPremiumAd(final Activity activity, View root, boolean show) {
        boolean isVisible = show && !isPremiumAccount();
        View.OnClickListener openPremium = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logUserAction("Open premium from reader");
                activity.startActivity(new Intent(activity, GetPremium.class));
            }
        };
        int[] ids = {R.id.premium_ad_title, R.id.premium_ad_desc, R.id.premium_ad_price};
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                view.setOnClickListener(openPremium);
            }
        }
        TextView price = (TextView) root.findViewById(R.id.premium_ad_price);
        if (isVisible && price != null) {
            if (isIndiaRegion(activity)) {
                price.setText("Only " + (SKU_PREMIUM_LIFETIME_PRICE.equals("") ? "$5.59" : SKU_PREMIUM_LIFETIME_PRICE));
            } else {
                price.setText("Only " + (SKU_PREMIUM_PRICE.equals("") ? "$2.99" : SKU_PREMIUM_PRICE) + " / month");
            }
        }
    }
}
