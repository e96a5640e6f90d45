/*
 * Runs a two-page add-content screen inside a ViewPager: page 0 holds an AddFeedFragment and page
 * 1 an AddSectionFragment, under a shared title bar with a back arrow, an editable title and a
 * country flag that opens a searchable country list. Both the back arrow and the system back key
 * go through handleBackButton, which closes the topmost open panel of the current page and
 * finishes only when nothing is left open. Fragments are looked up through the pager adapter's
 * getRegisteredFragment. Several callers check that result for null. onCreate must set up flag,
 * the title bar and the pager before bindDataToCountriesSelect, because selecting the stored
 * country uses flag and viewPager. Picking a country writes the choice to AppController and asks
 * the feed fragment to reload its local publishers.
 */
package activities;

import add_content.AddContentFragmentPagerAdapter;
import add_content.AddFeedFragment;
import add_content.AddSectionFragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;

import daltador.main.AppHelper;

import java.util.ArrayList;

import model.Country;
import model.Section;

public class AddContent extends AppCompatActivity {

    ViewPager viewPager;
    TextView txtTitle;
    LinearLayout mCountriesListViewCont;
    RecyclerView countriesRecycler;
    RelativeLayout flag;
    /**
     * Position to scroll to when the country list opens. It is set by setSelectedCountry and again
     * whenever a selected row is bound, so after filtering it refers to a position in the filtered
     * list.
     */
    int selectedCountryIndex;
    EditText mSearchRegion;
    LinearLayout addContentCont;
    String selectedCountryCode;
    /**
     * Both animations are loaded once in onCreate and shared by every view that grows in or
     * shrinks out.
     */
    Animation animationDown;
    Animation animationUp;
    EditText editTitleBox;
    ImageView editTitleIcon;
    ImageView backArrow;


    /**
     * Sends the arrow through the same handler as the system back key, so both close panels in the
     * same order.
     */
    private class ArrowBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Back action on add_content screen");
            handleBackButton();
        }
    }

    /**
     * Walks an if/else chain from the most overlaid panel down to the base panel. Only the first
     * visible panel is closed and the title and flag are set to match what lies underneath. The
     * activity finishes only when no panel on page 0 is open, or when the pager is on a page other
     * than 0 or 1.
     */
    private void handleBackButton() {

        if (viewPager.getCurrentItem() == 0) {


            // Gathers every panel of the feed page up front so the chain below can test them in
            // priority order.
            AddFeedFragment frag = (AddFeedFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(0);
            LinearLayout feedsListCont = frag.getFeedsListCont();
            LinearLayout sectionsListCont = frag.getSectionsListCont();
            LinearLayout createTopicCont = frag.getCreateTopicCont();
            LinearLayout addSectionCont = frag.getAddSectionCont();
            LinearLayout poplarsCont = frag.getPoplarsCont();
            LinearLayout navBarCont = frag.getNavBarCont();
            RecyclerView searchCont = frag.getSearchCont();
            RecyclerView localPublishersListView = frag.getLocalPublishersListView();
            LinearLayout importRssUrlCont = frag.getImportRssUrlCont();
            LinearLayout locationCont = frag.getLocationCont();
            LinearLayout importOpmlCont = frag.getImportOpmlCont();
            LinearLayout exportOpmlCont = frag.getExportOpmlCont();
            RelativeLayout twitterFeedsCont = frag.getTwitterFeedsCont();


            // The country list overlays the pager, so it is checked before any fragment panel.
            if (mCountriesListViewCont.getVisibility() == View.VISIBLE) {

                mCountriesListViewCont.setVisibility(View.GONE);
                mCountriesListViewCont.startAnimation(animationDown);

            } else if (searchCont.getVisibility() == View.VISIBLE) {

                searchCont.setVisibility(View.GONE);
                searchCont.startAnimation(animationDown);

            } else if (addSectionCont.getVisibility() == View.VISIBLE) {

                // Clicks the fragment's own cancel button so its cancel handling runs instead of
                // being repeated here.
                View cancelAddingTheSection = addSectionCont.findViewById(R.id.cancelAddingTheSection);
                cancelAddingTheSection.performClick();

            } else if (editTitleBox.getVisibility() == View.VISIBLE) {

                // Leaving title editing restores the icon and the title view and copies the edited
                // text into txtTitle, so the edit becomes the shown title.
                editTitleIcon.setVisibility(View.VISIBLE);
                editTitleIcon.startAnimation(animationUp);
                txtTitle.setVisibility(View.VISIBLE);
                editTitleBox.setVisibility(View.GONE);
                txtTitle.setText(editTitleBox.getText());
                hideKeyboard();

            } else if (sectionsListCont.getVisibility() == View.VISIBLE) {

                sectionsListCont.setVisibility(View.GONE);
                sectionsListCont.startAnimation(animationDown);

                // The title and flag now depend on which panel sits under the sections list. For
                // example, when the location panel is open the flag comes back and the title reads
                // "Create Location Feed".
                editTitleIcon.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                if (createTopicCont.getVisibility() == View.VISIBLE) {

                    flag.setVisibility(View.VISIBLE);
                    flag.startAnimation(animationUp);
                    txtTitle.setText("Create Google Alert");

                } else if (locationCont.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.VISIBLE);
                    flag.startAnimation(animationUp);
                    txtTitle.setText("Create Location Feed");
                } else {

                    flag.setVisibility(View.INVISIBLE);
                    txtTitle.setText("New Feed");

                }

            } else if (feedsListCont.getVisibility() == View.VISIBLE) {

                feedsListCont.setVisibility(View.GONE);
                feedsListCont.startAnimation(animationDown);

                // The flag hides unless the fragment's inner pager is on tab 1 with the popular
                // panel showing, in which case it is shown instead.
                if (flag.getVisibility() == View.VISIBLE && frag.getViewPager().getCurrentItem() != 1) {
                    flag.setVisibility(View.INVISIBLE);
                    flag.startAnimation(animationDown);
                } else if (frag.getViewPager().getCurrentItem() == 1 && poplarsCont.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.VISIBLE);
                    flag.startAnimation(animationUp);
                }

                // The popular panel being open means the user is still inside "New Feed".
                // Otherwise the screen is back at its root title.
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }

            } else if (createTopicCont.getVisibility() == View.VISIBLE) {

                createTopicCont.setVisibility(View.GONE);
                createTopicCont.startAnimation(animationDown);
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }
                flag.setVisibility(View.INVISIBLE);
                flag.startAnimation(animationDown);
                hideKeyboard();

            } else if (twitterFeedsCont != null && twitterFeedsCont.getVisibility() == View.VISIBLE) {

                // Closing this container also resets the search box hint and text and clears its
                // list in the fragment.
                twitterFeedsCont.setVisibility(View.GONE);
                twitterFeedsCont.startAnimation(animationDown);
                txtTitle.setText("Add Content");
                frag.getSearchBox().setHint("Search publisher, domain or topic");
                frag.getSearchBox().setText("");
                frag.clearTwitterFeedsList();
                hideKeyboard();

            } else if (importRssUrlCont.getVisibility() == View.VISIBLE) {

                importRssUrlCont.setVisibility(View.GONE);
                importRssUrlCont.startAnimation(animationDown);
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }
                hideKeyboard();

            } else if (locationCont.getVisibility() == View.VISIBLE) {

                locationCont.setVisibility(View.GONE);
                locationCont.startAnimation(animationDown);
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }
                flag.setVisibility(View.INVISIBLE);
                flag.startAnimation(animationDown);
                hideKeyboard();

            } else if (importOpmlCont.getVisibility() == View.VISIBLE) {

                importOpmlCont.setVisibility(View.GONE);
                importOpmlCont.startAnimation(animationDown);
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }
                // Closing the OPML import panel sets the source of every section held by
                // AppController to an empty string.
                for (int x = 0; AppController.getSections().size() > x; x++) {
                    ((Section) AppController.getSections().get(x)).setSource("");
                }
                hideKeyboard();

            } else if (exportOpmlCont.getVisibility() == View.VISIBLE) {

                exportOpmlCont.setVisibility(View.GONE);
                exportOpmlCont.startAnimation(animationDown);
                if (poplarsCont.getVisibility() == View.VISIBLE) {
                    txtTitle.setText("New Feed");
                } else {
                    txtTitle.setText("Add Content");
                }
                hideKeyboard();

            } else if (localPublishersListView.getVisibility() == View.VISIBLE && AppController.getUserCountryCode().equals("US")) {

                // This branch runs only when the user's country code is "US": back goes from a
                // state's publisher list to the state list. For other countries the chain
                // continues to the popular-panel check.
                localPublishersListView.setVisibility(View.GONE);
                localPublishersListView.startAnimation(animationDown);
                frag.getUsStatesListView().setVisibility(View.VISIBLE);

            } else if (poplarsCont.getVisibility() == View.VISIBLE) {

                // Closing the popular panel brings the navigation bar back and resets the title to
                // the root.
                poplarsCont.setVisibility(View.GONE);
                navBarCont.setVisibility(View.VISIBLE);
                navBarCont.startAnimation(animationUp);

                if (flag.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.INVISIBLE);
                    flag.startAnimation(animationDown);
                }
                txtTitle.setText("Add Content");

            } else {

                // Nothing on the feed page is open, so back leaves the screen.
                finish();

            }

        } else if (viewPager.getCurrentItem() == 1) {

            AddSectionFragment frag = (AddSectionFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(1);
            LinearLayout addSectionCont = frag.getAddSectionCont();

            // On the section page the only panel to close is the add-section form; otherwise back
            // returns to the feed page.
            if (addSectionCont.getVisibility() == View.VISIBLE) {

                addSectionCont.setVisibility(View.GONE);
                addSectionCont.startAnimation(animationDown);
                txtTitle.setText("New Section");
                hideKeyboard();

            } else {
                gotoFeeds();
            }

        } else {

            finish();

        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes only through the finish calls in
        // handleBackButton.
        handleBackButton();
    }

    private void hideKeyboard() {
        // When no view has focus there is no window token to use, and the keyboard is left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Clears every country's selected mark, then selects the first country whose id equals the
     * stored user country id. If none matches, no country is marked and selectedCountryIndex keeps
     * its default of 0. It then wires the search box and shows the full list.
     */
    private void bindDataToCountriesSelect() {

        String selector = AppController.getUserCountryId();

        ArrayList<Country> countries = AppController.getCountries();
        int x;
        for (x = 0; countries.size() > x; x++) {
            countries.get(x).setSelected(false);
        }
        for (x = 0; countries.size() > x; x++) {
            if (countries.get(x).getId().equals(selector)) {
                setSelectedCountry(countries.get(x), x);
                break;
            }
        }

        countriesRecycler = findViewById(R.id.countries_list);
        mCountriesListViewCont = findViewById(R.id.countries_list_cont);
        mSearchRegion = findViewById(R.id.search_region);
        mSearchRegion.setTypeface(AppController.getLightFont());
        // Each keystroke in the region search refilters the list through OnSearchRegionChange.
        mSearchRegion.addTextChangedListener(new OnSearchRegionChange());

        countriesRecycler.setLayoutManager(new LinearLayoutManager(this));
        CountriesAdapter countriesAdapter = new CountriesAdapter(AppController.getCountries(), R.layout.countries_select_row, R.id.item_layout, true);
        countriesRecycler.setAdapter(countriesAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent ii) {
        super.onActivityResult(requestCode, resultCode, ii);
        AddFeedFragment frag = (AddFeedFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(0);
        if (frag != null) {
            frag.proceedTwitterAuthentication(requestCode, resultCode, ii);
        }
    }

    /**
     * Refilters countries by a case-insensitive prefix of the name and swaps in a new adapter. For
     * example, "ca" keeps "Canada" and drops "Mexico". Empty text matches every name and restores
     * the full list.
     */
    private class OnSearchRegionChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int count, int after) {

            ArrayList<Country> countries = AppController.getCountries();
            ArrayList<Country> newList = new ArrayList<Country>();

            int x;
            for (x = 0; countries.size() > x; x++) {

                if (countries.get(x).getName().toLowerCase().startsWith(sequence.toString().toLowerCase())) {
                    newList.add(countries.get(x));
                }

            }

            // With no match the previous list stays on screen rather than going blank.
            if (newList.size() == 0) {
                return;
            }

            // The filtered list holds the same Country objects as AppController's list, so marking
            // one selected here also marks it in the global list.
            CountriesAdapter countriesAdapter = new CountriesAdapter(newList, R.layout.countries_select_row, R.id.item_layout, true);
            countriesRecycler.setAdapter(countriesAdapter);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Lists countries for the selection overlay. Row positions double as item ids, view types and
     * view tags, and taps are handled in ViewHolder.onItemClicked.
     */
    public class CountriesAdapter extends DragItemAdapter<Country, CountriesAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public CountriesAdapter(ArrayList<Country> countries, int layoutId, int grabHandleId, boolean dragOnLongPress) {

            super(dragOnLongPress);

            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(countries);

        }

        @Override
        public long getItemId(int index) {
            return index;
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

            String flagUrl = mItemList.get(position).getFlagUrl();
            // Spaces in the flag URL are encoded as %20 before Glide loads it.
            Glide.with(AddContent.this).load(flagUrl.replace(" ", "%20")).into(holder.mImage);

            // onItemClicked reads this tag to find which item was tapped.
            holder.itemView.setTag(position);

            if (mItemList.get(position).getSelected()) {

                holder.itemView.setBackgroundColor(getResources().getColor(R.color.yellowLight));
                // Binding the selected row records its position in the current list for the next
                // scroll-to.
                selectedCountryIndex = position;

            } else {

                holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            }
        }

        @Override
        public CountriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);

        }

        public class ViewHolder extends DragItemAdapter<Country, ViewHolder>.ViewHolder {

            public TextView mText;
            public ImageView mImage;

            /**
             * The grab handle is the row layout id passed in, and long clicks are turned off on
             * the row.
             */
            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);

                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.country_name);
                mImage = (ImageView) itemView.findViewById(R.id.country_flag);
            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Select country");
                for (int x = 0; AppController.getCountries().size() > x; x++) {
                    ((Country) AppController.getCountries().get(x)).setSelected(false);
                }
                setSelectedCountry(mItemList.get((Integer) view.getTag()), (Integer) view.getTag());
                mCountriesListViewCont.setVisibility(View.GONE);
                mCountriesListViewCont.startAnimation(animationDown);
                notifyDataSetChanged();
                hideKeyboard();
            }
        }
    }

    /**
     * Stores the country id in AppController, shows its flag, marks it selected and records its
     * index and code. If the feed fragment exists, it asks for local publishers using the first
     * two characters of the country code, which requires a code of at least two characters. For a
     * country flagged as a news edition it also notifies the fragment's news categories.
     */
    private void setSelectedCountry(Country si, int position) {

        AppController.setUserCountryId(si.getId());
        ImageView flagImage = flag.findViewById(R.id.flag);
        Glide.with(this).load(si.getFlagUrl().replace(" ", "%20")).into(flagImage);
        si.setSelected(true);
        selectedCountryIndex = position;
        selectedCountryCode = si.getCode();

        AddFeedFragment frag = (AddFeedFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(0);

        if (frag != null) {

            String userCountryCode = si.getCode().substring(0, 2);
            frag.getLocalPublishers(userCountryCode);

            if (si.getIsGoogleNewsEdition()) {
                frag.notifyGoogleNewsCategories();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isFinishing()) {
            return;
        }

        AddFeedFragment frag = (AddFeedFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(0);
        AddSectionFragment frag2 = (AddSectionFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(1);
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();

        if (frag2 != null) {

            fragTransaction.detach(frag2);
            fragTransaction.attach(frag2);

        }

        if (frag != null) {

            fragTransaction.detach(frag);
            fragTransaction.attach(frag);

        }
        fragTransaction.commitAllowingStateLoss();
    }

    /**
     * Sets up the flag as a toggle for the country overlay. Taps before bindDataToCountriesSelect
     * has set countriesRecycler are ignored.
     */
    private void initializeCountrySelect() {

        flag = findViewById(R.id.flagCont);

        flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                AppController.logUserAction("Open country select");

                if (countriesRecycler == null) {
                    return;
                }

                if (mCountriesListViewCont.getVisibility() == View.GONE) {

                    mCountriesListViewCont.setVisibility(View.VISIBLE);
                    mCountriesListViewCont.startAnimation(animationUp);

                    // The scroll to the selected country is posted 300 ms after the overlay
                    // becomes visible instead of running at once.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countriesRecycler.smoothScrollToPosition(selectedCountryIndex);
                        }
                    }, 300);

                } else {

                    mCountriesListViewCont.setVisibility(View.GONE);
                    mCountriesListViewCont.startAnimation(animationDown);

                }

                hideKeyboard();

            }

        });
    }

    /**
     * The title box stays disabled and hidden until the edit icon is tapped.
     */
    private void initializeEditFeedTitleBar() {

        editTitleBox = findViewById(R.id.edit_title_box);
        editTitleBox.setTypeface(AppController.getLightFont());
        editTitleBox.setEnabled(false);

        editTitleIcon = findViewById(R.id.editTitleIcon);
        editTitleIcon.setOnClickListener(new OnEditTileIconClick());

    }

    private void initializeSlidingTabsAndViewPager(int openingOption) {

        viewPager = findViewById(R.id.viewpager);
        // An offscreen limit of 4 keeps pages that are not shown alive instead of destroying them,
        // and openingOption is handed to the adapter.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new AddContentFragmentPagerAdapter(getSupportFragmentManager(), openingOption));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_content);

        // On recreation, go back to the dashboard unless running in multi-window mode on API 24 and above
        if (savedInstanceState != null && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode())) {

            // Returning right after finish keeps the rest of the setup from running on an activity
            // that is closing.
            AppController.reinitializeDashboard(this);
            finish();
            return;
        }

        animationUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_shrink_fade_out_from_bottom);
        backArrow = findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new ArrowBackListener());
        txtTitle = findViewById(R.id.txtTitle);
        addContentCont = findViewById(R.id.add_content_cont);

        // openingOption comes from the launching intent and defaults to 0, the feed page. A value
        // of 1 opens on the section page with the flag hidden.
        int openingOption = 0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            openingOption = b.getInt("openingOption", 0);
        }

        initializeCountrySelect();
        initializeEditFeedTitleBar();
        initializeSlidingTabsAndViewPager(openingOption);
        bindDataToCountriesSelect();

        if (openingOption == 1) {

            flag.setVisibility(View.INVISIBLE);
            txtTitle.setText("New Section");
            viewPager.setCurrentItem(openingOption);

        }

        // Marks "tip3" as true in the "userTips" preferences. commit writes synchronously.
        SharedPreferences prefs = getSharedPreferences("userTips", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("tip3", true);
        editor.commit();

        AppHelper.initializeStatusBar(this);

    }

    /**
     * Swaps the title text for the editable box, copies the current title into it, focuses it and
     * shows the keyboard. handleBackButton reverses this.
     */
    private class OnEditTileIconClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            AppController.logUserAction("Edit feed name");
            arg0.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            editTitleBox.setVisibility(View.VISIBLE);
            editTitleBox.startAnimation(animationUp);
            editTitleBox.setEnabled(true);
            editTitleBox.requestFocus();
            editTitleBox.setText(txtTitle.getText());

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTitleBox, InputMethodManager.SHOW_IMPLICIT);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels any section being added on page 1.
        AddSectionFragment frag2 = (AddSectionFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(1);
        if (frag2 != null) {
            frag2.cancelAddingSections();
        }
    }

    /**
     * Switches to the section page and hides the flag. The final title depends on whether the
     * add-section form is already open, and it replaces the "New Section" set just before.
     */
    public void gotoSections() {

        viewPager.setCurrentItem(1);

        flag.setVisibility(View.INVISIBLE);
        flag.startAnimation(animationDown);

        txtTitle.setText("New Section");
        AddSectionFragment frag2 = (AddSectionFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(1);

        if (frag2.getAddSectionCont().getVisibility() == View.VISIBLE) {
            txtTitle.setText("Create New Section");
        } else {
            txtTitle.setText("New Section");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.logActivityName(this.getClass().getSimpleName().toString());
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * When coming from the section page, restores the title, and the flag for some panels, to
     * match whichever feed panel is still open, checked in a fixed order. From any other page the
     * title is simply reset. The pager is switched to page 0 last.
     */
    private void gotoFeeds() {

        if (viewPager.getCurrentItem() == 1) {

            AddFeedFragment frag = (AddFeedFragment) ((AddContentFragmentPagerAdapter) viewPager.getAdapter()).getRegisteredFragment(0);

            if (frag.getCreateTopicCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("Create Google Alert");
                flag.setVisibility(View.VISIBLE);
                flag.startAnimation(animationUp);
            } else if (frag.getImportRssUrlCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("Import RSS Url");
            } else if (frag.getLocationCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("Create Location Feed");
            } else if (frag.getImportOpmlCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("Import OPML File");
            } else if (frag.getExportOpmlCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("Export OPML File");
            } else if (frag.getPoplarsCont().getVisibility() == View.VISIBLE && frag.getViewPager().getCurrentItem() == 1 && frag.getLocalPublishersListView().getVisibility() == View.VISIBLE && frag.getFeedsListCont().getVisibility() != View.VISIBLE) {

                flag.setVisibility(View.VISIBLE);
                flag.startAnimation(animationUp);
                txtTitle.setText("New Feed");

            } else if (frag.getPoplarsCont().getVisibility() == View.VISIBLE) {
                txtTitle.setText("New Feed");
            } else {
                txtTitle.setText("Add Content");
            }

        } else {

            txtTitle.setText("Add Content");
        }

        viewPager.setCurrentItem(0);
    }
}
