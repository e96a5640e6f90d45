package activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.newstab.R;

import dashboard.FeedFragmentMaterial;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import daltador.views.RoundImage;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;

import model.Article;
import model.Section;
import model.SubSection;
import org.json.JSONException;

import util.IabBroadcastReceiver;

/**
 * Dashboard screen. mItemArray is indexed by SectionsViewPager.getCategorySelectedIndex(), and
 * each section's sub sections by PagerSlidingTabStrip.getSelectedFeedIndex(); most menu actions
 * read both indices at the moment they run.
 */
public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener, CountrySelect.OnListItemClickListener, IabBroadcastReceiver.IabBroadcastListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private SmoothProgressBar mProgressBar;
    private Button noFeedAddButton;
    /**
     * Whether the activity is opened for the first time
     */
    private boolean isFirstTimeOpened = true;
    /**
     * Passed on to the user data initialization
     */
    private boolean instantOpen = false;
    private ArrayList<Section> mItemArray = new ArrayList<>();
    /**
     * Holds the title of the section the user left to manage (AddContent or ManageFeed). It is
     * reset to "" when the screen opens for the first time.
     */
    private String managingCategoryFromMainActivity = "";
    private Resources res;
    private Button connectToSocialBtn;
    private SectionsViewPager sectionsPager;
    private Animation textShow;
    private class OnSocialNetworksConnect implements Button.OnClickListener {
        @Override
        public void onClick(View v) {

            if (!Connectivity.isConnected(MainActivity.this)) {
                AppController.showToast("Not available while offline.",MainActivity.this);
                return;
            } else {
                AppController.logUserAction("Connect twitter");
                connectSocialAccount(SectionsViewPager.getCategorySelected(), SectionsViewPager.getCategorySelectedIndex());
            }
        }

    }
    private void initializeViewPagerHelperComponents() {


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // A swipe calls refresh(false), while the new-stories banner calls refresh(true). If there
        // is no active feed fragment, nothing happens.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedFragmentMaterial feedFragment = getActiveFeedFragment();
                if (feedFragment != null) {
                    feedFragment.refresh(false);
                }
            }
        });

        final LinearLayout sideMenuCont = (LinearLayout) findViewById(R.id.sideMenuCont);

        // Account for translucent status bar
        if (AppController.isGreaterThenKitKat()) {

            // getDimension returns pixels as a float, and the cast truncates it; the padding keeps
            // the side menu below the translucent status bar.
            int status_bar_height = (int) getResources().getDimension(R.dimen.status_bar_height);

            // Set Padding for SideMenu
            sideMenuCont.setPadding(0, status_bar_height, 0, 0);
        }

        ImageView profile_pic = (ImageView) findViewById(R.id.profile_pic);
        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Connectivity.isConnected(MainActivity.this)) {
                    AppController.showToast("Not available while offline.",MainActivity.this);
                } else {
                    AppController.logUserAction("Open profile screen");
                    final Intent intent = new Intent(MainActivity.this, ProfilePage.class);
                    // The profile picture and the account info row both use request code 100, so
                    // both results arrive under the same code.
                    startActivityForResult(intent, 100);
                }
            }
        });
        // APP theme
        final boolean isAppThemeDarkBoolean = AppController.isDarkThemeApplied();

        final ImageView settings = (ImageView) findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Connectivity.isConnected(MainActivity.this)) {
                    AppController.showToast("Not available while offline.",MainActivity.this);
                } else {
                    AppController.logUserAction("Open settings screen");
                    final Intent intent = new Intent(MainActivity.this, Settings.class);
                    startActivity(intent);
                }
            }
        });

        TextView userName = (TextView) findViewById(R.id.userName);
        // Any full name containing the lowercase text "guest" is shown as "Guest"; for example
        // "guest_42" displays as "Guest". The check is case-sensitive.
        userName.setText((AppController.getUser_2().getFullName().contains("guest") ? "Guest" : AppController.getUser_2().getFullName()));
        View accountInfo = findViewById(R.id.account_info);
        accountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Connectivity.isConnected(MainActivity.this)) {
                    AppController.showToast("Not available while offline.",MainActivity.this);
                } else {
                    AppController.logUserAction("Open profile screen");
                    final Intent intent = new Intent(MainActivity.this, ProfilePage.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        noFeedAddButton = (Button) findViewById(R.id.noFeedAddButton);
        connectToSocialBtn = (Button) findViewById(R.id.connectToSocial);
        connectToSocialBtn.setOnClickListener(new OnSocialNetworksConnect());
        // Styling
        sideMenuCont.setBackgroundColor(getResources().getColor(!isAppThemeDarkBoolean ? R.color.lightColor : R.color.dark2Color));
        settings.setImageResource((!isAppThemeDarkBoolean ? R.drawable.settingsicon_dark : R.drawable.settingsicon));
        // Relies on res already being assigned (mainInit sets it).
        userName.setTextColor(isAppThemeDarkBoolean ? res.getColor(R.color.white) : res.getColor(R.color.black));
        noFeedAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Connectivity Check
                if (!Connectivity.isConnected(MainActivity.this)) {
                    AppController.showToast("Not available while offline.",MainActivity.this);
                } else {
                    AppController.logUserAction("Open add_feed screen");
                    managingCategoryFromMainActivity = SectionsViewPager.getCategorySelected();
                    Intent addIntent = new Intent(MainActivity.this, AddContent.class);
                    addIntent.putExtra("openingOption", 0);
                    startActivity(addIntent);
                }
            }
        });
        // Creates and styles the progress bar only once; later calls keep the existing instance
        // and its settings.
        if (mProgressBar == null) {
            mProgressBar = (SmoothProgressBar) findViewById(R.id.progressBarSmooth);
            AppHelper.initializeProgressBar(this.getResources(), mProgressBar, MainActivity.this);
        }
        final RelativeLayout newStoriesCont = (RelativeLayout) findViewById(R.id.new_stories_cont);
        newStoriesCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Refresh feed (new stories)");
                FeedFragmentMaterial feedFragment = getActiveFeedFragment();
                if (feedFragment != null) {
                    feedFragment.refresh(true);
                    // Two full turns (720 degrees) about the icon centre every 2000 ms. A repeat
                    // count of 5 means 6 runs, so about 12 seconds and 12 turns.
                    RotateAnimation rotate = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setRepeatCount(5);
                    rotate.setDuration(2000);
                    View refreshImgBtn = newStoriesCont.findViewById(R.id.refresh);
                    refreshImgBtn.startAnimation(rotate);
                }
            }
        });
    }
    /**
     * The checked state of the item picks the layout name: checked applies the card layout,
     * unchecked applies the list layout. The scope codes passed on are 2 for this feed, 1 for this
     * section and 0 for all sections. Any choice other than cancel toggles the item's checked
     * state afterwards.
     */
    private void layoutSwitch(final MenuItem item) {

        FeedFragmentMaterial feedFragmentMaterialMaterialFragment = getActiveFeedFragment();
        if (feedFragmentMaterialMaterialFragment == null) {
            return;
        }
        final Section section;
        try {
            // An out-of-range section index ends the method quietly, before any sheet is shown.
            section = mItemArray.get(SectionsViewPager.getCategorySelectedIndex());
        } catch (IndexOutOfBoundsException ex) {
            return;
        }

        String option = res.getString(item.isChecked() ? R.string.card_layout : R.string.list_layout).toLowerCase();
        final BottomSheet bottomsheet = new BottomSheet.Builder(this).title("Apply " + option + " view to:")
                .sheet(R.menu.section_layout_picker).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        boolean cancel = false;
                        switch (i) {
                            case R.id.thisFeed:
                                setLayoutType(SectionsViewPager.getCategorySelectedIndex(), PagerSlidingTabStrip.getSelectedFeedIndex(), 2, item.isChecked() ? res.getString(R.string.card_layout) : res.getString(R.string.list_layout));
                                break;
                            case R.id.thisSection:
                                setLayoutType(SectionsViewPager.getCategorySelectedIndex(), PagerSlidingTabStrip.getSelectedFeedIndex(), 1, item.isChecked() ? res.getString(R.string.card_layout) : res.getString(R.string.list_layout));
                                break;
                            case R.id.allSections:
                                setLayoutType(SectionsViewPager.getCategorySelectedIndex(), PagerSlidingTabStrip.getSelectedFeedIndex(), 0, item.isChecked() ? res.getString(R.string.card_layout) : res.getString(R.string.list_layout));
                                break;
                            case R.id.cancel:
                                cancel = true;
                                break;
                        }
                        if (item.isChecked() && !cancel) {
                            item.setChecked(false);
                        } else if (!item.isChecked() && !cancel) {
                            item.setChecked(true);
                        }
                    }
                }).show();
        // Items 0 and 1 are retitled after show(), so this relies on the item order in
        // section_layout_picker: this feed first, then this section.
        MenuItem it = bottomsheet.getMenu().getItem(0);
        it.setTitle("This feed (" + PagerSlidingTabStrip.getSelectedFeed() + ")");

        // Get feed fav icon
        Drawable drawable = feedFragmentMaterialMaterialFragment.getFeedFavIcon();
        // The feed at tab index 0 always gets the generic article icon, even when it has a fav
        // icon.
        if (drawable == null || PagerSlidingTabStrip.getSelectedFeedIndex() == 0) {
            it.setIcon(R.drawable.feed_icon_article);
        } else {
            it.setIcon(drawable);
        }
        MenuItem it1 = bottomsheet.getMenu().getItem(1);
        it1.setTitle("This section (" + SectionsViewPager.getCategorySelected() + ")");

        // Get section icon
        if (section.getSideIcon() != 0) {
            it1.setIcon(new BitmapDrawable(AppHelper.createBitmapFromView(this, section.getSideIcon(), "", section.getColor())));
        } else {
            it1.setIcon(new BitmapDrawable(AppHelper.createBitmapFromView(this, 0, section.getTitle(), section.getColor())));
        }
    }
    private ArrayList<Section> loadAllSections() {


        return AppController.getAllSections();
    }
    private void loadProfilePicture() {

        final ImageView profilePic = (ImageView) findViewById(R.id.profile_pic);
        // A null user, a null URL or an empty URL all fall back to the default avatar without a
        // network request.
        if (AppController.getUser_2() != null && AppController.getUser_2().getProfilePictureUrl() != null && !AppController.getUser_2().getProfilePictureUrl().equals("")) {
            SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    profilePic.setImageBitmap(BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.avatar));
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        RoundImage roundedImage = new RoundImage(resource);
                        profilePic.setImageDrawable(roundedImage);
                    }
                }
            };
            // dontTransform skips Glide's resizing, so RoundImage receives the bitmap as decoded.
            // SOURCE caches the original download on disk.
            Glide.with(this).load(AppController.getUser_2().getProfilePictureUrl()).asBitmap().dontTransform().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(simpleTarget);
        } else {
            profilePic.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
        }
    }

    private ArrayList<Section> loadSections() {
        return AppController.getSections();
    }
    /**
     * Method used to log google play errors to fabric
     *
     * If fabric is not yet initialized it will not log the message
     * @param message the error message
     */
    private void logGooglePlayError(final String message) {
        // Messages are dropped while Fabric is not initialized, so this is safe to call early.
        if (Fabric.isInitialized() == true) {
            Crashlytics.log(Log.ERROR, "Action", message);
            // Records both a log line and a non-fatal exception with the same message.
            Crashlytics.logException(new Exception(message));
        }
    }
    private void mainInit() {

        AnalyticsHelper.createEvent(getApplicationContext(), "USER_LANDED_ON_DASHBOARD");

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When an extra is absent, the field defaults are used: first time true, instant open
            // false. With no extras at all, the field initialisers already hold the same values.
            isFirstTimeOpened = extras.getBoolean("isFirstTimeOpened", true);
            instantOpen = extras.getBoolean("instantOpen", false);
        }

        if (isFirstTimeOpened) {
            managingCategoryFromMainActivity = "";
        }

        initializeSplashScreen();

        // Initialize status bar
        AppHelper.initializeStatusBar(MainActivity.this);

        // res has to be assigned before initializeUserData, because later setup code reads res for
        // colors and strings.
        res = this.getResources();
        try {
            // IOException and JSONException are only printed, so initializeLifeLog still runs when
            // user data fails to load.
            initializeUserData(instantOpen);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppController.initializeLifeLog(this);
    }

    private void manageFeed() {
        // Expects the selected section to exist and to have a feed at the selected tab index. The
        // same list instance is passed to every dialog opened from this sheet.
        final ArrayList<SubSection> list = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections();
        new BottomSheet.Builder(this).title("Manage '" + list.get(PagerSlidingTabStrip.getSelectedFeedIndex()).getTitle() + "':")
                .sheet(SectionsViewPager.getCategorySelected().equals(res.getString(R.string.twitter)) ? R.menu.manage_user_hash_tag_picker : R.menu.manage_feed_picker).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        switch (i) {
                            case R.id.feed_details:
                                managingCategoryFromMainActivity = SectionsViewPager.getCategorySelected();
                                Intent intent = new Intent(MainActivity.this, ManageFeed.class);
                                intent.putExtra("selectedCategory", managingCategoryFromMainActivity);
                                intent.putExtra("selectedCategoryId", mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getId());
                                intent.putExtra("selectedCategoryIndex", SectionsViewPager.getCategorySelectedIndex());
                                intent.putExtra("showFeedDetails", true);
                                intent.putExtra("feedToShow", PagerSlidingTabStrip.getSelectedFeedIndex());
                                startActivity(intent);
                                break;
                            case R.id.feed_remove:
                                showRemoveFeedDialog(list);
                                break;
                            case R.id.feed_move_to:
                                showMoveOrCopyToDialog(list, true);
                                break;
                            case R.id.feed_copy_to:
                                showMoveOrCopyToDialog(list, false);
                                break;
                            case R.id.feed_edit_title:
                                showEditFeedTitleDialog(list);
                                break;
                        }

                    }
                }).show();
    }
    /**
     * For Instagram, the username is shown whenever a social section exists for it. For Twitter,
     * the username is shown only when the account is connected. For other sections, no username is
     * shown.
     */
    private void manageSection(final String selectedSectionTitle, final int selectedSectionIndex) {

        // Create bottom sheet to let the user to get some options on what he could do
        // with the selected section which is tapped
        final BottomSheet.Builder builder = new BottomSheet.Builder(MainActivity.this);

        // various states of account connected / not connected
        String twitterUserName = "";
        if (selectedSectionTitle.equals(res.getString(R.string.instagram))) {
            twitterUserName = AppController.getSocialSectionByName(selectedSectionTitle) != null? AppController.getSocialSectionByName(selectedSectionTitle).getUsername() : "";
        } else if (selectedSectionTitle.equals(res.getString(R.string.twitter))) {
            if (AppController.checkIfSocialAccountIsConnected(selectedSectionTitle.equals("Instagram") ? 1 : 2)) {
                twitterUserName = AppController.getSocialSectionByName(selectedSectionTitle) != null? AppController.getSocialSectionByName(selectedSectionTitle).getUsername() : "";
            } else {
                twitterUserName = "";
            }
        }
        builder.title("Manage '" + selectedSectionTitle + "'" + (twitterUserName.equals("") ? "" : " (" + twitterUserName + ")" ) +":");
        // The account menu is used only for the Instagram and Twitter sections.
        builder.sheet(!selectedSectionTitle.equals(res.getString(R.string.instagram))&&!selectedSectionTitle.equals(res.getString(R.string.twitter)) ? R.menu.manage_section_picker: R.menu.manage_account_picker);
        final BottomSheet bottomPopup = builder.show();
        // onClick listener (takes actions)
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.editTitle:
                        showEditSectionTitleDialog(selectedSectionTitle, selectedSectionIndex);
                        break;
                    case R.id.manageFeeds:
                        AppController.logUserAction("Open manage_feeds screen");
                        managingCategoryFromMainActivity = selectedSectionTitle;
                        Intent intent = new Intent(MainActivity.this, ManageFeed.class);
                        intent.putExtra("selectedCategory", managingCategoryFromMainActivity);
                        intent.putExtra("selectedCategoryId", mItemArray.get(selectedSectionIndex).getId());
                        intent.putExtra("selectedCategoryIndex", selectedSectionIndex);
                        startActivity(intent);
                        break;
                    case R.id.removeTopic:
                        showRemoveSectionDialog(selectedSectionTitle, selectedSectionIndex);
                        break;
                    case R.id.disconnect:
                        // The disconnect entry is shared: the title set below ("Connect" or
                        // "Disconnect") decides whether it connects or disconnects.
                        if (bottomPopup.getMenu().getItem(0).getTitle().equals("Connect")) {
                            connectSocialAccount(selectedSectionTitle, selectedSectionIndex);
                        } else {
                            showDisconnectAccountDialog(selectedSectionTitle, selectedSectionIndex);
                        }
                        break;
                }
            }
        });
        // The title of item 0 is rewritten after the sheet is shown, so the first entry of
        // manage_account_picker has to be the connect/disconnect item.
        if (selectedSectionTitle.equals(res.getString(R.string.instagram)) || selectedSectionTitle.equals(res.getString(R.string.twitter))) {
            if (!AppController.checkIfSocialAccountIsConnected(selectedSectionTitle.equals("Instagram") ? 1 : 2)) {
                bottomPopup.getMenu().getItem(0).setTitle("Connect");
            } else {
                bottomPopup.getMenu().getItem(0).setTitle("Disconnect");
            }
        }
    }
    /**
     * Toggles the read state of the current feed. If any article with a non-null alias is unread,
     * every article is marked read; otherwise every article is marked unread. The sub section flag
     * is then persisted through saveSections. An empty or null article list changes nothing.
     */
    private void markAsReadUnread() {

        final Section section;
        try {
            section = mItemArray.get(SectionsViewPager.getCategorySelectedIndex());
        } catch (IndexOutOfBoundsException ex) {
            return;
        }

        // A section without feeds returns here, before a tab index is used.
        if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().size() == 0) {
            return;
        }

        final SubSection subSection;
        try {
            subSection = (SubSection) section.getSubSections().get(PagerSlidingTabStrip.getSelectedFeedIndex());
        } catch (IndexOutOfBoundsException ex) {
            return;
        }

        FeedFragmentMaterial activeFragment = getActiveFeedFragment();

        if (activeFragment == null) {
            return;
        }

        final ArrayList<Article> latestArticles = activeFragment.getArticles();

        if (activeFragment != null && latestArticles != null && latestArticles.size() != 0) {
            boolean areWeMarkingAsRead = false;
            for (int i = 0; i < latestArticles.size(); i++) {
                if (latestArticles.get(i).getMarkAsRead() == false && latestArticles.get(i).getAlias() != null) {
                    areWeMarkingAsRead = true;
                }

            }

            if (areWeMarkingAsRead) {
                activeFragment.markAllArticlesAsRead(true);

                AppController.showToast("Feed marked as read", MainActivity.this);
                subSection.setMarkAsRead(true);
                saveSections();
            } else {
                activeFragment.markAllArticlesAsRead(false);
                AppController.showToast("Feed marked as unread", MainActivity.this);
                subSection.setMarkAsRead(false);
                saveSections();
            }
        }

    }
    /**
     * Removes the feed from its current section at the selected tab index first, then adds it to
     * the target section. The progress bar is shown for the duration of the move.
     */
    private void moveFeedTo(ArrayList<SubSection> selectedSectionsList, SubSection feed, Section selectedSection, RelativeLayout sectionsCont) {
        mProgressBar.setVisibility(View.VISIBLE);
        removeFeed(PagerSlidingTabStrip.getSelectedFeedIndex(), selectedSectionsList, true);
        addFeedToSection(feed, selectedSection, sectionsCont);
    }
    private void openSectionWithAnimation() {
        // Waits 500 ms, then reveals the section pager with the textShow animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sectionsPager.setVisibility(View.VISIBLE);
                sectionsPager.startAnimation(textShow);
            }
        }, 500);

    }

    /**
     * Clears the remembered-token flag and then replaces this screen with SignIn. commit() writes
     * synchronously, so the flag is stored before finish() runs.
     */
    private void redirectToSignInScreen(final boolean shouldDeleteGuestAcc) {
        // Save remember me boolean value
        SharedPreferences settings = MainActivity.this.getSharedPreferences("TokenKey", 0);

        // Editor
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isTokenRemembered", false);
        editor.commit();

        // Intent
        final Intent intent = new Intent(MainActivity.this, SignIn.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SignIn screen reads this flag to decide whether to delete the guest account.
        intent.putExtra("shouldDeleteGuestAcc", shouldDeleteGuestAcc);
        startActivity(intent);

        // Finish current activity
        finish();
    }

}
