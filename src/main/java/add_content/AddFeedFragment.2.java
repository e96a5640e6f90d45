package add_content;

import activities.AddContent;
import activities.AppController;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import dashboard.SectionsViewPager;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import daltador.main.AppHelper;
import daltador.main.ApplicationEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import model.FeedResponse;
import model.FeedsResponse;
import model.RssSearchResponse;
import model.Section;
import model.SectionsAndFeedsToDiscard;
import model.SectionsAndFeedsToDiscardInner;
import model.SubSection;
import model.TwitterSearchTag;

import ralvato.NewsTabApi;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen for adding feeds. It searches feeds by query or URL and pages the results into
 * feedsRecycler. It also builds a custom section with a colour and creates a Google News location
 * feed. It handles OPML export, discarding an OPML import, and connecting a Twitter account.
 */
public class AddFeedFragment extends Fragment {

    Activity mActivity;
    Animation animationUp;
    Button saveSection;
    Button cancelAddingTheSection;
    Button addFeedToSection;
    Button createLocationFeed;
    LinearLayout feedsListCont;
    LinearLayout addSectionCont;
    LinearLayout sectionsListCont;
    LinearLayout colorsCont;
    SmoothProgressBar mProgressBar;
    LinearLayout colorOfTheSection;
    Runnable showToast;
    RecyclerView feedsRecycler;
    TextView errorLocation;
    TextView actionBarTitle;
    FeedResponse feedToAddToSection;
    RssSearchResponse feedToAddToSectionTopic;
    String selectedFeed;
    RelativeLayout selectedFileCont;

    EditText sectionNameAdd;
    EditText locationFeedTitle;
    EditText location;
    EditText editFeedTitleBox;
    TextView searchLabel;

    RelativeLayout regionFlag;
    TextView sectionInitials;
    ArrayList<Section> mItemArray = new ArrayList<>();
    ArrayList<Section> mItemArrayBeforeOpmlImport = new ArrayList<>();
    ArrayList<Section> mItemArrayAllBeforeOpmlImport = new ArrayList<>();
    ArrayList<FeedResponse> feedsArray = new ArrayList<FeedResponse>();
    NewsTabApi api_stg;
    NewsTabApi api_stg_auth;
    ImageView editTitleIcon;
    ArrayList<String> mColors = new ArrayList<String>();
    FeedsAdapter feedsAdapter;

    Button importOpmlFile;
    Button importOpmlToNewstab;

    TwitterAuthClient mTwitterAuthClient;

    /**
     * Set back to true each time a page of results is appended to feedsArray.
     */
    boolean loading = true;

    /**
     * Closes the new-section panel and puts back the title of the feed being added.
     * feedToAddToSection must already be set when this runs.
     */
    private class OnCancelAddingTheSectionClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AppController.logUserAction("Cancel adding custom section");

            addSectionCont.setVisibility(View.GONE);
            addSectionCont.startAnimation(animationDown);
            actionBarTitle.setText(feedToAddToSection.title);
            sectionNameAdd.setText("");
            editTitleIcon.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    private class OnColorLayoutClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Pick color for custom section");

            // Clear the highlight on every swatch first, so only one swatch is ever marked.
            for (int i = 0; mColors.size() > i; i++) {
                colorsCont.getChildAt(i).setPadding(0, 0, 0, 0);
            }

            // The tag is the swatch's index in mColors, set in createColorsContainer. Padding the
            // outer swatch by 10 px shows its lighter shade as a frame around the inner full
            // colour.
            colorsCont.getChildAt((int)v.getTag()).setPadding(10,10,10,10);
            chosenColorForSection = mColors.get((int)v.getTag());
            colorOfTheSection.setBackgroundColor(Color.parseColor(chosenColorForSection));
        }
    }

    public class OnCustomSectionBoxChange implements TextWatcher {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Initials are the first two characters once at least two are typed: "Sports" gives
            // "Sp". One character or an empty box clears them.
            if (s.length() > 1) {
                sectionInitials.setText(s.toString().substring(0, 2));
            } else {
                sectionInitials.setText("");
            }
        }
    }

    /**
     * skipRecord is the offset of the page asked for, and 0 means the first page. Only the first
     * page shows the empty toast and resets the title. isTopicFeed also starts a Google News
     * lookup for the query.
     */
    private void getFeeds(final String query, int categoryId, final int skipRecord, int isMain, final boolean isTopicFeed) {
        this.mProgressBar.setVisibility(View.VISIBLE);
        initializeCommonAdapter();
        this.api_stg.getFeedsByQuery(query, categoryId, skipRecord, isMain, new Callback<FeedsResponse>() {
            @Override
            public void success(FeedsResponse feedsResponse, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                // An empty list counts as no results only for non-topic searches. A topic search
                // with no feeds still goes on to the Google News lookup.
                if (feedsResponse == null || feedsResponse.getFeeds() == null || (feedsResponse.getFeeds().size() == 0 && !isTopicFeed)) {
                    // The toast is shown only for the first page, so an empty later page ends
                    // paging without a message.
                    if (skipRecord == 0) {
                        AppController.showToast("There are no active feeds for this publisher", mActivity);
                    }
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (isTopicFeed) {
                        // Capitalise the first letter only: "sports" becomes "Sports". A
                        // one-character query is uppercased whole, and an empty query stays empty.
                        String g1 = query.length() > 1 ? query.substring(0, 1).toUpperCase() + query.substring(1) : query.toUpperCase();
                        getGoogleNewsFeeds(g1, AppController.getUserGoogleNewsEditionCode());
                    }

                    mProgressBar.setVisibility(View.GONE);
                    if (skipRecord == 0) {
                        regionFlag.setVisibility(View.INVISIBLE);
                        actionBarTitle.setText("New Feed");
                    }

                    if (feedsResponse.getFeeds().size() != 0) {
                        loading = true;
                        feedsArray.addAll(feedsResponse.getFeeds());

                        // While the accumulated list is under 21 items on a tablet or 11 on a
                        // phone, it is treated as the first page and a new adapter is built over
                        // it. Past that, the existing adapter is told about the insert.
                        int pageLimit = AppController.isTablet() ? 21 : 11;
                        if (feedsArray.size() < pageLimit) {
                            feedsListCont.setVisibility(View.VISIBLE);
                            feedsListCont.startAnimation(animationUp);

                            feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                            feedsRecycler.setAdapter(feedsAdapter);
                        } else {

                            // The insert start is the size rounded down to a multiple of 10: with
                            // 25 items it is 20.
                            feedsAdapter.notifyItemRangeInserted(feedsArray.size() - feedsArray.size() % 10, feedsArray.size());

                        }
                    }

                    // The result count in the label is refreshed only while fewer than 10 feeds
                    // are listed.
                    if (feedsArray.size() < 10) {
                        searchLabel.setText("Results for " + selectedFeed + " (" + feedsArray.size() + " feeds):");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_feeds_by_query", error);
                AppController.showToast("Something went wrong", mActivity);
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }

    /**
     * A null response is ignored. A failure is only logged, with no toast and no change to the
     * progress bar.
     */
    private void getFeedByUrl(String feedUrl) {
        initializeCommonAdapter();
        this.api_stg.getByFeedUrl(feedUrl, new Callback<FeedsResponse>() {
            @Override
            public void success(FeedsResponse feedsResponse, Response response) {
                if (AppController.checkIfActivityIsDestroyed(mActivity)) {
                    return;
                }
                if (feedsResponse == null) {
                    return;
                }
                if (feedsResponse.getFeeds().size() != 0) {
                    loading = true;
                    feedsArray.addAll(feedsResponse.getFeeds());

                    // The first page creates the adapter, later pages are appended to it
                    if (feedsArray.size() < (AppController.isTablet() ? 21 : 11)) {
                        feedsListCont.setVisibility(View.VISIBLE);
                        feedsListCont.startAnimation(animationUp);

                        feedsAdapter = new FeedsAdapter(feedsArray, R.layout.feeds_list_item_add, R.id.feed_layout_add, true);
                        feedsRecycler.setAdapter(feedsAdapter);
                    } else {
                        // Assumes pages of 10: with 30 items the insert starts at 20.
                        feedsAdapter.notifyItemRangeInserted(feedsArray.size() - 10, feedsArray.size());
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_by_feed_url", error);
            }
        });
    }

    private void createAddSectionListItem(AddToSectionAdapter.ViewHolder mHolder) {
        mHolder.mText.setText("New Section");
        mHolder.mText.setTextColor(getResources().getColor(R.color.lightBlue));

        mHolder.mImageText.setVisibility(View.GONE);
        mHolder.mImage.setImageResource(R.drawable.addbuttonblue);
        mHolder.mItemCont.setBackgroundResource(R.color.dark2Color);

        Glide.with(mActivity)
                .load(R.drawable.scratch_bcg)
                .into(mHolder.mScratchBcg);

        mHolder.mImage.setPadding(20, 20, 20, 20);

        // Integer tag 0 marks this row as the "New Section" entry rather than a real section.
        mHolder.itemView.setTag(0);
    }

    private void createTopicFeedItem(PopularTopicsAdapter.ViewHolder mHolder) {

        mHolder.mText.setText("Create Google Alert");
        mHolder.mText.setPadding(0, 0, 0, 0);
        mHolder.sectionImage.setImageResource(R.drawable.addbutton);
        mHolder.sectionImage.setPadding(20, 20, 20, 20);

        Glide.with(mActivity)
                .load(R.drawable.scratch_bcg)
                .into(mHolder.mScratchBcg);

        mHolder.mBackground.setVisibility(View.VISIBLE);
        mHolder.mBackground.setBackgroundColor(getResources().getColor(R.color.darkColor));
        mHolder.mPoweredByGoogle.setVisibility(View.VISIBLE);

        int largePadding = (int) getResources().getDimension(R.dimen.line_height);
        mHolder.itemView.setPadding(largePadding, largePadding, largePadding, largePadding);
        mHolder.itemView.setBackgroundColor(getResources().getColor(R.color.white));

        // This tag is the String "0", not the Integer 0 used for the new-section row, so a check
        // on it must compare strings.
        mHolder.itemView.setTag("0");
    }

    private void createAddSectionLayout(View rootView) {
        addSectionCont = (LinearLayout) rootView.findViewById(R.id.addSectionCont);
        colorOfTheSection = (LinearLayout) rootView.findViewById(R.id.colorOfTheSection);

        cancelAddingTheSection = (Button) rootView.findViewById(R.id.cancelAddingTheSection);
        cancelAddingTheSection.setOnClickListener(new OnCancelAddingTheSectionClick());

        saveSection = (Button) rootView.findViewById(R.id.saveSection);
        saveSection.setOnClickListener(new OnCreateCustomSectionClick());

        sectionNameAdd = (EditText) rootView.findViewById(R.id.sectionNameAdd);
        sectionNameAdd.setTypeface(AppController.getLightFont());
        sectionNameAdd.setText("");
        sectionNameAdd.addTextChangedListener(new OnCustomSectionBoxChange());

        sectionInitials = (TextView) rootView.findViewById(R.id.sectioInitials);
    }

    /**
     * Builds the colour swatches only once. Later calls return at once because colorsCont is
     * already set.
     */
    private void createColorsContainer(LinearLayout rootView) {

        if (colorsCont == null) {
        } else {
            return;
        }

        colorsCont = (LinearLayout) rootView.findViewById(R.id.colorsCont);

        for (int i = 0; mColors.size() > i; i++) {
            LinearLayout color = new LinearLayout(mActivity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            color.setLayoutParams(param);

            LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)color.getLayoutParams();
            // Width 0 with weight 1 splits the row evenly among the swatches, with a 4 px gap on
            // each side.
            lparams.width = 0;
            lparams.weight = 1;
            lparams.leftMargin = 4;
            lparams.rightMargin = 4;

            // The outer view takes a lighter shade (factor 0.7) and the inner one the full colour.
            // A selected swatch's padding exposes the outer shade.
            color.setBackgroundColor(AppHelper.getLighterShade(Color.parseColor(mColors.get(i)), 0.7f));

            LinearLayout color2 = new LinearLayout(mActivity);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            color2.setLayoutParams(param2);
            color2.setBackgroundColor(Color.parseColor(mColors.get(i)));
            color.addView(color2);

            color.setOnClickListener(new OnColorLayoutClick());
            color.setTag(i);

            colorsCont.addView(color);
        }

        // The preview starts on mColors index 2, so mColors needs at least three entries. Every
        // entry must be a string Color.parseColor accepts, or it throws IllegalArgumentException.
        colorOfTheSection.setBackgroundColor(Color.parseColor(mColors.get(2)));
    }

    /**
     * Marks the tag as added when a non-null Twitter subsection has the exact, case-sensitive
     * title. It never clears an existing added flag.
     */
    private void checkIfTwitterFeedAlreadyAdded(TwitterSearchTag feedResponse) {
        Section twitterSection = AppController.getTwitterSection();

        // A profile picture URL starting with "#" marks a hashtag, giving "#name". Anything else
        // is treated as a user, giving "@name".
        String tagTitle = feedResponse.getProfilePictureUrl().startsWith("#") ? "#" + feedResponse.getUsername() : "@" + feedResponse.getUsername();
        for (int i = 0; i < twitterSection.getSubSections().size(); i++) {
            if (twitterSection.getSubSections().get(i) == null) {
                continue;
            }

            if (((SubSection) twitterSection.getSubSections().get(i)).getTitle().equals(tagTitle)) {
                feedResponse.setAdded(true);
            }
        }

    }

    /**
     * On failure the client is dropped, so the next attempt builds a fresh TwitterAuthClient.
     */
    private void connectToTwitter() {
        mProgressBar.setVisibility(View.VISIBLE);
        this.mTwitterAuthClient = new TwitterAuthClient();
        this.mTwitterAuthClient.authorize(this.mActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            public void success(Result<TwitterSession> result) {
                // The session is read from the session manager, not from the result, and its token
                // and secret are sent on with account type 2.
                TwitterSession session = (TwitterSession) Twitter.getSessionManager().getActiveSession();
                registerSocialAccount(session.getAuthToken().token, Long.toString(session.getUserId()), AppController.getUser_2().getFullName(), "http://unexpected123unexpected.png", session.getUserName(), 2, session.getAuthToken().secret, session.getUserName());
            }

            public void failure(TwitterException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mTwitterAuthClient = null;
            }
        });
    }

    /**
     * Writes the stream into the app-private "opml" directory, overwriting any file of the same
     * name. If that directory cannot be obtained, it returns without writing.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copy(InputStream in, String name) throws IOException {
        OutputStream out;
        ContextWrapper cw = new ContextWrapper(this.mActivity);
        File directory;
        try {
            directory = cw.getDir("opml", 0);
        } catch (NullPointerException e) {
            return;
        }
        if (directory == null) {
            return;
        }
        File d = new File(directory, name);
        out = new FileOutputStream(d);
        byte[] buffer = new byte[1024];
        while (true) {
            int read = in.read(buffer);
            // A read of 0 or -1 ends the copy and closes both streams.
            if (read > 0) {
                out.write(buffer, 0, read);
            } else {
                in.close();
                out.close();
                return;
            }
        }
    }

    private void generateOpmlFileToken() {
        // Runs only when storage permission is granted. Request code 2 ties the permission result
        // back to the export.
        if (isStoragePermissionGranted(2)) {
            initializeAuthAdapter();
            this.mProgressBar.setVisibility(View.VISIBLE);
            this.api_stg_auth.generateOpmlFileToken(new Callback<String>() {
                public void success(String response, Response s) {
                    String url = "";
                    try {
                        // The server token is URL-encoded because it goes into a query parameter.
                        url = ApplicationEnvironment.getEndpoint() + "/api/global/downloadOpmlFile?opmlToken=" + URLEncoder.encode(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription("Export Newstab OPML file");
                    request.setTitle("NewsTabOpml-" + AppController.getUser_2().getFullName() + "-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".opml");
                    request.allowScanningByMediaScanner();
                    // 1 is DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the
                    // notification stays after the download ends.
                    request.setNotificationVisibility(1);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "NewsTabOpml-" + AppController.getUser_2().getFullName() + "-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".opml");
                    ((DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                    mProgressBar.setVisibility(View.GONE);
                    AppController.showToast("File is stored into your Download folder", mActivity);
                }

                public void failure(RetrofitError error) {
                    mProgressBar.setVisibility(View.GONE);
                    AppController.showToast("Something went wrong.", mActivity);
                }
            });
        }
    }

    /**
     * On success, the section lists are restored from the snapshots taken before the import, and
     * the dashboard is flagged to refresh.
     */
    private void discardOpmlDataImport(SectionsAndFeedsToDiscard mSectionsAndFeedsToDiscard, final LinearLayout confirmImportCont) {
        initializeAuthAdapter();
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.api_stg_auth.discardOpmlDataImport(mSectionsAndFeedsToDiscard, new Callback<String>() {
            public void success(String sectionsAndFeedsToDiscard, Response response2) {
                mProgressBar.setVisibility(View.GONE);
                mItemArray = mItemArrayBeforeOpmlImport;
                AppController.setAllSections(mItemArrayAllBeforeOpmlImport);
                AppController.setSections(mItemArrayBeforeOpmlImport);
                AppController.setShouldRefreshDashboard(true);
                int secPos = 1;

                AddContentFragmentPagerAdapter mAdapter = (AddContentFragmentPagerAdapter) ((AddContent) mActivity).getViewPager().getAdapter();
                // The section page at index 1 may not have been created yet, so it is refreshed
                // only when registered.
                AddSectionFragment fragment = (AddSectionFragment) mAdapter.getRegisteredFragment(1);

                if (fragment != null) {
                    fragment.filterListOfNormalSections();
                    fragment.getNormalSectionsAdapter().notifyDataSetChanged();
                }

                // Select position 2 when there are more than two sections, otherwise position 1,
                // so at least two sections must exist. mItemArray and AppController.getSections()
                // were both just set to the same snapshot, so the size check matches the list
                // read.
                if (mItemArray.size() > 2) {
                    secPos = 2;
                }
                SectionsViewPager.setCategorySelected(((Section) AppController.getSections().get(secPos)).getTitle());
                SectionsViewPager.setCategorySelectedId(((Section) AppController.getSections().get(secPos)).getId());

                confirmImportCont.setVisibility(View.GONE);
                importOpmlFile.setVisibility(View.VISIBLE);
                importOpmlToNewstab.setVisibility(View.GONE);
                selectedFileCont.setVisibility(View.GONE);
            }

            public void failure(RetrofitError error) {
                mProgressBar.setVisibility(View.GONE);
                AppController.showToast("Something went wrong.", mActivity);
            }
        });
    }

    /**
     * Sections with source "New" are discarded whole. "Modified" sections keep their own feeds and
     * lose only those added from OPML. Other sources are left out of the request.
     */
    private void discardOpmlImport(LinearLayout confirmImportCont) {
        ArrayList<SectionsAndFeedsToDiscardInner> sectionsAndFeedsToDiscardInnerModel = new ArrayList<SectionsAndFeedsToDiscardInner>();
        for (int i = 0; this.mItemArray.size() > i; i++) {
            if (this.mItemArray.get(i).getSource().equals("New")) {
                SectionsAndFeedsToDiscardInner mSectionsAndFeedsToDiscardInner = new SectionsAndFeedsToDiscardInner();
                mSectionsAndFeedsToDiscardInner.setSectionId(this.mItemArray.get(i).getId());
                mSectionsAndFeedsToDiscardInner.setDiscardThisSection(true);
                sectionsAndFeedsToDiscardInnerModel.add(mSectionsAndFeedsToDiscardInner);

                // Local entries are removed here, before the discard request is sent to the
                // server.
                AppController.removeSection(this.mItemArray.get(i).getId());
            } else if (this.mItemArray.get(i).getSource().equals("Modified")) {
                SectionsAndFeedsToDiscardInner secInner = new SectionsAndFeedsToDiscardInner();
                secInner.setSectionId(this.mItemArray.get(i).getId());
                secInner.setDiscardThisSection(false);
                ArrayList<String> feedIds = new ArrayList<String>();
                for (int j = 0; this.mItemArray.get(i).getSubSections().size() > j; j++) {
                    if (((SubSection) this.mItemArray.get(i).getSubSections().get(j)).isAddedFromOpml()) {
                        feedIds.add(((SubSection) this.mItemArray.get(i).getSubSections().get(j)).getId());
                        AppController.removeFeed(((SubSection) this.mItemArray.get(i).getSubSections().get(j)).getId(), this.mItemArray.get(i).getId());
                    }
                }
                secInner.setFeedsToDiscard(feedIds);
                sectionsAndFeedsToDiscardInnerModel.add(secInner);
            }
        }
        SectionsAndFeedsToDiscard mSectionAndFeedsToDiscard = new SectionsAndFeedsToDiscard(sectionsAndFeedsToDiscardInnerModel);
        discardOpmlDataImport(mSectionAndFeedsToDiscard, confirmImportCont);
    }

    /**
     * Builds a Google News location feed from the two text boxes and shows the section list to add
     * it to.
     */
    private void createLocationFeed() {
        this.errorLocation.setVisibility(View.GONE);
        hideKeyboard();
        // Sections are reloaded so the list reflects any sections added or removed since the
        // screen opened.
        this.mItemArray = loadSections();
        initializeSectionsList();
        this.sectionsListCont.setVisibility(View.VISIBLE);
        this.sectionsListCont.startAnimation(this.animationUp);
        this.editTitleIcon.setVisibility(View.VISIBLE);
        this.editTitleIcon.startAnimation(this.animationUp);
        this.regionFlag.setVisibility(View.GONE);
        this.feedToAddToSectionTopic = new RssSearchResponse();
        // A random UUID stands in for the feed id because this feed has no server id yet.
        this.feedToAddToSectionTopic.feedId = String.valueOf(UUID.randomUUID());
        this.feedToAddToSectionTopic.iconUrl = "http://newstab.com/Images/googleNewsIcon_Location.png";
        this.feedToAddToSectionTopic.title = String.valueOf(this.locationFeedTitle.getText());
        // The location text goes into the path as typed. Location "Paris" with edition code "US"
        // gives ".../section/geo/Paris?ned=us&num=30".
        this.feedToAddToSectionTopic.feedUrl = "https://news.google.com/news/rss/headlines/section/geo/" + this.location.getText() + "?ned=" + AppController.getUserGoogleNewsEditionCode().toLowerCase() + "&num=30";
        this.feedToAddToSectionTopic.siteUrl = "news.google.com";
        // Converted to a FeedResponse so it follows the same add-to-section path as search
        // results.
        this.feedToAddToSection = mapRssSearchResponseOnFeedResponse(this.feedToAddToSectionTopic);
        this.actionBarTitle.setText(this.feedToAddToSection.title);
        this.editFeedTitleBox.setText(this.feedToAddToSection.title);
        this.addFeedToSection.setEnabled(false);
    }

}
