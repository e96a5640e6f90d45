/*
 * Runs a first-run setup flow in two panels: the user picks a region from a searchable list, then
 * toggles sections in a grid, and the chosen region code and section ids are posted to the server.
 * onCreate reads countries and sections from the launching intent's "initialData" extra and
 * preselects a default country. Each country pick requests that region's sections, which refill
 * the shared mSections list in place and refresh the grid. Confirming a region shows the section
 * panel, and its back button or the system back key hides it again. A successful post stores an
 * "ftsDone" flag in the "TokenKey" preferences, opens MainActivity and finishes; a failure
 * re-enables the confirm button and reports the error.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.views.RevealViewColor;

import java.util.ArrayList;

import model.Country;
import model.InitialData;
import model.InitialPostData;
import model.Section;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FtsFlow extends AppCompatActivity {

    /**
     * Base URL for both Retrofit adapters built in this class, read once when the class is
     * initialised.
     */
    final static String ENDPOINT = AppController.getEndpoint();
    /**
     * initializeAllSections clears and refills this list rather than assigning a new one, and the
     * confirm handler reads each section's isConnected flag from it to collect the chosen ids.
     */
    ArrayList<Section> mSections = new ArrayList<>();
    /**
     * Full country list from the intent; the search filter builds subsets from it, and a country
     * click clears the selected flag across all of it.
     */
    ArrayList<Country> countries = new ArrayList<>();
    RelativeLayout countryCont;
    RelativeLayout sectionsCont;
    RecyclerView countriesRecycler;
    LinearLayout mCountriesListViewCont;
    /**
     * Position the country list scrolls to when opened; set by setSelectedCountry and also
     * whenever a selected row is bound, so while a filter is active it refers to the filtered
     * list.
     */
    int selectedCountryIndex;
    EditText mSearchRegion;
    SmoothProgressBar mProgressBar;
    Animation animationDown;
    RecyclerView sectionsRecycler;
    LinearLayout countrySelectCont;
    TextView selectedCountry;
    ImageView flag;
    /**
     * Code sent with the initial post; it stays null until setSelectedCountry runs, and the region
     * confirm button refuses to continue while it is null or empty.
     */
    String selectedCountryCode;
    Button finishFTS;
    Animation animationUp;
    String userEmail;

    /**
     * Reads the bearer token from the "TokenKey" preferences, or an empty string if none is
     * stored; both request interceptors call it when a request is made.
     */
    private String getToken() {
        SharedPreferences pref = getSharedPreferences("TokenKey", 0);
        return pref.getString("tokenkey", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fts_flow);

        // isInMultiWindowMode exists only from API 24, so the version check short-circuits before
        // it is called on older devices.
        if (savedInstanceState != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !isInMultiWindowMode())) {
            /* Restored state (except multi-window on API 24 and above) restarts from the dashboard */
            AppController.reinitializeDashboard(this);
            finish();
        } else {

            animationUp = AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom);
            animationDown = AnimationUtils.loadAnimation(this, R.anim.abc_shrink_fade_out_from_bottom);

            // The launching intent must carry a Serializable InitialData under "initialData"; this
            // path reads the extras bundle without checking for it.
            InitialData initialData = (InitialData) getIntent().getExtras().getSerializable("initialData");
            countries = initialData.getCountries();
            userEmail = initialData.getUser().getFullName();
            // Order matters: initializeCountrySelect must find flag and selectedCountry before
            // bindDataToCountriesSelect calls setSelectedCountry, which writes into them and
            // starts a sections request, and mSections is filled from the intent before the grid
            // adapter is created.
            initializeCommonComponents();
            initializeCountrySelect();
            bindDataToCountriesSelect();
            initializeAllSections(initialData.getSections());
            initializeSectionsCont();
            // Shown only while postInitialData waits for the server.
            mProgressBar = (SmoothProgressBar) findViewById(R.id.progressBarSmooth);
            AppHelper.initializeProgressBar(getResources(), mProgressBar, this);
        }
    }

    /**
     * Builds the section grid with a column count from AppController and wires the confirm and
     * back buttons. It runs again on each configuration change, creating a fresh adapter over the
     * same mSections list and registering the listeners again.
     */
    private void initializeSectionsCont() {
        sectionsRecycler = (RecyclerView) findViewById(R.id.sections_list);
        sectionsRecycler.setLayoutManager(new GridLayoutManager(this, AppController.getNumberOfColumnsForAddContentLists()));
        SectionsAdapter listAdapter = new SectionsAdapter(mSections, R.layout.add_section_item, R.id.item_layout, true);
        sectionsRecycler.setAdapter(listAdapter);

        finishFTS = (Button) findViewById(R.id.confirm_sections);
        finishFTS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Confirm sections");
                // Collects the id of every section whose isConnected flag is set; grid taps toggle
                // that flag, and initializeAllSections sets it on the first section, so a fresh
                // list already has one selection.
                ArrayList<String> selectedSectionsIds = new ArrayList<>();
                for (Section section : mSections) {
                    if (section.isConnected()) selectedSectionsIds.add(section.getId());
                }
                if (selectedSectionsIds.size() == 0) {
                    AppController.showToast("Please select at least one section to continue", FtsFlow.this);
                } else {
                    // Disabled so repeated taps cannot send a second post while one is pending;
                    // postInitialData's failure callback enables it again.
                    finishFTS.setEnabled(false);
                    postInitialData(selectedSectionsIds);
                }
            }
        });

        Button back = (Button) findViewById(R.id.fts_back_2);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Go back to region selection");
                // Only hides the section panel with the shrink animation; the region choice and
                // the section toggles stay as they were.
                sectionsCont.setVisibility(View.GONE);
                sectionsCont.startAnimation(animationDown);
            }
        });
    }

    private void initializeCommonComponents() {
        countryCont = (RelativeLayout) findViewById(R.id.country_cont);
        sectionsCont = (RelativeLayout) findViewById(R.id.sections_cont);
    }

    /**
     * Does nothing while mSearchRegion is unset; HIDE_NOT_ALWAYS leaves a keyboard that was shown
     * with SHOW_FORCED.
     */
    private void hideKeyboard() {
        if (mSearchRegion != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchRegion.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initializeCountrySelect() {
        flag = (ImageView) findViewById(R.id.country_flag_in_select);
        selectedCountry = (TextView) findViewById(R.id.country_name_in_select);

        countrySelectCont = (LinearLayout) findViewById(R.id.country_select);
        countrySelectCont.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Open country select");
                hideKeyboard();
                // The list container is looked up in bindDataToCountriesSelect, so taps are
                // ignored until that has run.
                if (mCountriesListViewCont == null) return;
                if (mCountriesListViewCont.getVisibility() == View.GONE) {
                    mCountriesListViewCont.setVisibility(View.VISIBLE);
                    mCountriesListViewCont.startAnimation(animationUp);

                    // The scroll is posted 300 ms later on the main thread's looper, so the list
                    // has just been made visible and has begun its grow animation when scrolling
                    // starts.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countriesRecycler.smoothScrollToPosition(selectedCountryIndex);
                        }
                    }, 300);
                } else {
                    mCountriesListViewCont.setVisibility(View.GONE);
                    mCountriesListViewCont.startAnimation(animationDown);
                }
            }
        });

        Button confirmRegion = (Button) findViewById(R.id.confirm_country);
        confirmRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Confirm country");
                hideKeyboard();
                if (selectedCountryCode == null || selectedCountryCode.equals("")) {
                    AppController.showToast("Please choose your region", FtsFlow.this);
                    return;
                } else {
                    // Showing the panel fetches nothing; its contents come from the request
                    // started when the country was last set.
                    sectionsCont.setVisibility(View.VISIBLE);
                    sectionsCont.startAnimation(animationUp);
                    AnalyticsHelper.createEvent(getApplicationContext(),
                            "USER_FINISHED_REGION_SELECTION");
                }
            }
        });

        Button back = (Button) findViewById(R.id.fts_back_1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Go back to sign / Exits Fts");
                hideKeyboard();
                // Leaves the flow without posting anything.
                FtsFlow.this.finish();
            }
        });
    }

    /**
     * Fetches the sections for a region code with the stored bearer token. On success it refills
     * mSections through initializeAllSections and refreshes the grid if it exists. The grid check
     * matters because the first request is started from onCreate before initializeSectionsCont has
     * run. A failed request leaves the current sections as they are.
     */
    private void getSectionsByRegion(String region) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        NewsTabApi api = restAdapter.create(NewsTabApi.class);

        api.getSectionsByRegion(region, false, new Callback<ArrayList<Section>>() {
            @Override
            public void success(ArrayList<Section> sections, Response response) {
                initializeAllSections(sections);
                if (sectionsRecycler != null && sectionsRecycler.getAdapter() != null) {
                    sectionsRecycler.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Rebuilds mSections from the response, keeping only sections of the one type id checked here.
     * Each kept section's icon is looked up by name. For example, className "Sports" gives
     * drawable "sportssidenew", and getIdentifier returns 0 when no such drawable exists. A
     * section without a className keeps no icon.
     */
    private void initializeAllSections(ArrayList<Section> sections) {
        // Cleared in place so the list object stays the same; the grid is redrawn only through the
        // notifyDataSetChanged call in getSectionsByRegion.
        mSections.clear();
        for (int i = 0; sections.size() > i; i++) {
            Section section = sections.get(i);
            if (section.getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001")) {
                if (section.getClassName() != null) {
                    section.setSideIcon(
                            getResources().getIdentifier(section.getClassName().toLowerCase() + "sidenew",
                                    "drawable", getPackageName())
                    );
                }
                mSections.add(section);
            }
        }
        // Marks the first kept section as selected, so a fresh list starts with one section chosen
        // and confirm can proceed without any taps; an empty result selects nothing.
        if (mSections != null && mSections.size() > 0) mSections.get(0).setConnected(true);
    }

    /**
     * Grid adapter over sections built on the drag list library's adapter. Ids and view types both
     * equal the position, so each row has its own view type and a holder is reused only at the
     * position it was made for.
     */
    public class SectionsAdapter extends DragItemAdapter<Section, SectionsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public SectionsAdapter(ArrayList<Section> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            String text = mItemList.get(position).getTitle();
            holder.mText.setText(text);

            // A section with a className shows the icon resolved in initializeAllSections;
            // otherwise the first two letters of its title are shown instead, e.g. "World" shows
            // "Wo".
            if (mItemList.get(position).getClassName() != null) {
                holder.mImage.setVisibility(View.VISIBLE);
                holder.mImageText.setVisibility(View.GONE);
                holder.mImage.setImageResource(mItemList.get(position).getSideIcon());
            } else {
                holder.mImage.setVisibility(View.GONE);
                holder.mImageText.setVisibility(View.VISIBLE);
                holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
            }

            // Selected rows are painted with the section's colour and the check icon, others with
            // light grey and the add icon. Both branches set the state explicitly because a row
            // may be rebound after its selection changed.
            if (mItemList.get(position).isConnected()) {
                holder.mColorView.reveal(0, 0, mSections.get(position).getColor(), holder.mColorView.getHeight() / 2, 0, null);
                holder.mAddSection.setImageResource(R.drawable.checked);
            } else {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
                holder.mColorView.reveal(0, 0, getResources().getColor(R.color.lightGrayOne), holder.mColorView.getHeight() / 2, 0, null);
                holder.mAddSection.setImageResource(R.drawable.addbutton);
            }

            Glide.with(FtsFlow.this).load(R.drawable.scratch_bcg).into(holder.mScratchBcg);

            // The position is stored as the tag so onItemClicked can find the item from the
            // clicked view.
            holder.itemView.setTag(position);
        }

        @Override
        public SectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public ImageView mImage;
            public TextView mImageText;
            public ImageView mAddSection;
            public RevealViewColor mColorView;
            public ImageView mScratchBcg;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                // Long clicks are turned off on the row itself, so a plain tap reaches
                // onItemClicked.
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mAddSection = (ImageView) itemView.findViewById(R.id.sectionAdd);

                mColorView = new RevealViewColor(FtsFlow.this);
                mColorView = (RevealViewColor) itemView.findViewById(R.id.reveal);

                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
            }

            /**
             * Toggles the tapped section's isConnected flag and animates the row directly, without
             * rebinding. The colour is revealed or hidden from the add icon's position inside the
             * reveal view, which AppHelper.getLocationInView computes.
             */
            @Override
            public void onItemClicked(View view) {
                int sectionIndex = (int) view.getTag();
                ImageView plus = (ImageView) view.findViewById(R.id.sectionAdd);
                RevealViewColor reveal = (RevealViewColor) view.findViewById(R.id.reveal);
                Point point = AppHelper.getLocationInView(reveal, plus);

                if (!mItemList.get(sectionIndex).isConnected()) {
                    plus.setImageResource(R.drawable.checked);
                    reveal.reveal(point.x, point.y, mItemList.get(sectionIndex).getColor(), plus.getHeight() / 2, 340, null);
                    mItemList.get(sectionIndex).setConnected(true);
                } else {
                    plus.setImageResource(R.drawable.addbutton);
                    reveal.hide(point.x, point.y, getResources().getColor(R.color.lightGrayOne), 0, 340, null);
                    mItemList.get(sectionIndex).setConnected(false);
                }
            }
        }
    }

    /**
     * Posts the chosen region code and section ids with the bearer token while the progress bar
     * shows. Success records that first run is done and hands over to MainActivity. Failure hides
     * the progress bar, re-enables confirm, and either returns to region selection on a "Region
     * unavailable" message or shows a generic toast.
     */
    private void postInitialData(ArrayList<String> selectedSectionsIds) {

        mProgressBar.setVisibility(View.VISIBLE);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ENDPOINT)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                })
                .build();

        NewsTabApi api = restAdapter.create(NewsTabApi.class);

        InitialPostData initialPostData = new InitialPostData(selectedCountryCode, selectedSectionsIds);

        api.postInitialData(initialPostData, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // The "ftsDone" flag is stored in the same "TokenKey" file as the token; commit
                // writes it synchronously before MainActivity is started.
                SharedPreferences.Editor editor = getSharedPreferences("TokenKey", 0).edit();
                editor.putBoolean("ftsDone", true);
                editor.commit();

                Intent data = new Intent(FtsFlow.this, MainActivity.class);
                data.putExtra("isFirstTimeOpened", true);
                startActivity(data);

                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(animationDown);
                AnalyticsHelper.createEvent(getApplicationContext(),
                        "USER_FINISHED_FTS");

                FtsFlow.this.finish();
            }

            @Override
            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.startAnimation(animationDown);

                finishFTS.setEnabled(true);

                // Only an error whose message is exactly "Region unavailable" sends the user back:
                // the section panel is hidden so another region can be chosen, and the region code
                // is added to the logged tag.
                if (error != null && error.getMessage() != null && error.getMessage().equals("Region unavailable")) {
                    AppController.logError("post_initial_data - " + selectedCountryCode, error);
                    sectionsCont.setVisibility(View.GONE);
                    sectionsCont.startAnimation(animationDown);
                    AppController.showToast("Selected region is temporarily unavailable. Please choose another one!", FtsFlow.this);
                } else {
                    AppController.logError("post_initial_data", error);
                    AppController.showToast("Something went wrong", FtsFlow.this);
                }
            }
        });
    }

    /**
     * List adapter over countries; the same class serves the full list and each filtered subset
     * built by OnSearchRegionChange. Binding a selected country highlights its row and records its
     * position in selectedCountryIndex.
     */
    public class CountriesAdapter extends DragItemAdapter<Country, CountriesAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public CountriesAdapter(ArrayList<Country> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            String text = mItemList.get(position).getName();
            holder.mText.setText(text);

            String color = mItemList.get(position).getFlagUrl();
            // Spaces in the flag URL are escaped before Glide loads it, e.g. "flags/New
            // Zealand.png" becomes "flags/New%20Zealand.png".
            color = color.replace(" ", "%20");
            Glide.with(FtsFlow.this).load(color).into(holder.mImage);
            holder.itemView.setTag(position);

            if (mItemList.get(position).getSelected()) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.yellowLight));
                selectedCountryIndex = position;
            } else {
                // Colour 0 is fully transparent, which clears a highlight left from an earlier
                // bind of this holder.
                holder.itemView.setBackgroundColor(0);
            }
        }

        @Override
        public CountriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public ImageView mImage;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.country_name);
                mImage = (ImageView) itemView.findViewById(R.id.country_flag);
            }

            @Override
            public void onItemClicked(View view) {
                // Clears the flag on every country in the full list, not only the shown subset, so
                // just the tapped one stays selected even while a filter is active.
                for (int i = 0; countries.size() > i; i++) {
                    countries.get(i).setSelected(false);
                }

                // The tag is the position in this adapter's list, so with a filter active the
                // stored index refers to the filtered list.
                setSelectedCountry(mItemList.get((int) view.getTag()), (int) view.getTag());
                mCountriesListViewCont.setVisibility(View.GONE);
                mCountriesListViewCont.startAnimation(animationDown);
                // Rebinding draws the highlight on the new selection and removes it from the old
                // one.
                notifyDataSetChanged();
                hideKeyboard();
            }

            @Override
            public boolean onItemLongClicked(View view) {
                // Returning true reports the long press as handled.
                return true;
            }
        }
    }

    /**
     * Updates the select box with the country's flag and name, marks it selected and records its
     * index and code, then requests its sections: its Google News edition code when it has one,
     * otherwise "US". Each call starts a new request, and the returned sections replace the grid,
     * including any toggles made so far.
     */
    private void setSelectedCountry(Country country, int index) {
        Glide.with(this).load(country.getFlagUrl().replace(" ", "%20")).into(flag);
        selectedCountry.setText(country.getName());
        country.setSelected(true);
        selectedCountryIndex = index;
        selectedCountryCode = country.getCode();

        if (country.getIsGoogleNewsEdition()) {
            getSectionsByRegion(country.getGoogleNewsEditionCode());
        } else {
            getSectionsByRegion("US");
        }
    }

    private void bindDataToCountriesSelect() {
        // AppController picks the starting index into countries; it must fall within the list's
        // range.
        int defaultCountryIndex = AppController.getPhoneDefaultCountryCodeIndex(this, countries);

        setSelectedCountry(countries.get(defaultCountryIndex), defaultCountryIndex);

        countriesRecycler = (RecyclerView) findViewById(R.id.countries_list);
        mCountriesListViewCont = (LinearLayout) findViewById(R.id.countries_list_cont);
        mSearchRegion = (EditText) findViewById(R.id.search_region);

        Typeface font1 = AppController.getLightFont();
        mSearchRegion.setTypeface(font1);
        mSearchRegion.addTextChangedListener(new OnSearchRegionChange());
        countriesRecycler.setLayoutManager(new LinearLayoutManager(getApplication()));

        CountriesAdapter listAdapter = new CountriesAdapter(countries, R.layout.countries_select_row, R.id.item_layout, true);
        countriesRecycler.setAdapter(listAdapter);
    }

    /**
     * Filters by case-insensitive prefix of the country name on each edit and swaps in a new
     * CountriesAdapter over the matches, e.g. typing "ge" keeps "Germany" and "Georgia" but not
     * "Nigeria".
     */
    private class OnSearchRegionChange implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ArrayList<Country> filicateCountries = new ArrayList<>();
            for (int i = 0; countries.size() > i; i++) {
                if (countries.get(i).getName().toLowerCase().startsWith(s.toString().toLowerCase())) {
                    filicateCountries.add(countries.get(i));
                }
            }
            // When nothing matches, the previous list stays on screen instead of an empty one.
            if (filicateCountries.size() == 0) return;
            CountriesAdapter listAdapter = new CountriesAdapter(filicateCountries, R.layout.countries_select_row, R.id.item_layout, true);
            countriesRecycler.setAdapter(listAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the section panel if it is showing; otherwise it leaves the flow when
        // the region panel is visible.
        if (sectionsCont.getVisibility() == View.VISIBLE) {
            sectionsCont.setVisibility(View.GONE);
            sectionsCont.startAnimation(animationDown);
        } else if (countryCont.getVisibility() == View.VISIBLE) {
            FtsFlow.this.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Builds the grid again so the column count from AppController is read for the new
        // configuration; mSections and its selections carry over.
        initializeSectionsCont();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Logs the class's simple name each time the activity comes to the foreground.
        AppController.logActivityName(getClass().getSimpleName().toString());
    }
}
