package activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welvivo.CommentsAdapter;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.newstab.R;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import dashboard.FeedFragmentMaterial;
import dashboard.FeedsPagerAdapterMaterial;
import dashboard.PagerSlidingTabStrip;
import dashboard.SectionsViewPager;

import daltador.main.AnalyticsHelper;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.CountrySelect;
import daltador.views.CoverFlowView;
import java.util.ArrayList;
import java.util.Random;

import model.Article;
import model.Comment;
import model.OtherFeedData;
import model.Section;
import model.SubSection;

import ralvato.NewsTabApi;
import retrofit.RetrofitError;
import retrofit.client.Response;

import util.IabBroadcastReceiver;

public class MainActivity extends AppCompatActivity implements CoverFlowView.Listener,
        CountrySelect.OnListItemClickListener, IabBroadcastReceiver.IabBroadcastListener {


    private Resources res;

    private int rating;

    private SectionsViewPager sectionsPager;
    private ViewPager viewPagerMaterial;

    private Menu mMenu;

    private TwitterAuthClient mTwitterAuthClient;
    private String chosenColorForSection = "";

    private CommentsAdapter mCommentsAdapter;

    private ArrayList<Comment> mComments = new ArrayList<>();

    private ArrayList<Section> mItemArray = new ArrayList<>();
    private ArrayList<Section> mItemArrayForSideMenu = new ArrayList<>();


    private DatabaseReference mDataBaseRef;

    private NewsTabApi api_prod;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;


    private void showEditSectionTitleDialog(String title, final int selectedSectionIndex) {
        LayoutInflater li = LayoutInflater.from(this);

        final View promptsView = li.inflate(R.layout.edit_section_title_prompt,
                null);


        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);

        chosenColorForSection = mItemArray.get(selectedSectionIndex).getHexColor();
        // Make the circle of the selected color to be with selection
        createColorsContainer(promptsView);

        userInput.setTypeface(AppController.getLightFont());
        // Set the title of the section
        userInput.setText(title);
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                renameSection(userInput, selectedSectionIndex);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
    }

    private void showFeedbackCont() {
        if (!Connectivity.isConnected(this)) {
            AppController.showToast("Not available while offline.", this);
            return;
        }
        AppController.logUserAction("Open feedback");

        final SharedPreferences sharedPrefs = getSharedPreferences("rateItemPrefs", MODE_PRIVATE);

        final EditText feedbackMessage = (EditText) findViewById(R.id.feedback_message);
        feedbackMessage.setTypeface(AppController.getLightFont());
        feedbackMessage.setText("");

        TextView feedbackUser = (TextView) findViewById(R.id.feedback_user);
        feedbackUser.setText("(" + AppController.getUser_2().getFullName() + ")");

        final RelativeLayout feedbackCont = (RelativeLayout) findViewById(R.id.feedback_cont);
        feedbackCont.setVisibility(View.VISIBLE);

        final LinearLayout feedbackContMain = (LinearLayout) findViewById(R.id.feedback_cont_main);
        feedbackContMain.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_screen_bottom));

        final LinearLayout feedbackContBack = (LinearLayout) findViewById(R.id.feedback_cont_back);
        feedbackContBack.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
        feedbackContBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelFeedback(feedbackContMain, feedbackContBack, feedbackCont);
            }
        });

        final ImageView removeFeedbackMessage = (ImageView) findViewById(R.id.remove_feedback_message);
        removeFeedbackMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                feedbackMessage.setText("");
            }
        });

        rating = 0;
        final Button cancelFeedback = (Button) findViewById(R.id.cancel_feedback);
        cancelFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelFeedback(feedbackContMain, feedbackContBack, feedbackCont);
            }
        });

        LinearLayout starsContMain = (LinearLayout) findViewById(R.id.stars_cont_main);
        final TextView ratingTxt = (TextView) findViewById(R.id.rating_txt_main);

        ratingTxt.setText("");
        final Button applyFeedback = (Button) findViewById(R.id.apply_feedback);

        setEmptySmiles(starsContMain, ratingTxt, applyFeedback);
        applyFeedback.setEnabled(false);
        applyFeedback.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));

        feedbackMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    removeFeedbackMessage.setVisibility(View.INVISIBLE);

                    if (rating == 0) {
                        applyFeedback.setEnabled(false);
                        applyFeedback.setBackgroundColor(getResources().getColor(R.color.lightGrayOne));
                    }
                } else {
                    removeFeedbackMessage.setVisibility(View.VISIBLE);
                    applyFeedback.setEnabled(true);
                    applyFeedback.setBackgroundResource(R.drawable.light_blue_button);
                }
            }
        });

        applyFeedback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                applyFeedback(feedbackMessage.getText().toString(), cancelFeedback, sharedPrefs);
            }
        });
    }

    private void showFeedbackRateUsDialog() {
        if (!Connectivity.isConnected(this)) {
            AppController.showToast("Not available while offline.", this);
            return;
        }
        new BottomSheet.Builder(this).title("Please choose:").sheet(R.menu.feedback_picker).listener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.doorbell:
                        showFeedbackCont();
                        break;
                    case R.id.google:
                        SharedPreferences sharedPrefs = getSharedPreferences("rateItemPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        sendUserToGooglePlay(editor);
                        break;
                }
            }
        }).show();
    }

    private void showMoveOrCopyToDialog(final ArrayList<SubSection> feeds, final boolean isMoveTo) {

        final ArrayList<Section> mSections = AppHelper.cloneListOfSections(mItemArrayForSideMenu);
        mSections.remove(SectionsViewPager.getCategorySelectedIndex() - 2);
        for (int i = 0; mSections.size() > i; i++) {
            if (i == 0) {
                mSections.get(i).setConnected(true);
            } else {
                mSections.get(i).setConnected(false);
            }
            if (mSections.get(i).getSectionTypeId().equals("aaaaaaaa-0000-1001-0000-000000000002")) {
                mSections.remove(i);
                i--;
            }

        }
        if (mSections.size() == 0) {
            AppController.showToast("Feed can not be copied. You have only one section", this);
            return;
        }

        final RelativeLayout sectionsCont = (RelativeLayout) findViewById(R.id.sections_cont);
        sectionsCont.setVisibility(View.VISIBLE);
        sectionsCont.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_grow_fade_in_from_bottom));

        final RecyclerView sectionsRecycler = (RecyclerView) findViewById(R.id.sections_recycler);
        sectionsRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        sectionsRecycler.setAdapter(new SectionsAdapter(mSections));

        Button cancelSections = (Button) findViewById(R.id.cancel_sections);
        cancelSections.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sectionsCont.setVisibility(View.GONE);
                sectionsCont.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.abc_shrink_fade_out_from_bottom));
            }
        });
        Button finishSections = (Button) findViewById(R.id.finish_sections);
        if (isMoveTo) {
            finishSections.setText("Move to");
        } else {
            finishSections.setText("Copy to");
        }
        finishSections.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Section connectedSection = null;
                for (int i = 0; mSections.size() > i; i++) {
                    if (mSections.get(i).isConnected()) {
                        connectedSection = mSections.get(i);
                    }
                }

                try {
                    if (isMoveTo) {
                        moveFeedTo(feeds, feeds.get(PagerSlidingTabStrip.getSelectedFeedIndex()), connectedSection, sectionsCont);
                    } else {
                        copyFeedTo(feeds.get(PagerSlidingTabStrip.getSelectedFeedIndex()), connectedSection, sectionsCont);
                    }
                } catch (IndexOutOfBoundsException ignored) {

                }
            }
        });
    }

    private void showRateOnGooglePlayDialog(final SharedPreferences.Editor editor) {
        LayoutInflater li = LayoutInflater.from(this);

        final View promptsView = li.inflate(R.layout.rate_us_on_google_play, null);

        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Rate on Google Play",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendUserToGooglePlay(editor);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
    }

    private void showRemoveFeedDialog(final ArrayList<SubSection> feeds) {
        final int itemPosition = PagerSlidingTabStrip.getSelectedFeedIndex();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove " + PagerSlidingTabStrip.getSelectedFeed() + " from " +
                SectionsViewPager.getCategorySelected()).setMessage(
                "You can always add it back from the '+' icon on your dashboard.")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppController.logUserAction("Remove feed");
                                if (SectionsViewPager.getCategorySelected().equals(res.getString(R.string.twitter))) {
                                    removeSpecialFeed(itemPosition, feeds);
                                } else {
                                    removeFeed(itemPosition, feeds, false);
                                }
                            }
                        })
                .setNeutralButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.alert_btn_color));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
    }

    private void showRemoveSectionDialog(final String title, final int selectedSectionIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove " + title).setMessage(
                "You can always add it back from the '+' icon on your dashboard.")
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppController.logUserAction("Remove section");
                                sectionsPager.setVisibility(View.INVISIBLE);
                                removeSection(selectedSectionIndex, title
                                        .equals(SectionsViewPager.getCategorySelected()), SectionsViewPager.getCategorySelected()
                                        .equals("Home"));
                                if (title.equals("Twitter")) {
                                    disconnectSocialSection(title, selectedSectionIndex);
                                }
                            }
                        })
                .setNeutralButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        alertDialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).setTextColor(res.getColor(R.color.alert_btn_color));
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
    }

    private void themeSwitch(MenuItem item) {
        if (item.isChecked()) {
            AppController.setIsDarkThemeApplied(false);
            item.setChecked(false);
            setTheme();

            AppController.setTheme(this, Boolean.toString(!item.isChecked()));
        } else {

            showDarkThemeOptionDialog(item);
        }
    }

    private void updateMainMenu() {
        String layoutType = AppController.getLayoutType(PagerSlidingTabStrip.getSelectedFeedIndex());
        if (mMenu != null && layoutType.equals
                (getResources().getString(R.string.card_layout))) {
            mMenu.getItem(2).setChecked(false);
        } else {
            if (mMenu != null) {
                mMenu.getItem(2).setChecked(true);
            }
        }
    }

    public void getComments(final String articleId, final String position) {
        mDataBaseRef = AppController.getFirebaseDatabase().child("articles")
                .child(articleId);
        final RelativeLayout imageViewCont = (RelativeLayout) findViewById(R.id.comments_cont);
        final LinearLayout emptyListCont = (LinearLayout) findViewById(R.id.empty_list_favorites);
        emptyListCont.setVisibility(View.GONE);
        final RecyclerView commentsRecycler = (RecyclerView) findViewById(R.id.comments_recycler);
        commentsRecycler.setVisibility(View.GONE);
        imageViewCont.setVisibility(View.VISIBLE);
        CardView content = (CardView) findViewById(R.id.comments_cont_inner);
        content.startAnimation(AppHelper.getAnimationUp(this));
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        if (AppController.getFirebaseUser() != null) {
            mCommentsAdapter = new CommentsAdapter(this, mComments, mDataBaseRef,
                    AppController.getFirebaseUser().getUid(), position);
            commentsRecycler.setAdapter(mCommentsAdapter);
        } else {
            AnalyticsHelper.createEvent(this, "FIREBASE_USER_NULL");
        }

        ImageView fullArticleCancel = (ImageView) findViewById(R.id.close_comments);
        fullArticleCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                imageViewCont.setVisibility(View.GONE);
            }
        });

        View btnPostComment = findViewById(R.id.post_coment);
        btnPostComment.setOnClickListener(new OnPostCommentListener());

        mDataBaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mComments.clear();
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    if (userSnapshot.getKey().equals("comments")) {
                        for (DataSnapshot comment : userSnapshot.getChildren()) {
                            Comment newComment = comment.getValue(Comment.class);
                            newComment.setId(comment.getKey());
                            mComments.add(newComment);
                        }
                    }
                }
                if (imageViewCont.getVisibility() == View.VISIBLE ) {
                    if (mComments.size() > 0) {
                        commentsRecycler.setVisibility(View.VISIBLE);
                        emptyListCont.setVisibility(View.GONE);
                        mCommentsAdapter.notifyDataSetChanged();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (commentsRecycler != null){
                                    commentsRecycler.smoothScrollToPosition(mComments.size() - 1);
                                }
                            }
                        }, 200);

                    } else {
                        emptyListCont.setVisibility(View.VISIBLE);
                        commentsRecycler.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (imageViewCont.getVisibility() == View.VISIBLE ) {
                    emptyListCont.setVisibility(View.VISIBLE);
                    commentsRecycler.setVisibility(View.GONE);
                }
            }
        });
    }

    public FeedFragmentMaterial getFeedFragmentByPosition(int position) {
        FeedsPagerAdapterMaterial fragmentPagerAdapter = (FeedsPagerAdapterMaterial) viewPagerMaterial.getAdapter();
        if (fragmentPagerAdapter != null) {
            FeedFragmentMaterial fragmentToShow = (FeedFragmentMaterial) fragmentPagerAdapter.getRegisteredFragment(position);
            if (fragmentToShow != null) {
                return fragmentToShow;
            }
        }
        return null;
    }

    public void getPinnedData() {
        initializeCommonRestAdapter();
        int random = new Random().nextInt(10000000);
        api_prod.getPinnedData(random, new retrofit.Callback<OtherFeedData>() {
            @Override
            public void success(OtherFeedData otherFeedData, Response response) {
                ArrayList<Article> articles = otherFeedData.getItems();
                ArrayList<String> aliases = new ArrayList<String>();
                for (int i = 0; i < articles.size(); i++) {
                    aliases.add(articles.get(i).getAlias());
                }
                AppController.setPinnedHistory(aliases);
            }

            @Override
            public void failure(RetrofitError error) {
                AppController.logError("get_pinned_feed", error);
            }
        });
    }


    public void initializeFirebase() {
        mAuth = FirebaseAuth.getInstance();
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() != null) {
                    AppController.setFirebaseUser(mAuth.getCurrentUser());
                    AppController.initializeFirebaseDatabase();
                } else {
                    loginToFirebase();
                }
            }
        };

        mAuth.addAuthStateListener(mAuthListener);
    }


    public void loginToFirebase() {
        if (mAuth == null) {
            return;
        }
        String email = AppController.getUser_2().getFullName();
        if (email.contains("guest")) {
            email = email.split("_")[1];
        }
        final String finalPassword = AppController.getUser_2().getFullName().split("@")[0];
        final String finalEmail = email;
        mAuth.signInWithEmailAndPassword(finalEmail, finalPassword)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            mAuth.createUserWithEmailAndPassword(finalEmail, finalPassword)
                                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            task.isSuccessful();
                                        }
                                    });
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            loadProfilePicture();
        } else {
            if (mTwitterAuthClient != null) {
                mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
