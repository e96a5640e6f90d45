/*
 * Lets the user set up a new home-screen widget or change an existing one, then saves the result
 * in the stored widget list. onCreate closes early when the app instance is missing, the device is
 * offline or the intent has no valid widget id. It then looks up the stored entry for this id and
 * opens one of two screens: the section and feed picker for a first setup, or a settings screen
 * for an existing widget. The picker path fetches the user's sections over Retrofit, shows a grid
 * with a built-in Trending entry first, then a feed list for the chosen section, and ends in
 * createOrUpdateWidget. The fields widget, widgetData, selectedSection, selectAllFeeds and the two
 * adapters are shared between these steps, so the section confirm must run before any feed
 * handler.
 */
package widget;

import activities.AppController;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;

import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.Picker;
import daltador.views.RevealViewColor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import model.InitialData;
import model.Section;
import model.SubSection;
import model.Widget;
import model.WidgetData;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WidgetConfigureActivity extends Activity {

    /**
     * Read once when the class loads and used as the base URL for the Retrofit adapter in
     * getUserData.
     */
    public static final String ENDPOINT = AppController.getEndpoint();
    /**
     * Both are loaded in onCreate. animationUp plays when a picker panel appears and animationDown
     * plays when one is dismissed.
     */
    Animation animationUp, animationDown;
    /**
     * Stays INVALID_APPWIDGET_ID unless the intent extras carry an id, and onCreate finishes in
     * that case, so every later method works with a real id.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    SmoothProgressBar progressBar;
    /**
     * Set by OnConfirmSection when it opens the feed list and read by OnConfirmFeeds, so it is
     * non-null only after a section has been confirmed.
     */
    Section selectedSection;
    /**
     * The whole stored widget list, loaded in onCreate. Every save writes this object back, and a
     * newly configured widget is appended to its list.
     */
    WidgetData widgetData;
    /**
     * Taken from widgetData's list when an entry's id matches mAppWidgetId, otherwise a fresh
     * Widget. Its first-time flag decides which screen onCreate opens.
     */
    Widget widget;
    Picker.SectionsPickerAdapter sectionsPickerAdapter;
    Picker.FeedsPickerAdapter feedsPickerAdapter;
    /**
     * Looked up in OnConfirmSection and then read by OnFeedClickListener and OnConfirmFeeds, which
     * therefore only work after a section has been confirmed.
     */
    CheckBox selectAllFeeds;

    /**
     * Copies the chosen source onto widget, fixes the story count at 20, sets the refresh and
     * active flags and takes the user email from preferences, then branches on the first-time
     * flag. For an existing widget it closes the open picker panel and shows the settings header
     * with the new title. For a new widget it assigns the id, sort order and update time, appends
     * the widget, schedules its alarm and reports RESULT_OK. Both paths then save widgetData and
     * notify the widget host.
     */
    private void createOrUpdateWidget(String sectionId, String feedId, String feedUrl,
                                      String widgetTitle, String sectionName, int sectionIcon,
                                      int sectionColor, String feedIconUrl, String loadType) {
        // Captured before the title is overwritten so the check below can tell whether the data
        // source changed.
        String previousTitle = widget.getWidgetTitle();
        widget.setWidgetTitle(widgetTitle);
        widget.setLoadType(loadType);
        widget.setSectionId(sectionId);
        widget.setFeedId(feedId);
        widget.setFeedUrl(feedUrl);
        widget.setSectionIcon(sectionIcon);
        widget.setSectionColor(sectionColor);
        widget.setSectionName(sectionName);
        widget.setFeedIconUrl(feedIconUrl);
        widget.setShouldRefresh(true);
        widget.setActive(true);
        widget.setNumberOfStories(20);
        // Reads the "TokenKey" preferences, and the email falls back to an empty string if none
        // was stored.
        SharedPreferences mPrefs = getSharedPreferences("TokenKey", Context.MODE_PRIVATE);
        widget.setUserEmail(mPrefs.getString("userEmail", ""));

        // For a new widget the flag is still set at this point, because it is cleared only inside
        // the else branch, after this decision.
        if (!widget.isFirstTimeSetup()) {
            // A null or different previous title resets the download status. Re-confirming the
            // same title keeps the status; changing it from "Sports" to "World" resets it to 0.
            if (previousTitle == null || !previousTitle.equals(widgetTitle)) {
                widget.setDownloadStatus(0);
            }

            // At most one picker panel is showing here, so only that one gets the closing
            // animation before both are hidden.
            if (findViewById(R.id.feeds_cont).getVisibility() == View.VISIBLE) {
                findViewById(R.id.feeds_cont).startAnimation(animationDown);
            } else if (findViewById(R.id.sections_cont).getVisibility() == View.VISIBLE) {
                findViewById(R.id.sections_cont).startAnimation(animationDown);
            }

            findViewById(R.id.feeds_cont).setVisibility(View.GONE);
            findViewById(R.id.sections_cont).setVisibility(View.GONE);

            RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
            header.setVisibility(View.VISIBLE);

            // This local TextView hides the widgetData field inside this block; it only receives
            // the new title for the settings row.
            TextView widgetData = (TextView) findViewById(R.id.widget_data);
            widgetData.setText(widget.getWidgetTitle());

        } else {

            // Only a first setup assigns the id, because an existing widget already stores it.
            widget.setWidgetId(mAppWidgetId);
            // Relevance sort applies to feed URLs containing "ntoasis" and to SECTION and TRENDING
            // loads. A FEED load with any other URL sorts by time. getLoadType is non-null here
            // because it was set just above from the caller's literal.
            if ((widget.getFeedUrl() != null && widget.getFeedUrl().contains("ntoasis")) ||
                    (widget.getLoadType().equals("SECTION")) || (widget.getLoadType().equals("TRENDING"))) {
                widget.setSortContent("by Relevance");
            } else {
                widget.setSortContent("by Time");
            }
            // The update time is the current hour plus a random minute from 0 to 59. Configuring
            // at 14:05 could store hour 14 and minute 37.
            Calendar cal = Calendar.getInstance();
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            Random r = new Random();
            widget.setHourOfUpdate(currentHour);
            widget.setMinuteOfUpdate(r.nextInt(60));
            // Clearing the flag before the save below makes the next launch for this id open the
            // settings screen instead of the picker.
            widget.setFirstTimeSetup(false);
            // Only new widgets are appended, because an existing widget is already in the list.
            widgetData.getWidgets().add(widget);
            AppController.setWidgetAlarm(this, widget, false);

            // Report success so the host places the widget on the home screen.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            // finish() only marks the activity to close, so the broadcast, the save and the host
            // update below still run.
            finish();
            // Sends the same result intent as a broadcast; it carries only the widget id extra.
            sendBroadcast(resultValue);

        }

        // Runs on both paths, so a new widget and an edited one are both persisted before the host
        // is notified.
        AppController.saveWidgetData(widgetData, this);
        // push widget update to surface
        Bundle newOptions = new Bundle();
        // Passing an options bundle for this id makes AppWidgetManager send an options-changed
        // update to the widget's provider. That update is how the saved settings reach the home
        // screen, so it must come after the save above.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidgetOptions(widget.getWidgetId(), newOptions);
    }

    /**
     * Builds a fresh Retrofit adapter on every call and requests the user's initial data
     * asynchronously. Success fills the section grid and wires the confirm button. Failure shows a
     * toast and closes the activity. Because this runs each time initializeFirstSetup does,
     * reopening the picker refetches the data and rebuilds the adapter.
     */
    private void getUserData() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade requestFacade) {
                        // The token is read when each request is made, not when the adapter is
                        // built.
                        requestFacade.addHeader("Authorization", "Bearer " + AppController.getToken());
                        requestFacade.addHeader("Content-Encoding", "deflate");
                    }
                })
                .build();

        NewsTabApi api = restAdapter.create(NewsTabApi.class);

        api.getInitialData(new Callback<InitialData>() {
            @Override
            public void success(InitialData initialData, Response response) {

                // Any missing piece (data, user, sections, or the user's section list) or an empty
                // section list counts as "no account". The activity closes without showing the picker.
                if (initialData == null ||
                        initialData.getUser() == null ||
                        initialData.getSections() == null ||
                        initialData.getUser().getSections() == null ||
                        initialData.getUser().getSections().isEmpty()) {

                    AppController.showToast("Please create account first to enable the widget", WidgetConfigureActivity.this);
                    finish();

                } else {

                    // The progress bar is hidden only here, because every failure path closes the
                    // activity instead.
                    progressBar.setVisibility(View.GONE);
                    // The user's own section list goes through AppController.swapHomeAndPin, and
                    // its result is what gets filtered below.
                    ArrayList<Section> allSections = AppController.swapHomeAndPin(initialData.getUser().getSections());

                    ArrayList<Section> sectionsToShow = new ArrayList<>();

                    // Only sections whose type id equals one of the two fixed values below are
                    // offered; all others are dropped from the grid.
                    for (int i = 0; allSections.size() > i; i++) {

                        Section section = allSections.get(i);

                        if (section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") ||
                                section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {

                            // A "chrome" class name is cleared so that no icon lookup is done for
                            // that section.
                            if (section.getClassName() != null && section.getClassName().equals("chrome")) {
                                section.className = null;
                            }
                            if (section.getClassName() != null) {
                                // The icon is found by name, as the lowercased class name plus
                                // "sidenew", so "Sports" looks up the drawable "sportssidenew".
                                // getIdentifier returns 0 when no such drawable exists.
                                int drawableResId = getResources().getIdentifier(section.getClassName().toLowerCase() + "sidenew",
                                        "drawable", getPackageName());
                                section.setSideIcon(drawableResId);
                            }

                            // A section starts selected if it is the widget's current section and
                            // the widget does not load trending, or if the widget's title is "All sections".
                            if ((widget.getSectionId().equals(section.getId()) && !"TRENDING".equals(widget.getLoadType()))
                                    || widget.getWidgetTitle().equals("All sections")) {
                                section.setConnected(true);
                            } else {
                                section.setConnected(false);
                            }

                            sectionsToShow.add(section);
                        }
                    }

                    // Trending is built locally, not received from the server. It borrows the id
                    // of the first entry in allSections, taken before filtering, so get(0) relies
                    // on that list having at least one entry.
                    Section trending = new Section();
                    trending.setTitle(getResources().getString(R.string.trending));
                    trending.setHexColor(getResources().getString(R.string.trending_color));
                    trending.setId(allSections.get(0).getId());
                    trending.setSideIcon(R.drawable.trending_best);
                    trending.className = "trending";

                    // Trending starts selected only when the widget already loads trending;
                    // otherwise its flag keeps the Section default.
                    if ("TRENDING".equals(widget.getLoadType())) {
                        trending.setConnected(true);
                    }

                    // Inserted at index 0 because OnConfirmSection checks that position to detect
                    // a Trending choice.
                    sectionsToShow.add(0, trending);

                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sections_recycler);
                    int spanCount = AppController.getNumberOfColumnsForAddContentLists();
                    recyclerView.setLayoutManager(new GridLayoutManager(WidgetConfigureActivity.this, spanCount));
                    sectionsPickerAdapter = new Picker.SectionsPickerAdapter(sectionsToShow, WidgetConfigureActivity.this, new OnSectionClickListener());
                    recyclerView.setAdapter(sectionsPickerAdapter);

                    Button confirmSections = (Button) findViewById(R.id.confirm_sections);
                    // The confirm handler gets the same list the adapter shows, so the selection
                    // flags the adapter sets are the ones it reads. The second argument is the
                    // user's full name.
                    confirmSections.setOnClickListener(new OnConfirmSection(sectionsToShow, initialData.getUser().getFullName()));
                }
            }

            @Override
            public void failure(RetrofitError error) {

                // Connectivity is checked first, so an offline device gets the offline message
                // whatever the error text is. Otherwise the two exact messages below count as
                // having no account, and any other failure gets the generic toast.
                if (!Connectivity.isConnected(WidgetConfigureActivity.this)) {
                    AppController.showToast("Offline. Please connect to the Internet and try again", WidgetConfigureActivity.this);
                } else if (error.getMessage() != null && (error.getMessage().equals("403 Forrbiden access!") ||
                        error.getMessage().equals("401 Unauthorized"))) {
                    AppController.showToast("Please create account first to enable the widget", WidgetConfigureActivity.this);
                } else {
                    AppController.showToast("Something went wrong", WidgetConfigureActivity.this);
                }
                // Every failure closes the activity. On a first setup the result is still
                // RESULT_CANCELED, so the host drops the placement.
                finish();
            }
        });
    }

    /**
     * Wires the cancel and back buttons, hides the settings header, slides the sections panel in,
     * starts the progress bar and then fetches the sections. onCreate calls it for a first setup,
     * and the settings screen's data row calls it to change the source of an existing widget.
     */
    private void initializeFirstSetup() {
        Button cancel = (Button) findViewById(R.id.cancel_config);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel on a first setup closes the activity with the canceled result. For an
                // existing widget it only hides the sections panel and shows the settings header
                // again.
                if (widget.isFirstTimeSetup()) {
                    finish();
                } else {
                    LinearLayout ll = (LinearLayout) findViewById(R.id.sections_cont);
                    ll.setVisibility(View.GONE);
                    ll.startAnimation(animationDown);

                    RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
                    header.setVisibility(View.VISIBLE);
                }
            }
        });

        Button backToSectionsBtn = (Button) findViewById(R.id.back_to_sections);
        backToSectionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides only the feeds panel, which leaves the sections panel beneath it
                // visible.
                LinearLayout ll = (LinearLayout) findViewById(R.id.feeds_cont);
                ll.setVisibility(View.GONE);
                ll.startAnimation(animationDown);
            }
        });

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        header.setVisibility(View.GONE);
        LinearLayout ll = (LinearLayout) findViewById(R.id.sections_cont);
        ll.setVisibility(View.VISIBLE);
        ll.startAnimation(animationUp);
        progressBar = (SmoothProgressBar) findViewById(R.id.progressBarSmooth);
        AppHelper.initializeProgressBar(getResources(), progressBar, this);

        // The fetch starts after the panel is visible, so the progress bar shows until the success
        // callback hides it.
        getUserData();
    }

    private void initializeReadOScrollOption() {
        Switch readOnScrollSwitch = (Switch) findViewById(R.id.widget_read_on_scroll_option);
        // The switch is set from the stored value before the listener is attached, so this initial
        // state does not trigger a save.
        readOnScrollSwitch.setChecked(widget.getReadOnScroll());
        readOnScrollSwitch.setOnCheckedChangeListener(new OnReadOnScrollChanged());
    }

    private void initializeShowTitleOption() {
        Switch showWidgetTitleSwitch = (Switch) findViewById(R.id.widget_show_title_option);
        // The stored value is applied before the listener is attached, so opening the screen
        // neither saves nor pushes a title update.
        showWidgetTitleSwitch.setChecked(widget.getShowWidgetTitle());
        showWidgetTitleSwitch.setOnCheckedChangeListener(new OnShowWidgetTile());
    }

    private void initializeUpdateIntervalOption() {
        LinearLayout updateIntervalOption = (LinearLayout) findViewById(R.id.widget_update_interval_option);
        final TextView widgetUpdateInterval = (TextView) findViewById(R.id.widget_update_interval);
        // Only the values 0, 6, 12 and 24 have labels. Any other stored value leaves the text that
        // the layout gives this view.
        switch (widget.getUpdateInterval()) {
            case 0:
                widgetUpdateInterval.setText("Never");
                break;
            case 6:
                widgetUpdateInterval.setText("Every 6 hours");
                break;
            case 12:
                widgetUpdateInterval.setText("Every 12 hours");
                break;
            case 24:
                widgetUpdateInterval.setText("Daily");
                break;
        }

        updateIntervalOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current interval so the dialog can preselect the matching option.
                showUpdateIntervalOptions(widget.getUpdateInterval(), widgetUpdateInterval);
            }
        });
    }

    /**
     * The whole data row reopens the picker flow, and the row shows the current widget title.
     */
    private void initializeWidgetDataOption() {
        LinearLayout widgetDataOption = (LinearLayout) findViewById(R.id.widget_data_option);
        widgetDataOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeFirstSetup();
            }
        });
        TextView widgetData = (TextView) findViewById(R.id.widget_data);
        widgetData.setText(widget.getWidgetTitle());
    }

    /**
     * Stores the interval in hours, updates the label, saves, and schedules the alarm when the
     * interval is nonzero. Choosing 12 sets 12, shows "Every 12 hours", saves and calls
     * setWidgetAlarm. A value outside the four cases changes nothing, but the method still saves
     * and may reschedule.
     */
    private void setWidgetUpdateInterval(int which, TextView widgetUpdateInterval) {
        switch (which) {
            case 0:
                // The alarm is turned off only when one was running; choosing Never while already
                // at 0 skips the call.
                if (widget.getUpdateInterval() != 0) {
                    AppController.turnOffWidgetAlarm(this, widget);
                }
                widget.setUpdateInterval(0);
                widgetUpdateInterval.setText("Never");
                break;
            case 6:
                widget.setUpdateInterval(6);
                widgetUpdateInterval.setText("Every 6 hours");
                break;
            case 12:
                widget.setUpdateInterval(12);
                widgetUpdateInterval.setText("Every 12 hours");
                break;
            case 24:
                widget.setUpdateInterval(24);
                widgetUpdateInterval.setText("Daily");
                break;
        }
        AppController.saveWidgetData(widgetData, this);
        // Runs after the save, so the alarm is scheduled from the stored widget with its new
        // interval.
        if (widget.getUpdateInterval() != 0) {
            AppController.setWidgetAlarm(this, widget, false);
        }
    }

    /**
     * Builds a radio button for each value in the widget_update_interval string array, labels it
     * and checks the one that matches the current interval. OK parses the checked button's tag and
     * passes the number of hours to setWidgetUpdateInterval.
     */
    private void showUpdateIntervalOptions(int updateInterval, final TextView widgetUpdateInterval) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final View customView = LayoutInflater.from(this).inflate(R.layout.options_prompt, null);

        AlertDialog.Builder updateInterval_dialog_builder = new AlertDialog.Builder(this);
        updateInterval_dialog_builder.setView(customView);

        final RadioGroup radioGroup = (RadioGroup) customView.findViewById(R.id.radio_group);

        // Create the radio buttons
        String[] offlineAccessOptions = getResources().getStringArray(R.array.widget_update_interval);
        // "0" is labeled Never, "24" is labeled Daily, and any other value N becomes "Every N
        // hours", so "6" shows as "Every 6 hours".
        for (int i = 0; i < offlineAccessOptions.length; i++) {
            RadioButton newRadioButton = new AppCompatRadioButton(this);
            if (offlineAccessOptions[i].equals("0")) {
                newRadioButton.setText("Never");
            } else if (offlineAccessOptions[i].equals("24")) {
                newRadioButton.setText("Daily");
            } else {
                newRadioButton.setText("Every " + offlineAccessOptions[i] + " hours");
            }
            newRadioButton.setTypeface(AppController.getLightFont());
            newRadioButton.setTextSize(16.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.bottomMargin = 20;
            layoutParams.topMargin = 8;
            newRadioButton.setLayoutParams(layoutParams);
            // The tag keeps the raw hours string, so the OK handler parses the number without
            // depending on the label text.
            newRadioButton.setTag(offlineAccessOptions[i]);
            radioGroup.addView(newRadioButton);

            // The match compares strings, so an interval of 12 checks the button tagged "12".
            if (offlineAccessOptions[i].equals(Integer.toString(updateInterval))) {
                newRadioButton.setChecked(true);
            }
        }

        // With cancelable set to false, the dialog closes only through its two buttons.
        updateInterval_dialog_builder.setCancelable(false).setTitle("Choose disk space for offline data:")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the checked button's tag and parses it, so a tag of "24" becomes
                        // 24, which is stored as Daily.
                        int selectedId = radioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = (RadioButton) radioGroup.findViewById(selectedId);
                        String buttonText = (String) radioButton.getTag();
                        int selectedUpdateIntervalOption = Integer.parseInt(buttonText);
                        setWidgetUpdateInterval(selectedUpdateIntervalOption, widgetUpdateInterval);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog updateInterval_dialog = updateInterval_dialog_builder.create();
        updateInterval_dialog.show();
        // The buttons are looked up after show(), because AlertDialog creates them only once the
        // dialog is shown.
        Button cancel_button = updateInterval_dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button ok_button = updateInterval_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancel_button.setTextColor(getResources().getColor(R.color.alert_btn_color));
        ok_button.setTextColor(getResources().getColor(R.color.alert_btn_color));
    }

    /**
     * The result stays RESULT_CANCELED unless createOrUpdateWidget has set RESULT_OK, so backing
     * out of a first setup cancels the placement.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an app instance the activity closes before any layout is set.
        if (AppController.getInstance() == null) {
            finish();
            return;
        }

        // Closing here happens before setResult, and an Activity's default result is already
        // RESULT_CANCELED.
        if (!Connectivity.isConnected(this)) {
            AppController.showToast("Offline. Please connect to the Internet and try again", WidgetConfigureActivity.this);
            finish();
            return;
        }

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.widget_configure);

        animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_shrink_fade_out_from_bottom);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Falls back to INVALID_APPWIDGET_ID when the extra is missing, which leads to the
            // exit below.
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If they gave us an intent without the widget id, just bail.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // Define action when clicking the back arrow on top
        ImageView backArrow = (ImageView) findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        widgetData = AppController.loadWidgetData(this);
        widget = new Widget();

        // A linear scan over the stored list; if several entries share the id, the last match
        // wins.
        for (int i = 0; widgetData.getWidgets().size() > i; i++) {
            if (widgetData.getWidgets().get(i).getWidgetId() == mAppWidgetId) {
                widget = widgetData.getWidgets().get(i);
            }
        }

        // A first setup opens the picker directly. Otherwise the four settings rows are filled
        // from the stored widget.
        if (widget.isFirstTimeSetup()) {
            initializeFirstSetup();
        } else {
            initializeWidgetDataOption();
            initializeUpdateIntervalOption();
            initializeShowTitleOption();
            initializeReadOScrollOption();
        }
    }

    /**
     * Picking a single feed first unchecks "select all". If the box was checked, its
     * OnSelectAllFeeds listener fires and clears the added flag on every feed before the adapter
     * handles the tapped row.
     */
    private class OnFeedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectAllFeeds.setChecked(false);
            feedsPickerAdapter.onItemClicked(view);
        }
    }

    /**
     * Each toggle saves the whole widgetData right away; no confirm step exists for this option.
     */
    private class OnReadOnScrollChanged implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                widget.setReadOnScroll(true);
            } else {
                widget.setReadOnScroll(false);
            }
            AppController.saveWidgetData(widgetData, WidgetConfigureActivity.this);
        }
    }

    private class OnSectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sectionsPickerAdapter.onItemClicked(view);
        }
    }

    /**
     * Sets the added flag on every feed in the list it was given, then redraws the feed list 350
     * ms later.
     */
    private class OnSelectAllFeeds implements CompoundButton.OnCheckedChangeListener {

        ArrayList<SubSection> mFeeds;
        RecyclerView feedsRecycler;

        public OnSelectAllFeeds(ArrayList<SubSection> mFeeds, RecyclerView feedsRecycler) {
            this.mFeeds = mFeeds;
            this.feedsRecycler = feedsRecycler;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                for (int i = 0; mFeeds.size() > i; i++) {
                    mFeeds.get(i).setAdded(false);
                }
            } else {
                for (int i = 0; mFeeds.size() > i; i++) {
                    mFeeds.get(i).setAdded(true);
                }
            }

            // refresh the list after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedsRecycler.getAdapter().notifyDataSetChanged();
                }
            }, 350);

        }
    }

    /**
     * Animates the visible grid rows and then sets the connected flag on every section. Unchecking
     * hides the color on rows that were connected, fading to lightGrayOne over 340 ms. Checking
     * reveals each unconnected row in its section's color.
     */
    private class OnSelectAllSections implements CompoundButton.OnCheckedChangeListener {

        ArrayList<Section> mSections;
        RecyclerView recyclerView;

        public OnSelectAllSections(ArrayList<Section> mSections, RecyclerView recyclerView) {
            this.mSections = mSections;
            this.recyclerView = recyclerView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Visible child i is paired with mSections.get(i), and the flags are changed only
            // after the animations have been started from the old values.
            if (!isChecked) {
                for (int i = 0; recyclerView.getChildCount() > i; i++) {
                    View v = recyclerView.getChildAt(i);
                    ImageView sectionAdd = (ImageView) v.findViewById(R.id.sectionAdd);
                    RevealViewColor reveal = (RevealViewColor) v.findViewById(R.id.reveal);

                    Point location = AppHelper.getLocationInView(reveal, sectionAdd);

                    if (mSections.get(i).isConnected()) {

                        sectionAdd.setImageResource(R.drawable.addbutton);
                        reveal.hide(
                                location.x,
                                location.y,
                                getResources().getColor(R.color.lightGrayOne),
                                0,
                                340,
                                null);

                    }
                }
                for (int i = 0; mSections.size() > i; i++) {
                    mSections.get(i).setConnected(false);
                }
            } else {
                for (int i = 0; recyclerView.getChildCount() > i; i++) {
                    View v = recyclerView.getChildAt(i);
                    ImageView sectionAdd = (ImageView) v.findViewById(R.id.sectionAdd);
                    RevealViewColor reveal = (RevealViewColor) v.findViewById(R.id.reveal);

                    Point location = AppHelper.getLocationInView(reveal, sectionAdd);

                    if (!mSections.get(i).isConnected()) {

                        sectionAdd.setImageResource(R.drawable.addbutton);
                        // The reveal starts at half the icon height, so a 48-pixel icon starts it
                        // at a radius of 24.
                        int radius = sectionAdd.getHeight() / 2;
                        reveal.reveal(
                                location.x,
                                location.y,
                                mSections.get(i).getColor(),
                                radius,
                                340,
                                null);

                    }
                }
                for (int i = 0; mSections.size() > i; i++) {
                    mSections.get(i).setConnected(true);
                }
            }

            // refresh the list once the reveal animation has finished
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }, 350);

        }

    }

    /**
     * Saves the show-title flag and pushes only the title's visibility and text to the placed
     * widget.
     */
    private class OnShowWidgetTile implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // partiallyUpdateAppWidget merges these few actions into the widget's current views
            // instead of replacing its whole layout.
            RemoteViews appWidgetViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
            if (isChecked) {
                widget.setShowWidgetTitle(true);
                appWidgetViews.setViewVisibility(R.id.widget_title, View.VISIBLE);
                appWidgetViews.setTextViewText(R.id.widget_title, widget.getWidgetTitle());
            } else {
                widget.setShowWidgetTitle(false);
                appWidgetViews.setViewVisibility(R.id.widget_title, View.GONE);
            }
            AppController.saveWidgetData(widgetData, WidgetConfigureActivity.this);
            AppWidgetManager.getInstance(WidgetConfigureActivity.this).partiallyUpdateAppWidget(mAppWidgetId, appWidgetViews);
        }
    }

    /**
     * Select-all with more than one feed saves a SECTION load using the section's icon and empty
     * feed fields. Otherwise a single marked feed becomes a FEED load. With only one feed, a
     * checked select-all still takes the feed path, because OnSelectAllFeeds has marked that feed.
     */
    private class OnConfirmFeeds implements View.OnClickListener {

        ArrayList<SubSection> feeds;
        String userEmail;

        public OnConfirmFeeds(ArrayList<SubSection> feeds, String userEmail) {
            this.feeds = feeds;
            this.userEmail = userEmail;
        }

        @Override
        public void onClick(View v) {
            if (selectAllFeeds.isChecked() && feeds.size() > 1) {

                createOrUpdateWidget(selectedSection.getId(),
                        "",
                        "",
                        selectedSection.getTitle(),
                        selectedSection.getTitle(),
                        selectedSection.getSideIcon(),
                        selectedSection.getColor(),
                        "", "SECTION");

            } else {

                SubSection feed = null;

                // Every feed is scanned, so when several are marked the last one in list order is
                // used.
                for(int i=0; feeds.size() > i; i++) {
                    if(feeds.get(i).isAdded()) {
                        feed = feeds.get(i);
                    }
                }
                // With nothing marked, nothing is saved and the feeds panel stays open.
                if (feed == null) {
                    AppController.showToast("At least one feed must be selected", WidgetConfigureActivity.this);
                } else {
                    // A feed load passes 0 as the section icon and uses the feed's thumbnail as
                    // the icon URL.
                    createOrUpdateWidget(selectedSection.getId(),
                            feed.getId(),
                            feed.getUrl(),
                            feed.getTitle(),
                            selectedSection.getTitle(),
                            0,
                            selectedSection.getColor(),
                            feed.getThumbnailString(),
                            "FEED");
                }
            }
        }
    }

    /**
     * Index 0 is the built-in Trending entry. If it is selected, a TRENDING widget is saved at
     * once with its borrowed id, and the feeds step is skipped. Otherwise each selected section
     * rebuilds the feeds panel, so when several are selected the last one processed sets
     * selectedSection and the handlers.
     */
    private class OnConfirmSection implements View.OnClickListener {

        ArrayList<Section> mSections;
        String userEmail;

        public OnConfirmSection(ArrayList<Section> mSections, String userEmail) {
            this.mSections = mSections;
            this.userEmail = userEmail;
        }

        @Override
        public void onClick(View v) {

            if (mSections.get(0).isConnected() == true) {
                createOrUpdateWidget(mSections.get(0).getId(),
                        "",
                        "",
                        mSections.get(0).getTitle(),
                        mSections.get(0).getTitle(),
                        mSections.get(0).getSideIcon(),
                        mSections.get(0).getColor(),
                        "", "TRENDING");
            } else {

                ArrayList<String> chosenSections = new ArrayList<>();

                for (int i = 0; mSections.size() > i; i++) {
                    if (mSections.get(i).isConnected()) {

                        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.feeds_list);
                        recyclerView.setLayoutManager(new LinearLayoutManager(WidgetConfigureActivity.this));

                        // ArrayList.clone copies only the list, so the SubSection objects are
                        // shared with the section, and the added flags set below stay on them.
                        ArrayList<SubSection> feeds = (ArrayList<SubSection>) mSections.get(i).getSubSections().clone();

                        // An empty section ends the whole confirm with a toast, and any later
                        // selected sections are not processed.
                        if (feeds.size() == 0) {
                            AppController.showToast("This section is empty! Please choose another one", WidgetConfigureActivity.this);
                            return;
                        }

                        selectAllFeeds = (CheckBox) findViewById(R.id.select_all_feeds);
                        boolean allFeedsSelected = false;
                        // An existing widget that loads a whole section starts with every feed
                        // marked. Otherwise only the feed whose id equals the stored feedId is
                        // marked, and a null feedId marks none.
                        if (!widget.isFirstTimeSetup() && widget.getLoadType().equals("SECTION")) {
                            selectAllFeeds.setChecked(true);
                            allFeedsSelected = true;
                        } else {
                            selectAllFeeds.setChecked(false);
                        }

                        for(int k=0; feeds.size() > k; k++) {
                            if (allFeedsSelected) {
                                feeds.get(k).setAdded(true);
                            } else {
                                if (widget.getFeedId() != null && widget.getFeedId().equals(feeds.get(k).getId())) {
                                    feeds.get(k).setAdded(true);
                                } else {
                                    feeds.get(k).setAdded(false);
                                }
                            }
                        }
                        feedsPickerAdapter = new Picker.FeedsPickerAdapter(feeds, WidgetConfigureActivity.this, new OnFeedClickListener());
                        recyclerView.setAdapter(feedsPickerAdapter);

                        chosenSections.add(mSections.get(i).getId());

                        selectedSection = mSections.get(i);

                        Button confirmFeeds = (Button) findViewById(R.id.confirm_feeds);
                        confirmFeeds.setOnClickListener(new OnConfirmFeeds(feeds, userEmail));
                        selectAllFeeds.setOnCheckedChangeListener(new OnSelectAllFeeds(feeds, recyclerView));
                    }
                }

                // With no regular section selected, a toast is shown and the feeds panel stays
                // closed.
                if (chosenSections.size() == 0) {
                    AppController.showToast("Please select section to continue", WidgetConfigureActivity.this);
                    return;
                }

                TextView selectAllFeedsTitle = (TextView) findViewById(R.id.select_all_feeds_title);
                // The title uses selectedSection, which the loop has just set to the last section
                // it processed.
                selectAllFeedsTitle.setText("Show all " + selectedSection.getTitle() + " feeds");

                LinearLayout ll = (LinearLayout) findViewById(R.id.feeds_cont);
                ll.setVisibility(View.VISIBLE);
                ll.startAnimation(animationUp);
            }
        }
    }
}
