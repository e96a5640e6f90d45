/*
 * Lets the user build and edit scheduled news digests, or a single one-time download, by walking
 * through three stacked panels: a section grid, a feed list for the chosen section, and a
 * preferences form. Unless the intent option is 9 (one-time download), the screen first binds the
 * saved digests to a list where a swipe deletes a row and a tap edits it. Shared fields carry the
 * flow: isUpdatingDigest and mUpdatingDigest choose between editing and creating, and
 * selectedSection and selectAllFeeds pass the section step's result to the feed step. mDigestData
 * is saved through AppController when a digest is finished, switched on or off, or removed. Back
 * and cancel close the topmost visible panel before anything else.
 */
package activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.views.Picker;
import daltador.views.RevealViewColor;
import daltador.views.TimeTextView;

import java.util.ArrayList;
import java.util.Random;

import model.Digest;
import model.DigestData;
import model.InitialData;
import model.Section;
import model.SubSection;

public class DigestSubscriptions extends AppCompatActivity {

    /**
     * Holds either the subscription data or, in one-time download mode, the download data, and is
     * written back with the matching AppController save call on finish.
     */
    DigestData mDigestData;
    /**
     * The code treats this as the same list that mDigestData.getDigests() returns: finishing a
     * digest adds it through mDigestData, then reads mDigests.size() to find the inserted row.
     */
    ArrayList<Digest> mDigests;
    /**
     * Set together with isUpdatingDigest. It is null while a new digest is being created, and it
     * points at the list entry being edited otherwise.
     */
    Digest mUpdatingDigest;
    boolean isUpdatingDigest;
    /**
     * True only when the intent option is 9. It makes cancel and back close the screen instead of
     * returning to the list, and it sends data to the download store.
     */
    boolean isOneTimeDownload;
    Animation animationUp, animationDown;
    /**
     * Written by OnConfirmSection and read by OnConfirmFeeds. The feed step therefore depends on
     * the section step having run first.
     */
    Section selectedSection;
    Picker.SectionsPickerAdapter sectionsPickerAdapter;
    Picker.FeedsPickerAdapter feedsPickerAdapter;
    DigestAdapter digestAdapter;
    /**
     * Looked up by OnConfirmSection. OnFeedClickListener and OnConfirmFeeds read it afterwards, so
     * it is null until a section has been confirmed.
     */
    CheckBox selectAllFeeds;

    /**
     * Builds the list screen used outside one-time download mode. It loads the saved digests and
     * binds them to a vertical list with dividers and swipe-to-delete. checkDigestList runs after
     * the adapter is set so that the empty placeholder reflects the loaded data.
     */
    private void initializeDigestsRecycler() {

        AppController.logUserAction("Open digest subscriptions");

        mDigestData = AppController.loadDigestData(DigestSubscriptions.this);
        mDigests = mDigestData.getDigests();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.digests_recycler);

        digestAdapter = new DigestAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(DigestSubscriptions.this));
        recyclerView.setAdapter(digestAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration());

        checkDigestList(mDigests);

        // The callback forwards swipes to digestAdapter.onItemSwiped, which removes the digest
        // from storage and from the list.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(digestAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Button finishSubscriptions = (Button) findViewById(R.id.add_digest_subscription);
        finishSubscriptions.setOnClickListener(new OnAddNewDigestClickListener());

    }

    /**
     * Starts creating a digest from the list screen. Clearing the update state first stops a
     * previously edited digest from being overwritten by the new choices.
     */
    private class OnAddNewDigestClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            isUpdatingDigest =false ;
            mUpdatingDigest = null;
            // The number passed is the new digest's 1-based position. With two saved digests it is
            // 3, which triggers the premium check in initializeDigestContentPicker.
            initializeDigestContentPicker(mDigestData.getDigests().size()+1,null);
        }
    }

    /**
     * Shows the empty placeholder with its icon when the list has no digests, and shows the list
     * otherwise. It is called again after every insert and swipe so the two views never show
     * together.
     */
    private void checkDigestList(ArrayList<Digest> mDigests) {

        LinearLayout emptyList = (LinearLayout) findViewById(R.id.empty_digest_cont);
        RecyclerView digestsRecycler = (RecyclerView) findViewById(R.id.digests_recycler);

        if (mDigests.size() ==0){
            emptyList.setVisibility(View.VISIBLE);
            digestsRecycler.setVisibility(View.GONE);
            ImageView icon = (ImageView) emptyList.findViewById(R.id.digest_icon);
            Glide.with(DigestSubscriptions.this).load(R.drawable.trending_icon).into(icon);
        }else{
            digestsRecycler.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);
        }
    }


    /**
     * Applies the content chosen in the section or feed step. When editing, it overwrites
     * mUpdatingDigest in place and returns to the already-open preferences form. When creating, it
     * builds a new Digest with defaults and opens the form for it. The new digest is not added to
     * the list here; OnFinishDigestListener does that.
     */
    private void createOrUpdateDigest(String sectionId, String feedId, String feedUrl, String digestTitle, String sectionName, String sectionIcon, int sectionColor, String feedIcon, String loadType) {

        // The title is de-duplicated before the comparison below. Re-picking the same content can
        // therefore still leave the title unchanged, since the digest being edited is skipped in
        // the duplicate count.
        digestTitle = checkIfNameIsDuplicate(digestTitle);

        if (isUpdatingDigest){
            // A download status of 0 marks the digest for a fresh download when it is finished.
            if (!mUpdatingDigest.getDigestTitle().equals(digestTitle))
                mUpdatingDigest.setDownloadStatus(0); // setting data has been changed

            mUpdatingDigest.setDigestTitle(digestTitle);
            mUpdatingDigest.setLoadType(loadType);
            mUpdatingDigest.setSectionId(sectionId);
            mUpdatingDigest.setFeedId(feedId);
            mUpdatingDigest.setFeedUrl(feedUrl);
            mUpdatingDigest.setSectionName(sectionName);
            mUpdatingDigest.setSectionIconString(sectionIcon);
            mUpdatingDigest.setSectionColor(sectionColor);
            mUpdatingDigest.setFeedIconUrl(feedIcon);

            findViewById(R.id.digest_conf).setVisibility(View.VISIBLE);

            // Only the panel that is on screen is animated out; both are then hidden regardless,
            // so the form is left as the only panel.
            if (findViewById(R.id.feeds_cont).getVisibility() == View.VISIBLE) {
                findViewById(R.id.feeds_cont).startAnimation(animationDown);
            }else if (findViewById(R.id.sections_cont).getVisibility() == View.VISIBLE) {
                findViewById(R.id.sections_cont).startAnimation(animationDown);
            }

            findViewById(R.id.feeds_cont).setVisibility(View.GONE);
            findViewById(R.id.sections_cont).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.digest_content)).setText(mUpdatingDigest.getDigestTitle());

        }else {
            Digest digest = new Digest();
            // The id is the sum of three values from 0 to 999, so it falls between 0 and 2997. It
            // is what later lookups, alarms and removals use to find this digest.
            int number1 = new Random().nextInt(1000);
            int number2 = new Random().nextInt(1000);
            int number3 = new Random().nextInt(1000);
            int numberOfDigest = number3+number1+number2;
            digest.setDigestId(numberOfDigest);
            digest.setDigestTitle(digestTitle);
            digest.setLoadType(loadType);
            digest.setSectionId(sectionId);
            digest.setFeedId(feedId);
            digest.setFeedUrl(feedUrl);
            digest.setSectionIconString(sectionIcon);
            digest.setSectionColor(sectionColor);
            digest.setSectionName(sectionName);
            digest.setFeedIconUrl(feedIcon);
            // New digests default to 10 stories. The story picker shows this as index 2, because
            // it works in steps of 5.
            digest.setNumberOfStories(10);
            // Sort defaults to relevance for trending and whole-section digests and for feeds
            // whose URL contains that marker; any other single feed is sorted by time. The null
            // check on the URL comes first because single-feed digests take their URL from the
            // feed.
            if  ((digest.getFeedUrl() !=null && digest.getFeedUrl().contains("ntoasis")) || digest.getLoadType().equals("SECTION") || digest.getLoadType().equals("TRENDING") ){
                digest.setSortContent("by Relevance");
            }else {
                digest.setSortContent("by Time");
            }
            // Delivery hour is random from 0 to 23 and minute from 0 to 59. The form later lets
            // the user change only the hour.
            int hour = new Random().nextInt(24);
            digest.setHourOfUpdate(hour);
            int minute = new Random().nextInt(60);
            digest.setMinuteOfUpdate(minute);


            // Passing -1 leaves the header title as it is. The same -1 is then handed to the
            // finish and content listeners for this new digest.
            initializeDigestConf(digest, -1);
            AnalyticsHelper.createEvent(DigestSubscriptions.this,"CUSTOM_DIGEST_CREATED");
        }
    }

    /**
     * Counts the other digests whose title contains the given text, and appends that count when it
     * is not zero. For example, with "Sports" and "Sports 1" already saved, a new "Sports" matches
     * both and becomes "Sports 2". While editing, the digest being edited is skipped so that it
     * does not count against its own title.
     */
    private String checkIfNameIsDuplicate(String digestTitle) {
        int duplicateLimit = 0;
        for (int i=0; i<mDigestData.getDigests().size(); i++){
            if (mDigestData.getDigests().get(i).getDigestTitle().contains(digestTitle) && (!isUpdatingDigest || mUpdatingDigest.getDigestId() != mDigestData.getDigests().get(i).getDigestId())){
                duplicateLimit ++;
            }
        }

        if (duplicateLimit > 0)
            return  digestTitle+" "+ Integer.toString(duplicateLimit);
        else
            return digestTitle;

    }

    @Override
    public void onBackPressed() {
        handleBackButton();
    }

    /**
     * Closes the topmost open panel, checked in stacking order: feeds over sections over
     * preferences. Only when none is visible does the activity's default back handling run. In
     * one-time download mode, closing the sections or preferences panel finishes the screen,
     * because there is no list beneath it.
     */
    private void handleBackButton() {
        TextView title = (TextView) findViewById(R.id.digest_header_title);

        if (findViewById(R.id.feeds_cont).getVisibility() == View.VISIBLE) {
            findViewById(R.id.feeds_cont).setVisibility(View.GONE);
            findViewById(R.id.feeds_cont).startAnimation(animationDown);

        }else if (findViewById(R.id.sections_cont).getVisibility() == View.VISIBLE) {
            if(isOneTimeDownload){
                finish();
            }else {
                // The header is reset only when creating and the preferences form is not open.
                // While editing, or when the form sits below, the digest-specific title stays.
                if (!isUpdatingDigest && findViewById(R.id.digest_conf).getVisibility() == View.GONE) {
                    title.setText("Digest Subscriptions");
                }
                findViewById(R.id.sections_cont).setVisibility(View.GONE);
                findViewById(R.id.sections_cont).startAnimation(animationDown);
            }
        }else if (findViewById(R.id.digest_conf).getVisibility() == View.VISIBLE ){
            if (isOneTimeDownload){
                finish();
            }else {
                findViewById(R.id.digest_conf).setVisibility(View.GONE);
                findViewById(R.id.digest_conf).startAnimation(animationDown);
                title.setText("Digest Subscriptions");
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.digest_subscriptions);

        // A restored instance rebuilds the dashboard and closes this screen. The exception is API
        // 24 and above in multi-window mode. Because of the short-circuit, isInMultiWindowMode is
        // only evaluated from N on.
        if (savedInstanceState != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())) {
            // The dashboard is rebuilt before finishing so that the app does not return to a
            // half-restored screen.
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }

        // These two animations are shared by every panel, and the calls below start them to slide
        // panels in and out.
        animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_shrink_fade_out_from_bottom);

        ((ImageView) findViewById(R.id.backArrow)).setOnClickListener(new ArrowBackListener());

        // The intent option selects the entry path: 9 is one-time download, 2 creates a digest, 3
        // edits the digest whose id is in the "digestId" extra, and any other value just shows the
        // list.
        if (getIntent().getIntExtra("option",0) == 9) { // option 9 shows the One Time download
           isOneTimeDownload = true;
        }

        if (isOneTimeDownload){
            // One-time download mode skips the list setup, so digestAdapter stays null on this
            // path.
            mDigestData = AppController.loadDownloadData(DigestSubscriptions.this);
            mDigests = mDigestData.getDigests();
        }else {
            initializeDigestsRecycler();
        }

        if (getIntent().getIntExtra("option", 0) == 2 || getIntent().getIntExtra("option", 0) == 9) { // create new digest
            isUpdatingDigest = false;
            mUpdatingDigest= null;
            initializeDigestContentPicker(mDigestData.getDigests().size()+1,null);
        }else if (getIntent().getIntExtra("option", 0) == 3) { // update existing digest
            // If several digests had the same id, the last match would win. The 0-based index is
            // turned into the 1-based number that the title and finish listener expect.
            int digestNumber =0;
            for (int i=0; i<mDigestData.getDigests().size();i++){
                if (getIntent().getIntExtra("digestId",0) == mDigestData.getDigests().get(i).getDigestId()){
                    mUpdatingDigest = mDigestData.getDigests().get(i);
                    digestNumber = i;
                }
            }
            isUpdatingDigest = true;
            initializeDigestConf(mUpdatingDigest, digestNumber+1);

        }

        AppHelper.initializeStatusBar(DigestSubscriptions.this);

    }

    /**
     * Opens the preferences form for a digest. It fills in the current title, story count,
     * delivery hour and sort order, and gives each row a click listener that edits only the
     * on-screen text. The digest itself is changed only when OnFinishDigestListener reads those
     * views back on finish. A digestNo below 0 leaves the header title unchanged.
     */
    private void initializeDigestConf(final Digest digest, final int digestNo) {

        findViewById(R.id.feeds_cont).setVisibility(View.GONE);
        findViewById(R.id.sections_cont).setVisibility(View.GONE);

        LinearLayout digestConfLayout = (LinearLayout) findViewById(R.id.digest_conf);
        digestConfLayout.setVisibility(View.VISIBLE);
        digestConfLayout.startAnimation(animationUp);

        // Numbers from 1 upward give "Digest N Preferences". The -1 passed for a new digest keeps
        // whatever header the content picker already set.
        if (digestNo >=0) {
            TextView title = (TextView) findViewById(R.id.digest_header_title);
            title.setText(isOneTimeDownload ? "One Time Download" : "Digest "+digestNo+" Preferences");
        }

        TextView digestContent = (TextView) findViewById(R.id.digest_content);
        digestContent.setText(digest.getDigestTitle());

        ((LinearLayout) digestContent.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-opens the section picker with this digest, so its current section is
                // pre-selected. A non-null digest also skips the premium limit check.
                initializeDigestContentPicker(digestNo, digest);
            }
        });

        // The count is shown as plain digits because OnNumberPickerListener and
        // OnFinishDigestListener parse this text back into an int.
        TextView digestNumberOfStories = (TextView) findViewById(R.id.digest_number_of_stories);
        digestNumberOfStories.setText(Integer.toString(digest.getNumberOfStories()));

        ((LinearLayout) digestNumberOfStories.getParent()).setOnClickListener(new OnNumberPickerListener("Number of stories:", digestNumberOfStories, 1, isOneTimeDownload ? 10 : 4,isOneTimeDownload ?  getResources().getStringArray(R.array.stories_array_downloads) : getResources().getStringArray(R.array.stories_array_digests )));

        TimeTextView digestDeliveryTime = (TimeTextView) findViewById(R.id.digest_delivery_time);
        digestDeliveryTime.setValue(digest.getHourOfUpdate());
        // The hour is stored twice: as an int in TimeTextView for the picker and for saving, and
        // as the matching label from hours_array for display. The array must therefore have an
        // entry for every hour from 0 to 23.
        digestDeliveryTime.setText(getResources().getStringArray(R.array.hours_array)[digest.getHourOfUpdate()]);

        ((LinearLayout) digestDeliveryTime.getParent()).setOnClickListener(new OnNumberPickerListener("Delivery time:", digestDeliveryTime, 0, 23,getResources().getStringArray(R.array.hours_array)));

        // One-time downloads are not scheduled, so the delivery time row is hidden for them.
        if (isOneTimeDownload)
            ((LinearLayout) digestDeliveryTime.getParent()).setVisibility(View.GONE);
        else
            ((LinearLayout) digestDeliveryTime.getParent()).setVisibility(View.VISIBLE);


        TextView digestSortContent = (TextView) findViewById(R.id.digest_sort_content);
        digestSortContent.setText(digest.getSortContent());

        ((LinearLayout) digestSortContent.getParent()).setOnClickListener(new OnOptionsPickerListener("Sort content by:",digestSortContent, getResources().getStringArray(R.array.sort_array)));

        Button finishDigest = (Button) findViewById(R.id.finish_digest);
        finishDigest.setOnClickListener(new OnFinishDigestListener(digest,digestNumberOfStories,digestDeliveryTime,digestSortContent,digestNo));

        Button cancelDigest = (Button) findViewById(R.id.cancel_digest);
        cancelDigest.setOnClickListener(new OnCancelDigestListener());

    }


    /**
     * Shows a single-choice dialog built from a string array and writes the chosen string back
     * into the given TextView. The current text pre-selects the matching option. The dialog cannot
     * be dismissed by tapping outside, so it closes only through OK or Cancel.
     */
    private class OnOptionsPickerListener implements View.OnClickListener {

        TextView mTextView;
        String[] mArray;
        String mTitle;

        public  OnOptionsPickerListener (String title ,TextView textView, String[] array){
            this.mTitle = title;
            this.mTextView = textView;
            this.mArray = array;
        }
        @Override
        public void onClick(View v) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            LayoutInflater li = LayoutInflater.from(DigestSubscriptions.this);
            View promptsView = li.inflate(R.layout.options_prompt, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DigestSubscriptions.this);

            // set options_prompt.xml to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            final RadioGroup radioGroup = (RadioGroup) promptsView.findViewById(R.id.radio_group);

            // Radio buttons are created at run time, one per array entry. Adding them to the
            // RadioGroup makes them mutually exclusive.
            for(int i=0; i<mArray.length;i++){

                AppCompatRadioButton radioButton = new AppCompatRadioButton(DigestSubscriptions.this);
                radioButton.setText(mArray[i]);
                radioButton.setTypeface(AppController.getLightFont());
                radioButton.setTextSize(16F);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = 20;
                params.topMargin = 8;

                radioButton.setLayoutParams(params);
                radioGroup.addView(radioButton);

                // Pre-selection matches the exact displayed text. A stored value that does not
                // match any option leaves every button unchecked.
                if (mArray[i].equals(mTextView.getText().toString())){
                    radioButton.setChecked(true);
                }

            }

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setTitle(mTitle)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // get selected radio button from radioGroup
                                    RadioButton selectedButton = (RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                                    // The chosen label is copied only into the view. The digest
                                    // takes it when the form is finished.
                                    mTextView.setText(selectedButton.getText());
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });


            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            // The dialog's buttons exist only after show(), which is why they are coloured here
            // and not on the builder.
            Button alert = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            alert.setTextColor(getResources().getColor(R.color.alert_btn_color));
            Button alertSec = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            alertSec.setTextColor(getResources().getColor(R.color.alert_btn_color));
        }
    }

    /**
     * Shows a NumberPicker dialog for either the delivery hour or the story count. For a
     * TimeTextView, the picker value is the hour itself and its label comes from the array. For
     * any other TextView, the picker works in steps of 5: the text "10" opens at value 2, and
     * choosing 3 writes back "15".
     */
    private class OnNumberPickerListener implements View.OnClickListener {

        TextView mTextView;
        String mTitle;
        int mMinValue, mMaxValue;
        String[] mArray;

        public OnNumberPickerListener(String title, TextView textView ,int min, int max,  String[] array){
            this.mTitle = title;
            this.mTextView = textView;
            this.mMinValue = min;
            this.mMaxValue = max;
            this.mArray = array;
        }
        @Override
        public void onClick(View v) {

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            LayoutInflater li = LayoutInflater.from(DigestSubscriptions.this);
            View promptsView = li.inflate(R.layout.number_picker_prompt, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DigestSubscriptions.this);

            // set number_picker_prompt.xml to alertdialog builder
            alertDialogBuilder.setView(promptsView);

            final NumberPicker numberPicker = (NumberPicker) promptsView.findViewById(R.id.numberPicker1);
            numberPicker.setMinValue(mMinValue);
            numberPicker.setMaxValue(mMaxValue);
            // The picker displays the array entry for each value in its range. Index i of the
            // array therefore labels value i when the minimum is 0, and labels value i+1 when the
            // minimum is 1.
            numberPicker.setDisplayedValues(mArray);

            if (mTextView instanceof TimeTextView)
                numberPicker.setValue((((TimeTextView) mTextView).getValue()));
            else
                numberPicker.setValue((Integer.parseInt(mTextView.getText().toString())/5));

            // Blocking descendant focus keeps the picker's text field from taking keyboard input,
            // so only scrolling changes the value.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setTitle(mTitle)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // get user input and set it to result
                                    if (mTextView instanceof TimeTextView) {
                                        ((TimeTextView)mTextView).setValue(numberPicker.getValue());
                                        // The hour value and its label are updated together so
                                        // that OnFinishDigestListener can read the int while the
                                        // user sees the text.
                                        mTextView.setText(mArray[numberPicker.getValue()]);
                                    } else {
                                        mTextView.setText(Integer.toString(numberPicker.getValue() * 5));
                                    }
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });


            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
            Button alert = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            alert.setTextColor(getResources().getColor(R.color.alert_btn_color));
            Button alertSec = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            alertSec.setTextColor(getResources().getColor(R.color.alert_btn_color));
        }
    }

    /**
     * Opens the section picker. The list holds a trending entry followed by every section of the
     * two accepted section types, with the digest's current section pre-selected. Creating a new
     * digest is blocked for non-premium accounts once digestNo is above 2, which means once two
     * digests already exist. Cancel and back-to-sections listeners are wired here too, because
     * these buttons belong to the panels this method opens.
     */
    private void initializeDigestContentPicker(final int digestNo, Digest digest) {

        // digest is null only when creating. Editing an existing digest, or the -1 passed while
        // configuring a new one, never hits this limit.
        if (digestNo>2 && digest == null && !AppController.isPremiumAccount()) {
            AppController.showPremiumDialog(this,"Get unlimited Digest Subscriptions","Basic account is limited to one custom digest subscription. Premium users can create unlimited subscriptions for any topic or news source. please consider upgrading.",false);
            return;
        }

        LinearLayout sectionsCont = (LinearLayout) findViewById(R.id.sections_cont);
        sectionsCont.setVisibility(View.VISIBLE);
        sectionsCont.startAnimation(animationUp);

        if (digestNo >=0) {
            TextView title = (TextView) findViewById(R.id.digest_header_title);
            title.setText(isOneTimeDownload ? "One Time Download" : "Digest "+digestNo+" Preferences");
        }

        RecyclerView sectionsRecycler = (RecyclerView) findViewById(R.id.sections_recycler);

        GridLayoutManager mLayoutManager = new GridLayoutManager(DigestSubscriptions.this, AppController.getNumberOfColumnsForAddContentLists());
        sectionsRecycler.setLayoutManager(mLayoutManager);
        // The sections are cloned before setConnected is called below, so the selection flags are
        // not written into the app-wide section list.
        ArrayList<Section> sections = AppHelper.cloneListOfSections(AppController.getSections());

        if (sections.size()==0){
            // When no sections are loaded, user data saved at start-up is used instead, but only
            // if checkIfUserDataIsSafe accepts it. If the list is still empty, the panel closes
            // again with a message.
            InitialData initialData = AppController.loadInitialData();
            if (AppController.checkIfUserDataIsSafe(initialData))
                sections = initialData.getUser().getSections();
            if (sections.size()==0){
                AppController.showToast("No sections available", DigestSubscriptions.this);
                sectionsCont.setVisibility(View.GONE);
                return;
            }
        }

        ArrayList<Section> allSections = new ArrayList<>();
        for (int i=0; i< sections.size(); i++){
            // Only sections of these two type ids can be picked. Every other section is left out
            // of the grid.
            if (sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") || sections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005")) {
                // Each kept section is marked connected only if it is the digest's current
                // section. This clears any stale flag left on the clone.
                if (digest != null && digest.getSectionId().equals(sections.get(i).getId()))
                    sections.get(i).setConnected(true);
                else
                    sections.get(i).setConnected(false);

                allSections.add(sections.get(i));
            }
        }

        Section trending = new Section();
        trending.setTitle(getResources().getString(R.string.trending));
        trending.setHexColor(getResources().getString(R.string.trending_color));
        // The trending entry borrows the id of the first loaded section, whether or not that
        // section was kept by the filter. A digest is matched to trending by that id.
        trending.setId(sections.get(0).getId());
        trending.setSideIcon(R.drawable.trending_best);
        trending.className = "trending";

        if (digest !=null && digest.getSectionId().equals(trending.getId()))
            trending.setConnected(true);

        // Trending is placed first because OnConfirmSection looks only at index 0 to detect it.
        allSections.add(0,trending);

        sectionsPickerAdapter = new Picker.SectionsPickerAdapter(allSections, DigestSubscriptions.this, new OnSectionClickListener());
        sectionsRecycler.setAdapter(sectionsPickerAdapter);

        Button confirmSection = (Button) findViewById(R.id.confirm_sections);
        confirmSection.setOnClickListener(new OnConfirmSection(allSections));

        Button cancelConfig = (Button) findViewById(R.id.cancel_config);
        cancelConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOneTimeDownload){
                    finish();
                }else {
                    // The view is fetched again inside the listener, which keeps this click
                    // handler independent of the local variable in the outer method.
                    LinearLayout sectionsCont = (LinearLayout) findViewById(R.id.sections_cont);
                    sectionsCont.setVisibility(View.GONE);
                    sectionsCont.startAnimation(animationDown);

                    if (!isUpdatingDigest && findViewById(R.id.digest_conf).getVisibility() == View.GONE) {
                        TextView title = (TextView) findViewById(R.id.digest_header_title);
                        title.setText("Digest Subscriptions");
                    }
                }
            }
        });

        // Closes only the feed panel, leaving the section grid beneath it visible.
        Button backToSections = (Button) findViewById(R.id.back_to_sections);
        backToSections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayout feedsCont = (LinearLayout) findViewById(R.id.feeds_cont);
                feedsCont.setVisibility(View.GONE);
                feedsCont.startAnimation(animationDown);

            }
        });
    }

    /**
     * Routes grid clicks to the adapter, which updates the connected flags that OnConfirmSection
     * reads.
     */
    private class OnSectionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            sectionsPickerAdapter.onItemClicked(v);

        }
    }
    /**
     * Confirms the section step. If the trending entry at index 0 is connected, it creates or
     * updates a trending digest straight away. Otherwise it builds the feed list for the connected
     * section and opens the feed panel. If several sections are connected, each one rebuilds the
     * feed panel in turn, so the last one in list order is the one left in selectedSection.
     */
    private class OnConfirmSection implements View.OnClickListener{

        ArrayList<Section> mSections;

        public OnConfirmSection(ArrayList<Section> mSections){
            this.mSections=mSections;
        }

        @Override
        public void onClick(View v) {

            if (mSections.get(0).isConnected()){
                // Trending digests have no feed id, URL or feed icon. Their icon is given by the
                // name "trending_icon" instead of a resource id.
                createOrUpdateDigest(mSections.get(0).getId(),"","",mSections.get(0).getTitle(),mSections.get(0).getTitle(),"trending_icon", mSections.get(0).getColor(),"", "TRENDING");
            }else {
                ArrayList<String> thisSects = new ArrayList<>();
                RecyclerView feedRecycler = null;
                for (int i = 0; mSections.size() > i; i++) {
                    if (mSections.get(i).isConnected()) {
                        feedRecycler = (RecyclerView) findViewById(R.id.feeds_list);
                        feedRecycler.setLayoutManager(new LinearLayoutManager(DigestSubscriptions.this));
                        // clone() copies only the ArrayList, so setAdded below changes the same
                        // SubSection objects that the section holds.
                        ArrayList<SubSection> feeds = (ArrayList<SubSection>) mSections.get(i).getSubSections().clone();

                        // An empty section stops the step before any panel state changes, so the
                        // user can pick again.
                        if (feeds.size() == 0) {
                            AppController.showToast("This section is empty! Please choose another one", DigestSubscriptions.this);
                            return;
                        }

                        // With several feeds the first one is removed from the choices; a lone
                        // feed is kept so that the list is never empty.
                        if (feeds.size() > 1) // drop the first entry when the section has several feeds
                            feeds.remove(0);

                        selectAllFeeds = (CheckBox) findViewById(R.id.select_all_feeds);

                        boolean selectAllFeedsIsChecked = false;
                        // When editing a whole-section digest, "select all" starts checked and
                        // every feed is marked. Otherwise only the feed matching the edited
                        // digest's feed id is marked.
                        if (isUpdatingDigest && mUpdatingDigest.getLoadType().equals("SECTION")) {
                            selectAllFeeds.setChecked(true);
                            selectAllFeedsIsChecked = true;
                        } else {
                            selectAllFeeds.setChecked(false);
                            selectAllFeedsIsChecked = false;
                        }

                        for (int j = 0; feeds.size() > j; j++) {
                            if (selectAllFeedsIsChecked)
                                feeds.get(j).setAdded(true);
                            else if (mUpdatingDigest != null && mUpdatingDigest.getFeedId() != null && mUpdatingDigest.getFeedId().equals(feeds.get(j).getId()))
                                feeds.get(j).setAdded(true);
                            else
                                feeds.get(j).setAdded(false);
                        }

                        // Each confirm builds a fresh adapter, click target and checkbox listener.
                        // The checkbox state is set above before its listener is replaced here.
                        feedsPickerAdapter = new Picker.FeedsPickerAdapter(feeds, DigestSubscriptions.this, new OnFeedClickListener());
                        feedRecycler.setAdapter(feedsPickerAdapter);
                        thisSects.add(mSections.get(i).getId());
                        selectedSection = mSections.get(i);

                        Button confirmFeeds = (Button) findViewById(R.id.confirm_feeds);
                        confirmFeeds.setOnClickListener(new OnConfirmFeeds(feeds));

                        selectAllFeeds.setOnCheckedChangeListener(new OnSelectAllFeeds(feeds,feedRecycler));

                    }
                }

                // No section was connected, so the feed panel is not opened.
                if (thisSects.size()==0){
                    AppController.showToast("Please select section to continue", DigestSubscriptions.this);
                    return;
                }

                TextView selectAllFeedsTitle = (TextView) findViewById(R.id.select_all_feeds_title);
                selectAllFeedsTitle.setText("Show all "+selectedSection.getTitle() +" feeds");

                LinearLayout feedsCont = (LinearLayout) findViewById(R.id.feeds_cont);
                feedsCont.setVisibility(View.VISIBLE);
                feedsCont.startAnimation(animationUp);
            }
        }
    }

    /**
     * Confirms the feed step. With "select all" checked and more than one feed, it saves a
     * whole-section digest. Otherwise it saves a single-feed digest for the marked feed. If
     * several feeds are marked, the last one in the list is used.
     */
    private class OnConfirmFeeds implements View.OnClickListener{

        ArrayList<SubSection> feeds;
        public OnConfirmFeeds (ArrayList<SubSection> feeds){
            this.feeds=feeds;
        }

        @Override
        public void onClick(View v) {

            if (selectAllFeeds.isChecked() && feeds.size()>1) {
                // The section's side icon is stored as its resource name, or an empty string when
                // the section has no icon id above 0.
                createOrUpdateDigest(selectedSection.getId(),"","",selectedSection.getTitle(),selectedSection.getTitle(),selectedSection.getSideIcon()>0?getResources().getResourceName(selectedSection.getSideIcon()):"", selectedSection.getColor(),"", "SECTION");
            }else {
                SubSection addedFeed = null;
                for (int i = 0; feeds.size()>i; i++){
                    if (feeds.get(i).isAdded()){
                        addedFeed = feeds.get(i);
                    }
                }
                if (addedFeed == null) {
                    AppController.showToast("At least one feed must be selected",DigestSubscriptions.this);
                    return;
                }

                // A single-feed digest is titled after the feed and keeps the section's name and
                // colour alongside the feed's own id, URL and thumbnail.
                createOrUpdateDigest(selectedSection.getId(),addedFeed.getId(),addedFeed.getUrl(),addedFeed.getTitle(),selectedSection.getTitle(),"", selectedSection.getColor(),addedFeed.getThumbnailString(), "FEED");
            }
        }
    }

    /**
     * Unchecking "select all" before the adapter handles the click matters: if it was checked,
     * OnSelectAllFeeds first clears every feed's added flag, and the adapter then applies the
     * user's tap to that cleared list.
     */
    private class OnFeedClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            selectAllFeeds.setChecked(false);
            feedsPickerAdapter.onItemClicked(v);
        }
    }

    /**
     * Marks every feed added or not added to match the checkbox. Then, after a 350 ms delay, it
     * asks the adapter to rebind, so the rows are redrawn from the new flags after that pause.
     */
    private class OnSelectAllFeeds implements CompoundButton.OnCheckedChangeListener{

        ArrayList<SubSection> mFeeds;
        RecyclerView feedsRecycler;

        public OnSelectAllFeeds(ArrayList<SubSection> feeds,RecyclerView recycler){
            this.mFeeds = feeds;
            this.feedsRecycler = recycler;
        }
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                for (int j = 0; mFeeds.size() > j; j++) {
                    mFeeds.get(j).setAdded(false);
                }

            }else {
                for (int j = 0; mFeeds.size() > j; j++) {
                    mFeeds.get(j).setAdded(true);
                }
            }

            // The Handler is created on the thread running this callback, which is the UI thread
            // for a checkbox listener, so the refresh runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedsRecycler.getAdapter().notifyDataSetChanged();
                }
            },350);
        }
    }

    /**
     * Selects or deselects every section. It animates the rows on screen and sets the connected
     * flag on every item, then rebinds the list 350 ms later. The row at child index j is paired
     * with section j, which lines up only while the list's first visible row is item 0.
     */
    private class OnSelectAllSections implements CompoundButton.OnCheckedChangeListener{

        ArrayList<Section> mSections;
        RecyclerView recyclerView;

        public OnSelectAllSections(ArrayList<Section> sections, RecyclerView recycler){
            this.mSections = sections;
            this.recyclerView = recycler;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (!isChecked) {
                // animate the visible connected sections back to the unselected color
                for (int j = 0; recyclerView.getChildCount() > j; j++) {
                    View child = recyclerView.getChildAt(j);
                    ImageView sectionAdd = (ImageView) child.findViewById(R.id.sectionAdd);
                    RevealViewColor reveal = (RevealViewColor) child.findViewById(R.id.reveal);
                    Point location = AppHelper.getLocationInView(reveal, sectionAdd);
                    if (mSections.get(j).isConnected()) {
                        sectionAdd.setImageResource(R.drawable.addbutton);
                        // Only rows that were connected are animated back to the grey background.
                        // Rows already unselected are left alone.
                        reveal.hide(location.x, location.y, getResources().getColor(R.color.lightGrayOne), 0, 340L, null);
                    }
                }
                for (int j = 0; mSections.size() > j; j++) {
                    mSections.get(j).setConnected(false);
                }

            }else {
                // reveal the section color on the visible sections not yet connected
                for (int j = 0; recyclerView.getChildCount() > j; j++) {
                    View child = recyclerView.getChildAt(j);
                    ImageView sectionAdd = (ImageView) child.findViewById(R.id.sectionAdd);
                    RevealViewColor reveal = (RevealViewColor) child.findViewById(R.id.reveal);
                    Point location = AppHelper.getLocationInView(reveal, sectionAdd);
                    if (!mSections.get(j).isConnected()) {
                        sectionAdd.setImageResource(R.drawable.addbutton);
                        // Rows not yet connected reveal the section's colour from the add button's
                        // position, starting at half the button's height, over 340 ms.
                        reveal.reveal(location.x, location.y, mSections.get(j).getColor(), sectionAdd.getHeight() / 2, 340L, null);
                    }
                }
                for (int j = 0; mSections.size() > j; j++) {
                    mSections.get(j).setConnected(true);
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            },350);
        }
    }

    /**
     * Saves the form. It copies the story count, delivery hour and sort order from the views into
     * the digest, adds new digests to the data, starts a download when something affecting content
     * changed, saves, and, for subscriptions, schedules the alarm. mDigestPosition is the 1-based
     * row number used only when updating, so digest 3 refreshes adapter row 2.
     */
    private class OnFinishDigestListener implements View.OnClickListener{

        Digest mDigest;
        TextView mDigestNumberOfStories, mDigestSortContent;
        TimeTextView mDigestDeliverTime;
        int mDigestPosition;

        public OnFinishDigestListener (Digest digest, TextView digestNumberOfStories, TimeTextView digestDeliverTime, TextView digestSortContent, int digestPosition){
            this.mDigest = digest;
            this.mDigestDeliverTime = digestDeliverTime;
            this.mDigestNumberOfStories = digestNumberOfStories;
            this.mDigestSortContent = digestSortContent;
            this.mDigestPosition = digestPosition;
        }
        @Override
        public void onClick(View v) {

            if (isUpdatingDigest) {
                AppController.showToast("Your digest is updated", DigestSubscriptions.this);
                AppController.logUserAction("Update digest");
            } else{
                if (isOneTimeDownload) {
                    AppController.showToast("New One Time Download created", DigestSubscriptions.this);
                    AppController.logUserAction("Create One Time Download");
                }else {
                    AppController.showToast("New Digest created", DigestSubscriptions.this);
                    AppController.logUserAction("Create Digest");
                }

            }
            
            // The status is reset before the new count is stored; otherwise the comparison would
            // always see equal values.
            if (mDigest.getNumberOfStories() != Integer.parseInt(mDigestNumberOfStories.getText().toString()))
                mDigest.setDownloadStatus(0);

            mDigest.setNumberOfStories(Integer.parseInt(mDigestNumberOfStories.getText().toString()));
            // Only the hour is read back from the form. The minute chosen when the digest was
            // created is kept.
            mDigest.setHourOfUpdate(mDigestDeliverTime.getValue());


            if (!mDigestSortContent.getText().toString().equals(mDigest.getSortContent()))
                mDigest.setDownloadStatus(0); // sort content has been changed
            
            mDigest.setSortContent(mDigestSortContent.getText().toString());
            mDigest.setActive(true);

            // One-time downloads are always appended, because this mode has no list adapter.
            // digestAdapter is null here and must not be touched.
            if (isOneTimeDownload){
                mDigestData.getDigests().add(mDigest);
            }else {
                if (!isUpdatingDigest){
                    mDigestData.getDigests().add(mDigest);
                    // The digest was appended at the end, so its row is the last index of
                    // mDigests.
                    digestAdapter.notifyItemInserted(mDigests.size()-1);
                    checkDigestList(mDigests);
                }else { // UPDATING
                    digestAdapter.notifyItemChanged(mDigestPosition-1);
                }
            }

            // Download status 0 is set by a changed title, story count or sort order. Otherwise
            // the digest keeps its earlier download.
            if (mDigest.getDownloadStatus() == 0) // download only if a collection is not downloaded before
                AppController.downloadDigest(DigestSubscriptions.this, mDigest.getDigestId(), isOneTimeDownload, true);

            if (isOneTimeDownload){
                // One-time downloads are saved to the download store and close the screen.
                // Subscriptions are saved to the digest store and get an alarm at the chosen hour.
                AppController.saveDownloadData(mDigestData, DigestSubscriptions.this, true);
                finish();
            }else {
                AppController.saveDigestData(mDigestData, DigestSubscriptions.this, true);
                AppController.setDigestAlarm(DigestSubscriptions.this, mDigest, false);

                findViewById(R.id.digest_conf).setVisibility(View.GONE);
                findViewById(R.id.feeds_cont).setVisibility(View.GONE);
                findViewById(R.id.sections_cont).setVisibility(View.GONE);
                findViewById(R.id.digest_conf).startAnimation(animationDown);

                TextView title = (TextView) findViewById(R.id.digest_header_title);
                title.setText("Digest Subscriptions");
            }

        }
    }

    /**
     * Leaves the preferences form without copying anything from it. Changes already applied by
     * createOrUpdateDigest to an edited digest remain on that object.
     */
    private class OnCancelDigestListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            if (isOneTimeDownload){
                finish();
            }else {
                findViewById(R.id.digest_conf).setVisibility(View.GONE);
                findViewById(R.id.digest_conf).startAnimation(animationDown);

                TextView title = (TextView) findViewById(R.id.digest_header_title);
                title.setText("Digest Subscriptions");
            }


        }
    }

    /**
     * Lets the swipe callback notify the adapter by position without depending on the adapter
     * class itself.
     */
    public interface ItemTouchHelperAdapter {
        void onItemSwiped(int position);
    }

    /**
     * Enables swiping rows left or right to remove them. Long-press dragging is off and onMove
     * always refuses, so the drag flags returned below never move a row.
     */
    public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        private final ItemTouchHelperAdapter mAdapter;

        public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }


        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // moving items is not supported
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // getAdapterPosition gives the row's current index in the adapter, which is the index
            // that onItemSwiped removes from mDigests.
            mAdapter.onItemSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * Binds mDigests to list rows showing the position, the title, the delivery hour label and an
     * on/off switch. Swipes delete and taps open the preferences form. Listeners capture the
     * digest id, not the position, so they still find the right digest after rows are removed.
     */
    private class DigestAdapter extends RecyclerView.Adapter<DigestAdapter.ViewHolder> implements DigestSubscriptions.ItemTouchHelperAdapter {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView mDigestPosition, mDigestName, mDigestDeliveryTime;
            public Switch mDigestActive;

            public ViewHolder(View itemView) {

                super(itemView);

                mDigestPosition = (TextView) itemView.findViewById(R.id.digest_position);
                mDigestName = (TextView) itemView.findViewById(R.id.digest_name);
                mDigestDeliveryTime = (TextView) itemView.findViewById(R.id.digest_delivery);
                mDigestActive = (Switch) itemView.findViewById(R.id.digest_active);
            }
        }

        public DigestAdapter() {
        }

        @Override
        public void onItemSwiped(int position) {
            // The stored digest is removed before the in-memory entry, while position still points
            // at it. checkDigestList then shows the empty placeholder if this was the last one.
            AppController.removeDigest(DigestSubscriptions.this, mDigests.get(position).getDigestId(), isOneTimeDownload);
            mDigests.remove(position);
            notifyItemRemoved(position);

            checkDigestList(mDigests);
        }


        @Override
        public int getItemCount() {
            return mDigests.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // Row labels count from 1, matching the "Digest N" numbering used in the preferences
            // header.
            holder.mDigestPosition.setText("Digest "+(position+1));
            holder.mDigestName.setText(mDigests.get(position).getDigestTitle());
            // getHourOfUpdate indexes hours_array directly, so any stored hour must be between 0
            // and 23.
            holder.mDigestDeliveryTime.setText("("+getResources().getStringArray(R.array.hours_array)[mDigests.get(position).getHourOfUpdate()]+")");
            // The old listener is removed before setChecked. On a recycled row, that call would
            // otherwise fire the previous digest's listener and save or change its alarm.
            holder.mDigestActive.setOnCheckedChangeListener(null);
            holder.mDigestActive.setChecked(mDigests.get(position).isActive());
            holder.mDigestActive.setOnCheckedChangeListener(new OnDigestSwitchChange(mDigests.get(position).getDigestId(),mDigests));
            holder.itemView.setOnClickListener(new OnDigestClickListener(mDigests.get(position).getDigestId(),mDigests));

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View contactView = inflater.inflate(R.layout.digest_list_item, parent, false);

            DigestAdapter.ViewHolder viewHolder = new DigestAdapter.ViewHolder(contactView);
            return viewHolder;
        }
    }

    /**
     * Turns a digest's schedule on or off. It finds the digest by id, stores the flag, saves all
     * digest data, then sets or cancels its alarm. If no digest has the id, position 0 is used.
     */
    private class OnDigestSwitchChange implements CompoundButton.OnCheckedChangeListener{

        int mDigestId;
        ArrayList<Digest> mDigests;

        public OnDigestSwitchChange (int digestId, ArrayList<Digest> digests){
            mDigestId = digestId;
            mDigests = digests;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int digestPosition = 0;
            for(int i =0; mDigests.size()> i; i++){
                if (mDigestId == mDigests.get(i).getDigestId()){
                    digestPosition = i;
                }
            }

            mDigests.get(digestPosition).setActive(isChecked);
            // Saving happens before the alarm change, so the stored active flag already matches
            // the alarm state.
            AppController.saveDigestData(mDigestData, DigestSubscriptions.this, true); // save the changed active status

            // set digest alarm
            if (isChecked)
                AppController.setDigestAlarm(DigestSubscriptions.this,mDigests.get(digestPosition), false);
            else
                AppController.turnOffDigestAlarm(DigestSubscriptions.this, mDigests.get(digestPosition).getDigestId());

        }
    }
    
    /**
     * Opens the preferences form for the tapped digest. It finds the digest by id, sets the edit
     * state, and passes the 1-based position used for the header and for the finish listener's row
     * refresh.
     */
    private class OnDigestClickListener implements View.OnClickListener{

        int mDigestId;
        ArrayList<Digest> mDigests;

        public OnDigestClickListener (int digestId, ArrayList<Digest> digests){
            mDigestId = digestId;
            mDigests = digests;
        }

        @Override
        public void onClick(View v) {

            int digestPosition = 0;
            for(int i =0; mDigests.size()> i; i++){
                if (mDigestId == mDigests.get(i).getDigestId()){
                    digestPosition = i;
                }
            }

            mUpdatingDigest = mDigests.get(digestPosition);
            isUpdatingDigest = true;

            initializeDigestConf(mUpdatingDigest, digestPosition+1);

        }
    }

    /**
     * The on-screen back arrow follows the same panel-closing order as the system back button, and
     * also logs the action.
     */
    private class ArrowBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            AppController.logUserAction("Back action on digest_subscription_screen screen");
            handleBackButton();

        }


    }


    /**
     * Draws a divider under every visible row of the digest list, in onDrawOver so that it is
     * painted on top of the row content.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;


        public SimpleDividerItemDecoration() {
            mDivider = getResources().getDrawable(R.drawable.line_divider);
        }


        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

            // The divider spans the list's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts at the child's bottom plus its bottom margin, and is as tall
                // as the drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
