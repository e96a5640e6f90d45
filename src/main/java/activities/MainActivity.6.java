package activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.newstab.R;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionFragment;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import java.util.ArrayList;

import material_viewpager.MaterialViewPager;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.IabBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener,
        CountrySelect.OnListItemClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    private SectionsViewPager sectionsPager;
    private NewsTabApi api_prod;
    private ViewPager viewPagerMaterial;
    private MaterialViewPager mViewPager;
    private Resources res;
    private TextView categoriesTitle;
    private Button actionBarTitle;
    private String chosenColorForSection = "";
    private CoverFlowView mCoverflow;
    private ArrayList<Section> mItemArray = new ArrayList<>();
    private ArrayList<Section> mItemArrayForSideMenu = new ArrayList<>();
    private ArrayList<Section> mItemArrayAll = new ArrayList<>();
    private SmoothProgressBar mProgressBar;

    private RecyclerView sideMenuRecycler;
    private BottomNavigationView bottomNavigationView;

    private void renameSection(final EditText editTextDialogUserInput, final int cat_position) {

        final String id = mItemArray.get(cat_position).getId();
        final String categoryString = editTextDialogUserInput.getText().toString();
        // The colour is sent without its leading '#', e.g. "#3F51B5" becomes "3F51B5".
        // chosenColorForSection must contain a '#' before this runs, or split leaves no index 1
        // and this throws.
        final String colorString = chosenColorForSection.split("#")[1];
        // Accepted names are 2 to 29 characters long. Both checks run before any network call.
        if (categoryString.length() < 2) {
            AppController.showToast("Section name has to contain more than one character", MainActivity.this);
        } else if (categoryString.length() > 29) {
            AppController.showToast("Section name is too long", MainActivity.this);
        } else if (AppController.checkIfSectionNameIsTaken(categoryString) && (mItemArray.get(cat_position).getHexColor().equals(chosenColorForSection))) {
            AppController.showToast("Section name already exists", MainActivity.this);
        } else {
            // The adapter is set up just before the call, so api_prod is ready here.
            initializeCommonRestAdapter();
            mProgressBar.setVisibility(View.VISIBLE);
            api_prod.renameSection(id, categoryString, colorString, new Callback<Section>() {
                @Override
                public void success(Section section, Response response) {
                    mProgressBar.setVisibility(View.GONE);
                    if (section != null) {
                        AppController.logUserAction("Section renamed");
                        // The name is read again from the field when the response arrives, not
                        // taken from the outer categoryString.
                        String categoryString = editTextDialogUserInput.getText().toString();
                        mItemArray.get(cat_position).setTitle(categoryString);
                        mItemArray.get(cat_position).setHexColor(section.getHexColor());
                        sectionsPager.setSections(mItemArray);

                        // Titles and the action bar change only when the renamed section is the
                        // one on screen.
                        if (SectionsViewPager.getCategorySelectedIndex() == cat_position) {
                            SectionsViewPager.setCategorySelected(categoryString);
                            categoriesTitle.setText(categoryString);
                            actionBarTitle.setText(categoryString);
                        }

                        // Side menu items use the same Section objects, so a redraw picks up the
                        // new title and colour.
                        sideMenuRecycler.getAdapter().notifyDataSetChanged();

                        // The renamed list is stored before icons are rebuilt, so a failure below
                        // still leaves the new name saved.
                        saveSections();
                        Bitmap bitmap = null;
                        // A generated bitmap replaces the cover only when the server gives no icon
                        // URL or gives the Google News logo. Other sections keep their remote
                        // image.
                        if ((section.getIconUrl() == null || section.getIconUrl().equals("")) || section.getIconUrl().contains("Google_News_Logo")) {

                            // Sections with a class name and a side icon get the icon drawn with
                            // no text. All others get their title drawn as the image.
                            if (section.getClassName() != null && section.getSideIcon() != 0) {
                                bitmap = AppHelper.createBitmapFromView(MainActivity.this, mItemArray.get(cat_position).getSideIcon(), "", mItemArray.get(cat_position).getColor());
                            } else {
                                bitmap = AppHelper.createBitmapFromView(MainActivity.this, 0, section.getTitle(), mItemArray.get(cat_position).getColor());
                            }
                            mCoverflow.setReflectedBitmapForIndex(bitmap, cat_position);
                            // No fragment may exist for this position. In that case only the cover
                            // flow is updated.
                            SectionFragment sectionFragment = getActiveSectionFragment(cat_position);
                            if (sectionFragment != null) {
                                sectionFragment.redrawImage(mItemArray.get(cat_position).getTitle(), mItemArray.get(cat_position).getSideIcon(), bitmap);
                            }
                        }

                        sectionsPager.setLayoutParameters(mItemArray.get(cat_position).getColor(), mItemArray.get(cat_position).getSubSections().size() == 0);
                        // This checks the selected section, not the renamed one, because the
                        // empty-feed message belongs to what is on screen.
                        if (mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getSubSections().size() == 0) {
                            ((TextView) ((LinearLayout) findViewById(R.id.noFeedLayout)).findViewById(R.id.noFeedTitle)).setText("Add feeds to " + categoryString);
                        }

                        // Widgets, digests and the stored section copy are updated by id so they
                        // show the new name.
                        AppController.checkWidgets(MainActivity.this, mItemArray.get(cat_position).getId(), true, false, categoryString);
                        AppController.checkDigests(MainActivity.this, mItemArray.get(cat_position).getId(), true, false, categoryString);
                        AppController.renameSection(mItemArray.get(cat_position).getId(), section.getTitle(), section.getHexColor());
                        AppController.showToast("Section successfully edited", MainActivity.this);
                    } else {
                        AppController.logUserAction("Section rename failed");
                        AppController.showToast("Something went wrong", MainActivity.this);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressBar.setVisibility(View.GONE);
                    AppController.logError("rename_section", error);
                    AppController.logUserAction("Section rename failed");
                    AppController.showToast("Something went wrong", MainActivity.this);
                }

            });
        }

    }

    private void saveAllSections() {
        AppController.setAllSections(mItemArrayAll);
    }

    private void saveSections() {
        AppController.setSections(mItemArray);
    }

    private void sendUserToGooglePlay(SharedPreferences.Editor editor) {
        final String appPackageName = this.getPackageName();
        try {
            // The market: URI opens the Play Store app. If no activity handles it, the https page
            // opens in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));

        }
        AppController.logUserAction("Rate on Google Play");
        // The prompt is turned off on both paths. commit() writes before returning.
        editor.putBoolean("show_rate_on_google", false);
        editor.commit();
    }

    private void setConnectedSectionsInAllArray() {
        // Both loops start at index 2, so the first two entries of each list are never compared.
        // Sections match by title. The flag is only set to true here, never cleared.
        for (int i = 2; mItemArrayAll.size() > i; i++) {
            for (int j = 2; mItemArray.size() > j; j++) {
                if (mItemArrayAll.get(i).getTitle().equals(mItemArray.get(j).getTitle())) {
                    mItemArrayAll.get(i).setConnected(true);
                }
            }
        }

        // The all-sections list is saved even when no flag changed.
        saveAllSections();
    }

    private void setEmptyLayoutTheme(boolean isAmoledThemeApplied, LinearLayout social_layout, View noFeedLayoutInner, TextView socialTitle, TextView socialDesc) {

        // Shared by the empty-feed and social panels so both follow the same light or dark
        // colours.
        social_layout.setBackgroundColor(!isAmoledThemeApplied ? res.getColor(R.color.white) : res.getColor(R.color.darkColor));
        noFeedLayoutInner.setBackgroundColor(!isAmoledThemeApplied ? res.getColor(R.color.lightGray) : res.getColor(R.color.dark2Color));

        socialTitle.setTextColor(isAmoledThemeApplied ? res.getColor(R.color.lightWhite) : res.getColor(R.color.darkColor));
        socialDesc.setTextColor(isAmoledThemeApplied ? res.getColor(R.color.lightWhite) : res.getColor(R.color.darkColor));

    }

    /**
     * The three faces stand for ratings 1, 3 and 5. Child order in linearLayout must match.
     */
    private void setEmptySmiles(LinearLayout linearLayout, TextView textView, Button editSectionBtn) {
        linearLayout.getChildAt(0).setOnClickListener(new OnStarClickListener(linearLayout, 1, textView, editSectionBtn));
        ((ImageView) linearLayout.getChildAt(0)).setImageResource(R.drawable.smile_1);
        linearLayout.getChildAt(1).setOnClickListener(new OnStarClickListener(linearLayout, 3, textView, editSectionBtn));
        ((ImageView) linearLayout.getChildAt(1)).setImageResource(R.drawable.smile_2);
        linearLayout.getChildAt(2).setOnClickListener(new OnStarClickListener(linearLayout, 5, textView, editSectionBtn));
        ((ImageView) linearLayout.getChildAt(2)).setImageResource(R.drawable.smile_3);
    }

    /**
     * The pager is refreshed only when a feed fragment is active. With none, the stored setting is
     * applied on the next draw.
     */
    private void setLayoutType(int layoutType, int multiplier, int materialLayoutPadding, String webviewBgCss) {
        AppController.setLayoutType(layoutType, multiplier, materialLayoutPadding, webviewBgCss);

        if (getActiveFeedFragment() != null) {
            viewPagerMaterial.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The menu is laid out two items per row, so height = item height × ceil(count / 2). For
     * example, 5 items give 3 rows.
     */
    private void setSideMenuHeight() {
        if (res == null)
            res = this.getResources();
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) res.getDimension(R.dimen.side_menu_item) * (int) Math.ceil(mItemArrayForSideMenu.size() / 2.0));
        ((LinearLayout) sideMenuRecycler.getParent()).setLayoutParams(layoutParams1);
        // Nested scrolling is off because the recycler is sized to fit all its rows and scrolls
        // with its parent.
        sideMenuRecycler.setNestedScrollingEnabled(false);
    }

    private void setTheme() {
        final boolean isAmoledThemeApplied = AppController.isDarkThemeApplied();
        // The negated flag is passed as a string, "true" or "false".
        AppController.setTheme(MainActivity.this, Boolean.toString(!isAmoledThemeApplied));

        if (mViewPager != null)
            mViewPager.setBackgroundColor(!isAmoledThemeApplied ? res.getColor(R.color.ultraLightColor) : res.getColor(R.color.dark3Color));

        ((LinearLayout) findViewById(R.id.sideMenuCont)).setBackgroundColor(!isAmoledThemeApplied ? res.getColor(R.color.lightColor) : res.getColor(R.color.dark2Color));

        ((ImageView) (findViewById(R.id.settings))).setImageResource(!isAmoledThemeApplied ? R.drawable.settingsicon_dark : R.drawable.settingsicon);

        ((TextView) (findViewById(R.id.userName))).setTextColor(!isAmoledThemeApplied ? res.getColor(R.color.black) : res.getColor(R.color.white));

        if (bottomNavigationView != null) {
            bottomNavigationView.setBackgroundColor(!isAmoledThemeApplied ? res.getColor(R.color.lightGrayMinor) : res.getColor(R.color.dark3Color));
            bottomNavigationView.setItemIconTintList(isAmoledThemeApplied ? res.getColorStateList(R.drawable.bnv_tab_item_foreground_dark) : res.getColorStateList(R.drawable.bnv_tab_item_foreground_light));
            bottomNavigationView.setItemTextColor(isAmoledThemeApplied ? res.getColorStateList(R.drawable.bnv_tab_item_foreground_dark) : res.getColorStateList(R.drawable.bnv_tab_item_foreground_light));
        }

        LinearLayout noFeedLayout = (LinearLayout) findViewById(R.id.noFeedLayout);
        setEmptyLayoutTheme(isAmoledThemeApplied, noFeedLayout, noFeedLayout.findViewById(R.id.noFeedLayoutInner), (TextView) noFeedLayout.findViewById(R.id.noFeedTitle), (TextView) noFeedLayout.findViewById(R.id.noFeedDesc));

        LinearLayout social_layout = (LinearLayout) findViewById(R.id.socialLayout);
        setEmptyLayoutTheme(isAmoledThemeApplied, social_layout, social_layout.findViewById(R.id.socialLayoutInner), (TextView) social_layout.findViewById(R.id.socialTitle), (TextView) social_layout.findViewById(R.id.socialDesc));


        // Side menu rows start at section index 2. Indices 0 and 1 are the digest and pinned
        // cards, handled in the branches below.
        int color = mItemArray.get(SectionsViewPager.getCategorySelectedIndex()).getColor();

        if (SectionsViewPager.getCategorySelectedIndex() - 2 >= 0) {
            (sideMenuRecycler.getChildAt(SectionsViewPager.getCategorySelectedIndex() - 2)).setBackgroundColor(!isAmoledThemeApplied ? AppHelper.getDarkenShade(color) : AppHelper.getLighterShade(color, (float) 0.7));
        } else if (SectionsViewPager.getCategorySelectedIndex() == 0) {
            ((CardView) findViewById(R.id.digestCont)).setBackgroundResource(!isAmoledThemeApplied ? R.color.dark2Color : R.color.lightGrayRead);
        } else if (SectionsViewPager.getCategorySelectedIndex() == 1) {
            ((CardView) findViewById(R.id.pinnedCont)).setBackgroundResource(!isAmoledThemeApplied ? R.color.dark2Color : R.color.lightGrayRead);

        }

        if (getActiveFeedFragment() != null) {
            // The feed pager is redrawn only when the selected section has subsections.
            if (AppController.getSubSections(SectionsViewPager.getCategorySelectedId()).size() > 0) {
                viewPagerMaterial.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Both choices turn dark mode on. They differ only in the stored isAmoledThemeApplied flag,
     * which must be committed before setTheme() reads it.
     */
    private void showDarkThemeOptionDialog(final MenuItem item) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Dark theme")
                .setMessage("Do you want to apply dark gray or completely black theme for amoled screens?")
                .setPositiveButton("Dark gray", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.setIsDarkThemeApplied(true);
                        item.setChecked(true);
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("isAmoledThemeApplied", false).commit();
                        setTheme();
                        AppController.setTheme(MainActivity.this, Boolean.toString(!item.isChecked()));

                    }
                })
                .setNeutralButton("Black", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.setIsDarkThemeApplied(true);
                        item.setChecked(true);
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putBoolean("isAmoledThemeApplied", true).commit();
                        setTheme();
                        AppController.setTheme(MainActivity.this, Boolean.toString(!item.isChecked()));
                    }
                });
        final AlertDialog alert = alertDialog.create();
        alert.show();
        // getButton() returns the buttons only after show(), so the colours are set last.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.alert_btn_color));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));

    }

    /**
     * The section is disconnected only on OK. Cancel just closes the dialog.
     */
    private void showDisconnectAccountDialog(final String selectedSectionTitle, final int selectedSectionPosition) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Disconnect " + selectedSectionTitle)
                .setMessage("Disconnect your " + selectedSectionTitle + " account from Newstab.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppController.logUserAction("Disconnect Twitter");
                        disconnectSocialSection(selectedSectionTitle, selectedSectionPosition);

                    }
                })
                .setNeutralButton(android.R.string.cancel, null);
        final AlertDialog alert = alertDialog.create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.alert_btn_color));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));

    }

    /**
     * Preferences read here are a snapshot of the settings at the time the panel opens. Cancel
     * writes them back. Missing keys default to size 2, family 2, theme 1.
     */
    private void showDisplaySettingsCont() {
        final SharedPreferences prefs = getSharedPreferences("FontSettingsPrefs", MODE_PRIVATE);
        final int fontSizeProgressPref = prefs.getInt("fontSize_new", 2);
        final int fontFamilyPref = prefs.getInt("fontFamily", 2);
        final int themePref = prefs.getInt("theme_new", 1);

        final RelativeLayout displaySettingCont = (RelativeLayout) findViewById(R.id.display_settings_cont);
        displaySettingCont.setVisibility(View.VISIBLE);
        final LinearLayout displaySettingMain = (LinearLayout) findViewById(R.id.display_settings_main);
        final Animation slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);

        final Animation slide_out_screen_bottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);

        final Button cancelManageFontSizeCont = (Button) findViewById(R.id.cancel_manage_font_size);

        displaySettingMain.startAnimation(slideInBottom);

        final LinearLayout displaySettingBack = (LinearLayout) findViewById(R.id.display_settings_back);


        displaySettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Cancel display settings");
                // A tap outside the panel acts like Cancel, so it also restores the snapshot.
                cancelManageFontSizeCont.performClick();
            }
        });

        // The fade lasts 700 ms to match the delay before the container is hidden.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeInAnimation.setDuration(700);
        displaySettingBack.startAnimation(fadeInAnimation);

        initializeManageFontSiteSetting(fontSizeProgressPref, prefs);
        initializeFontFamilySetting(fontFamilyPref, prefs);
        initializeThemeSetting(themePref, prefs);

        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        fadeOutAnimation.setDuration(700);

        cancelManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Cancel display settings");
                // The stored theme is compared before it is overwritten. Only a real change
                // triggers setTheme().
                boolean isThemeChanged = themePref != prefs.getInt("theme_new", 1);

                // Restore the settings that were active when the panel was opened
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("fontSize_new", fontSizeProgressPref);
                editor.putInt("fontFamily", fontFamilyPref);
                editor.putInt("theme_new", themePref);
                editor.commit();

                // List items are redrawn so the restored size and family show at once.
                refreshListItems();
                if (isThemeChanged)
                    setTheme();

                displaySettingMain.startAnimation(slide_out_screen_bottom);
                displaySettingBack.startAnimation(fadeOutAnimation);

                // Hiding waits 700 ms so the slide and fade finish first.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);
            }
        });

        Button applyManageFontSizeCont = (Button) findViewById(R.id.apply_manage_font_size);
        // Apply leaves the stored preferences as they are and only closes the panel.
        applyManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Apply display settings");
                displaySettingMain.startAnimation(slide_out_screen_bottom);
                displaySettingBack.startAnimation(fadeOutAnimation);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);
            }
        });
    }

    private void showEditFeedTitleDialog(final ArrayList<SubSection> feeds) {

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.edit_feed_title_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.setTypeface(AppController.getLightFont());
        // The field starts with the current feed name.
        userInput.setText(PagerSlidingTabStrip.getSelectedFeed());

        // The dialog cannot be cancelled by tapping outside or pressing back. Only the two buttons
        // close it.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Accepted feed names are 1 to 350 characters long.
                                if (userInput.getText().toString().length() > 350) {
                                    AppController.showToast("Feed name is too long", MainActivity.this);
                                } else if (userInput.getText().toString().length() == 0) {
                                    AppController.showToast("Feed name has to contain at least one character", MainActivity.this);
                                } else {
                                    AppController.logUserAction("Rename feed");
                                    // The feed to rename is the selected tab at the moment OK is
                                    // pressed.
                                    renameFeed(userInput, PagerSlidingTabStrip.getSelectedFeedIndex(), feeds);
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Button colours are set after show() because getButton() returns nothing before that.
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
    }
}
