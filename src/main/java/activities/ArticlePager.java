/*
 * Shows a swipeable pager of articles, each page rendered either as a web page or as a simplified
 * reader view, with controls to share, pin, switch perspective and adjust display settings.
 * onCreate calls mainInit, which reads the launch extras and then calls
 * initializeCommonComponents. That method copies the article list, drops entries with neither
 * alias nor full URL, inserts ad placeholders, finds the opening page and wires up the pager and
 * buttons. Fragments for the current page and its neighbours are looked up through the adapter's
 * registered fragments. Display settings, tip flags and the auth token live in SharedPreferences,
 * while pinning goes through REST calls whose callbacks update the shared pinned lists.
 */
package activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import welvivo.AdFragment;
import welvivo.ArticleFragment;
import welvivo.ArticlePagerAdapter;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.newstab.R;
import com.xgc1986.parallaxPagerTransformer.ParallaxPagerTransformer;

import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import daltador.listeners.OnShareItemClick;
import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import daltador.main.Connectivity;

import java.util.ArrayList;
import java.util.List;

import model.Article;
import model.InitialData;
import model.Section;
import model.SubSection;
import model.Widget;

import ralvato.NewsTabApi;

import org.json.JSONArray;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.IabBroadcastReceiver;
import util.IabHelper;
import util.IabResult;
import util.Inventory;

public class ArticlePager extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Base URL for the REST adapters built in pinArticle and unPinArticle.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    /**
     * Both the adapter and the API proxy are rebuilt on every pin or unpin call.
     */
    private RestAdapter adapter_stg;
    private NewsTabApi api_stg;
    private ViewPager mPager;
    /**
     * Backing list for the pager adapter; filled in initializeCommonComponents, where removals and
     * ad insertions happen before the adapter is built.
     */
    ArrayList<Article> mArticles;

    /**
     * Section tree used by perspectiveSwitch to label the scope sheet; replaced in mainInit.
     */
    private ArrayList<Section> mItemArray = new ArrayList<Section>();
    ImageView shareBtn, pinnedBtn, perspectiveSwitchBtn, backArrow, overflowBtn, publisherIcon;
    Handler handleToast;
    /**
     * mSelectedSection and mSelectedFeed index into mItemArray; mCurrentArticle and
     * mPreviousArticle are pager positions kept up to date in onPageSelected.
     */
    int mSelectedSection, mSelectedFeed = 0, widgetId, mCurrentArticle, mPreviousArticle;
    LinearLayout toastWithBtn, actionButtons, brightnessCont, displaySettingMain, displaySettingBack,
    tipMessageCont;
    ProgressBar progressBar;
    /**
     * isSimplifiedMode decides whether the back key walks web view history and whether opening
     * display settings first switches perspective.
     */
    boolean isWidget = false, isDigest = false, isArticleNotification, isFromPinned, isSimplifiedMode;
    String alias;
    /**
     * Delayed task on handleToast that hides toastWithBtn about 3000 ms after it appears.
     */
    Runnable showToast;
    Animation animationUp, animationDown, animationFadeIn, animationFadeOut;
    Button cancelManageFontSizeCont, applyManageFontSizeCont;
    SeekBar brightnessSeekBar, fontSeekBar, lineSpacingSeekBar;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private IabBroadcastReceiver mBroadcastReceiver;
    private JSONArray skuArray;

    /**
     * Marker passed to the Article constructor to build an ad placeholder entry.
     */
    private static final int TYPE_AD_ITEM = 9876;
    RelativeLayout displaySettingCont;

    /**
     * Stores the premium configuration only when the billing helper still exists, an inventory
     * arrived and the query succeeded; any other outcome leaves the earlier configuration in
     * place.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            if (AppController.getBillingHelper() == null || inventory == null) {
                return;
            }
            if (result.isFailure()) {
                return;
            }
            AppController.setPremiumConf(inventory);
        }
    };

    // Inserts an ad placeholder before every sixth article
    private void addGoogleAdArticles() {
        // index counts 1-based slots while the list grows, so ads land at positions 5, 11, 17 of
        // the final list. With 6 articles, index 6 inserts at 5, the size becomes 7, and the loop
        // stops after index 7. With exactly 5 articles no slot reaches 6, so no ad is added even
        // though the size check passes.
        if(AppController.shouldLoadAd() && mArticles.size() > 4) {
            int index = 0;
            while(mArticles.size() > index) {
                index++;
                if(index % 6 == 0) {
                    mArticles.add(index - 1, new Article(TYPE_AD_ITEM));
                }
            }
        }
    }

    /**
     * Acts only when Simplified is not already the stored perspective. Type 1 is the offline case
     * and type 2 the swipe case, each with its own dismissal flag. The switch itself always
     * happens; the flags only suppress the banner.
     */
    private void automaticallySwitchToSimplified(String message, final int type) {
        if(!AppController.getPerspectiveType(isWidget, isDigest).equals("Simplified")) {
            // Widget and digest readers store the perspective under their own flags with 999 as
            // the third argument, while the main reader uses 0, the same value as the all-sections
            // choice in perspectiveSwitch.
            if (isWidget) {
                AppController.setPerspectiveType(0, 0, 999, "Simplified", true, false);
            } else if (isDigest) {
                AppController.setPerspectiveType(0, 0, 999, "Simplified", false, true);
            } else {
                AppController.setPerspectiveType(0, 0, 0, "Simplified", false, false);
            }

            hideTipMessage(true);

            // The refresh runs 500 ms later, so when this is called from
            // initializeCommonComponents it runs after mPager and its adapter have been set up
            // further down.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initializeReaderViews(false);
                }
            }, 500);

            isSimplifiedMode = true;

            SharedPreferences tipMessageSharedPrefs = getSharedPreferences("TipMessage", Context.MODE_PRIVATE);
            // Once the banner has been dismissed for this type, later switches stay silent; any
            // type other than 1 or 2 always shows the banner.
            if(tipMessageSharedPrefs.getBoolean("isAutomaticOfflineShown", false)
                    && type == 1) {
                return;
            } else if(tipMessageSharedPrefs.getBoolean("isAutomaticWebviewShown", false)
                    && type == 2) {
                return;
            }

            final LinearLayout automaticSwitchCont = (LinearLayout) findViewById(R.id.automatic_switch_cont);
            automaticSwitchCont.setVisibility(View.VISIBLE);
            automaticSwitchCont.startAnimation(animationUp);

            TextView automaticSwitchMessage = (TextView) automaticSwitchCont.findViewById(R.id.automatic_switch_message);
            automaticSwitchMessage.setText(message);

            Button automaticSwitchDismissBtn = (Button) automaticSwitchCont.findViewById(R.id.automatic_switch_got_it);
            automaticSwitchDismissBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences tipMessageSharedPrefs = getSharedPreferences("TipMessage", Context.MODE_PRIVATE);
                    SharedPreferences.Editor tipMessageEditor = tipMessageSharedPrefs.edit();
                    // Only types 1 and 2 record a dismissal; for other values nothing is stored,
                    // so their banner returns the next time.
                    switch (type) {
                        case 1:
                            tipMessageEditor.putBoolean("isAutomaticOfflineShown", true);
                            break;
                        case 2:
                            tipMessageEditor.putBoolean("isAutomaticWebviewShown", true);
                            break;
                    }
                    tipMessageEditor.commit();

                    automaticSwitchCont.setVisibility(View.GONE);
                    automaticSwitchCont.startAnimation(animationDown);
                }
            });
        }
    }

    /**
     * Removes the first entry that has neither alias nor full-article URL, then calls itself to
     * rescan from the start. The recursion ends only on a pass that finds nothing, so with three
     * such entries it runs four times and the last pass removes nothing.
     */
    private void checkForEmptyArticles() {
        boolean foundEmpty = false;

        int index = 0;
        while(mArticles.size() > index) {
            if(mArticles.get(index).getAlias() == null && mArticles.get(index).getUrlToFullArticle() == null) {
                mArticles.remove(index);
                foundEmpty = true;
                break;
            }

            index ++;
        }

        if(foundEmpty) {
            checkForEmptyArticles();
        }
    }

    /**
     * Creates the billing helper and starts its asynchronous setup; the SKU query and the
     * purchase-update receiver are set up only after setup reports success.
     */
    private void connectToGooglePlay() {
        AppController.initializeBillingHelper(this);
        AppController.getBillingHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // The helper can be cleared before this callback arrives; in that case nothing
                // further runs.
                if (AppController.getBillingHelper() == null) return;
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("ContentValues", "Problem setting up In-app Billing: " + result);
                } else {
                    ArrayList<String> skuList = new ArrayList<String>();
                    skuList.add(AppController.SKU_PREMIUM);
                    skuList.add(AppController.SKU_PREMIUM_50);
                    skuList.add(AppController.SKU_PREMIUM_LIFETIME);
                    // skuArray holds the same three product IDs as JSON.
                    skuArray = new JSONArray(skuList);

                    // The receiver calls receivedBroadcast, which queries the inventory again
                    // after purchases change.
                    mBroadcastReceiver = new IabBroadcastReceiver(ArticlePager.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                    try {
                        // Requests details for the three IDs both as in-app items and as
                        // subscriptions, with results delivered to mGotInventoryListener. A query
                        // already running or a helper in the wrong state is silently ignored.
                        AppController.getBillingHelper().queryInventoryAsync(true, skuList, skuList, mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
    }

    /**
     * Marks the current article read before leaving; widget launches open the dashboard instead of
     * just finishing.
     */
    private class ArrowBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Go back from reading article screen");
            markArticleAsRead(mCurrentArticle);
            if (isWidget) {
                AppController.openDashboard(ArticlePager.this);
            } else {
                finish();
            }
        }
    }

    /**
     * Returns the registered fragment at a position only when it is an ad page; it returns null
     * for article pages, when no adapter is set, or when nothing is registered there.
     */
    private AdFragment getAdFragment(int position) {
        ArticlePagerAdapter adapter = (ArticlePagerAdapter) mPager.getAdapter();
        if(adapter != null
                && adapter.getRegisteredFragment(position) instanceof AdFragment) {
            return (AdFragment) adapter.getRegisteredFragment(position);
        } else {
            return null;
        }
    }

    /**
     * Same lookup for article pages; callers null-check the result because ad pages and
     * unregistered neighbours yield null.
     */
    private ArticleFragment getArticleFragment(int position) {
        ArticlePagerAdapter adapter = (ArticlePagerAdapter) mPager.getAdapter();
        if(adapter != null
                && adapter.getRegisteredFragment(position) instanceof ArticleFragment) {
            return (ArticleFragment) adapter.getRegisteredFragment(position);
        } else {
            return null;
        }
    }

    /**
     * Missing booleans in the bundle read as false and a missing widgetId as 0. The section and
     * feed indexes come from the dashboard's current selection, not from the intent.
     */
    private void getBundleExtras(Intent extras) {
        Bundle bd = extras.getExtras();
        alias = bd.getString("alias");
        isWidget = bd.getBoolean("isWidget");
        isArticleNotification = bd.getBoolean("isArticleNotification");
        widgetId = bd.getInt("widgetId");
        isDigest = bd.getBoolean("isDigest");
        isFromPinned = bd.getBoolean("isFromPinned");

        mSelectedSection = SectionsViewPager.getCategorySelectedIndex();
        mSelectedFeed = PagerSlidingTabStrip.getSelectedFeedIndex();
    }

    /**
     * Returns null when the current page is an ad or its fragment is not registered, so the pin
     * and open-in-browser actions do nothing there.
     */
    private Article getCurrentArticle() {
        Article article = null;

        ArticleFragment frag = getArticleFragment(mPager.getCurrentItem());
        if(frag != null) {
            article = frag.getArticle();
        }

        return article;
    }

    /**
     * Opening page index. getOpeningPosition writes it only on a match, so otherwise it keeps its
     * earlier value, which is 0 on the first launch.
     */
    int position = 0;
    /**
     * Scans the whole list, so the last entry whose alias equals the launch alias wins. It runs
     * after the ads are inserted, so the index already counts ad slots.
     */
    private void getOpeningPosition() {
        int int_i = 0;
        while (mArticles.size() > int_i){
            if(mArticles.get(int_i).getAlias() != null &&
                    mArticles.get(int_i).getAlias().equals(alias)) {
                position = int_i;
            }
            int_i++;
        }
    }

    /**
     * Saved auth token, read on every request so that a token stored later is picked up.
     */
    private String getToken() {
        SharedPreferences tokenPrefs = getSharedPreferences("TokenKey", Context.MODE_PRIVATE);
        return tokenPrefs.getString("tokenkey", "");
    }

    /**
     * With shouldHide true, it records once that the tip is hidden and hides it. With false, it
     * hides the view only when that flag is already set, so a dismissed tip stays hidden on every
     * later launch. Otherwise the view keeps its layout visibility.
     */
    private void hideTipMessage(boolean shouldHide) {
        SharedPreferences tipMessageSharedPrefs = getSharedPreferences("TipMessage", Context.MODE_PRIVATE);
        Boolean isHidden = tipMessageSharedPrefs.getBoolean("isTipHidden", false);
        if(shouldHide && !isHidden) {
            SharedPreferences.Editor tipMessageEditor = tipMessageSharedPrefs.edit();
            tipMessageEditor.putBoolean("isTipHidden", true);
            tipMessageEditor.commit();

            tipMessageCont.setVisibility(View.GONE);
            tipMessageCont.startAnimation(animationDown);
        } else if(!shouldHide && isHidden) {
            tipMessageCont.setVisibility(View.GONE);
            tipMessageCont.startAnimation(animationDown);
        }
    }

    /**
     * The animations load first because the offline switch below starts animationUp. The article
     * list is cleaned, padded with ads and searched for the opening position before the adapter is
     * built, since the adapter and setCurrentItem both rely on the final indexes.
     */
    private void initializeCommonComponents() {
        animationUp = AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(this, R.anim.abc_shrink_fade_out_from_bottom);
        animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        animationFadeOut.setDuration(700);
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        animationFadeIn.setDuration(700);

        if(isArticleNotification) {
            // Notification launches read a stored feed. Other launches work on a cloned list, so
            // the removals and ad insertions below leave the shared list unchanged.
            mArticles = AppController.loadFeed(this, "article_notification", "widget");
        } else {
            mArticles = (ArrayList<Article>) AppController.getArticles().clone();
        }

        checkForEmptyArticles();
        addGoogleAdArticles();
        getOpeningPosition();

        // tipMessageCont must be found before hideTipMessage and the offline switch run, because
        // both animate it.
        tipMessageCont = (LinearLayout) findViewById(R.id.tipCont);
        hideTipMessage(false);

        // Opening while offline forces Simplified mode with banner type 1.
        if(!Connectivity.isConnected(this)) {
            automaticallySwitchToSimplified("Simplified Article is automatically selected when offline. Tap the icon above to switch back to Web view", 1);
        }

        actionButtons = (LinearLayout) findViewById(R.id.action_buttons);
        mPager = (ViewPager) findViewById(R.id.view_pager);
        // The transformer applies a parallax effect to the view with id image on each page.
        mPager.setPageTransformer(false, new ParallaxPagerTransformer(R.id.image));
        // One page is kept on each side of the current one, which is the window that
        // initializeReaderViews and initializeWebViews refresh.
        mPager.setOffscreenPageLimit(1);

        ArticlePagerAdapter adapter = new ArticlePagerAdapter(getSupportFragmentManager(), mArticles, isWidget, isDigest, isFromPinned, ArticlePager.this);
        mPager.setAdapter(adapter);
        mPager.setCurrentItem(position);
        mCurrentArticle = position;
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page being left is the one marked read, not the page arriving.
                mPreviousArticle = mCurrentArticle;
                mCurrentArticle = position;

                markArticleAsRead(mPreviousArticle);

                // The first swipe also forces Simplified mode as type 2; once Simplified is
                // stored, later swipes leave it alone.
                automaticallySwitchToSimplified("Simplified Article is automatically selected when swiping articles. Tap the icon above to switch back to Web view", 2);

                // The share target follows the selected page.
                shareBtn.setOnClickListener(new OnShareItemClick(mArticles.get(mCurrentArticle), ArticlePager.this));

                // One-shot tip: the flag defaults to true, is cleared on the first swipe, and the
                // tip appears on the page just left.
                if(PreferenceManager.getDefaultSharedPreferences(ArticlePager.this).getBoolean("swipe_tip_simplified", true)) {
                    PreferenceManager.getDefaultSharedPreferences(ArticlePager.this).edit().putBoolean("swipe_tip_simplified", false).commit();
                    ArticleFragment frag = getArticleFragment(mPreviousArticle);
                    if(frag != null) {
                        frag.showSimplifiedSwipeTip();
                    }
                }

                // Entries without an alias hide the action buttons. The buttons come back with an
                // animation on the next page that has an alias, and only if they are currently
                // hidden.
                if(mArticles.get(position).getAlias() == null) {
                    actionButtons.setVisibility(View.GONE);
                    actionButtons.startAnimation(animationDown);
                } else if (actionButtons.getVisibility() == View.GONE) {
                    actionButtons.setVisibility(View.VISIBLE);
                    actionButtons.startAnimation(animationUp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        perspectiveSwitchBtn = (ImageView) findViewById(R.id.perpective_switch_btn);
        perspectiveSwitchBtn.setOnClickListener(new ViewPerspectiveSwitch());

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new ArrowBackListener());

        overflowBtn = (ImageView) findViewById(R.id.overflow);
        overflowBtn.setOnClickListener(new OverflowListener());

        handleToast = new Handler();

        toastWithBtn = (LinearLayout) findViewById(R.id.custom_toast_layout_with_btn);
        // Hides the toast only if it is still visible, so a toast already gone does not replay the
        // fade.
        showToast = new Runnable() {
            @Override
            public void run() {
                if(toastWithBtn.getVisibility() == View.VISIBLE) {
                    toastWithBtn.setVisibility(View.GONE);
                    toastWithBtn.startAnimation(animationFadeOut);
                }
            }
        };

        shareBtn = (ImageView) findViewById(R.id.shared_btn);
        try {
            // An empty list or an opening position past the end leaves the share button unbound
            // instead of crashing.
            shareBtn.setOnClickListener(new OnShareItemClick(mArticles.get(mCurrentArticle), this));
        } catch (IndexOutOfBoundsException ignored) {

        }
        pinnedBtn = (ImageView) findViewById(R.id.pinned_btn);
        pinnedBtn.setOnClickListener(new OnPinnedItemClick());

        // Widget launches record the widget's section and feed as the last active ones; an unknown
        // widgetId is skipped.
        if(isWidget) {
            Widget wid = AppController.getWidgetByWidgetId(this, widgetId);
            if(wid != null)
                AppController.setLastActiveInUserData(AppController.loadInitialData(), wid.getSectionId(), wid.getFeedId());
        }
    }

    /**
     * Builds the overflow menu on each tap. Open-in-browser uses the current article and does
     * nothing on ad pages, and display settings opens the settings sheet.
     */
    private class OverflowListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(ArticlePager.this, view);
            popupMenu.inflate(R.menu.webview_overflow);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.view_in_browser:
                            AppController.logUserAction("Open article in browser");
                            Article article = getCurrentArticle();
                            if(article != null) {
                                AppHelper.openUrlInBrowser(ArticlePager.this, article.getUrlToFullArticle());
                            }
                            return true;
                        case R.id.manage_font_size:
                            AppController.logUserAction("Manage display setting");
                            showDisplaySettingsCont();
                            return true;
                        default:
                            return false;
                    }
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Colours each font option: the child at index fontFamilyTemp - 1 turns yellowLight and the
     * others lightGrayPlus, so with the default family 2 the middle child is highlighted. Children
     * whose background is not a GradientDrawable keep their look. Option 2 keeps the default
     * typeface.
     */
    private void initializeFontFamilySetting(int fontFamilyTemp, SharedPreferences displaySettingsPrefs) {
        Button fontOption1Btn = (Button) findViewById(R.id.font_family_1);
        fontOption1Btn.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));
        fontOption1Btn.setTypeface(AppController.getGeorgiaFont());

        Button fontOption2Btn = (Button) findViewById(R.id.font_family_2);
        fontOption2Btn.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));

        Button fontOption3Btn = (Button) findViewById(R.id.font_family_3);
        fontOption3Btn.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));
        fontOption3Btn.setTypeface(AppController.getRalewayFont());

        LinearLayout fontFamilyLayout = (LinearLayout) findViewById(R.id.font_family_cont);

        int int_i = 0;
        while (fontFamilyLayout.getChildCount() > int_i){
            Drawable drawable = fontFamilyLayout.getChildAt(int_i).getBackground();
            if(drawable instanceof GradientDrawable) {
                GradientDrawable shapeDrawable = (GradientDrawable) drawable;
                shapeDrawable.setColor(getResources().getColor(int_i == fontFamilyTemp - 1
                        ? R.color.yellowLight
                        : R.color.lightGrayPlus)
                );
            }
            int_i++;
        }
    }

    /**
     * The seek bar is positioned before its listener is attached, so restoring the stored value
     * writes nothing. Each later change commits fontSize_new at once and refreshes the visible
     * reader views, which is why cancel has to write the old value back.
     */
    private void initializeManageFontSiteSetting(int fontSizeProgressPref, final SharedPreferences displaySettingsPrefs) {
        final SharedPreferences.Editor displaySettingEdit = displaySettingsPrefs.edit();

        fontSeekBar = (SeekBar) findViewById(R.id.fontSeekBar);
        fontSeekBar.setProgress(fontSizeProgressPref);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                displaySettingEdit.putInt("fontSize_new", progress);
                displaySettingEdit.commit();

                initializeReaderViews(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Refreshes article fragments at the current position and one on each side, matching the
     * offscreen limit of 1. Positions without a registered article fragment, such as ads, yield
     * null and are skipped.
     */
    private void initializeReaderViews(boolean refreshData) {
        int position = mPager.getCurrentItem();
        for(int int_i = position - 1; int_i < position + 2; int_i++) {
            ArticleFragment frag = getArticleFragment(int_i);
            if(frag != null) {
                frag.initializeReaderView(refreshData);
            }
        }
    }

    /**
     * Each option gets its swatch colour and a listener that carries its theme number and text
     * colour: black text for options 1 to 3 and white for 4 to 6. The background casts expect
     * GradientDrawable shapes. The loop gives the child at themeTemp - 1 a yellowLight stroke and
     * the rest lightGray, so theme 1 highlights the first child.
     */
    private void initializeThemeSetting(int themeTemp, final SharedPreferences displaySettingsPrefs) {
        LinearLayout themeOption1 = (LinearLayout) findViewById(R.id.theme_option_1);
        GradientDrawable shapeDrawable = (GradientDrawable) themeOption1.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption1));
        themeOption1.setOnClickListener(new OnThemeChangeListener(1, displaySettingsPrefs, getResources().getColor(R.color.themeOption1), getResources().getColor(R.color.black)));

        LinearLayout themeOption2 = (LinearLayout) findViewById(R.id.theme_option_2);
        shapeDrawable = (GradientDrawable) themeOption2.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption2));
        themeOption2.setOnClickListener(new OnThemeChangeListener(2, displaySettingsPrefs, getResources().getColor(R.color.themeOption2), getResources().getColor(R.color.black)));

        LinearLayout themeOption3 = (LinearLayout) findViewById(R.id.theme_option_3);
        shapeDrawable = (GradientDrawable) themeOption3.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption3));
        themeOption3.setOnClickListener(new OnThemeChangeListener(3, displaySettingsPrefs, getResources().getColor(R.color.themeOption3), getResources().getColor(R.color.black)));

        LinearLayout themeOption4 = (LinearLayout) findViewById(R.id.theme_option_4);
        shapeDrawable = (GradientDrawable) themeOption4.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption4));
        themeOption4.setOnClickListener(new OnThemeChangeListener(4, displaySettingsPrefs, getResources().getColor(R.color.themeOption4), getResources().getColor(R.color.white)));

        LinearLayout themeOption5 = (LinearLayout) findViewById(R.id.theme_option_5);
        shapeDrawable = (GradientDrawable) themeOption5.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption5));
        themeOption5.setOnClickListener(new OnThemeChangeListener(5, displaySettingsPrefs, getResources().getColor(R.color.themeOption5), getResources().getColor(R.color.white)));

        LinearLayout themeOption6 = (LinearLayout) findViewById(R.id.theme_option_6);
        shapeDrawable = (GradientDrawable) themeOption6.getBackground();
        shapeDrawable.setColor(getResources().getColor(R.color.themeOption6));
        themeOption6.setOnClickListener(new OnThemeChangeListener(6, displaySettingsPrefs, getResources().getColor(R.color.themeOption6), getResources().getColor(R.color.white)));

        LinearLayout layout = (LinearLayout) findViewById(R.id.theme_option_cont);
        int int_i = 0;
        while (layout.getChildCount() > int_i){
            GradientDrawable drawable = (GradientDrawable) layout.getChildAt(int_i).getBackground();

            if(int_i == themeTemp - 1) {
                drawable.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
            } else {
                drawable.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));
            }

            // invalidate redraws the child so that the new stroke shows.
            layout.getChildAt(int_i).invalidate();
            int_i++;
        }
    }

    /**
     * Uses the same three-position window as initializeReaderViews and is called when switching
     * back to web mode.
     */
    private void initializeWebViews() {
        int position = mPager.getCurrentItem();
        for(int int_i = position - 1; int_i < position + 2; int_i++) {
            ArticleFragment frag = getArticleFragment(int_i);
            if(frag != null)
                frag.initializeWebView();
        }
    }

    /**
     * Runs from both onCreate and onNewIntent. Sections come from AppController, falling back to
     * stored initial data when that list is empty. The stored user is applied even when
     * checkIfUserDataIsSafe rejects its sections.
     */
    private void mainInit(Intent extras) {
        AnalyticsHelper.createEvent(getApplicationContext(), "USER_OPENED_ARTICLE");

        mItemArray = AppController.getSections();
        if(mItemArray.size() == 0) {
            InitialData data = AppController.loadInitialData();
            AppController.setUser(data.getUser());
            if(AppController.checkIfUserDataIsSafe(data))
                mItemArray = data.getUser().getSections();
        }

        // This only works because onCreate requested FEATURE_PROGRESS before setContentView.
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // An intent without extras closes the screen, since the alias and flags are needed to open
        // a page.
        if (extras != null && extras.getExtras() != null) {
            getBundleExtras(extras);

            // isSimplifiedMode is set when the stored type is Simplified but is not reset to false
            // here.
            if(AppController.getPerspectiveType(isWidget, isDigest).equals("Simplified")) {
                isSimplifiedMode = true;
            }

            initializeCommonComponents();
        } else {
            finish();
        }
    }

    /**
     * Returns true only when an article fragment exists and closeComments returns false. When
     * closeComments returns true, the call is spent on closing comments and the article is not
     * marked read.
     */
    private boolean markArticleAsRead(int position) {
        ArticleFragment frag = getArticleFragment(position);
        if(frag != null) {
            if(!frag.closeComments()) {
                frag.markArticleAsRead();
                return true;
            }
        }

        return false;
    }

    /**
     * The sheet title joins the two arguments, so OnToastSettingsClick("Enable", "WebView") gives
     * "Enable WebView Article mode to:". The chosen scope is stored as 0 for all sections, 1 for
     * this section or 2 for this feed, together with the current section and feed indexes.
     */
    private void perspectiveSwitch(String perspectiveTemp, final String perspectiveType) {
        BottomSheet bt = new BottomSheet.Builder(this).title(perspectiveTemp + " " + perspectiveType + " Article mode to:").sheet(R.menu.section_layout_picker).listener(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case R.id.allSections:
                                AppController.setPerspectiveType(0, 0, 0, perspectiveType, false, false);
                                break;
                            case R.id.thisSection:
                                AppController.setPerspectiveType(mSelectedSection, mSelectedFeed, 1, perspectiveType, false, false);
                                break;
                            case R.id.thisFeed:
                                AppController.setPerspectiveType(mSelectedSection, mSelectedFeed, 2, perspectiveType, false, false);
                                break;

                        }
                    }
                }).show();

        // Items are relabelled by menu order, so item 0 must be the feed entry and item 1 the
        // section entry in section_layout_picker.
        MenuItem thisFeed = bt.getMenu().getItem(0);
        // The feed title is read through mSelectedSection and mSelectedFeed, so both indexes must
        // be valid in the current section tree.
        thisFeed.setTitle("This feed (" + ((SubSection) mItemArray.get(mSelectedSection).getSubSections().get(mSelectedFeed)).getTitle() + ")");

        if (publisherIcon != null) {
            thisFeed.setIcon(publisherIcon.getDrawable());
        } else {
            thisFeed.setIcon(getResources().getDrawable(R.drawable.feed_icon_article_small));
        }

        MenuItem thisSection = bt.getMenu().getItem(1);
        thisSection.setTitle("This section (" + mItemArray.get(mSelectedSection).getTitle() + ")");

        // Sections with a side icon draw that icon, and the others draw their title; both use the
        // section colour.
        if(mItemArray.get(mSelectedSection).getSideIcon() != 0) {
            thisSection.setIcon(new BitmapDrawable(AppHelper.createBitmapFromView(this, mItemArray.get(mSelectedSection).getSideIcon(),
                    "",
                    mItemArray.get(mSelectedSection).getColor())));
        } else {
            thisSection.setIcon(new BitmapDrawable(AppHelper.createBitmapFromView(this, 0,
                    mItemArray.get(mSelectedSection).getTitle(),
                    mItemArray.get(mSelectedSection).getColor())));
        }
    }

    /**
     * Working copy of the pinned items. It is reloaded from storage on each pin click and then
     * changed by the pin and unpin callbacks.
     */
    List<Article> pinnedArticles = new ArrayList<>();

    /**
     * Builds a REST adapter whose interceptor adds a Bearer header with the saved token to each
     * request, then posts the article.
     */
    private void pinArticle(final Article article, final View overlayBtnSelected) {
        adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);
        api_stg.pinItem(article, new retrofit.Callback<String>() {
            @Override
            public void success(String result, Response arg1) {
                // A "false" body means the pin was refused: the local flag is reverted and nothing
                // is saved. Any other body puts the article at the front and saves both the pinned
                // items and the pin history, which the click handler extended before the call.
                if(result.equals("false")) {
                    article.setIsPinned(false);
                } else {
                    pinnedArticles.add(0, article);
                    AppController.savePinnedItems(pinnedArticles);
                    AppController.savePinnedHistory(AppController.getPinnedHistory());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, the flag and the icon go back to the unpinned state.
                AppController.logError("pin_item", error);
                AppController.showToast("Something went wrong", ArticlePager.this);
                article.setIsPinned(false);
                ((ImageView)overlayBtnSelected).setImageResource(R.drawable.pinned_item);
            }
        });
    }

    /**
     * Opening from web mode first clicks the perspective button, so changes show on reader views.
     * The stored values are captured as the opening state that cancel restores. When unset, the
     * defaults are font size 2, line spacing 4, brightness 50, font family 2 and theme 1.
     */
    private void showDisplaySettingsCont() {
        if(!isSimplifiedMode) {
            perspectiveSwitchBtn.performClick();
        }

        final SharedPreferences displaySettingsPrefs = getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);

        final int fontSizeProgressTemp = displaySettingsPrefs.getInt("fontSize_new", 2);
        final int lineSpacingtemp = displaySettingsPrefs.getInt("lineSpacing", 4);
        final int brightnessTemp = displaySettingsPrefs.getInt("brightness", 50);
        final int fontFamilyTemp = displaySettingsPrefs.getInt("fontFamily", 2);
        final int themeTemp = displaySettingsPrefs.getInt("theme_new", 1);

        displaySettingCont = (RelativeLayout) findViewById(R.id.display_settings_cont);
        displaySettingCont.setVisibility(View.VISIBLE);

        displaySettingMain = (LinearLayout) findViewById(R.id.display_settings_main);

        final Animation bottomSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);
        final Animation bottomSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);
        displaySettingMain.startAnimation(bottomSlideUp);

        displaySettingBack = (LinearLayout) findViewById(R.id.display_settings_back);
        // Tapping the backdrop reuses the cancel button's handler. The button is looked up further
        // down, which still happens before any tap can arrive.
        displaySettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Cancel display settings");
                cancelManageFontSizeCont.performClick();
            }
        });
        displaySettingBack.startAnimation(animationFadeIn);

        initializeManageFontSiteSetting(fontSizeProgressTemp, displaySettingsPrefs);

        initializeFontFamilySetting(fontFamilyTemp, displaySettingsPrefs);

        initializeThemeSetting(themeTemp, displaySettingsPrefs);

        // Cancel writes all five captured values back, undoing the live changes committed by the
        // seek bar, font and theme listeners, then refreshes the reader views.
        cancelManageFontSizeCont = (Button) findViewById(R.id.cancel_manage_font_size);
        cancelManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Cancel display settings");
                SharedPreferences.Editor displaySettingsEditor = displaySettingsPrefs.edit();

                displaySettingsEditor.putInt("fontSize_new", fontSizeProgressTemp);
                displaySettingsEditor.putInt("fontFamily", fontFamilyTemp);
                displaySettingsEditor.putInt("lineSpacing", lineSpacingtemp);
                displaySettingsEditor.putInt("brightness", brightnessTemp);
                displaySettingsEditor.putInt("theme_new", themeTemp);

                displaySettingsEditor.commit();

                initializeReaderViews(true);

                displaySettingMain.startAnimation(bottomSlideOut);
                displaySettingBack.startAnimation(animationFadeOut);

                // The container is hidden after 700 ms, the duration set on animationFadeOut, so
                // the slide and fade can play first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);
            }
        });

        applyManageFontSizeCont = (Button) findViewById(R.id.apply_manage_font_size);
        applyManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Apply display settings");
                displaySettingMain.startAnimation(bottomSlideOut);
                displaySettingBack.startAnimation(animationFadeOut);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);

                // Apply keeps what the listeners already committed. A theme different from the one
                // at opening also sets the change-theme flag.
                if(themeTemp != displaySettingsPrefs.getInt("theme_new", 1)) {
                    AppController.setShouldChangeTheme(true);
                }
            }
        });
    }

    /**
     * Unpins by alias, using the same Bearer-header adapter setup as pinArticle.
     */
    private void unPinArticle(final Article article, final View overlayBtnSelected) {
        adapter_stg = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        api_stg = adapter_stg.create(NewsTabApi.class);
        api_stg.unPinItem(article.getAlias(), new retrofit.Callback<String>() {
            @Override
            public void success(String result, Response arg1) {
                // A "false" body restores the pinned flag. Otherwise every entry with the same
                // alias is removed, iterating from the end so that removals do not shift indexes
                // still to be checked, and both lists are saved.
                if(result.equals("false")) {
                    article.setIsPinned(true);
                } else {
                    for(int indexFromPinnedArticles = pinnedArticles.size() - 1; indexFromPinnedArticles >= 0; indexFromPinnedArticles--) {
                        if(article.getAlias().equals(pinnedArticles.get(indexFromPinnedArticles).getAlias())) {
                            pinnedArticles.remove(indexFromPinnedArticles);
                        }
                    }

                    AppController.savePinnedItems(pinnedArticles);
                    AppController.savePinnedHistory(AppController.getPinnedHistory());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure, only the icon returns to the pinned state.
                AppController.logError("unpin_item", error);
                AppController.showToast("Something went wrong", ArticlePager.this);
                ((ImageView)overlayBtnSelected).setImageResource(R.drawable.pinned_item_pressed);
            }
        });
    }

    /**
     * Registers a listener that runs on each auth state change. It stores the signed-in user and
     * starts the database, or tries to sign in when no user is present. onStop removes it.
     */
    public void initializeFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    AppController.setFirebaseUser(mAuth.getCurrentUser());
                    AppController.initializeFirebaseDatabase();
                } else {
                    loginToFirebase();
                }
            }
        };
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Signs in with credentials built from the stored user's full name and, if sign-in fails,
     * tries to create that account. Nothing happens without a stored user or an auth instance.
     */
    public void loginToFirebase() {
        if(AppController.getUser_2() == null || mAuth == null) return;

        String email = AppController.getUser_2().getFullName();

        // For names containing "guest", the email becomes the second underscore-separated part;
        // the password is always the text before the first "@" of the full name.
        if(email.contains("guest")) {
            email = email.split("_")[1];
        }

        final String finalEmail = email;
        final String password = AppController.getUser_2().getFullName().split("@")[0];
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            mAuth.createUserWithEmailAndPassword(finalEmail, password)
                                    .addOnCompleteListener(ArticlePager.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            // The creation result is not acted on here; the auth
                                            // state listener reacts to any sign-in that follows.
                                            task.isSuccessful();
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Click handler for the toast's settings button; it opens the scope sheet for the mode pair it
     * was built with.
     */
    private class OnToastSettingsClick implements View.OnClickListener {
        private String mMode, mSwitchTo;

        public OnToastSettingsClick(String mode, String switchTo) {
            mMode = mode;
            mSwitchTo = switchTo;
        }

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Change perspective type");
            perspectiveSwitch(mMode, mSwitchTo);
        }
    }

    /**
     * Stores the chosen theme number at once, moves the yellow stroke to that option and refreshes
     * the reader views, so the change is visible before apply or cancel.
     */
    private class OnThemeChangeListener implements View.OnClickListener {
        SharedPreferences mDisplaySettingsPrefs;
        int mThemeColor, mTextColor, mThemeOption;

        private OnThemeChangeListener(int themeOption, SharedPreferences displaySettingsPrefs, int themeColor, int textColor) {
            mDisplaySettingsPrefs = displaySettingsPrefs;
            mThemeColor = themeColor;
            mTextColor = textColor;
            mThemeOption = themeOption;
        }

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor displaySettingsEditor = mDisplaySettingsPrefs.edit();
            displaySettingsEditor.putInt("theme_new", mThemeOption);
            displaySettingsEditor.commit();

            LinearLayout layout = (LinearLayout) findViewById(R.id.theme_option_cont);
            int int_i = 0;
            while (layout.getChildCount() > int_i){
                GradientDrawable drawable = (GradientDrawable) layout.getChildAt(int_i).getBackground();

                if(int_i == mThemeOption - 1) {
                    drawable.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
                } else {
                    drawable.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));
                }

                layout.getChildAt(int_i).invalidate();
                int_i++;
            }

            initializeReaderViews(true);
        }
    }

    /**
     * Maps the clicked button ID to family 1, 2 or 3, commits it, recolours the options as
     * initializeFontFamilySetting does, and refreshes the reader views. An unknown view ID writes
     * nothing but still highlights option 1.
     */
    private class OnFontChangeListener implements View.OnClickListener {
        SharedPreferences mDisplaySettingsPrefs;

        private OnFontChangeListener(SharedPreferences displaySettingsPrefs) {
            mDisplaySettingsPrefs = displaySettingsPrefs;
        }

        @Override
        public void onClick(View v) {
            SharedPreferences.Editor displaySettingsEditor = mDisplaySettingsPrefs.edit();
            int fontFamilySelected;
            switch (v.getId()) {
                case R.id.font_family_1:
                    displaySettingsEditor.putInt("fontFamily", 1);
                    fontFamilySelected = 1;
                    break;
                case R.id.font_family_2:
                    displaySettingsEditor.putInt("fontFamily", 2);
                    fontFamilySelected = 2;
                    break;
                case R.id.font_family_3:
                    displaySettingsEditor.putInt("fontFamily", 3);
                    fontFamilySelected = 3;
                    break;
                default:
                    fontFamilySelected = 1;
                    break;
            }

            displaySettingsEditor.commit();

            LinearLayout fontFamilyLayout = (LinearLayout) findViewById(R.id.font_family_cont);
            int int_i = 0;
            while (fontFamilyLayout.getChildCount() > int_i){
                Drawable drawable = fontFamilyLayout.getChildAt(int_i).getBackground();
                if(drawable instanceof GradientDrawable) {
                    GradientDrawable shapeDrawable = (GradientDrawable) drawable;
                    shapeDrawable.setColor(getResources().getColor(int_i == fontFamilySelected - 1
                            ? R.color.yellowLight
                            : R.color.lightGrayPlus)
                    );
                }
                int_i++;
            }

            initializeReaderViews(true);
        }
    }

    /**
     * Offline clicks only show a toast, and ad pages are ignored.
     */
    private class OnPinnedItemClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(!Connectivity.isConnected(ArticlePager.this)) {
                AppController.showToast("Not available while offline.", ArticlePager.this);
            } else {
                Article article = getCurrentArticle();
                if(article == null) return;

                ImageView overlayBtnSelected = (ImageView) view;

                AppController.logUserAction("Pin/unpin article");

                // Whether the article is pinned is decided from the stored list by alias, not from
                // the article's own flag.
                pinnedArticles = AppController.loadPinnedItems();
                boolean isPinned = false;
                for(int indexFromPinnedArticles = 0; indexFromPinnedArticles < pinnedArticles.size(); indexFromPinnedArticles++) {
                    if(pinnedArticles.get(indexFromPinnedArticles).getAlias() != null &&
                            article.getAlias() != null &&
                            pinnedArticles.get(indexFromPinnedArticles).getAlias().equals(article.getAlias())) {
                        isPinned = true;
                        break;
                    }
                }

                // The limit counts the pin history: once it has five or more entries, a
                // non-premium user adding a new pin gets the upgrade dialog instead.
                if(!isPinned && AppController.getPinnedHistory().size() > 4
                        && !AppController.isPremiumAccount()) {
                    AppController.showPremiumDialog(ArticlePager.this,
                            "Get unlimited Pins (read later)",
                            "Basic account is limited to five pins. Only premium users can pin more than five. Please consider upgrading.",
                            false);
                } else {
                    // A toggle happens when the article's flag says pinned, when the article is
                    // not in the stored list, or when it is stored and the Pinned category is
                    // open.
                    if(article.isPinned()
                            || !isPinned
                            || (isPinned && SectionsViewPager.getCategorySelected().equals("Pinned"))) {
                        // otherParams becomes "0_NT_" followed by the author's full name and
                        // username joined with "_NT_", or Unknown for both when there is no
                        // author.
                        article.setOtherParams(article.getAuthor() != null ? "0_NT_" + article.getAuthor().getFullName() + "_NT_" + article.getAuthor().getUsername() : "0_NT_Unknown_NT_Unknown");
                        article.setIsPinned(!isPinned);

                        if(!isPinned) {
                            // The history entry and the pressed icon are set right away, before
                            // the server answers.
                            AppController.getPinnedHistory().add(article.getAlias());

                            pinArticle(article, overlayBtnSelected);

                            overlayBtnSelected.setImageResource(R.drawable.pinned_item_pressed);
                        } else {
                            // Removes matching aliases from the pin history before the unpin
                            // request is sent.
                            for(int int_i = 0; int_i < AppController.getPinnedHistory().size(); int_i++) {
                                if(article.getAlias().equals(AppController.getPinnedHistory().get(int_i))) {
                                    AppController.getPinnedHistory().remove(int_i);
                                }
                            }
                            unPinArticle(article, overlayBtnSelected);

                            overlayBtnSelected.setImageResource(R.drawable.pinned_item);

                            // When the reader was opened from the pinned list, it closes after
                            // unpinning.
                            if(isFromPinned) {
                                finish();
                            }
                        }
                    } else {
                        // Reached when the article is stored as pinned but its flag is false
                        // outside the Pinned category; only the icon is updated.
                        overlayBtnSelected.setImageResource(R.drawable.pinned_item_pressed);
                    }
                }
            }
        }
    }

    /**
     * Leaving Simplified stores WebView, hides the automatic-switch banner and rebuilds the web
     * views. Entering Simplified hides the tip for good, stores Simplified and refreshes the
     * reader views. Only the main reader shows a toast whose button opens the scope sheet.
     */
    private class ViewPerspectiveSwitch implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(AppController.getPerspectiveType(isWidget, isDigest).equals("Simplified")) {
                if (isWidget) {
                    AppController.setPerspectiveType(0, 0, 999, "WebView", true, false);
                } else if (isDigest) {
                    AppController.setPerspectiveType(0, 0, 999, "WebView", false, true);
                } else {
                    AppController.setPerspectiveType(0, 0, 0, "WebView", false, false);
                    showToastWithButton("Simplified Article mode disabled", R.drawable.ic_settings_white_24px, new OnToastSettingsClick("Enable", "WebView"));
                }

                LinearLayout automaticSwitchCont = (LinearLayout) findViewById(R.id.automatic_switch_cont);
                if(automaticSwitchCont.getVisibility() == View.VISIBLE) {
                    automaticSwitchCont.setVisibility(View.GONE);
                    automaticSwitchCont.startAnimation(animationDown);
                }

                isSimplifiedMode = false;

                initializeWebViews();
            } else {
                hideTipMessage(true);

                if (isWidget) {
                    AppController.setPerspectiveType(0, 0, 999, "Simplified", true, false);
                } else if (isDigest) {
                    AppController.setPerspectiveType(0, 0, 999, "Simplified", false, true);
                } else {
                    AppController.setPerspectiveType(0, 0, 0, "Simplified", false, false);
                    showToastWithButton("Simplified Article mode enabled", R.drawable.ic_settings_white_24px, new OnToastSettingsClick("Enable", "Simplified"));
                }

                isSimplifiedMode = true;

                initializeReaderViews(false);
            }
        }
    }

    /**
     * A back press may be spent closing comments. The screen leaves when the article was marked
     * read or when the page is an ad; otherwise the press is consumed.
     */
    @Override
    public void onBackPressed() {
        if (markArticleAsRead(mCurrentArticle))
            super.onBackPressed();
        else
            if(getAdFragment(mCurrentArticle) instanceof AdFragment) {
                super.onBackPressed();
            }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to come before setContentView; mainInit later sets the progress
        // feature's value.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsvebview);

        // A restored instance is not rebuilt: the dashboard is reinitialized and this screen
        // closes, except in multi-window mode on Android N or later, where it starts normally. The
        // version check short-circuits, so isInMultiWindowMode is only called where it exists.
        if(savedInstanceState != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())) {
            AppController.reinitializeDashboard(this);
            finish();
        } else {
            ApplicationEnvironment.initializeFabric(this);
            ApplicationEnvironment.initializeFacebook(this);

            mainInit(getIntent());

            AppHelper.initializeStatusBar(this);

            // Firebase and billing start only when neither a Firebase user nor a billing helper
            // exists yet.
            if(AppController.getFirebaseUser() == null && AppController.getBillingHelper() == null) {
                initializeFirebase();
                connectToGooglePlay();
            }
        }
    }

    /**
     * In web mode the back key first steps back through the web view history and only then falls
     * through to onBackPressed. In Simplified mode the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(!isSimplifiedMode) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                ArticleFragment frag = getArticleFragment(mCurrentArticle);
                WebView web = null;
                if (frag != null) {
                    web = frag.getNewsWebView();
                }

                if (web != null && web.canGoBack()) {
                    web.goBack();
                } else {
                    onBackPressed();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch intent reruns mainInit, which rebuilds the list and the pager for the new
        // alias.
        mainInit(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.logActivityName(getClass().getSimpleName().toString());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the listener added in initializeFirebase; the null checks cover runs where
        // Firebase was never started.
        if(mAuthListener != null && mAuth != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    /**
     * A purchase update queries the inventory again into mGotInventoryListener; a query already in
     * progress makes this a no-op.
     */
    @Override
    public void receivedBroadcast() {
        try {
            AppController.getBillingHelper().queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
        }
    }

    /**
     * Text, icon and click handler are replaced on each call. A hidden toast fades in and is
     * hidden 3000 ms later. A visible toast has its pending hide cancelled and rescheduled, so it
     * stays up 3 s after the latest message.
     */
    public void showToastWithButton(String messageToDisplay, int btnIconToDisplay, View.OnClickListener onClickListener) {
        TextView textToShow = (TextView) toastWithBtn.findViewById(R.id.textToShow);
        textToShow.setText(messageToDisplay);

        ImageButton buttonToShow = (ImageButton) toastWithBtn.findViewById(R.id.toastButton);
        buttonToShow.setImageDrawable(getResources().getDrawable(btnIconToDisplay));
        buttonToShow.setOnClickListener(onClickListener);

        if (toastWithBtn.getVisibility() == View.GONE) {
            toastWithBtn.setVisibility(View.VISIBLE);
            toastWithBtn.startAnimation(animationFadeIn);

            handleToast.postDelayed(showToast, 3000);
        } else {
            handleToast.removeCallbacks(showToast);

            handleToast = new Handler();
            handleToast.postDelayed(showToast, 3000);
        }
    }
}
