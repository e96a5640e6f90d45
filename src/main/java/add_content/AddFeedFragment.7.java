package add_content;

import activities.AddContent;
import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import daltador.main.AppHelper;
import java.util.ArrayList;
import java.util.Random;

import model.AddCustomSectionRequest;
import model.FeedResponse;
import model.Section;

public class AddFeedFragment extends Fragment {

    //Main containers & interface elements
    LinearLayout navBarCont;
    SmoothProgressBar mProgressBar;
    Activity mActivity;
    ViewPager viewPager;
    LinearLayout popularFeedsCont;
    LinearLayout createTopicCont;
    RelativeLayout regionFlag;
    Button addFeedToSection;
    LinearLayout sectionsListCont;
    RecyclerView sectionsRecycler;
    EditText searchBox;
    ImageView cancelSearchIcon;
    TextView actionBarTitle;
    ImageView editTitleIcon;
    EditText editFeedTitleBox;
    Runnable showToast;

    //Section lists
    ArrayList<Section> mItemArray = new ArrayList<>();

    //Used when adding feed to section
    FeedResponse feedToAddToSection;

    //Custom section form
    LinearLayout addSectionCont;
    LinearLayout colorOfTheSection;
    LinearLayout colorsCont;
    TextView sectionInitials;
    EditText sectionNameAdd;

    String chosenColorForSection;
    ArrayList<String> mColors = new ArrayList<>();
    Animation animationUp;
    Animation animationDown;

    //Twitter specific variables
    boolean isAddingTwitterFeed;

    //Progress bar of the popular feeds
    SmoothProgressBar mProgressBarPopular;


    public class OnAddFeedToSection implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Add feed to section");
            addFeedToSection(false);
        }

    }


    /**
     * Cancel adding feed to section
     */
    public class OnCancelAddFeedToSection implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            AppController.logUserAction("Cancel adding feed to section");
            sectionsListCont.setVisibility(View.GONE);
            sectionsListCont.startAnimation(animationDown);
            // The add button stays disabled until a section list is shown again.
            addFeedToSection.setEnabled(false);
            editTitleIcon.setVisibility(View.GONE);
            editFeedTitleBox.setVisibility(View.GONE);
            cancelSearchIcon.setVisibility(View.GONE);
            actionBarTitle.setVisibility(View.VISIBLE);
            actionBarTitle.setText("New Feed");
            // If the topic form is still open under the section list, the region flag and the
            // "Create Google Alert" title come back. Otherwise the flag is hidden with INVISIBLE,
            // which keeps its space in the layout.
            if(createTopicCont.getVisibility() == View.VISIBLE){
                regionFlag.setVisibility(View.VISIBLE);
                regionFlag.startAnimation(animationUp);
                actionBarTitle.setText("Create Google Alert");
            } else {
                regionFlag.setVisibility(View.INVISIBLE);
            }
            hideKeyboard();
        }
    }
    

    /**
     * User clicks on the color of the section
     */
    private class OnColorLayoutClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Pick color for custom section");
            // Assumes colorsCont has at least mColors.size() children.
            for (int i = 0; mColors.size() > i; i++) {
                colorsCont.getChildAt(i).setPadding(0, 0, 0, 0);
            }
            // The tapped swatch's tag is its index in both mColors and colorsCont, so the two must
            // stay in the same order. All swatches lose their padding first, so only the chosen
            // one shows the 10px highlight.
            colorsCont.getChildAt((Integer) view.getTag()).setPadding(10, 10, 10, 10);
            //Change the color of the section
            chosenColorForSection = mColors.get((Integer) view.getTag());
            colorOfTheSection.setBackgroundColor(Color.parseColor(chosenColorForSection));
        }
    }


    /**
    * Click to create custom section
    */
    private class OnCreateCustomSectionClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Create custom section");

            // Accepted names are 2 to 29 characters long. A name of 0 or 1 characters, or of 30 or
            // more, only shows a toast.
            if (sectionNameAdd.getText().toString().length() < 2) {
                AppController.showToast("Section name has to contain more than one character", mActivity);
            } else if (sectionNameAdd.getText().toString().length() > 29) {
                AppController.showToast("Section name is too long", mActivity);
            } else {
                //Display progress bar, create a call to add custom section
                mProgressBar.setVisibility(View.VISIBLE);
                hideKeyboard();
                // With no color picked, the third color is the default, so mColors needs at least
                // three entries.
                addCustomSection(new AddCustomSectionRequest(chosenColorForSection == null ? mColors.get(2) : chosenColorForSection, sectionNameAdd.getText().toString()));
                //Reset section form
                sectionNameAdd.setText("");
            }
        }
    }


    /**
     * Click cancel adding custom section
     */
    private class OnCancelAddingTheSectionClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Cancel adding custom section");
            addSectionCont.setVisibility(View.GONE);
            addSectionCont.startAnimation(animationDown);
            // Restores the feed's title in the action bar, so feedToAddToSection must be set
            // before this form can be cancelled.
            actionBarTitle.setText(feedToAddToSection.title);
            sectionNameAdd.setText("");
            // The edit-title icon was made INVISIBLE when the form opened, and is shown again
            // here.
            editTitleIcon.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }


    /**
     * Typing into section name box, display the first two characters of the custom section
     */
    public class OnCustomSectionBoxChange implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Initials appear only once two characters exist, e.g. "World" shows "Wo". A single
            // character clears them.
            if (s.length() > 1) {
                sectionInitials.setText(s.toString().substring(0, 2));
            } else {
                sectionInitials.setText("");
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * ADAPTER
     */
    public class AddToSectionAdapter extends DragItemAdapter<Section, AddToSectionAdapter.ViewHolder> {

        private int mLayoutId;
        private int mGrabHandleId;

        public AddToSectionAdapter(ArrayList<Section> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
            super(dragOnLongPress);
            mLayoutId = layoutId;
            mGrabHandleId = grabHandleId;

            setHasStableIds(true);
            setItemList(list);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so a holder is never reused for another
            // position. The special first row's setup cannot leak into section rows.
            return position;
        }

        @Override
        public AddToSectionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddToSectionAdapter.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Position 0 is the "create section" entry rather than a real section.
            if (position == 0) {
                createAddSectionListItem(holder);
            } else {
                //Customise list item
                String text = mItemList.get(position).getTitle();
                holder.mText.setText(text);

                //Format the image depending if we have symbol to diplay or icon
                if ((mItemList.get(position).getIconUrl() != null && !mItemList.get(position).getIconUrl().equals(""))
                        && !mItemList.get(position).getIconUrl().contains("Google_News_Logo")) {
                    holder.mImage.setVisibility(View.VISIBLE);
                    int padding = (int) getResources().getDimension(R.dimen.side_menu_publisher_icon_padding);
                    holder.mImage.setPadding(padding, padding, padding, padding);
                    holder.mImageText.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(mItemList.get(position).getIconUrl()).into(holder.mImage);
                } else if (mItemList.get(position).getClassName() != null) {
                    holder.mImage.setVisibility(View.VISIBLE);
                    holder.mImageText.setVisibility(View.GONE);
                    holder.mImage.setImageResource(mItemList.get(position).getSideIcon());
                } else {
                    holder.mImage.setVisibility(View.GONE);
                    holder.mImageText.setVisibility(View.VISIBLE);
                    // The title needs at least two characters here, or substring throws.
                    holder.mImageText.setText(mItemList.get(position).getTitle().substring(0, 2));
                }

                // Unselected rows get a transparent background with the scratch texture. The
                // selected row is filled with its section's color.
                if (!mItemList.get(position).isSelected()) {
                    holder.mItemCont.setBackgroundResource(R.color.tw__transparent);
                    Glide.with(mActivity).load(R.drawable.scratch_bcg).into(holder.mScratchBcg);
                } else {
                    holder.mItemCont.setBackgroundColor(mItemList.get(position).getColor());
                }
                // The tag holds the position, which onItemClicked reads back to find the tapped
                // section.
                holder.itemView.setTag(position);
                setSectionSelection(holder.itemView, mItemList.get(position).isSelected(), mItemList);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so with stable ids an item's id changes whenever the list order
            // changes.
            return position;
        }

        public class ViewHolder extends DragItemAdapter.ViewHolder {
            public TextView mText;
            public TextView mImageText;
            public ImageView mImage;
            public ImageView mScratchBcg;
            public RelativeLayout mItemCont;

            public ViewHolder(final View itemView) {
                super(itemView, mGrabHandleId);
                // Rows do not react to long presses.
                itemView.setLongClickable(false);
                mText = (TextView) itemView.findViewById(R.id.sectionText);
                mImageText = (TextView) itemView.findViewById(R.id.sectionImageText);
                mImage = (ImageView) itemView.findViewById(R.id.sectionImage);
                mItemCont = (RelativeLayout) itemView.findViewById(R.id.item_cont);
                mScratchBcg = (ImageView) itemView.findViewById(R.id.scratch_bcg);
            }

            @Override
            public void onItemClicked(View view) {
                // A tag of 0 opens the new-section form; any other tag selects that section.
                int tag = (int) view.getTag();
                if (tag == 0) {
                    AppController.logUserAction("Create custom section");
                    // The swatches are built here, before the random click below looks one up.
                    createColorsContainer(addSectionCont);
                    addSectionCont.setVisibility(View.VISIBLE);
                    addSectionCont.startAnimation(animationUp);
                    actionBarTitle.setText("Create New Section");
                    cancelSearchIcon.setVisibility(View.GONE);
                    editTitleIcon.setVisibility(View.INVISIBLE);
                    actionBarTitle.setVisibility(View.VISIBLE);
                    editFeedTitleBox.setVisibility(View.GONE);

                    //Pick random color by default
                    int item = new Random().nextInt(7);
                    colorsCont.getChildAt(item).performClick();

                    // Focus and the soft keyboard wait 100 ms, until after the form has been made
                    // visible and its animation has started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sectionNameAdd.requestFocus();
                            InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(sectionNameAdd, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                } else {
                    AppController.logUserAction("Select section to add feed");
                    // Single selection: only the section whose id matches the tapped row is marked
                    // selected, and every other one is cleared. The result is saved and the whole
                    // list is redrawn.
                    for(int i = 0; i< mItemArray.size(); i++) {
                        if(mItemList.get(tag).getId().equals(mItemArray.get(i).getId())) {
                            //Section selected
                            mItemArray.get(i).setIsSelected(true);
                        } else {
                            mItemArray.get(i).setIsSelected(false);
                        }
                    }

                    saveSections();
                    sectionsRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Keeps the feed URL given at construction and opens it in the browser on click.
     */
    public class OnFeedUrlClick implements View.OnClickListener {

        String mFeedUrl;

        public OnFeedUrlClick(String feedUrl) {
            mFeedUrl = feedUrl;
        }

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Preview feed in browser");
            AppHelper.openUrlInBrowser(mActivity, mFeedUrl);
        }
    }


    /**
     * Click on an item of the navigation menu
     */
    public class FeedsFragmentNavigation implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Every navigation click first resets the search hint and leaves Twitter mode,
            // whichever branch runs after.
            searchBox.setHint("Search publisher, domain or topic");
            isAddingTwitterFeed = false;
            switch(v.getId()){
                case R.id.navMenu3:
                    navBarCont.setVisibility(View.GONE);
                    // The popular-feeds progress bar is looked up inside the pager each time this
                    // item is chosen, then initialised.
                    mProgressBarPopular = (SmoothProgressBar) viewPager.findViewById(R.id.progressBarPopular);
                    AppHelper.initializeProgressBar(getResources(), mProgressBarPopular, getActivity());
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    viewPager.setCurrentItem(0);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu4:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    regionFlag.setVisibility(View.VISIBLE);
                    regionFlag.startAnimation(animationUp);
                    // Page 1 is the only pager page that also shows the region flag.
                    viewPager.setCurrentItem(1);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu5:
                    initializeKeywordFeedCont();
                    break;
                case R.id.navMenu6:
                    initializeImportRssUrlCont();
                    break;
                case R.id.navMenu7:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    viewPager.setCurrentItem(2);
                    actionBarTitle.setText("New Feed");
                    break;
                case R.id.navMenu8:
                    initializeLocationFeedCont();
                    break;
                case R.id.navMenu9:
                    initializeImportOpmlCont();
                    break;
                case R.id.navMenu10:
                    initializeExportOpmlCont();
                    break;
                case R.id.navMenu11:
                    ((AddContent)getActivity()).gotoSections();
                    break;
                case R.id.navMenu12:
                    //Show Twitter feeds if the account is connected, otherwise connect it
                    if (AppController.checkIfSocialAccountIsConnected(2)) {
                        initializeTwitterFeedsCont();
                    } else {
                        connectToTwitter();
                    }
                    break;
                // Unknown ids fall back to page 0, like navMenu3 but without the progress bar
                // setup or a title change.
                default:
                    navBarCont.setVisibility(View.GONE);
                    popularFeedsCont.setVisibility(View.VISIBLE);
                    popularFeedsCont.startAnimation(animationUp);
                    viewPager.setCurrentItem(0);
                    break;
            }
        }
    }

}
