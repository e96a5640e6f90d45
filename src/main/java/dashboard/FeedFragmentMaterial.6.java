package dashboard;

import activities.AppController;
import activities.MainActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import java.util.ArrayList;

import model.Article;

/*
 * Class that handles articles (news) feeds from different sources
 */
public class FeedFragmentMaterial extends Fragment {
    private Resources res;

    String mCategory;
    boolean isFeedLoaded;
    boolean isFeedBinded;
    String feedId;
    boolean isFeedVisible;
    boolean emptyFeed;
    boolean internetConnection;
    /**
     * Pages are counted from 1.
     */
    int mCurrentPage = 1;
    String feedTitle;
    /**
     * Compared against feedArticles.size() to tell when every article has been parsed.
     */
    int parsedArticlesCounter;

    SmoothProgressBar progressBarPaging;

    // Recycle view
    RecyclerView articlesRecycler;

    // Articles of the feed
    ArrayList<Article> feedArticles = new ArrayList<Article>();

    private Animation animationUp;
    private Animation animationDown;

    ProgressBar progressBar;
    float fontSizeIncrement;
    float defaultFontSize;
    int mainTextColor;

    boolean isHomeAllTipShown;
    boolean isHomeBestTipShown;
    boolean isRateItemShown;
    boolean isShareNewstabShown;
    boolean isShareViaFacebookShown;
    LinearLayout emptyFeedLayout;
    int layoutType;

    private void saveHomeAllItemOption(boolean isForever) {
        // The in-memory flag hides the tip for this fragment instance. Only the "forever" choice
        // is persisted.
        isHomeAllTipShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("googleItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgainHomeAll", true);
        }
        // commit() writes the preferences synchronously before returning.
        editor.commit();

    }

    private void saveHomeBestItemOption(boolean isForever) {
        isHomeBestTipShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("googleItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgainHomeBest", true);
        }
        editor.commit();

    }

    /**
     * Choosing "forever" hides the rating item permanently. Otherwise the counter is reset to 0,
     * so the count toward showing it again starts over.
     */
    private void saveRateItemOption(boolean isForever) {
        isRateItemShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("rateItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        } else {
            editor.putInt("counterRate", 0);
        }
        editor.commit();

    }

    private void saveShareNewstabItemOption(boolean isForever) {
        isShareNewstabShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("shareNewstabItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        }
        editor.commit();

    }

    private void saveShareViaFacebookItemOption(boolean isForever) {
        isShareViaFacebookShown = true;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("shareViaFacebookItemPrefs", Context.MODE_PRIVATE).edit();
        if (isForever) {
            editor.putBoolean("showNeverAgain", true);
        }
        editor.commit();

    }

    private void setEmptyFeedLayoutHeight() {

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();

        // The height is the screen height minus the empty app bar and one margin. The margins are
        // then applied on all four sides, and the layout is pinned to the bottom of its parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                displayMetrics.heightPixels - (int) res.getDimension(R.dimen.app_bar_height_empty)
                        - (int) res.getDimension(R.dimen.no_feed_layout_margin));
        int margin = (int) res.getDimension(R.dimen.no_feed_layout_margin);
        lp.setMargins(margin, margin, margin, margin);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emptyFeedLayout.setLayoutParams(lp);

    }

    private void setEmptySmiles(ArticlesAdapter.ViewHolderItemRate eh) {
        // The three smiles map to ratings 1, 3 and 5.
        eh.starCont.getChildAt(0).setOnClickListener(new OnStarClickListener(eh, 1));
        ((ImageView) eh.starCont.getChildAt(0)).setImageResource(R.drawable.smile_1);
        eh.starCont.getChildAt(1).setOnClickListener(new OnStarClickListener(eh, 3));
        ((ImageView) eh.starCont.getChildAt(1)).setImageResource(R.drawable.smile_2);
        eh.starCont.getChildAt(2).setOnClickListener(new OnStarClickListener(eh, 5));
        ((ImageView) eh.starCont.getChildAt(2)).setImageResource(R.drawable.smile_3);
    }

    private void setFontFamily(TextView txtTitle, TextView txtDescription, TextView txtFavicon,
                               TextView txtDescriptionLarge, TextView txtRefresh) {

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        // The default 2 is the light font. An unknown choice also falls through to the light font
        // set just before the switch.
        int choice = prefs.getInt("fontFamily", 2);

        Typeface typeface = AppController.getLightFont();
        switch (choice) {
            case 1:
                typeface = AppController.getGeorgiaFont();
                break;
            case 2:
                typeface = AppController.getLightFont();
                break;
            case 3:
                typeface = AppController.getRalewayFont();
                break;
        }

        txtTitle.setTypeface(typeface);
        txtDescription.setTypeface(typeface);
        txtFavicon.setTypeface(typeface);
        txtDescriptionLarge.setTypeface(typeface);
    }

    private void setFontSize(TextView txtTitle, TextView txtDescription, TextView txtFavicon,
                             TextView txtDescriptionLarge, TextView txtRefresh) {

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int size = prefs.getInt("fontSize_new", 2);

        // Despite its name, this value is subtracted from the title font size, so non-card rows
        // get a title 2 dip smaller.
        int paddingTop = (layoutType == R.layout.article_item_card) ? 0 : 2;

        // At the default size 2, the title is defaultFontSize + 4 * fontSizeIncrement - 1, minus 2
        // more dip outside the card layout. The description and favicon text are defaultFontSize +
        // 5 + (size - 2) * fontSizeIncrement.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + size * fontSizeIncrement - 1 + 2 * fontSizeIncrement - paddingTop);
        txtDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 + size * fontSizeIncrement - 2 * fontSizeIncrement);
        txtFavicon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 5 + size * fontSizeIncrement - 2 * fontSizeIncrement);

        int paddingBottom = 0;
        if (layoutType == R.layout.article_item_card) {
            paddingBottom = 3;
        }
        // The large description is defaultFontSize + 3 + (size - 2) * fontSizeIncrement, plus 3
        // dip in the card layout.
        txtDescriptionLarge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultFontSize + 3 + size * fontSizeIncrement - 2 * fontSizeIncrement + paddingBottom);
    }

    private void setLayoutParams(View imageView, View titleTxt, boolean isLargePadding) {

        // The card layout keeps the image and title sizing from its XML.
        if (layoutType == R.layout.article_item_card) {
            return;
        }

        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

        int width = (int) res.getDimension(R.dimen.article_image_height);


        int paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left);
        int paddingTop = 0;

        SharedPreferences prefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
        int size = prefs.getInt("fontSize_new", 2);
        int choice = prefs.getInt("fontFamily", 2);

        // Sizes 0 to 4 have their own dimensions. Any other value keeps the defaults read just
        // above. For the larger sizes, fonts 1 and 3 push the title down by whole line_height
        // steps. For example, size 3 with font 1 gives three lines. Each line_height is truncated
        // to whole pixels before it is multiplied.
        switch (size) {
            case 0:
                width = (int) res.getDimension(R.dimen.article_image_height_0);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                paddingTop = 0;
                break;
            case 1:
                width = (int) res.getDimension(R.dimen.article_image_height_1);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                paddingTop = 0;

                break;
            case 2:
                width = (int) res.getDimension(R.dimen.article_image_height_2);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;

                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 1;
                }
                break;
            case 3:
                width = (int) res.getDimension(R.dimen.article_image_height_3);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);

                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 2;
                }
                break;
            case 4:
                width = (int) res.getDimension(R.dimen.article_image_height_4);
                paddingLeft = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);

                paddingTop = 0;
                if (choice == 1) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 4;
                } else if (choice == 3) {
                    paddingTop = (int) res.getDimension(R.dimen.line_height) * 3;
                }
                break;
        }

        imgParams.width = width;
        // The image is kept square, with its height equal to its width.
        imgParams.height = width;
        imageView.setLayoutParams(imgParams);

        if (isLargePadding) {
            // A large padding replaces the size-dependent left padding with a fixed dimension.
            paddingLeft = res.getDimensionPixelOffset(R.dimen.article_title_padding_top);

        }

        // The right padding keeps the title clear of the action buttons.
        titleTxt.setPadding(paddingLeft, paddingTop, (int) res.getDimension(R.dimen.article_action_buttons_height), 0);

    }

    private void showDescriptionInsteadOfImage(final ArticlesAdapter.ViewHolderArticle viewHolder, final Article article) {


        /* if visible */
        if ((viewHolder.itemView.getTop() + viewHolder.itemView.getHeight()) > 0) {

            ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
            viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

            viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);
            if (article.getDescription() != null && !article.getDescription().equals("")) {
                // Only the first 600 characters are parsed as HTML, and toString() drops any
                // styling.
                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
            } else {
                if (article.getTitle() != null) {
                    // With no description, the title stands in, with line breaks and tabs removed
                    // so that it flows as one paragraph.
                    viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));
                }
            }

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Six lines means the preview is full. getLineEnd(5) is the end of the sixth
                    // line, and the rest of the description goes to txtDescriptionLarge behind
                    // "...". The post delay gives the TextView time to lay out, because
                    // getLayout() can still be null before that. Null and out-of-range errors are
                    // swallowed, which leaves the text unchanged.
                    if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {

                        try {
                            viewHolder.txtDescriptionLarge.setText("..." + article.getDescription().substring(viewHolder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                        } catch (StringIndexOutOfBoundsException e) {
                        } catch (NullPointerException e) {
                        }

                    } else {
                        viewHolder.txtDescriptionLarge.setText("");
                    }


                }
            }, 50);

        } else { // not visible


            // The row is not on screen yet. The same swap is retried after 100 ms, and here it
            // also runs when the bottom edge sits exactly at 0.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if ((viewHolder.itemView.getTop() + viewHolder.itemView.getHeight()) >= 0) { // item visible

                        ((View) viewHolder.imageView.getParent()).setVisibility(View.GONE);
                        viewHolder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);

                        viewHolder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead() ? res.getColor(R.color.lightGrayRead) : mainTextColor);

                        if (article.getDescription() != null && !article.getDescription().equals("")) {
                            viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getDescription().substring(0, Math.min(article.getDescription().length(), 600))).toString());
                        } else {
                            if (article.getTitle() != null) {
                                viewHolder.txtDescriptionLargeInsteadOfImage.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t", "")));

                            }
                        }

                        if (viewHolder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {

                            try {
                                viewHolder.txtDescriptionLarge.setText("..." + article.getDescription().substring(viewHolder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5), article.getDescription().length()));
                            } catch (StringIndexOutOfBoundsException e) {
                            } catch (NullPointerException e) {
                            }


                        } else {
                            viewHolder.txtDescriptionLarge.setText("");
                        }

                    }
                }
            }, 100);
        }

    }

    private void showEmptyFeedLayout(boolean isEmptyPinned, boolean isExecuteWithNoResult, boolean isRateLimit) {

        // This returns before casting the activity or touching any views once it is gone.
        if (AppController.checkIfActivityIsDestroyed(getActivity())) {
            return;
        }

        ((MainActivity) getActivity()).updateAdsContainer();

        // The feed is marked loaded and bound even when there is no list view yet.
        isFeedLoaded = true;
        isFeedBinded = true;

        if (articlesRecycler == null) {
            return;
        }

        SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_container);
        swipeContainer.setRefreshing(false);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.startAnimation(animationDown);

        emptyFeedLayout.setVisibility(View.VISIBLE);
        articlesRecycler.setVisibility(View.INVISIBLE);

        // Online, the refresh icon is hidden and its spin stopped. A refresh icon is offered only
        // when the load failed or the device is offline.
        if (internetConnection) {
            emptyFeedLayout.findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
            emptyFeedLayout.findViewById(R.id.refresh).clearAnimation();

            if (!isEmptyPinned) {

                if (!isRateLimit) {

                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText(feedTitle);
                    if (isExecuteWithNoResult) {
                        ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Oops... Something went wrong. Please try again later.");
                        showEmptyFeedRefreshIcon();
                    } else {
                        ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Feed is empty.");
                    }
                } else {
                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText("Twitter API");
                    ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Rate limit exceeded. Please try again later.");
                }
            } else {

                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText("Pinned is empty");
                ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("You can save and tag news to read later or archive, by pinning it. Anything you pin shows up here.");
            }

        } else {
            showEmptyFeedRefreshIcon();

            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutTitle)).setText(feedTitle);
            ((TextView) emptyFeedLayout.findViewById(R.id.emptyFeedLayoutDesc)).setText("Offline. Reconnect and try again.");
        }

        emptyFeed = true;

        // The colored background is changed only when this feed is the page on screen.
        if (isFeedVisible) {
            ((SectionsViewPager) getActivity().findViewById(R.id.sliding_sections)).showColoredBackground();
        }

        // The empty layout fades in after its texts are set.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.textshow);

        emptyFeedLayout.startAnimation(animation);

    }

    private void showEmptyFeedRefreshIcon() {
        emptyFeedLayout.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        emptyFeedLayout.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AppController.logUserAction("Refresh empty feed layout");

                // Starts the refresh before the spin begins.
                refresh(false);

                // The icon spins twice per run around its own center. A repeat count of 5 gives 6
                // runs of 2 s each, 12 s in total, unless the animation is cleared sooner.
                RotateAnimation rotate = new RotateAnimation(0f, 720f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                rotate.setRepeatCount(5);

                rotate.setDuration(2000);
                emptyFeedLayout.findViewById(R.id.refresh).startAnimation(rotate);

            }
        });
    }

    private void showEmptyLayout() {
        emptyFeed = true;
        showEmptyFeedLayout(false, false, false);
        // The paging bar is hidden only if it is showing, so the hide animation does not replay on
        // a bar that is already gone.
        if (progressBarPaging.getVisibility() == View.VISIBLE) {
            progressBarPaging.setVisibility(View.GONE);
            progressBarPaging.startAnimation(animationDown);
        }
    }

    private void showNewStoriesCont() {

        RelativeLayout newStoriesCont = (RelativeLayout) getActivity().findViewById(R.id.new_stories_cont);

        // Stops any spin left on the refresh icon before the container slides up.
        newStoriesCont.findViewById(R.id.refresh).clearAnimation();
        newStoriesCont.setVisibility(View.VISIBLE);
        newStoriesCont.startAnimation(animationUp);
    }

    /**
     * Third step of the rating card. It offers to rate in the store or dismiss.
     */
    private void showStepThreeCont(final ArticlesAdapter.ViewHolderItemRate eh, final int position) {
        eh.stepOneCont.setVisibility(View.GONE);
        eh.stepThreeCont.setVisibility(View.VISIBLE);
        eh.stepThreeCont.findViewById(R.id.not_now_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRatingItem(position, true);
            }
        });
        eh.stepThreeCont.findViewById(R.id.rate_on_google_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String appName = getActivity().getPackageName();
                // The rating item is hidden before leaving the app for the store.
                hideRatingItem(position, true);

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });
    }

    /**
     * Second step of the rating card. It shows a message and offers to send feedback or dismiss.
     */
    private void showStepTwoCont(final ArticlesAdapter.ViewHolderItemRate eh, final String message, final int position, final int rating) {
        eh.stepOneCont.setVisibility(View.GONE);
        eh.stepTwoCont.setVisibility(View.VISIBLE);
        eh.ratingMessage.setText(message);
        eh.stepTwoCont.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRatingItem(position, true);
            }
        });
        eh.stepTwoCont.findViewById(R.id.send_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View promptView = layoutInflater.inflate(R.layout.feedback_dialog, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(promptView);

                final EditText message = (EditText) promptView.findViewById(R.id.feedback_message);
                message.setTypeface(AppController.getLightFont());
                final EditText email = (EditText) promptView.findViewById(R.id.feedback_email);
                email.setTypeface(AppController.getLightFont());
                email.setText(AppController.getUser_2().getFullName());

                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // check if email is empty
                                if (email.getText().toString().equals("")) {
                                    AppController.showToast("You have to specify your email", getActivity());
                                    return;
                                }
                                // The rating item is removed before the feedback is sent.
                                hideRatingItem(position, true);
                                applyFeedback(message.getText().toString(), rating, email.getText().toString());
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // Dialog buttons exist only after show(), so they are recolored afterwards.
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(res.getColor(R.color.alert_btn_color));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));

            }
        });
    }

    private void startPreLoadingImages() {

        // Runs only once every article in feedArticles has been parsed, the device is online and
        // the fragment is still attached. The feed is cached before images are preloaded.
        if (parsedArticlesCounter == feedArticles.size() && internetConnection && getActivity() != null) {

            // cache the parsed feed, then preload the images of the latest page
            AppController.saveFeed(feedArticles, feedId, getActivity(), "normal");

            // Preloading starts two pages of 20 back from the current page counter. For example,
            // mCurrentPage 3 starts at index 20 and mCurrentPage 4 at index 40. Everything from
            // there to the end of the list is preloaded.
            int counter = (mCurrentPage - 2) * 20;
            for (int i = counter; i < feedArticles.size(); i++) {

                try {
                    // A missing URL may arrive as the literal text "null" as well as a Java null.
                    // The full image is preferred, and the thumbnail is used only when there is no
                    // image.
                    if (feedArticles.get(i).getImageUrl() != null && !feedArticles.get(i).getImageUrl().equals("null")) {
                        preloadImage(feedArticles.get(i).getImageUrl());
                    } else if (feedArticles.get(i).getThumbnailUrl() != null && !feedArticles.get(i).getThumbnailUrl().equals("null")) {
                        preloadImage(feedArticles.get(i).getThumbnailUrl());
                    }

                    // Twitter items show the author's profile picture in place of the source
                    // favicon, so that picture is what gets preloaded.
                    if (mCategory.equals("Twitter") && feedArticles.get(i).getAuthor() != null) {
                        preloadImage(feedArticles.get(i).getAuthor().getProfilePictureUrl());
                    } else {
                        preloadImage(feedArticles.get(i).getFavIconUrl());
                    }

                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }
    }

}
