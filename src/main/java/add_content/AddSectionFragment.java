/*
 * Lets the user pick existing sections to add to their account, or create a custom section with a
 * name and color. onCreate builds two tile lists from the sections stored in AppController: one
 * holds sections with either of two normal type ids, the other holds sections with a social type
 * id. A delayed, self-retrying step binds both lists to RecyclerViews inside a two-page ViewPager.
 * Tapping a tile flips its Section's connected flag and records it in sectionsToAdd, which shows a
 * confirm/cancel bar. Confirming posts each pending section through Retrofit, and the custom form
 * posts one new section. On success, results are written back to AppController with saveSections
 * and saveAllSections.
 */
package add_content;

import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.woxthebox.draglistview.DragItemAdapter;

import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.views.RevealViewColor;
import daltador.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Random;

import model.AddCustomSectionRequest;
import model.InitialData;
import model.Section;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Most fields are filled in onCreate, onCreateView or the delayed initializer, so click handlers
 * and callbacks assume those steps have already run.
 */
public class AddSectionFragment extends Fragment {

    /**
     * Read from AppController once, when the class initializes. Both network calls use it as the
     * REST base URL.
     */
    public static final String ENDPOINT_STG = AppController.getEndpoint();
    TextView actionBarTitle;
    LinearLayout addSectionCont;
    LinearLayout colorOfTheSection;
    Button cancelAddingTheSection;
    Button saveSection;
    EditText sectionNameAdd;
    TextView sectionInitials;
    LinearLayout colorsCont;
    Animation animationDown;
    Animation animationUp;
    Animation animationFadeOut;
    Animation animationFadeIn;
    SmoothProgressBar mProgressBar;
    Handler handleToast;
    Runnable showToast;
    LinearLayout toastWithBtn;
    ViewPager viewPager;
    RecyclerView normalSectionsRecycler;
    RecyclerView socialSectionsRecycler;
    Activity mActivity;
    NormalSectionsAdapter normalSectionsAdapter;
    SocialSectionsAdapter socialSectionsAdapter;
    /**
     * mItemArray holds the sections AppController returns from getSections, and the code treats
     * them as the user's own. mItemArrayAll holds everything from getAllSections. Both are
     * reloaded by filterListOfNormalSections and written back by saveSections and saveAllSections.
     */
    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<Section> mItemArrayAll = new ArrayList<>();
    /**
     * These two lists are handed to the adapters in initializeNormalSections and
     * initializeSocialSections. Code that edits them or their Section objects then calls
     * notifyDataSetChanged so the grids redraw.
     */
    ArrayList<Section> listOfNormalSections = new ArrayList<>();
    ArrayList<Section> listOfSocialSections = new ArrayList<>();
    LinearLayout normalSectionsCont;
    LinearLayout addSectionsOptionsCont;
    Button addSections;
    Button cancelAddingSections;
    /**
     * Sections the user has tapped but not yet submitted. handleSectionId adds and removes
     * entries, cancelAddingSections resets and clears them, and each successful response in
     * addSections removes one.
     */
    ArrayList<Section> sectionsToAdd = new ArrayList<>();
    /**
     * Counts successful responses in the current addSections batch and is compared to the batch
     * size to detect completion.
     */
    int counter = 0;
    ArrayList<String> mColors = new ArrayList<>();
    /**
     * Stays null until a color tile is clicked. The create handler then falls back to
     * mColors.get(2), which is the same color the preview starts with.
     */
    String chosenColorForSection;
    /**
     * Both fields are rebuilt on every network call, so the Authorization header always carries
     * the token read at request time.
     */
    RestAdapter adapter_prod;
    NewsTabApi api_prod;

    public AddSectionFragment() {

    }

    /**
     * Static factory with no arguments or bundle; the fragment reads all its data from
     * AppController in onCreate.
     */
    public static AddSectionFragment getNewInstance() {
        AddSectionFragment fragment = new AddSectionFragment();
        return fragment;
    }

    /**
     * Collects the user's sections that have either normal type id, then adds unconnected sections
     * from the full list with those ids, skipping any whose class name equals one already listed.
     * For example, with user section A (class X) and unconnected B (class X) and C (class Y) in
     * the full list, the result after the placeholder insert is [placeholder, A, C].
     */
    public void filterListOfNormalSections() {

        mItemArray = loadSections();
        mItemArrayAll = loadAllSections();

        // The list is cleared so a repeated call rebuilds it instead of appending a second copy.
        listOfNormalSections.clear();

        for (int i = 0; i < mItemArray.size(); i++) {

            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") ||
                    mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005"))
                {
                listOfNormalSections.add(mItemArray.get(i));
            }

        }

        for (int i = 0; i < mItemArrayAll.size(); i++) {

            if (!mItemArrayAll.get(i).isConnected()) {
                if (mItemArrayAll.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000001") ||
                        mItemArrayAll.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000005"))
                {

                    boolean isAlreadyAdded = false;
                    for (int j = 0; j < listOfNormalSections.size(); j ++) {

                        // Only listed entries with a non-null class name can match, so a candidate
                        // is never skipped because of a listed section whose class name is null.
                        if (listOfNormalSections.get(j).getClassName() != null
                                && listOfNormalSections.get(j).getClassName().equals(mItemArrayAll.get(i).getClassName())) {
                            isAlreadyAdded = true;
                        }

                    }

                    // An unconnected candidate with a null class name never matches anything and
                    // is always added.
                    if (!isAlreadyAdded)
                        listOfNormalSections.add(mItemArrayAll.get(i));

                }
            }

        }

        //placeholder item at position 0 for the "Create New Section" tile
        listOfNormalSections.add(0, new Section());

    }

    /**
     * Reads mItemArray and mItemArrayAll as loaded by filterListOfNormalSections, so it must run
     * after it. It appends without clearing, de-duplicating or adding a placeholder, and it leaves
     * out sections titled exactly "Instagram".
     */
    private void filterListOfSocialSections() {

        for (int i = 0; i < mItemArray.size(); i++) {

            // getTitle is called on every section of this type, so each one needs a non-null
            // title.
            if (mItemArray.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002") && !mItemArray.get(i).getTitle().equals("Instagram")) {

                listOfSocialSections.add(mItemArray.get(i));

            }

        }

        for (int i = 0; i < mItemArrayAll.size(); i++) {

            if (!mItemArrayAll.get(i).isConnected()) {
                if (mItemArrayAll.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002") && !mItemArrayAll.get(i).getTitle().equals("Instagram")) {

                    listOfSocialSections.add(mItemArrayAll.get(i));

                }
            }

        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate, the adapters and the Glide calls all use mActivity, so it has to be set before
        // them; the fragment lifecycle calls onAttach first.
        mActivity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The social filter reuses the arrays the normal filter just reloaded, so this order must
        // be kept.
        filterListOfNormalSections();
        filterListOfSocialSections();

        animationUp = AnimationUtils.loadAnimation(mActivity, R.anim.abc_grow_fade_in_from_bottom);
        animationDown = AnimationUtils.loadAnimation(mActivity, R.anim.abc_shrink_fade_out_from_bottom);
        animationFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.abc_fade_in);

        // The title view lives in the activity's layout, not the fragment's, so it is found
        // through the activity. Both the cancel path and the create-tile click change its text.
        actionBarTitle = (TextView) mActivity.findViewById(R.id.txtTitle);

        // Each entry is passed to Color.parseColor. Index 2 is used as the default color, so at
        // least three entries are needed.
        mColors = AppController.getColors();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_section_fragment, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new CustomPagerAdapter(mActivity));
        // Keeps the other page's view alive, so the delayed initializer can find both recyclers by
        // id while page 0 is showing.
        viewPager.setOffscreenPageLimit(2);
        SlidingTabLayout slidingTabLayoutCustom = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayoutCustom.setViewPager(viewPager, null);
        slidingTabLayoutCustom.setDistributeEvenly(true);
        // Returning false leaves every touch event unconsumed, so the tab layout handles swipes
        // and taps as usual.
        slidingTabLayoutCustom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                return false;
            }
        });

        // Adapter binding is only scheduled here and finishes later. The add-section form is wired
        // at once on the next line.
        initializeSectionsViewpagerContent(view);
        createAddSectionLayout(view);
        mProgressBar = (SmoothProgressBar) view.findViewById(R.id.progressBarSmooth);
        AppHelper.initializeProgressBar(getResources(), mProgressBar, getActivity());
        handleToast = new Handler();
        toastWithBtn = (LinearLayout) view.findViewById(R.id.custom_toast_layout_with_btn);
        // Hides the toast if it is still showing. showToastWithButton posts it 3000 ms after a
        // toast appears.
        showToast = new Runnable() {
            public void run() {
                if (toastWithBtn.getVisibility() == View.VISIBLE) {
                    toastWithBtn.setVisibility(View.GONE);
                    toastWithBtn.startAnimation(animationFadeOut);
                }
            }
        };
        // Depends on addSectionCont and colorOfTheSection, which createAddSectionLayout set above,
        // so it must stay after that call.
        createColorsContainer(addSectionCont);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void createAddSectionLayout(View view) {

        // These lookups cover the create-section form: its container, color preview, cancel/save
        // buttons, name field and initials preview.
        addSectionCont = (LinearLayout) view.findViewById(R.id.addSectionCont);
        colorOfTheSection = (LinearLayout) view.findViewById(R.id.colorOfTheSection);

        cancelAddingTheSection = (Button) view.findViewById(R.id.cancelAddingTheSection);
        cancelAddingTheSection.setOnClickListener(new OnCancelAddingTheSectionClick());

        saveSection = (Button) view.findViewById(R.id.saveSection);
        saveSection.setOnClickListener(new OnCreateCustomSectionClick());

        sectionNameAdd = (EditText) view.findViewById(R.id.sectionNameAdd);
        sectionNameAdd.setTypeface(AppController.getLightFont());
        sectionNameAdd.setText("");
        // Every edit updates the two-letter initials preview through OnCustomSectionBoxChange.
        sectionNameAdd.addTextChangedListener(new OnCustomSectionBoxChange());

        sectionInitials = (TextView) view.findViewById(R.id.sectioInitials);

    }

    /**
     * Polls every 50 ms on the main thread. getResources throws IllegalStateException while the
     * fragment is detached, and the pager's pages may not be inflated yet. When both checks pass,
     * it binds the two grids and the options bar and shows page 0. There is no retry limit, so it
     * keeps rescheduling until both conditions hold.
     */
    private void initializeSectionsViewpagerContent(final View view) {
        //post delay to make sure section recyclers are initialized
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    //to make sure that the fragment is attached to the view
                    getResources();
                } catch (IllegalStateException exception) {
                    initializeSectionsViewpagerContent(view);
                    return;
                }

                // Only the first page's recycler is checked. The social recycler is looked up
                // right after, on the assumption that the offscreen limit has inflated both pages.
                if (viewPager.findViewById(R.id.sectionsList) == null) {
                    initializeSectionsViewpagerContent(view);
                } else {
                    initializeNormalSections();
                    initializeSocialSections();
                    createAddSectionsOptionsCont(view);
                    viewPager.setCurrentItem(0);
                }

            }
        }, 50);
    }

    /**
     * Starts hidden. handleSectionId shows the bar once at least one section is pending, and
     * cancelAddingSections and addSections hide it again.
     */
    private void createAddSectionsOptionsCont(View view) {

        addSectionsOptionsCont = (LinearLayout) view.findViewById(R.id.adding_sections_cont);
        addSectionsOptionsCont.setVisibility(View.GONE);

        addSections = (Button) addSectionsOptionsCont.findViewById(R.id.add_sections);
        addSections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Add sections to account");
                addSections();
            }
        });

        cancelAddingSections = (Button) addSectionsOptionsCont.findViewById(R.id.cancel_adding_sections);
        cancelAddingSections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.logUserAction("Cancel adding the sections");
                cancelAddingSections();
            }
        });

    }

    /**
     * Adds one equal-weight tile per color: an outer layout filled with a lighter shade (factor
     * 0.7) and an inner layout in the full color. Each tile's tag is its index, which
     * OnColorLayoutClick reads to look up the color and to pad the chosen tile. The padding
     * exposes the lighter outer shade as a border.
     */
    private void createColorsContainer(LinearLayout view) {

        colorsCont = (LinearLayout) view.findViewById(R.id.colorsCont);

        for (int i = 0; i < mColors.size(); i++) {

            LinearLayout layout = new LinearLayout(mActivity);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1f;
            layoutParams.leftMargin = 4;
            layoutParams.rightMargin = 4;

            layout.setBackgroundColor(AppHelper.getLighterShade(Color.parseColor(mColors.get(i)), 0.7f));

            LinearLayout innerLayout = new LinearLayout(mActivity);
            innerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            innerLayout.setBackgroundColor(Color.parseColor(mColors.get(i)));
            layout.addView(innerLayout);

            layout.setOnClickListener(new OnColorLayoutClick());
            layout.setTag(i);

            colorsCont.addView(layout);

        }

        // The preview starts at index 2, matching the fallback the create handler uses when no
        // tile was picked.
        colorOfTheSection.setBackgroundColor(Color.parseColor(mColors.get(2)));

    }

    /**
     * Does nothing while the bar is hidden, since the bar is only visible while sections are
     * pending. Otherwise it clears the connected flag on every tile in either list whose id
     * matches a pending section, empties sectionsToAdd and redraws both grids.
     */
    public void cancelAddingSections() {

        if (addSectionsOptionsCont.getVisibility() != View.VISIBLE) return;


        for (int i = 0; i < sectionsToAdd.size(); i++) {
            for (int j = 0; j < listOfNormalSections.size(); j ++) {
                if (sectionsToAdd.get(i).getId().equals(listOfNormalSections.get(j).getId()))
                    listOfNormalSections.get(j).setConnected(false);
            }
            for (int j = 0; j < listOfSocialSections.size(); j ++) {
                if (sectionsToAdd.get(i).getId().equals(listOfSocialSections.get(j).getId()))
                    listOfSocialSections.get(j).setConnected(false);
            }
        }

        sectionsToAdd.clear();
        normalSectionsRecycler.getAdapter().notifyDataSetChanged();
        socialSectionsRecycler.getAdapter().notifyDataSetChanged();

        addSectionsOptionsCont.setVisibility(View.GONE);
        addSectionsOptionsCont.startAnimation(animationDown);

    }

    /**
     * Previews the first two characters of the raw text, before trimming. For example, "News"
     * shows "Ne", and "N" or an empty field shows nothing, because substring(0, 2) needs at least
     * two characters.
     */
    public class OnCustomSectionBoxChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 1)
                sectionInitials.setText(s.toString().substring(0, 2));
            else
                sectionInitials.setText("");

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Binding is skipped when the activity is gone, which leaves normalSectionsRecycler null. The
     * column count comes from AppController.
     */
    private void initializeNormalSections() {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        normalSectionsRecycler = (RecyclerView) viewPager.findViewById(R.id.sectionsList);
        normalSectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
        // R.id.item_layout is passed as the grab-handle id, and true enables drag on long press in
        // DragItemAdapter.
        normalSectionsAdapter = new NormalSectionsAdapter(listOfNormalSections, R.layout.add_section_item, R.id.item_layout, true);
        normalSectionsRecycler.setAdapter(normalSectionsAdapter);
    }

    private void initializeSocialSections() {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        socialSectionsRecycler = (RecyclerView) viewPager.findViewById(R.id.sectionsListAccount);
        socialSectionsRecycler.setLayoutManager(new GridLayoutManager(mActivity, AppController.getNumberOfColumnsForAddContentLists()));
        socialSectionsAdapter = new SocialSectionsAdapter(listOfSocialSections, R.layout.add_section_item, R.id.item_layout, true);
        socialSectionsRecycler.setAdapter(socialSectionsAdapter);
    }

    /**
     * Hides the form, restores the action bar title and empties the name field, which also clears
     * the initials through the text watcher. The last picked color is kept.
     */
    private class OnCancelAddingTheSectionClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Cancel adding custom section");

            addSectionCont.setVisibility(View.GONE);
            addSectionCont.startAnimation(animationDown);

            actionBarTitle.setText("Add Content");
            actionBarTitle.startAnimation(animationUp);

            sectionNameAdd.setText("");

            hideKeyboard();

        }

    }

    /**
     * Checks the trimmed name, which must be 2 to 29 characters. For example, " A " trims to "A"
     * and is rejected, and a 30-character name is rejected too. On success it shows the progress
     * bar and sends the request. The field is cleared right after sending, without waiting for the
     * response.
     */
    private class OnCreateCustomSectionClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Create custom section");

            String sectionName = sectionNameAdd.getText().toString().trim();

            if (sectionName.length() < 2) {
                AppController.showToast("Section name has to contain more than one character", mActivity);
                return;
            }

            if (sectionName.length() > 29) {
                AppController.showToast("Section name is too long", mActivity);
                return;
            }

            mProgressBar.setVisibility(View.VISIBLE);
            hideKeyboard();
            // Falls back to the index-2 color when no tile was clicked since the fragment was
            // created.
            AddCustomSectionRequest addCustomSectionRequest = new AddCustomSectionRequest(chosenColorForSection == null ? mColors.get(2) : chosenColorForSection, sectionName);
            addCustomSection(addCustomSectionRequest);
            sectionNameAdd.setText("");

        }

    }

    /**
     * Removes padding from every color tile, then pads the tapped one by 10 px to mark it. For
     * example, tapping the tile tagged 3 pads child 3 and sets both the chosen color and the
     * preview to mColors.get(3).
     */
    private class OnColorLayoutClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            AppController.logUserAction("Pick color for custom section");

            for (int i = 0; i < mColors.size(); i++) {
                colorsCont.getChildAt(i).setPadding(0, 0, 0, 0);
            }

            colorsCont.getChildAt((int)v.getTag()).setPadding(10, 10, 10, 10);
            chosenColorForSection = mColors.get((int)v.getTag());
            colorOfTheSection.setBackgroundColor(Color.parseColor(chosenColorForSection));

        }

    }

    /**
     * Shows the normal-section grid. Position 0 is the create-section tile that
     * filterListOfNormalSections inserts, and every other position is a real Section.
     */
    public class NormalSectionsAdapter extends DragItemAdapter<Section, NormalSectionsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        /**
         * Highest position setAnimation has animated so far; only positions past it get the entry
         * animation.
         */
        private int lastPosition = -1;

        public NormalSectionsAdapter(ArrayList<Section> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;
            setHasStableIds(true);
            setItemList(list);
        }

        /**
         * Both the item id and the view type are the position. Giving each position its own view
         * type means a holder is only reused for the same position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public NormalSectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new NormalSectionsAdapter.ViewHolder(view);
        }

        //set animation when scrolling
        private void setAnimation(View viewToAnimate, int position) {
            // we should animate item only when scrolled
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public void onBindViewHolder(NormalSectionsAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            // The placeholder at index 0 has no title or icon, so it is drawn by
            // createAddSectionListItem instead.
            if (position == 0) {
                createAddSectionListItem(holder);
            } else {

                String text = mItemList.get(position).getTitle();
                holder.mText.setText(text);

                //icon of the section
                if (mItemList.get(position).getIconUrl() == null
                        || mItemList.get(position).getIconUrl().equals("")
                        || mItemList.get(position).getIconUrl().contains("Google_News_Logo")) {

                    if(mItemList.get(position).getClassName() != null){
                        holder.mImage.setVisibility(View.VISIBLE);
                        holder.mImageText.setVisibility(View.GONE);
                        Glide.with(mActivity)
                                .load(mItemList.get(position).getSideIcon())
                                .into(holder.mImage);
                    } else {
                        holder.mImage.setVisibility(View.GONE);
                        holder.mImageText.setVisibility(View.VISIBLE);
                        holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
                    }

                } else {

                    // Remote icons get the side-menu icon padding; the other branches leave
                    // padding unchanged.
                    int padding = (int) getResources().getDimension(R.dimen.side_menu_publisher_icon_padding);
                    holder.mImage.setVisibility(View.VISIBLE);
                    holder.mImage.setPadding(padding, padding, padding, padding);
                    holder.mImageText.setVisibility(View.GONE);
                    Glide.with(getActivity())
                            .load(mItemList.get(position).getIconUrl())
                            .into(holder.mImage);
                }

                if (mItemList.get(position).isConnected()) {
                    // Duration 0 paints the connected color at once. The radius is half the view's
                    // height, or 0 before layout when the height is still 0.
                    holder.mColorView.reveal(0, 0, mItemList.get(position).getColor(), holder.mColorView.getHeight() == 0 ? 0 : holder.mColorView.getHeight() / 2, 0, null);
                    holder.mAddSection.setImageResource(R.drawable.checked);
                } else {
                    holder.mColorView.hide(0, 0, getResources().getColor(R.color.lightGrayOne), 0, 0, null);
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
                    holder.mAddSection.setImageResource(R.drawable.addbutton);
                }

                Glide.with(mActivity)
                        .load(R.drawable.scratch_bcg)
                        .into(holder.mScratchBcg);

                // The tag carries the section id, which onItemClicked matches against mItemList.
                // The placeholder tile is tagged "0" instead.
                holder.itemView.setTag(mItemList.get(position).getId());

            }

        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public ImageView mImage;
            public TextView mImageText;
            public ImageView mAddSection;
            public RevealViewColor mColorView;
            public ImageView mScratchBcg;

            /**
             * Binds the child views of one tile and registers the adapter's grab-handle id with
             * DragItemAdapter. Long-click is turned off on the item view itself.
             */
            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mAddSection = (ImageView) itemView.findViewById(R.id.sectionAdd);
                mColorView = new RevealViewColor(mActivity);
                mColorView = (RevealViewColor) itemView.findViewById(R.id.reveal);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
            }

            @Override
            public void onItemClicked(View view) {

                // The tag is cast to String, so every tile must carry a String id or the "0" tag.
                if (((String) view.getTag()).equals("0")) {

                    AppController.logUserAction("Open Create custom section layout");

                    addSectionCont.setVisibility(View.VISIBLE);
                    addSectionCont.startAnimation(animationUp);

                    actionBarTitle.setText("Create New Section");
                    actionBarTitle.startAnimation(animationUp);

                    // Simulates a tap on one of the first seven color tiles, chosen at random from
                    // 0 to 6, so colorsCont needs at least seven children. The tap runs
                    // OnColorLayoutClick, which sets the chosen color and the preview.
                    colorsCont.getChildAt(new Random().nextInt(7)).performClick();

                    Handler handler = new Handler();
                    // Focus and the soft keyboard are requested 100 ms after the form is made
                    // visible.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            sectionNameAdd.requestFocus();
                            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(sectionNameAdd, InputMethodManager.SHOW_IMPLICIT);

                        }
                    }, 100);

                } else{

                    AppController.logUserAction("Select section to add");

                    // The loop starts at 1 to skip the placeholder at index 0.
                    for (int i = 1; i < mItemList.size(); i++) {

                        if (mItemList.get(i).getId().equals(view.getTag())) {

                            // A title that is already among the user's sections makes the tap do
                            // nothing. Because filterListOfNormalSections also lists the user's
                            // own sections, tapping one of those has no effect.
                            if (isSectionAlreadyAdded(mItemList.get(i).getTitle())) return;

                            ImageView mAddSection = (ImageView) view.findViewById(R.id.sectionAdd);
                            RevealViewColor mColorView = (RevealViewColor) view.findViewById(R.id.reveal);
                            // The reveal starts at the add button's position inside the color view
                            // and takes 340 ms.
                            Point point = AppHelper.getLocationInView(mColorView, mAddSection);

                            // The flag is flipped and handleSectionId records the change, so the
                            // pending list and the tile's look stay in step.
                            if (!mItemList.get(i).isConnected()) {
                                mAddSection.setImageResource(R.drawable.checked);
                                mColorView.reveal(point.x, point.y, mItemList.get(i).getColor(), mAddSection.getHeight() / 2, 340, null);
                                mItemList.get(i).setConnected(true);
                                handleSectionId(mItemList.get(i), true);
                            } else {
                                mAddSection.setImageResource(R.drawable.addbutton);
                                mColorView.hide(point.x, point.y, getResources().getColor(R.color.lightGrayOne), 0, 340, null);
                                mItemList.get(i).setConnected(false);
                                handleSectionId(mItemList.get(i), false);
                            }
                        }

                    }


                }

            }

        }

    }

    /**
     * Styles the placeholder at index 0 as the create tile: a dark color view, a padded add icon,
     * a white padded background and the "0" tag that onItemClicked checks. It does nothing if the
     * activity is already destroyed.
     */
    private void createAddSectionListItem(NormalSectionsAdapter.ViewHolder holder) {
        if (AppController.checkIfActivityIsDestroyed(mActivity)) {
            return;
        }
        holder.mText.setText("Create New Section");
        holder.mImage.setImageResource(R.drawable.addbutton);
        holder.mImage.setPadding(20, 20, 20, 20);
        holder.mColorView.setBackgroundColor(getResources().getColor(R.color.darkColor));
        holder.mAddSection.setVisibility(View.INVISIBLE);

        Glide.with(mActivity)
                .load(R.drawable.scratch_bcg)
                .into(holder.mScratchBcg);

        int padding = (int) getResources().getDimension(R.dimen.line_height);
        holder.itemView.setPadding(padding, padding, padding, padding);
        holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
        holder.itemView.setTag("0");
    }

    /**
     * Adds the section on select, or removes entries with the same id on deselect. Then it shows
     * the bar if at least one is pending and the bar was hidden, or hides it when none remain. For
     * example, selecting A and B shows the bar once; deselecting A changes nothing visible;
     * deselecting B hides it.
     */
    private void handleSectionId(Section item, boolean isAdded) {

        if (isAdded) {

            sectionsToAdd.add(item);

        } else {

            for (int i = 0; i < sectionsToAdd.size(); i++)
                if (sectionsToAdd.get(i).getId().equals(item.getId()))
                    sectionsToAdd.remove(i);

        }

        if (sectionsToAdd.size() > 0 && addSectionsOptionsCont.getVisibility() == View.GONE) {

            addSectionsOptionsCont.setVisibility(View.VISIBLE);
            addSectionsOptionsCont.startAnimation(animationUp);

        } else if (sectionsToAdd.size() == 0) {

            addSectionsOptionsCont.setVisibility(View.GONE);
            addSectionsOptionsCont.startAnimation(animationDown);

        }

    }

    /**
     * Shows the social-section grid, built like NormalSectionsAdapter but with no placeholder
     * tile.
     */
    public class SocialSectionsAdapter extends DragItemAdapter<Section, SocialSectionsAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;
        private int lastPosition = -1;

        public SocialSectionsAdapter(ArrayList<Section> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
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
        public SocialSectionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new SocialSectionsAdapter.ViewHolder(view);
        }

        //set animation when scrolling
        private void setAnimation(View viewToAnimate, int position) {
            // we should animate item only when scrolled
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), AppHelper.getRecyclerViewAnimation());
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

        @Override
        public void onBindViewHolder(SocialSectionsAdapter.ViewHolder holder, final int position) {
            super.onBindViewHolder(holder, position);

            String text = mItemList.get(position).getTitle();
            holder.mText.setText(text);

            //icon of the section
            if (mItemList.get(position).getClassName() != null) {
                holder.mImage.setVisibility(View.VISIBLE);
                holder.mImageText.setVisibility(View.GONE);
                Glide.with(mActivity)
                        .load(mItemList.get(position).getSideIcon())
                        .into(holder.mImage);
            } else {
                holder.mImage.setVisibility(View.GONE);
                holder.mImageText.setVisibility(View.VISIBLE);
                holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
            }

            if (mItemList.get(position).isConnected()) {
                // Duration 0 paints the connected color at once, with a radius of half the view's
                // current height.
                holder.mColorView.reveal(0, 0, mItemList.get(position).getColor(), holder.mColorView.getHeight() / 2, 0, null);
                holder.mAddSection.setImageResource(R.drawable.checked);
            } else {
                holder.mColorView.hide(0, 0, getResources().getColor(R.color.lightGrayOne), 0, 0, null);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
                holder.mAddSection.setImageResource(R.drawable.addbutton);
            }

            Glide.with(mActivity)
                    .load(R.drawable.scratch_bcg)
                    .into(holder.mScratchBcg);

            // The section id set as the tag is what onItemClicked looks for.
            holder.itemView.setTag(mItemList.get(position).getId());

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
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mAddSection = (ImageView) itemView.findViewById(R.id.sectionAdd);
                mColorView = new RevealViewColor(mActivity);
                mColorView = (RevealViewColor) itemView.findViewById(R.id.reveal);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
            }

            @Override
            public void onItemClicked(View view) {

                AppController.logUserAction("Select Twitter to be added");

                // Scans from index 0 because this list has no placeholder. A tile whose title is
                // already among the user's sections is ignored, as in the normal grid.
                for (int i = 0; i < mItemList.size(); i++) {

                    if (mItemList.get(i).getId().equals(view.getTag())) {

                        if (isSectionAlreadyAdded(mItemList.get(i).getTitle())) return;

                        ImageView mAddSection = (ImageView) view.findViewById(R.id.sectionAdd);
                        RevealViewColor mColorView = (RevealViewColor) view.findViewById(R.id.reveal);
                        Point point = AppHelper.getLocationInView(mColorView, mAddSection);

                        if (!mItemList.get(i).isConnected()) {
                            mAddSection.setImageResource(R.drawable.checked);
                            mColorView.reveal(point.x, point.y, mItemList.get(i).getColor(), mAddSection.getHeight() / 2, 340, null);
                            mItemList.get(i).setConnected(true);
                            handleSectionId(mItemList.get(i), true);
                        } else {
                            mAddSection.setImageResource(R.drawable.addbutton);
                            mColorView.hide(point.x, point.y, getResources().getColor(R.color.lightGrayOne), 0, 340, null);
                            mItemList.get(i).setConnected(false);
                            handleSectionId(mItemList.get(i), false);
                        }

                    }

                }

            }

        }

    }

    /**
     * Case-sensitive exact title match against mItemArray, so every stored section needs a
     * non-null title. Callers return early on true.
     */
    private boolean isSectionAlreadyAdded(String sectionName) {

        for (Section section : mItemArray) {

            if (section.getTitle().equals(sectionName)) {
                return true;
            }

        }

        return false;

    }

    /**
     * Posts each pending section by id as its own request with a Bearer token, and the responses
     * arrive asynchronously.
     */
    private void addSections() {

        mProgressBar.setVisibility(View.VISIBLE);
        String host = ENDPOINT_STG;
        adapter_prod =  new RestAdapter.Builder().setEndpoint(host).setRequestInterceptor(new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Authorization", "Bearer " + getToken());
            }
        }).build();
        api_prod = adapter_prod.create(NewsTabApi.class);

        counter = 0;
        // The copy fixes the batch size used to detect completion. It also lets success callbacks
        // remove entries from sectionsToAdd without disturbing this loop.
        final ArrayList<Section> batch = new ArrayList<>(sectionsToAdd);
        for (final Section section : batch) {

            api_prod.addSection(section.getId(), new Callback<Section>() {
                @Override
                public void failure(RetrofitError arg0) {
                    AppController.logError("post_section", arg0);
                    mProgressBar.setVisibility(View.GONE);
                    AppController.showToast("Something went wrong", mActivity);
                }

                @Override
                public void success(final Section nested, Response resp) {

                    if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                        return;
                    }

                    counter ++;
                    // Only sections that succeed leave sectionsToAdd, so after a failure the
                    // failed ones stay pending.
                    sectionsToAdd.remove(section);

                    if (nested != null) {

                        nested.setConnected(true);
                        nested.setSideIcon(section.getSideIcon());
                        // When several responses succeed, the last one to arrive sets the selected
                        // category.
                        SectionsViewPager.setCategorySelected(nested.getTitle());
                        SectionsViewPager.setCategorySelectedId(nested.getId());
                        // The returned section goes in at index 2, so mItemArray must already hold
                        // at least two sections, or add throws IndexOutOfBoundsException.
                        mItemArray.add(2, nested);
                        AppController.addSection(nested);

                    }

                    // Wrap-up runs only once the number of successful responses equals the batch
                    // size. After any failure, the bar stays up and sectionsToAdd keeps the
                    // sections that were not added.
                    if (counter == batch.size()) {

                        addSectionsOptionsCont.setVisibility(View.GONE);
                        addSectionsOptionsCont.startAnimation(animationDown);

                        counter = 0;

                        showToastWithButton("New " + (batch.size() > 1 ? "sections" : "section") + " successfully added");
                        // The toast text uses the batch size for the plural. For example, 3
                        // pending gives "New sections successfully added" and 1 gives
                        // "New section successfully added".
                        sectionsToAdd.clear();
                        mProgressBar.setVisibility(View.GONE);
                        saveSections();
                        saveAllSections();

                    }

                    // These three calls run after every successful response, not only when the
                    // batch is complete.
                    AppController.postNewSectionsOrder();
                    AppController.setShouldRefreshDashboard(true);
                    AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_SECTION");

                }
            });

        }
    }

    /**
     * Sends one request to create a custom section. On success it hides the form and the progress
     * bar, then treats the response as a new section unless the check below fails.
     */
    private void addCustomSection(final AddCustomSectionRequest addCustomSectionRequest) {
        String host = ENDPOINT_STG;
        adapter_prod = new RestAdapter.Builder().setEndpoint(host)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + getToken());
                    }
                }).build();
        api_prod = adapter_prod.create(NewsTabApi.class);

        api_prod.addNewSection(addCustomSectionRequest, new Callback<Section>() {
            @Override
            public void failure(RetrofitError arg0) {
                AppController.logError("post_custom_section", arg0);
                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong", mActivity);
            }

            @Override
            public void success(Section nested, Response resp) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                addSectionCont.setVisibility(View.GONE);
                addSectionCont.startAnimation(animationDown);
                mProgressBar.setVisibility(View.GONE);
                // The response is not treated as a new section when it is null, has a null title,
                // or has an id starting with "00000000" and no class name. In that case the server
                // message is shown, and any user section whose title matches the requested name,
                // ignoring case, becomes the selected category. This branch calls getId whenever
                // the title is non-null, so the id must be non-null too.
                if (nested == null || nested.getTitle() == null ||
                        ( nested.getId().startsWith("00000000") && nested.getClassName() == null)) {
                    showToastWithButton(nested == null ? "Something went wrong" : nested.getMessage());
                    for (int i = 0; i < mItemArray.size(); i++) {
                        if (mItemArray.get(i).getTitle().toLowerCase().equals(addCustomSectionRequest.Name.toLowerCase())) {
                            SectionsViewPager.setCategorySelected(mItemArray.get(i).getTitle());
                            SectionsViewPager.setCategorySelectedId(mItemArray.get(i).getId());
                            AppController.setShouldRefreshDashboard(true);
                        }
                    }
                    return;
                }

                // The stored InitialData gets the section at index 2 only if checkIfUserDataIsSafe
                // passes, but the data is saved either way.
                InitialData initialData = AppController.loadInitialData();
                if (AppController.checkIfUserDataIsSafe(initialData))
                    initialData.getUser().getSections().add(2, nested);
                AppController.saveInitialData(initialData);

                mItemArray.add(2, nested);
                SectionsViewPager.setCategorySelected(nested.getTitle());
                SectionsViewPager.setCategorySelectedId(nested.getId());

                mItemArrayAll.add(nested);
                // Index 1 puts the new tile right after the create tile at index 0.
                listOfNormalSections.add(1, nested);
                normalSectionsAdapter.notifyDataSetChanged();

                saveSections();
                saveAllSections();

                AppController.postNewSectionsOrder();
                showToastWithButton("New section successfully added");
                AppController.setShouldRefreshDashboard(true);
                AnalyticsHelper.createEvent(getActivity(), "USER_ADDED_SECTION");

            }
        });

    }


    /**
     * Hides the soft keyboard using the token of the view that currently has focus; it does
     * nothing when no view has focus.
     */
    private void hideKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * loadSections, saveSections, loadAllSections and saveAllSections delegate to AppController.
     * The save methods write back whatever the two arrays hold at the time of the call.
     */
    private ArrayList<Section> loadSections() {

        return AppController.getSections();

    }

    private void saveSections() {

        AppController.setSections(mItemArray);

    }

    private ArrayList<Section> loadAllSections() {

        return AppController.getAllSections();

    }

    private void saveAllSections() {

        AppController.setAllSections(mItemArrayAll);

    }

    /**
     * Reads the token under key "tokenkey" from the private preferences file "TokenKey" and
     * returns the default value when the key is absent.
     */
    private String getToken() {

        SharedPreferences prefs = mActivity.getSharedPreferences("TokenKey", Context.MODE_PRIVATE);
        String token = prefs.getString("tokenkey", "");

        return token;

    }

    public NormalSectionsAdapter getNormalSectionsAdapter() {
        return normalSectionsAdapter;
    }

    public LinearLayout getAddSectionCont() {
        return addSectionCont;
    }

    /**
     * Each constant's position in values() is its page index: SECTIONS is page 0, whose layout
     * holds sectionsList, and ACCOUNTS is page 1, whose layout holds sectionsListAccount.
     */
    public enum CustomPagerEnum {

        SECTIONS(R.string.sections, R.layout.add_section_normal),
        ACCOUNTS(R.string.accounts, R.layout.add_section_account);

        private int mTitleResId;
        private int mLayoutResId;

        CustomPagerEnum(int titleResId, int layoutResId) {
            mTitleResId = titleResId;
            mLayoutResId = layoutResId;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getLayoutResId() {
            return mLayoutResId;
        }

    }

    /**
     * Inflates the layout of the enum constant at the requested position and adds it to the pager.
     * Because the view itself is returned as the page key, isViewFromObject can compare by
     * identity.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(customPagerEnum.getLayoutResId(), collection, false);
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return CustomPagerEnum.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CustomPagerEnum customPagerEnum = CustomPagerEnum.values()[position];
            return mContext.getString(customPagerEnum.getTitleResId());
        }

    }

    /**
     * Sets the message and a button that finishes the activity. If the toast is hidden, it fades
     * in and a hide is scheduled for 3000 ms later. If it is already showing, the pending hide is
     * cancelled and rescheduled, so repeated calls push the hide back. For example, calls at 0 ms
     * and 2000 ms hide it at 5000 ms.
     */
    public void showToastWithButton(String text) {

        if (AppController.checkIfActivityIsDestroyed(mActivity)) return;

        ((TextView)toastWithBtn.findViewById(R.id.textToShow)).setText(text);
        ((Button)toastWithBtn.findViewById(R.id.toastButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.logUserAction("Go back from add_content screen");
                mActivity.finish();
            }
        });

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
