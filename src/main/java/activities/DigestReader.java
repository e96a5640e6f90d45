/*
 * An activity that shows reader pages in a ViewPager under a SlidingTabLayout, with a back arrow
 * and an overflow popup menu whose entries depend on the page shown. The field selectedPage is the
 * state shared by the parts: the page-change listener writes it, initializeContent reads it to put
 * the pager back on that page, and updateAll reads it to pick a fragment. initializeContent runs
 * from onCreate, onResume and onConfigurationChanged, and each run installs a fresh adapter and
 * fresh listeners. A restored instance stays open only in multi-window mode; otherwise it hands
 * back to the dashboard and finishes.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.newstab.R;

import garsalia.ReaderFragment;
import garsalia.ReaderPagerAdapter;

import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;
import daltador.views.SlidingTabLayout;

import model.DigestData;

public class DigestReader extends AppCompatActivity {

    /**
     * Defaults to page 0. It keeps the last selected page across every rebuild in
     * initializeContent.
     */
    int selectedPage = 0;
    private class ArrowBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The action is logged before finish() closes this screen.
            AppController.logUserAction("Go back from garsalia screen");
            finish();
        }
    }

    private void initializeContent() {
        final ViewPager viewPager = findViewById(R.id.viewpager);
        // A new adapter replaces any earlier one on each call, so the pages are rebuilt on every
        // resume and configuration change.
        viewPager.setAdapter(new ReaderPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        SlidingTabLayout slidingTabLayout = findViewById(R.id.sliding_tabs);
        slidingTabLayout.setViewPager(viewPager, null);
        slidingTabLayout.setDistributeEvenly(true);
        // The new adapter would otherwise start at page 0. For example, if the user moved to page
        // 1 and the screen then resumed, selectedPage is 1 and the pager returns to that page.
        viewPager.setCurrentItem(selectedPage);


        ImageView overflowMenu = findViewById(R.id.overflow_menu);
        // The listener keeps this pager so the menu it builds, and the actions chosen from it, use
        // the page shown at click time.
        overflowMenu.setOnClickListener(new OverflowListener(viewPager));
    }

    private class OverflowListener implements View.OnClickListener {

        ViewPager mViewPager;

        public OverflowListener (ViewPager viewPager) {
            mViewPager = viewPager;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open overflow menu on digest reader");
            PopupMenu popup = new PopupMenu(DigestReader.this, findViewById(R.id.overflow_menu));
            // Page 0 gets garsalia_menu_1; every other page gets garsalia_menu_2.
            if (mViewPager.getCurrentItem() == 0) {
                popup.getMenuInflater().inflate(R.menu.garsalia_menu_1, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.garsalia_menu_2, popup.getMenu());
            }

            // This single preferences instance serves both the auto_delete action and the checkbox
            // setup below.
            final SharedPreferences sharedPrefs = getSharedPreferences("settingsPrefs", Context.MODE_PRIVATE);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.digest_subscriptions:
                            openDigestSubscriptions();
                            break;
                        case R.id.update_all:
                            updateAll(mViewPager);
                            break;
                        case R.id.clear_all:
                            clearAllDownloads(mViewPager);
                            break;
                        case R.id.auto_delete:
                            // Android does not toggle a checkable menu item on click, so isChecked
                            // is the state shown before the tap. The stored value is therefore its
                            // inverse.
                            setUpAutoDeleteOption(item.isChecked(), sharedPrefs);
                    }
                    // Returning true marks every click as handled, including ids that match no
                    // case.
                    return true;
                }
            });
            // Only page 1 sets the checkbox; item index 1 of garsalia_menu_2 is assumed to be
            // the auto-delete entry. The default true must match the one used elsewhere for this
            // key.
            if (mViewPager.getCurrentItem() == 1) {
                popup.getMenu().getItem(1).setChecked(sharedPrefs.getBoolean("auto_delete_one_time_downloads", true));
            }
            popup.show();
        }
    }

    /**
     * Sends a blank DigestData to AppController.saveDownloadData, carrying only the stored user
     * email, or "" when none is saved. The adapter is then notified so the pages reflect the
     * change.
     */
    private void clearAllDownloads(ViewPager viewPager) {
        DigestData blankDigestData = new DigestData();
        SharedPreferences tokenData = getSharedPreferences("TokenKey", Context.MODE_PRIVATE);
        String userEmail = tokenData.getString("userEmail", "");
        blankDigestData.setUser(userEmail);
        AppController.saveDownloadData(blankDigestData, this, false);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    private void updateAll(ViewPager viewPager) {
        ReaderPagerAdapter mAdapter = (ReaderPagerAdapter)viewPager.getAdapter();
        ReaderFragment currentFragment = null;
        if (mAdapter != null) {
            // The fragment is looked up by selectedPage, not by the pager's current item. Nothing
            // happens if the adapter is null or no fragment is registered for that index.
            currentFragment = (ReaderFragment) mAdapter.getRegisteredFragment(selectedPage);
        }
        if (null != currentFragment) {
            currentFragment.updateAllDigests();
        }
    }

    private void setUpAutoDeleteOption(boolean isChecked, SharedPreferences sharedPrefs) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // For example, if the item was shown checked, false is written, and the next popup shows
        // the entry unchecked.
        editor.putBoolean("auto_delete_one_time_downloads", !isChecked);
        // commit writes synchronously, so the next popup reads the new value.
        editor.commit();
    }

    private void openDigestSubscriptions() {
        AppController.logUserAction("Open digest settings");
        Intent digestIntent = new Intent(this, DigestSubscriptions.class);
        digestIntent.putExtra("openingOption", 10);
        startActivity(digestIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback only runs when the activity handles the change itself instead of being
        // recreated, so the pager and its listeners are rebuilt here.
        initializeContent();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.garsalia);
        if (savedInstanceState != null) {
            // Only on API 24 and above in multi-window mode is a recreated instance kept open; in every
            // other restore it hands back to the dashboard and finishes. The && short-circuits, so
            // isInMultiWindowMode is only called on API 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                // Recreated in multi-window mode: keep this screen open
            } else {
                AppController.reinitializeDashboard(this);
                finish();
                // Returning here keeps the SDK setup and view wiring from running on an activity
                // that is finishing.
                return;
            }
        }
        ApplicationEnvironment.initializeFabric(this);
        ApplicationEnvironment.initializeFacebook(this);

        ImageView backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new ArrowBackListener());

        initializeContent();
        AppHelper.initializeStatusBar(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this follows the call in onCreate, so the pager is built twice. The
        // second build returns to the same selectedPage.
        initializeContent();
    }
}
