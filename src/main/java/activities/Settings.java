/*
 * Runs the settings screen, where each initialize method binds one control from the settings
 * layout to a key in the "settingsPrefs" store. The method reads the stored value to set the
 * control's starting state and commits every change at once. onCreate assigns sharedPrefs before
 * calling the initializers, because all of them but a few read it. The display settings and
 * notification settings panels are built each time they slide up, and the display panel keeps its
 * values in a separate "FontSettingsPrefs" store that Cancel restores from a snapshot. Country
 * picks come back through onItemClicked, and ringtone picks come back through onActivityResult;
 * both, like several switches, also report to AppController.
 */
package activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.listeners.OnPrivacyPolicyClickListener;
import daltador.listeners.OnTermsClickListener;
import daltador.listeners.OnWebsiteClickListener;
import daltador.main.AppHelper;
import daltador.views.CountrySelect;

import java.util.ArrayList;

import model.Country;
import model.Section;

/**
 * Implements CountrySelect.OnListItemClickListener so the country list created in
 * initializeCountrySelect can hand a picked country back through onItemClicked.
 */
public class Settings extends AppCompatActivity implements CountrySelect.OnListItemClickListener {

    TextView selectedCountry;
    LinearLayout countrySelectCont;
    /**
     * Assigned only when the country select row is first clicked, together with mCountriesListView
     * and mSearchRegion, so these stay null until then.
     */
    RelativeLayout mCountriesListViewCont;
    /**
     * Loaded once in onCreate and reused on every open and close of the country list.
     */
    Animation animationUp;
    Animation animationDown;
    LinearLayout diskSpaceSelectCont;
    SharedPreferences sharedPrefs;
    /**
     * Null until the country list has been opened once; hideKeyboard checks for that.
     */
    EditText mSearchRegion;
    RecyclerView mCountriesListView;
    ImageView backArrow;
    ImageView flag;
    /**
     * Current image disk-space limit in megabytes; the dialog's OK handler updates it so the next
     * dialog opens with the newly saved size pre-checked.
     */
    int selectedDiskOption;
    /**
     * Position in AppController.getCountries() of the chosen country, used to scroll the list
     * there each time it opens.
     */
    int selectedCountryIndex;

    /**
     * Shows the saved country by clearing the selected flag on every country and then passing the
     * first country whose id equals the saved id to setSelectedCountry. If no id matches, nothing
     * is marked, and the flag and name views keep whatever the layout gives them. It relies on
     * initializeCountrySelect having already looked up the flag and name views.
     */
    private void bindDataToCountriesSelect() {

        String savedCountryId = AppController.getUserCountryIdSettings();
        ArrayList<Country> countries = AppController.getCountries();

        // The reset runs before the search so that at most one country carries the selected flag
        // when this method ends.
        for (int i=0; countries.size() > i; i++) {
            countries.get(i).setSelected(false);

        }


        for (int i=0; countries.size() > i; i++) {

            if (countries.get(i).getId().equals(savedCountryId)) {
                setSelectedCountry(countries.get(i), i);
                // Stopping at the first match makes its index the one stored in
                // selectedCountryIndex, even if later entries share the id.
                break;
            }
        }

    }

    /**
     * Uses the search field's window token to close the soft keyboard; it does nothing before the
     * country list has been opened, because mSearchRegion is assigned there.
     */
    private void hideKeyboard() {

        if (mSearchRegion != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchRegion.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The switch starts checked only for premium accounts whose stored "disable_ads" is true; a
     * missing key defaults to the premium status, so a premium account with no saved value starts
     * with ads disabled.
     */
    private void initializeAdsOption() {

        final Switch disableAds = (Switch) findViewById(R.id.disable_ads);
        disableAds.setChecked(AppController.isPremiumAccount() && sharedPrefs.getBoolean("disable_ads", AppController.isPremiumAccount()));

        disableAds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // A non-premium user turning the switch on is pushed back to off and shown the
                // premium dialog, and nothing is stored. The setChecked(false) call fires this
                // listener again with isChecked false, and for a non-premium account neither
                // branch runs, so there is no loop.
                if (isChecked && !AppController.isPremiumAccount()) {


                    disableAds.setChecked(false);
                    AppController.showPremiumDialog(Settings.this, "Hide Ads", "Basic account is ad sponsored. Only premium users can remove ads. Please consider upgrading.", false);
                }
                else if (AppController.isPremiumAccount()) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("disable_ads", isChecked);
                    editor.commit();
                }
            }
        });
    }

    /**
     * Binds the switch to "article_notif_bomn", which defaults to on. It is called each time the
     * notification panel opens, so the switch shows the current stored value.
     */
    private void initializeArticleNotifBomn() {

        Switch toggle = (Switch) findViewById(R.id.article_notif_bomn);

        toggle.setChecked(sharedPrefs.getBoolean("article_notif_bomn", true));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("article_notif_bomn", isChecked);
                editor.commit();
                // Recounting after the commit keeps the "n/m enabled" summary on the main screen
                // in step with the switch.
                setNotificationsCounter();

            }
        });
    }

    /**
     * Shows the extra article notification row only when some section has the fixed section type
     * id; otherwise its container is hidden and the switch gets no listener. The loop does not
     * break, so the label uses the title of the last matching section: with matches titled "A"
     * then "B" it reads "Trending articles (B)".
     */
    private void initializeArticleNotifExt() {

        ArrayList<Section> sections = AppController.getSections();

        String title = "";
        boolean exists = false;

        // A null or empty section list leaves exists false, so the row is hidden.
        if (sections != null && sections.size() > 0) {
            for (int i=0; i < sections.size(); i ++) {
                if (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                    title = sections.get(i).getTitle();
                    exists = true;
                }

            }
        }

        // setNotificationsCounter runs the same scan to decide whether this option counts, so both
        // places must keep using the same type id.
        if (!exists) {
            findViewById(R.id.ext_notif_cont).setVisibility(View.GONE);
        }
        else {
            Switch toggle = (Switch) findViewById(R.id.article_notif_ext);

            toggle.setChecked(sharedPrefs.getBoolean("article_notif_ext", true));

            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean("article_notif_ext", isChecked);
                    editor.commit();
                    // Recounts after the commit, as the other two notification switches do.
                    setNotificationsCounter();

                }
            });
            TextView articleNotifText = (TextView) findViewById(R.id.article_notif_ext_label);
            articleNotifText.setText("Trending articles (" + title + ")");

        }

    }

    /**
     * Binds the switch to "onlyWifi", defaulting to off; the value is only stored here, and
     * nothing else reacts to it on this screen.
     */
    private void initializeBackgroundUpdateOption() {

        Switch toggle = (Switch) findViewById(R.id.only_wifi);

        toggle.setChecked(sharedPrefs.getBoolean("onlyWifi", false));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("onlyWifi", isChecked);
                editor.commit();
            }
        });
    }

    /**
     * Binds the switch to "onlyCharging", defaulting to off, and commits each change.
     */
    private void initializeChargingUpdateOption() {
        Switch toggle = (Switch) findViewById(R.id.only_charging);

        toggle.setChecked(sharedPrefs.getBoolean("onlyCharging", false));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("onlyCharging", isChecked);
                editor.commit();
            }
        });

    }

    /**
     * Looks up the flag and name views that setSelectedCountry writes into, then makes the row
     * toggle the country list container open or closed.
     */
    private void initializeCountrySelect() {
        flag = (ImageView) findViewById(R.id.country_flag_in_select);
        selectedCountry = (TextView) findViewById(R.id.country_name_in_select);
        countrySelectCont = (LinearLayout) findViewById(R.id.country_select);

        countrySelectCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Open country select");
                hideKeyboard();
                // The list views are looked up again on every click; the fields that hold them are
                // set here for the first time.
                mCountriesListView = (RecyclerView) findViewById(R.id.countries_list);
                mCountriesListViewCont = (RelativeLayout) findViewById(R.id.countries_list_cont);
                // Visibility decides the direction: a GONE container opens with the grow
                // animation, and any other state closes with the shrink animation.
                if (mCountriesListViewCont.getVisibility() == View.GONE) {

                    mCountriesListViewCont.setVisibility(View.VISIBLE);
                    mCountriesListViewCont.startAnimation(animationUp);

                    mSearchRegion = (EditText) findViewById(R.id.search_region);
                    mSearchRegion.setTypeface(AppController.getLightFont());
                    // A new CountrySelect is created on every opening, with this activity as the
                    // listener that receives the pick.
                    new CountrySelect(Settings.this, mCountriesListView, mCountriesListViewCont, mSearchRegion, false).initialize();


                    // The scroll to the saved country runs 300 ms after the container becomes
                    // visible, by which time initialize has returned and the list has content.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mCountriesListView.smoothScrollToPosition(selectedCountryIndex);
                        }
                    }, 300);

                }
                else {
                    // Closing only hides the container; the list is rebuilt on the next opening.
                    mCountriesListViewCont.setVisibility(View.GONE);
                    mCountriesListViewCont.startAnimation(animationDown);
                }

            }
        });

    }

    /**
     * Binds the switch to "digest_notif", defaulting to on, and recounts the enabled notifications
     * after each commit.
     */
    private void initializeDigestNotif() {
        Switch toggle = (Switch) findViewById(R.id.digest_notif);

        toggle.setChecked(sharedPrefs.getBoolean("digest_notif", true));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("digest_notif", isChecked);
                editor.commit();
                setNotificationsCounter();

            }
        });
    }

    /**
     * The stored limit is in bytes and is shown in megabytes by dividing by 1,000,000. With no
     * saved value the default 128000000 gives 128, and the label reads "128 MB".
     */
    private void initializeDiskSpaceOptions() {

        diskSpaceSelectCont = (LinearLayout) findViewById(R.id.disk_space_select);

        selectedDiskOption = (int) (sharedPrefs.getLong("imagesDiskSpace", 128000000L) / 1000000L);

        // The size label is the container's second child (index 1); the dialog's OK handler
        // updates the same child, so the layout order must stay as it is.
        TextView text = (TextView) diskSpaceSelectCont.getChildAt(1);
        text.setText(selectedDiskOption + " MB");

        diskSpaceSelectCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Open images disk space selection");
                showDiskSpaceOptions(selectedDiskOption);
            }
        });
    }

    /**
     * Makes the display settings row open the slide-up display panel.
     */
    private void initializeDisplaySettingsOption() {

        LinearLayout selectContCont = (LinearLayout) findViewById(R.id.display_settings);

        selectContCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisplaySettingsCont();
            }
        });
    }

    /**
     * All three font buttons share OnFontChangeListener; buttons 1 and 3 are drawn in the font
     * they stand for. The highlight puts yellowLight on the child at index fontFamilyPref − 1 and
     * lightGrayPlus on the rest, so a saved value of 2 highlights the second child. Children whose
     * background is not a GradientDrawable are skipped.
     */
    private void initializeFontFamilySetting(int fontFamilyPref, SharedPreferences displaySettingsPrefs) {
        Button fontFamilyOption1 = (Button) findViewById(R.id.font_family_1);
        fontFamilyOption1.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));
        fontFamilyOption1.setTypeface(AppController.getGeorgiaFont());

        Button fontFamilyOption2 = (Button) findViewById(R.id.font_family_2);
        fontFamilyOption2.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));

        Button fontFamilyOption3 = (Button) findViewById(R.id.font_family_3);
        fontFamilyOption3.setOnClickListener(new OnFontChangeListener(displaySettingsPrefs));
        fontFamilyOption3.setTypeface(AppController.getRalewayFont());


        LinearLayout fontFamilyCont = (LinearLayout) findViewById(R.id.font_family_cont);

        // The child order in font_family_cont must match the option numbers 1 to 3 for the
        // highlight to land on the right button.
        for (int i=0; fontFamilyCont.getChildCount() > i; i++) {
            Drawable background = fontFamilyCont.getChildAt(i).getBackground();
            if (background instanceof GradientDrawable) {
                if (i == fontFamilyPref - 1)
                    ((GradientDrawable)background).setColor(getResources().getColor(R.color.yellowLight));
                else
                    ((GradientDrawable)background).setColor(getResources().getColor(R.color.lightGrayPlus));

            }
        }
    }

    /**
     * Binds the switch to "hideReadArticles", defaulting to off, and commits each change.
     */
    private void initializeHideReadArticlesOption() {

        Switch toggle = (Switch) findViewById(R.id.hide_read_articles);

        toggle.setChecked(sharedPrefs.getBoolean("hideReadArticles", false));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("hideReadArticles", isChecked);
                editor.commit();
            }
        });
    }

    /**
     * The switch starts from "miniCards" in sharedPrefs. A change passes the list-layout string
     * when checked and the card-layout string when unchecked to AppController.setLayoutType, then
     * flags the dashboard for a refresh.
     */
    private void initializeLayoutOption() {

        Switch toggle = (Switch) findViewById(R.id.mini_cards);

        toggle.setChecked(sharedPrefs.getBoolean("miniCards", false));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                AppController.setLayoutType(0, 0, 0,
                        (!isChecked) ? getResources().getString(R.string.card_layout) : getResources().getString(R.string.list_layout));
                AppController.setShouldRefreshDashboard(true);

            }
        });
    }


    /**
     * The bar is set to the saved progress before the listener is attached, so that first
     * setProgress call writes nothing.
     */
    private void initializeManageFontSiteSetting(int fontProgressPref, final SharedPreferences displaySettingsPrefs) {

        SeekBar fontSeekBar = (SeekBar) findViewById(R.id.fontSeekBar);
        fontSeekBar.setProgress(fontProgressPref);
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, whether from the user or not, is committed to
                // "fontSize_new" at once; the panel's Cancel button writes the snapshot value
                // back.
                SharedPreferences.Editor editor = displaySettingsPrefs.edit();
                editor.putInt("fontSize_new", progress);
                editor.commit();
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
     * Binds the switch to the "marAsReadOnScroll" key, defaulting to off, and commits each change.
     */
    private void initializeMarkAsReadOnScrollOption() {

        Switch toggle = (Switch) findViewById(R.id.mark_as_read_on_scroll);

        toggle.setChecked(sharedPrefs.getBoolean("marAsReadOnScroll", false));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("marAsReadOnScroll", isChecked);
                editor.commit();
            }
        });
    }

    /**
     * Hides the premium purchase row for premium accounts and otherwise makes it open GetPremium.
     * It then wires the rows that open other screens and the terms, privacy and website links.
     */
    private void initializeMiscEntry () {

        if (AppController.isPremiumAccount()) {
            findViewById(R.id.buy_premium).setVisibility(View.GONE);
        }
        else {
            findViewById(R.id.buy_premium).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(Settings.this, GetPremium.class);
                    Settings.this.startActivity(myIntent);
                }
            });
        }


        findViewById(R.id.go_to_digests_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.this, DigestSubscriptions.class);
                // The openingOption extra tells DigestSubscriptions how it was opened; this screen
                // passes 10.
                myIntent.putExtra("openingOption", 10);
                Settings.this.startActivity(myIntent);
            }
        });

        findViewById(R.id.go_to_organize_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.this, OrganizeSections.class);
                Settings.this.startActivity(myIntent);
            }
        });

        findViewById(R.id.go_to_import_opml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.this, AddContent.class);
                // The import and export rows open the same AddContent activity and differ only in
                // the openingOption extra: 9 for import, 10 for export.
                myIntent.putExtra("openingOption", 9);
                Settings.this.startActivity(myIntent);
            }
        });

        findViewById(R.id.go_to_export_opml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Settings.this, AddContent.class);
                myIntent.putExtra("openingOption", 10);
                Settings.this.startActivity(myIntent);
            }
        });

        LinearLayout termsOfUseView = (LinearLayout) findViewById(R.id.terms_of_use);
        termsOfUseView.setOnClickListener(new OnTermsClickListener(Settings.this));

        LinearLayout privacyPolicyView = (LinearLayout) findViewById(R.id.privacy_policy);
        privacyPolicyView.setOnClickListener(new OnPrivacyPolicyClickListener(Settings.this));

        LinearLayout websiteView = (LinearLayout) findViewById(R.id.website);
        websiteView.setOnClickListener(new OnWebsiteClickListener(Settings.this));

    }

    /**
     * Fills the enabled-notifications counter once at startup; after that, the panel's switches
     * keep it current.
     */
    private void initializeNotificationOption() {
        LinearLayout selectContCont = (LinearLayout) findViewById(R.id.notification_settings);

        setNotificationsCounter();

        selectContCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showNotificationSettingsCont();

            }
        });
    }

    /**
     * The picker is started with request code 5, the only code onActivityResult handles. The
     * existing URI extra is null, so the picker opens with no tone marked as current.
     */
    private void initializeNotificationRingtoneOption() {

        findViewById(R.id.notification_ringtone_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                startActivityForResult(intent, 5);
            }
        });

        TextView ringtone = (TextView) findViewById(R.id.ringtone_name);

        // Shows the stored tone title, or "Default" if no tone has ever been picked.
        ringtone.setText(sharedPrefs.getString("notification_ringtone_name", "Default"));

    }

    /**
     * Binds the switch to "notification_sound", defaulting to on, and commits each change.
     */
    private void initializeNotificationSoundOption() {

        Switch toggle = (Switch) findViewById(R.id.notification_sound);

        toggle.setChecked(sharedPrefs.getBoolean("notification_sound", true));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("notification_sound", isChecked);
                editor.commit();
            }
        });

    }

    /**
     * Binds the switch to "notification_vibration", defaulting to on, and commits each change.
     */
    private void initializeNotificationVibrateOption() {

        Switch toggle = (Switch) findViewById(R.id.notification_vibration);

        toggle.setChecked(sharedPrefs.getBoolean("notification_vibration", true));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("notification_vibration", isChecked);
                editor.commit();
            }
        });

    }

    /**
     * Binds the switch to "addSignatureToShareArticle", defaulting to on, and commits each change.
     */
    private void initializeSharingOption() {

        Switch toggle = (Switch) findViewById(R.id.add_signature_to_shared_articles);

        toggle.setChecked(sharedPrefs.getBoolean("addSignatureToShareArticle", true));

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("addSignatureToShareArticle", isChecked);
                editor.commit();
            }
        });
    }


    /**
     * The switch starts from AppController's dark-theme flag rather than from sharedPrefs.
     */
    private void initializeThemeOption() {

        final Switch toggle = (Switch) findViewById(R.id.theme_option);

        toggle.setChecked(AppController.isDarkThemeApplied());

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Turning dark theme on does not apply it here; it opens the dialog, and the
                // choice made there decides what is applied.
                if (toggle.isChecked()) {
                   showDarkThemeOptionDialog(toggle);
               }
               else {
                   // Turning it off clears the dark flag, marks the theme for change and calls
                   // setTheme with "true", because !toggle.isChecked() is true in this branch.
                   AppController.setIsDarkThemeApplied(false);
                   AppController.setShouldChangeTheme(true);
                   AppController.setTheme(Settings.this, Boolean.toString(!toggle.isChecked()));
               }

            }
        });


    }

    /**
     * Gives each of the six tiles its fill color and a listener that carries its option number,
     * its fill color and a text color: black for tiles 1 to 3, white for tiles 4 to 6. Then it
     * outlines the saved choice: the child at index themePref − 1 gets a yellowLight stroke and
     * the others get lightGray, so a saved value of 1 outlines the first tile.
     */
    private void initializeThemeSetting(int themePref, SharedPreferences displaySettingsPrefs) {

        LinearLayout themeOption1 = (LinearLayout) findViewById(R.id.theme_option_1);
        ((GradientDrawable)themeOption1.getBackground()).setColor(getResources().getColor(R.color.themeOption1));
        themeOption1.setOnClickListener(new OnThemeChangeListener(1, displaySettingsPrefs, getResources().getColor(R.color.themeOption1), getResources().getColor(R.color.black)));

        LinearLayout themeOption2 = (LinearLayout) findViewById(R.id.theme_option_2);
        ((GradientDrawable)themeOption2.getBackground()).setColor(getResources().getColor(R.color.themeOption2));
        themeOption2.setOnClickListener(new OnThemeChangeListener(2, displaySettingsPrefs, getResources().getColor(R.color.themeOption2), getResources().getColor(R.color.black)));

        LinearLayout themeOption3 = (LinearLayout) findViewById(R.id.theme_option_3);
        ((GradientDrawable)themeOption3.getBackground()).setColor(getResources().getColor(R.color.themeOption3));
        themeOption3.setOnClickListener(new OnThemeChangeListener(3, displaySettingsPrefs, getResources().getColor(R.color.themeOption3), getResources().getColor(R.color.black)));

        LinearLayout themeOption4 = (LinearLayout) findViewById(R.id.theme_option_4);
        ((GradientDrawable)themeOption4.getBackground()).setColor(getResources().getColor(R.color.themeOption4));
        themeOption4.setOnClickListener(new OnThemeChangeListener(4, displaySettingsPrefs, getResources().getColor(R.color.themeOption4), getResources().getColor(R.color.white)));

        LinearLayout themeOption5 = (LinearLayout) findViewById(R.id.theme_option_5);
        ((GradientDrawable)themeOption5.getBackground()).setColor(getResources().getColor(R.color.themeOption5));
        themeOption5.setOnClickListener(new OnThemeChangeListener(5, displaySettingsPrefs, getResources().getColor(R.color.themeOption5), getResources().getColor(R.color.white)));

        LinearLayout themeOption6 = (LinearLayout) findViewById(R.id.theme_option_6);
        ((GradientDrawable)themeOption6.getBackground()).setColor(getResources().getColor(R.color.themeOption6));
        themeOption6.setOnClickListener(new OnThemeChangeListener(6, displaySettingsPrefs, getResources().getColor(R.color.themeOption6), getResources().getColor(R.color.white)));


        LinearLayout themeOptionCont = (LinearLayout) findViewById(R.id.theme_option_cont);

        for (int i=0; themeOptionCont.getChildCount() > i; i++) {
            GradientDrawable background = (GradientDrawable) themeOptionCont.getChildAt(i).getBackground();
            if (i == themePref - 1){
                background.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
            }
            else {
                background.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));

            }
            // invalidate makes each tile redraw with its new stroke.
            themeOptionCont.getChildAt(i).invalidate();
        }
    }

    /**
     * Counts enabled notification types out of two or three. The extra article option counts only
     * when a section with the fixed type id exists. For example, digest on, bomn off and ext on
     * with such a section gives "2/3 enabled"; with no such section and both others on it gives
     * "2/2", whatever "article_notif_ext" holds.
     */
    private void setNotificationsCounter() {

        int count = 0;
        boolean exists = false;
        int total = 0;

        if (sharedPrefs.getBoolean("digest_notif", true)) {
            ++count;
        }

        if (sharedPrefs.getBoolean("article_notif_bomn", true)) {
            ++count;
        }


        // The same section scan as in initializeArticleNotifExt, so the counter and the visible
        // rows agree.
        ArrayList<Section> sections = AppController.getSections();

        if (sections != null && sections.size() > 0) {
            for (int i=0; i < sections.size(); i ++) {
                if (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                    exists = true;
                }

            }
        }

        if (exists && sharedPrefs.getBoolean("article_notif_ext", true)) {
            ++count;
        }


        if (exists) {
            total = 3;
        }
        else {
            total = 2;
        }


        TextView notificationsCounter = (TextView) findViewById(R.id.notifications_counter);
        notificationsCounter.setText(count + "/" + total + " enabled");
    }



    /**
     * Saves the country id through AppController, loads the flag with spaces in its URL encoded as
     * %20, shows the name, marks the country and records its index for the scroll in
     * initializeCountrySelect. Both startup binding and list clicks go through here.
     */
    private void setSelectedCountry(Country country, int i) {
        AppController.setUserCountryIdSettings(country.getId());
        Glide.with(this).load(country.getFlagUrl().replace(" ", "%20")).into(flag);
        this.selectedCountry.setText(country.getName());
        country.setSelected(true);
        selectedCountryIndex = i;
    }

    /**
     * Offers two dark variants and stores the choice under "isAmoledThemeApplied" in the default
     * shared preferences, not in sharedPrefs. "Dark gray" stores false and calls setTheme with
     * "false", since the switch is checked at that point. "Black" stores true. Both set the dark
     * flag and mark the theme for change.
     */
    private void showDarkThemeOptionDialog(final Switch item) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Dark theme")
                .setMessage("Do you want to apply dark gray or completely black theme for amoled screens?")
                .setPositiveButton("Dark gray", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AppController.setIsDarkThemeApplied(true);
                        AppController.setShouldChangeTheme(true);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
                        prefs.edit().putBoolean("isAmoledThemeApplied", false).commit();
                        AppController.setTheme(Settings.this, Boolean.toString(!item.isChecked()));
                    }

                })

                .setNeutralButton("Black", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        AppController.setIsDarkThemeApplied(true);
                        AppController.setShouldChangeTheme(true);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Settings.this);
                        prefs.edit().putBoolean("isAmoledThemeApplied", true).commit();

                    }

                }) ;
        AlertDialog alert11 = builder1.create();
        alert11.show();
        // Cancelling the dialog with back or an outside tap unchecks the switch. That fires the
        // switch listener's off branch, which clears the dark flag and calls setTheme.
        alert11.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                item.setChecked(false);
            }
        });
        // Button colors are set after show(), once the dialog's buttons exist.
        alert11.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(getResources().getColor(R.color.alert_btn_color));
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_btn_color));


    }

    /**
     * Adds one radio button per entry of disk_space_array, showing the entry plus "MB" and keeping
     * the bare entry string as its tag. The entry whose text equals the current size, for example
     * "128" for 128, starts checked. The dialog cannot be cancelled from outside, so only OK or
     * Cancel closes it.
     */
    private void showDiskSpaceOptions(int selectedOption) {

        // Keeps the soft keyboard hidden while the dialog is open.
        Settings.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.options_prompt, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final RadioGroup radioGroup = (RadioGroup) promptsView.findViewById(R.id.radio_group);

        //creates radio buttons
        Resources res = getResources();
        String[] optionsArray = res.getStringArray(R.array.disk_space_array);
        for(int i=0; i < optionsArray.length; i++){
            RadioButton button = new AppCompatRadioButton(this);
            button.setText(optionsArray[i] + "MB");
            button.setTypeface(AppController.getLightFont());
            button.setTextSize(16);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = 20;
            params.topMargin = 8;
            button.setLayoutParams(params);
            button.setTag(optionsArray[i]);
            radioGroup.addView(button);

            if (optionsArray[i].equals(Integer.toString(selectedOption))) {
                button.setChecked(true);

            }
        }


        alertDialogBuilder
                .setCancelable(false)
                .setTitle("Choose disk space for offline data:")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // With no button checked, the id is -1, findViewById returns null,
                                // and OK returns without saving anything.
                                int selectedId = radioGroup.getCheckedRadioButtonId();

                                RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);

                                if (radioButton == null) {
                                    return;
                                }

                                SharedPreferences.Editor editor = sharedPrefs.edit();

                                // The tag is parsed and scaled to bytes: a tag of "256" stores
                                // 256000000, sets selectedDiskOption to 256 and shows "256 MB".
                                // The same byte value goes to AppController.
                                long value = Long.parseLong((String) radioButton.getTag()) * 1000000;

                                editor.putLong("imagesDiskSpace", value);

                                selectedDiskOption = (int) (value / 1000000L);

                                AppController.setArticleImagesDiskSpace(value);

                                TextView text = (TextView) diskSpaceSelectCont.getChildAt(1);
                                text.setText(Long.toString(value / 1000000) + " MB");

                                // The commit comes last, after the in-memory value and the label
                                // have been updated.
                                editor.commit();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.alert_btn_color));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_btn_color));

    }

    /**
     * Snapshots font size, font family and theme from "FontSettingsPrefs" (defaults 2, 2 and 1)
     * before any control can change them. The controls commit each change at once; Cancel writes
     * the snapshot back, while Apply keeps the stored values and only flags a theme change. Both
     * slide the panel out, fade the backdrop over 700 ms, then hide the container.
     */
    private void showDisplaySettingsCont() {

        final SharedPreferences displaySettingsPrefs = getSharedPreferences("FontSettingsPrefs", 0);

        final int fontSizeProgressPref = displaySettingsPrefs.getInt("fontSize_new", 2);

        final int fontFamilyPref = displaySettingsPrefs.getInt("fontFamily", 2);

        final int themePref = displaySettingsPrefs.getInt("theme_new", 1);

        final RelativeLayout displaySettingCont = (RelativeLayout) findViewById(R.id.display_settings_cont);
        displaySettingCont.setVisibility(View.VISIBLE);
        final LinearLayout displaySettingMain = (LinearLayout) findViewById(R.id.display_settings_main);

        Animation bottomUpSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);
        final Animation bottomUpSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);


        final Button cancelManageFontSizeCont = (Button) findViewById(R.id.cancel_manage_font_size);
        displaySettingMain.startAnimation(bottomUpSlideIn);

        final LinearLayout displaySettingBack = (LinearLayout) findViewById(R.id.display_settings_back);
        displaySettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Cancel display settings");
                // A tap on the backdrop goes through the Cancel button, so it also restores the
                // snapshot. That button's listener is attached further down in this method, before
                // any tap can arrive.
                cancelManageFontSizeCont.performClick();
            }
        });

        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeInAnimation.setDuration(700);
        displaySettingBack.startAnimation(fadeInAnimation);


        // The controls are built only after the snapshot is read, so their first values match what
        // Cancel restores.
        initializeManageFontSiteSetting(fontSizeProgressPref, displaySettingsPrefs);
        initializeFontFamilySetting(fontFamilyPref, displaySettingsPrefs);
        initializeThemeSetting(themePref, displaySettingsPrefs);



        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        fadeOutAnimation.setDuration(700);


        cancelManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppController.logUserAction("Cancel display settings");

                //Reset values
                SharedPreferences.Editor editor = displaySettingsPrefs.edit();
                editor.putInt("fontSize_new", fontSizeProgressPref);
                editor.putInt("fontFamily", fontFamilyPref);
                editor.putInt("theme_new", themePref);
                editor.commit();

                displaySettingMain.startAnimation(bottomUpSlideOut);
                displaySettingBack.startAnimation(fadeOutAnimation);


                // Hiding waits 700 ms, the length of the fade, so the closing animations can play
                // before the container is set to GONE.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);

            }
        });

        Button applyManageFontSizeCont = (Button) findViewById(R.id.apply_manage_font_size);
        applyManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Apply display settings");

                displaySettingMain.startAnimation(bottomUpSlideOut);
                displaySettingBack.startAnimation(fadeOutAnimation);


                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);



                // Apply writes nothing itself, since the controls have already committed their
                // values; it only tells AppController the theme needs changing.
                AppController.setShouldChangeTheme(true);
            }
        });

    }

    /**
     * Slides up the notification panel with the same animations as the display panel and rebinds
     * its three switches, so they show the current stored values. Their changes are committed as
     * they happen, so Cancel and a backdrop tap only close the panel and restore nothing.
     */
    private void showNotificationSettingsCont() {

        final RelativeLayout displaySettingCont = (RelativeLayout) findViewById(R.id.notification_settings_cont);
        displaySettingCont.setVisibility(View.VISIBLE);
        final LinearLayout displaySettingMain = (LinearLayout) findViewById(R.id.notification_settings_main);

        Animation bottomUpSlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom);
        final Animation bottomUpSlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_screen_bottom);


        final LinearLayout cancelManageFontSizeCont = (LinearLayout) findViewById(R.id.cancel_manage_notifications);
        displaySettingMain.startAnimation(bottomUpSlideIn);

        final LinearLayout displaySettingBack = (LinearLayout) findViewById(R.id.notification_settings_back);
        displaySettingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Cancel notification settings");
                cancelManageFontSizeCont.performClick();
            }
        });
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
        fadeInAnimation.setDuration(700);
        displaySettingBack.startAnimation(fadeInAnimation);


        initializeDigestNotif();
        initializeArticleNotifBomn();
        initializeArticleNotifExt();


        final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
        fadeOutAnimation.setDuration(700);

        cancelManageFontSizeCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Cancel notification settings");
                displaySettingMain.startAnimation(bottomUpSlideOut);
                displaySettingBack.startAnimation(fadeOutAnimation);


                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // As in the display panel, hiding waits out the 700 ms fade.
                        displaySettingCont.setVisibility(View.GONE);
                    }
                }, 700);

            }
        });
    }


    /**
     * Handles only request code 5 with RESULT_OK. A null picked URI leaves the stored tone and the
     * label unchanged. Otherwise it stores the URI string and the tone title from RingtoneManager,
     * shows the title and commits both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) {


                SharedPreferences.Editor editor = sharedPrefs.edit();

                String uriString = uri.toString();

                editor.putString("notification_ringtone", uriString);

                Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                String name = ringtone.getTitle(this);

                editor.putString("notification_ringtone_name", name);

                TextView ringtone_name = (TextView) findViewById(R.id.ringtone_name);

                ringtone_name.setText(name);

                editor.commit();

            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // A recreation with saved state sends the user back to the dashboard and closes this
        // screen. The one exception is API level 24 and above in multi-window mode, where the screen is
        // rebuilt normally. The return keeps the initialisation below from running on an activity
        // that is finishing.
        if (savedInstanceState != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }


        // Setup from here on runs only when the early return above is not taken.
        backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new ArrowBackListener());

        animationUp = AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(this, R.anim.abc_shrink_fade_out_from_bottom);

        // sharedPrefs must be assigned here, before the initializers below read it.
        sharedPrefs  = getSharedPreferences("settingsPrefs",0);

        // initializeCountrySelect must come before bindDataToCountriesSelect, because
        // setSelectedCountry writes into the flag and name views it looks up.
        initializeCountrySelect();
        bindDataToCountriesSelect();
        initializeLayoutOption();
        initializeDisplaySettingsOption();
        initializeThemeOption();
        initializeMarkAsReadOnScrollOption();
        initializeHideReadArticlesOption();
        initializeDiskSpaceOptions();
        initializeSharingOption();
        initializeAdsOption();
        initializeBackgroundUpdateOption();
        initializeChargingUpdateOption();
        initializeNotificationOption();
        initializeNotificationSoundOption();
        initializeNotificationRingtoneOption();
        initializeNotificationVibrateOption();
        initializeMiscEntry();

        AppHelper.initializeStatusBar(this);


    }

    /**
     * Callback from CountrySelect when a country in the list is tapped; it stores and shows the
     * pick in the same way as startup.
     */
    @Override
    public void onItemClicked(Country item, int i) {
        setSelectedCountry(item, i);

    }


    /**
     * Logs the activity's simple class name each time it comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppController.logActivityName(getClass().getSimpleName().toString());
    }

    /**
     * Logs the back action and closes the screen.
     */
    private class ArrowBackListener implements View.OnClickListener {
        public ArrowBackListener(){

        }
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Go back from settings screen");
            finish();

        }
    }

    /**
     * Shared by the three font buttons; the clicked view's id decides which family number (1 to 3)
     * is committed to "fontFamily".
     */
    private class OnFontChangeListener implements View.OnClickListener {
        SharedPreferences displaySettingsPrefs;
        private OnFontChangeListener(SharedPreferences displaySettingsPrefs){
            this.displaySettingsPrefs = displaySettingsPrefs;
        }
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = displaySettingsPrefs.edit();
            int buttonClicked = 1;
            switch (v.getId()) {

                case R.id.font_family_1:
                    editor.putInt("fontFamily", 1);
                    buttonClicked = 1;
                    break;
                case R.id.font_family_2:
                    editor.putInt("fontFamily", 2);
                    buttonClicked = 2;
                    break;
                case R.id.font_family_3:
                    editor.putInt("fontFamily", 3);
                    buttonClicked = 3;
                    break;

            }

            // The new value is committed at once; the panel's Cancel button can write the old one
            // back.
            editor.commit();

            LinearLayout fontFamilyCont = (LinearLayout) findViewById(R.id.font_family_cont);

            // Repeats the highlight from initializeFontFamilySetting for the button just pressed,
            // so the panel updates without reopening.
            for (int i=0; fontFamilyCont.getChildCount() > i; i++) {
                Drawable background = fontFamilyCont.getChildAt(i).getBackground();
                if (background instanceof GradientDrawable) {
                    if (i == buttonClicked - 1)
                        ((GradientDrawable)background).setColor(getResources().getColor(R.color.yellowLight));
                    else
                        ((GradientDrawable)background).setColor(getResources().getColor(R.color.lightGrayPlus));

                }
            }


        }
    };

    /**
     * One instance per theme tile, each created with its option number; a click commits that
     * number to "theme_new" and moves the highlight.
     */
    private class OnThemeChangeListener implements View.OnClickListener {
        SharedPreferences displaySettingsPrefs;
        /**
         * Theme number 1 to 6, as given by initializeThemeSetting.
         */
        int mThemeOption ;
        int mThemeColor;
        int mTextColor;

        private OnThemeChangeListener(int themeOption, SharedPreferences displaySettingsPrefs, int themeColor, int textColor){
            this.displaySettingsPrefs = displaySettingsPrefs;
            mThemeColor = themeColor;
            mTextColor = textColor;
            mThemeOption = themeOption;
        }
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = displaySettingsPrefs.edit();
            editor.putInt("theme_new", mThemeOption);
            editor.commit();


            LinearLayout themeOptionCont = (LinearLayout) findViewById(R.id.theme_option_cont);

            // Same stroke rule as initializeThemeSetting, applied to the tapped option: for option
            // 4, the child at index 3 gets the yellowLight stroke.
            for (int i=0; themeOptionCont.getChildCount() > i; i++) {
                GradientDrawable background = (GradientDrawable) themeOptionCont.getChildAt(i).getBackground();
                if (i == mThemeOption - 1) {
                    background.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.yellowLight));
                }
                else {
                    background.setStroke((int) getResources().getDimension(R.dimen.theme_option_stroke_width), getResources().getColor(R.color.lightGray));

                }
                themeOptionCont.getChildAt(i).invalidate();
            }


        }
    }



}
