package activities;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.newstab.R;

import dashboard.FeedFragmentMaterial;
import dashboard.FeedsPagerAdapterMaterial;
import dashboard.SectionFragment;
import dashboard.SectionsPagerAdapter;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AnalyticsHelper;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import daltador.views.CoverFlowWrapper;

import io.fabric.sdk.android.Fabric;
import java.util.ArrayList;

import model.Article;
import model.Author;
import model.InitialData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import retrofit2.Call;

import util.IabBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener, CountrySelect.OnListItemClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Read once, when the class is initialized, and shared by every adapter built here.
     */
    public static final String ENDPOINT = AppController.getEndpoint();

    private TextView categoriesTitle;
    private NewsTabApi api_prod;
    private RestAdapter adapter_prod;
    private boolean userTriedAgain=false;
    private boolean isAppInitialized;
    private Resources res;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private boolean isFirstTimeOpened=true;
    private SectionsViewPager sectionsPager;
    private BottomNavigationView bottomNavigationView;
    private ViewPager viewPagerMaterial;

    private CoverFlowView mCoverflow;
    private ArrayList<Section> mItemArray = new ArrayList<>();
    private ArrayList<Section> mItemArrayAll = new ArrayList<>();
    private SmoothProgressBar mProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Returns null when the pager or its adapter is not set up yet.
     */
    private FeedFragmentMaterial getActiveFeedFragment() {
        if (viewPagerMaterial == null) {
            return null;
        }
        FeedsPagerAdapterMaterial adapter = (FeedsPagerAdapterMaterial) viewPagerMaterial.getAdapter();
        if (adapter != null) {
            return (FeedFragmentMaterial) adapter.getRegisteredFragment(viewPagerMaterial.getCurrentItem());
        }
        return null;
    }

    /**
     * sectionsPager is only assigned in initializeCategoriesTabs, so this must not run before
     * that.
     */
    private SectionFragment getActiveSectionFragment(int viewPosition) {
        SectionsPagerAdapter adapter = (SectionsPagerAdapter)  sectionsPager.getAdapter();
        if (adapter != null)
            return (SectionFragment) adapter.getRegisteredFragment(viewPosition);
        return null;
    }

    private void getArticleFullData(String alias) {
        mProgressBar.setVisibility(View.VISIBLE);

        AppController.getArticleParseApi().getFullArticleData(alias, "undefined").enqueue(new retrofit2.Callback<Article>() {
            @Override
            public void onFailure(Call<Article> call, Throwable t) {
                // The shared URL is cleared on failure as well, so a failed deep link is not tried
                // again on the next initialization.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("shared_article_url", "")
                        .apply();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<Article> call, retrofit2.Response<Article> response) {
                // Only a response with a body opens the pager, clears the URL and hides the
                // progress bar.
                if (response != null && response.body() != null) {
                    Article article = response.body();
                    // The parsed article carries its title and author name in other fields, so
                    // they are copied into the fields the pager reads.
                    article.setTitle(response.body().getHtmlTitle());
                    article.setAuthor(new Author());
                    article.getAuthor().setUsername(response.body().getAuthorUsername());

                    ArrayList<Article> articles = new ArrayList<>();
                    articles.add(article);
                    // The pager is given a one-item list holding only this article.
                    AppController.setArticles(articles);
                    Intent intent = new Intent(MainActivity.this, ArticlePager.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("alias", article.getAlias());
                    bundle.putBoolean("isFromPinned", false);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 200);

                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("shared_article_url", "")
                            .apply();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getColors() {
        initializeCommonRestAdapter();
        api_prod.getColors(new retrofit.Callback<Response>() {
            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_colors", error);
            }

            @Override
            public void success(Response response, Response response2) {
                // The body is cast to TypedByteArray and parsed as a JSON array. If parsing fails,
                // array stays null and the stored colours are left unchanged.
                if (response2 != null && response2.getBody() != null) {
                    ArrayList<String> colors = new ArrayList<>();

                    JSONArray array = null;
                    try {
                        array = new JSONArray(new String(((TypedByteArray)response2.getBody()).getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (array != null) {
                        for (int i=0; i<array.length(); i++) {
                            // An element that fails to read is skipped, so the list can be shorter
                            // than the array.
                            try {
                                colors.add(new String(array.get(i).toString()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        AppController.setColors(colors);
                    }
                }
            }
        });
    }

    private void getExtensionSection(final String sectionId) {
        mProgressBar.setVisibility(View.VISIBLE);

        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", "Bearer " + getToken());
            }
        });

        // This uses its own adapter, which sends the bearer header but not the Content-Encoding
        // header the shared adapter adds.
        final NewsTabApi api_prod = builder.build().create(NewsTabApi.class);

        api_prod.getSectionByExtId(sectionId, new retrofit.Callback<Section>() {
            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong", MainActivity.this);
            }
            @Override
            public void success(Section resp, Response response) {
                if (AppController.checkIfActivityIsDestroyed(MainActivity.this)) {
                    return;
                }
                // The section is first looked up by its external id, and only then added with both
                // the returned id and the external id, so the two calls must stay in this order.
                api_prod.addExtensionSection(resp.getId(), sectionId, new retrofit.Callback<Section>() {
                    @Override
                    public void failure(RetrofitError error) {
                        mProgressBar.setVisibility(View.GONE);
                        AppController.showToast("Something went wrong", MainActivity.this);
                    }
                    @Override
                    public void success(Section resp, Response response) {
                        if (AppController.checkIfActivityIsDestroyed(MainActivity.this)) {
                            return;
                        }
                        if (resp == null) {
                            return;
                        }

                        resp.setConnected(true);
                        SectionsViewPager.setCategorySelected(resp.getTitle());
                        SectionsViewPager.setCategorySelectedId(resp.getId());

                        // Inserting at position 2 keeps slots 0 and 1, the home and pinned pages
                        // the bottom bar and drawer cards open, in place. The list must already
                        // hold at least two sections, or this throws IndexOutOfBoundsException.
                        mItemArray.add(2, resp);
                        AppController.addSection(resp);
                        saveSections();
                        saveAllSections();
                        AppController.postNewSectionsOrder();

                        AnalyticsHelper.createEvent(MainActivity.this, "USER_ADDED_SECTION");
                        refreshDashboard(resp.getId());
                        AppController.postNewSectionsOrder();

                        // Clearing the stored id means the extension request is handled once;
                        // initializeApp only calls this while the value is non-empty.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("extension_id", "")
                                .apply();

                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private int getOpeningSectionIndex() {
        int selectedIndex = 0;
        // The whole list is scanned with no break, so the last section of this type wins. If none
        // matches, the result is 0.
        for (int i = 0; mItemArray.size() > i; i++) {
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    private int getPageCount(String fragId) {
        ArrayList<SubSection> subSections = AppController.getSubSections(fragId);
        if (subSections != null) {
            return subSections.size();
        }
        // -1 means no sub-sections are known for this id, which keeps it apart from a real count
        // of 0.
        return -1;
    }

    private String getToken() {
        SharedPreferences sharedpreferences = getSharedPreferences("TokenKey", Context.MODE_PRIVATE);
        String token = sharedpreferences.getString("tokenkey", "");
        return token;
    }

    private void getUserData() {
        api_prod.getInitialData(new retrofit.Callback<InitialData>() {
            @Override
            public void failure(RetrofitError error) {
                if (AppController.checkIfActivityIsDestroyed(MainActivity.this)) {
                    return;
                }

                boolean forbiddenAccess;
                // Only these exact messages count as an auth failure; any other error text takes
                // the retry path.
                forbiddenAccess = error.getMessage() != null && (error.getMessage().equals("403 Forrbiden access!")
                        || error.getMessage().equals("403 Forbidden access!") || error.getMessage().equals("401 Unauthorized"));

                //redirect user if forbidden error
                if (forbiddenAccess || userTriedAgain) {
                    //redirect user to Signin screen
                    if (Fabric.isInitialized()) {
                        Crashlytics.log(Log.ERROR, "Message", forbiddenAccess ? error.getMessage() : "Can't reach server!");
                        Crashlytics.logException(new Exception(error.getMessage()));
                    }
                    redirectToSignInScreen(false);
                } else {
                    //user tried again
                    userTriedAgain=true;

                    //show the error message
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Error").setMessage("Something went wrong! Please try again!")
                            .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getUserData();
                                }
                            });
                    AlertDialog alert = builder.create();

                    alert.show();
                    Button btn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // getButton returns the button only after show(), so the colour is set after
                    // the dialog is shown.
                    btn.setTextColor(res.getColor(R.color.alert_btn_color));
                }

            }
            @Override
            public void success(InitialData init, Response response) {
                initializeApp(init, true);
                try {
                    getPinnedData();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initializeAllSections(ArrayList<Section> resp) {
        for (int i = 0; resp.size() > i; i++) {
            Section sec= resp.get(i);
            // A class name of "chrome" is blanked, so its icon lookup becomes just "sidenew".
            // getIdentifier returns 0 when no drawable has that name.
            if (sec.getClassName() != null && sec.getClassName().equals("chrome")) {
                sec.className="";
            }
            sec.setSideIcon(res.getIdentifier(sec.getClassName().toLowerCase()+"sidenew","drawable", getPackageName()));
        }
        // This replaces the list instead of merging, then persists it.
        mItemArrayAll = resp;
        saveAllSections();
    }

    private void initializeApp(final InitialData resp, boolean shouldLoadHistory) {
        if (AppController.checkIfActivityIsDestroyed(this)) {
            return;
        }

        // Missing user, section or user-section data sends the user to sign-in before any shared
        // state is set.
        if (resp == null || resp.getUser() == null || resp.getSections() == null ||
                resp.getUser().getSections() == null) {
            redirectToSignInScreen(false);
            return;
        }

        AppController.setIsDarkThemeApplied(!resp.getUser().isLightThemeApplied());

        AppController.setCountries(resp.getCountries());
        AppController.setUserCountryId(resp.getUser().getCountryId());
        AppController.setUserCountryIdSettings(resp.getUser().getCountryId());
        AppController.setUser(resp.getUser());
        AppController.setSocialSections(resp.getUser().getSocialNetworks());

        // The saved local history is used when shouldLoadHistory is true, otherwise the history
        // that came with the user data.
        AppController.setViewHistory(shouldLoadHistory ? AppController.loadViewHistory() : resp.getUser().getViewHistory());

        // All sections are loaded before the user sections, and both before the index search below
        // that reads mItemArray.
        initializeAllSections(resp.getSections());
        initializeUserSections(resp);

        // The section matching the user's last active id is chosen first; if none matches,
        // getOpeningSectionIndex decides, which falls back to 0.
        int selectedIndex=-1;
        for (int i = 0; mItemArray.size() > i; i++) {
            if (mItemArray.get(i).getId().equals(resp.getUser().getLastActiveSection())) {
                selectedIndex=i;
                break;
            }
        }

        if (selectedIndex == -1)
            selectedIndex = getOpeningSectionIndex();

        // Only sections with more than one sub-section are checked, and j starts at 1, so index 0
        // is never stored as the last active feed. If several sub-sections match the selected
        // feed, the last one wins.
        for (int i = 0; mItemArray.size() > i; i++) {
            if (mItemArray.get(i).getSubSections().size() > 1) {
                for (int j = 1; mItemArray.get(i).getSubSections().size() > j; j++) {
                    if (((SubSection) mItemArray.get(i).getSubSections().get(j)).getId().equals(mItemArray.get(i).getSelectedFeed())) {
                        mItemArray.get(i).setLastActiveFeedIndex(j);
                    }
                }
            }
        }

        initializeDrawer();
        initializeViewPagerHelperComponents();
        initializeSideMenu();

        // The coverflow must exist before initializeCategoriesTabs, which passes mCoverflow to the
        // wrapper.
        initializeCowerflow();

        initializeMaterial();
        initializeCategoriesTabs();
        bindDataToDashboard(selectedIndex);
        loadProfilePicture();

        //perform actions
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The user's full name is the key here and the constant is the value. commit writes
        // synchronously, unlike apply.
        editor.putString(resp.getUser().getFullName(), "acc_signed_in");
        editor.commit();

        AppController.logUsername(AppController.getUser_2().getFullName());

        //set recurring alarms for downloadable digests
        AppController.setAlarmForAllDigests(this);
        //set recurring alarms for downloadable widgets
        AppController.setAlarmForAllWidgets(this);
        //auto delete the downloaded digests
        AppController.autoDeleteDownloadDigests(this);
        //initialize Firebase
        initializeFirebase();
        //connect user to Google Play services
        connectToGooglePlay();

        isAppInitialized = true;

        // isFirstTimeOpened stays true for 500 ms after initialization and is then cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isFirstTimeOpened = false;
            }
        }, 500);

        // Pending extension and deep-link work runs only after the dashboard is built, because
        // both use the progress bar and the section list.
        checkForDynamicLink();

        //check if user is redirected from extension
        String extensionId = PreferenceManager.getDefaultSharedPreferences(this).getString("extension_id", "");
        if (!extensionId.equals("")) {
            getExtensionSection(extensionId);
        }

        //check if user is redirected from deep link
        String url = PreferenceManager.getDefaultSharedPreferences(this).getString("shared_article_url", "");
        if (!url.equals("")) {
            getArticleFullData(url);
        }
    }

    private void initializeCategoriesTabs() {
        boolean darkThemeApplied = AppController.isDarkThemeApplied();

        sectionsPager = (SectionsViewPager) findViewById(R.id.sliding_sections);
        categoriesTitle = (TextView) findViewById(R.id.categoriesTitle);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigationView.setVisibility(View.VISIBLE);
        bottomNavigationView.setBackgroundColor(!darkThemeApplied ? res.getColor(R.color.lightGrayMinor) : res.getColor(R.color.dark3Color));

        removeShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Home and pinned hide the pager and animate before jumping to page 0 or
                        // 1, the same order the drawer cards use. Returning true marks the item as
                        // selected.
                        switch (item.getItemId()) {
                            case R.id.home:
                                sectionsPager.setVisibility(View.INVISIBLE);
                                openSectionWithAnimation();
                                sectionsPager.setCurrentItem(0);
                                break;
                            case R.id.pin:
                                sectionsPager.setVisibility(View.INVISIBLE);
                                openSectionWithAnimation();
                                sectionsPager.setCurrentItem(1);
                                break;
                            case R.id.offline:
                                Intent intent = new Intent(MainActivity.this, DigestReader.class);
                                startActivity(intent);
                                break;
                            case R.id.library:
                                mDrawerLayout.openDrawer(Gravity.LEFT);
                                break;
                        }
                        return true;
                    }

                });

        sectionsPager.setActivityReference(this);
        sectionsPager.setSections(mItemArray);

        // Horizontal moves on the pager disable pull-to-refresh so a swipe does not start a
        // refresh. Every other touch event turns it back on, and returning false leaves the event
        // to the pager.
        sectionsPager.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefreshLayout.setEnabled(true);

                if( event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    swipeRefreshLayout.setEnabled(false);
                }
                return false;
            }});

        // Needs mCoverflow from initializeCowerflow and sectionsPager from above.
        CoverFlowWrapper coverFlowWrapper = (CoverFlowWrapper) findViewById(R.id.vvvvvv);
        coverFlowWrapper.setReferences(mCoverflow, sectionsPager);

        LinearLayout emptyFeedsLayout = (LinearLayout) findViewById(R.id.noFeedLayout);
        View emptyFeedsLayoutInner = emptyFeedsLayout.findViewById(R.id.noFeedLayoutInner);
        TextView noFeedTitle = (TextView) emptyFeedsLayout.findViewById(R.id.noFeedTitle);
        TextView noFeedDesc = (TextView) emptyFeedsLayout.findViewById(R.id.noFeedDesc);
        setEmptyLayoutTheme(darkThemeApplied, emptyFeedsLayout, emptyFeedsLayoutInner, noFeedTitle, noFeedDesc);

        LinearLayout socialFeedsLayout = (LinearLayout) findViewById(R.id.socialLayout);
        View socialFeedsLayoutInner = socialFeedsLayout.findViewById(R.id.socialLayoutInner);
        TextView socialTitle = (TextView) socialFeedsLayout.findViewById(R.id.socialTitle);
        TextView socialDesc = (TextView) socialFeedsLayout.findViewById(R.id.socialDesc);
        setEmptyLayoutTheme(darkThemeApplied, socialFeedsLayout, socialFeedsLayoutInner, socialTitle, socialDesc);
    }

    private void initializeCommonRestAdapter() {
        // The adapter is built once and reused. The token is read inside the interceptor, so every
        // request carries the current stored token without rebuilding.
        if (adapter_prod != null)
            return;

        adapter_prod = new RestAdapter.Builder().setEndpoint(ENDPOINT).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", "Bearer " + getToken());
                request.addHeader("Content-Encoding", "deflate");
            }
        }).build();
        api_prod = adapter_prod.create(NewsTabApi.class);
    }

    private void initializeCowerflow() {
        mCoverflow = (CoverFlowView) findViewById(R.id.coverflow);
        mCoverflow.setListener(this);
        // swipeRefreshLayout must already be assigned when this runs, because the coverflow keeps
        // this reference.
        mCoverflow.setOnTouchReferences(swipeRefreshLayout);
    }

    /**
     * These cards repeat the bottom bar's home and pinned actions and also close the drawer.
     */
    private void initializeDigestAndPinned() {
        CardView digestCont = (CardView) findViewById(R.id.digestCont);
        Glide.with(this).load(R.drawable.homesidenew).into((ImageView) digestCont.findViewById(R.id.imageView6));
        digestCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionsPager.setVisibility(View.INVISIBLE);
                openSectionWithAnimation();
                sectionsPager.setCurrentItem(0);
                mDrawerLayout.closeDrawers();
            }
        });

        CardView pinnedCont = (CardView) findViewById(R.id.pinnedCont);
        Glide.with(this).load(R.drawable.pinsidenew).into((ImageView) pinnedCont.findViewById(R.id.imageView7));
        pinnedCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionsPager.setVisibility(View.INVISIBLE);
                openSectionWithAnimation();
                sectionsPager.setCurrentItem(1);
                mDrawerLayout.closeDrawers();
            }
        });
    }

    private void initializeDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.drawable.hambmenuicon,  /* nav drawer image to replace 'Up' caret */
                R.string.app_name,  /* "open drawer" description for accessibility */
                R.string.app_name  /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // The drawer content scrolls back to the top, so it opens at the top next time.
                ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
                sv.scrollTo(0, 0);

                // When the drawer closes, the bottom bar is synced to the selected page. Only
                // indexes 0 and 1 have a matching item; other indexes leave the current check as
                // it is.
                if (SectionsViewPager.getCategorySelectedIndex() == 0) {
                    bottomNavigationView.getMenu().findItem(R.id.home).setChecked(true);
                } else if (SectionsViewPager.getCategorySelectedIndex() == 1) {
                    bottomNavigationView.getMenu().findItem(R.id.pin).setChecked(true);
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void initializeFontFamilySetting(int selectedFont, SharedPreferences sharedpreferences) {
        Button btn1 = (Button) findViewById(R.id.font_family_1);
        btn1.setOnClickListener(new OnFontChangeListener(sharedpreferences));
        btn1.setTypeface(AppController.getGeorgiaFont());

        Button btn2 = (Button) findViewById(R.id.font_family_2);
        btn2.setOnClickListener(new OnFontChangeListener(sharedpreferences));

        Button btn3 = (Button) findViewById(R.id.font_family_3);
        btn3.setOnClickListener(new OnFontChangeListener(sharedpreferences));
        btn3.setTypeface(AppController.getRalewayFont());

        LinearLayout fontLayout = (LinearLayout) findViewById(R.id.font_family_cont);
        for (int i = 0; fontLayout.getChildCount() > i; i++) {
            Drawable background = fontLayout.getChildAt(i).getBackground();
            // Only GradientDrawable backgrounds are recoloured. selectedFont is 1-based: with a
            // value of 2, child 1, the second button, is highlighted.
            if (background instanceof GradientDrawable) {
                ((GradientDrawable)background).setColor(getResources().getColor(i == selectedFont-1 ? R.color.yellowLight : R.color.lightGrayPlus));
            }
        }
    }

}
