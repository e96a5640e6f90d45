package dashboard;

import activities.AppController;
import activities.MainActivity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.newstab.R;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.PinImageView;
import java.util.ArrayList;
import java.util.List;
import material_viewpager.MaterialViewPagerHelper;
import material_viewpager.adapter.RecyclerViewMaterialAdapter;

import model.Article;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * One page of the feed pager. mPage and mCategory decide which sibling page is kept in sync when
 * read state changes. feedArticles is indexed without the adapter's header offset.
 */
public class FeedFragmentMaterial extends Fragment {

    ArrayList<Article> feedArticles = new ArrayList<>();
    List<Article> pinnedArticles = new ArrayList<>();
    private Resources res;
    RecyclerViewMaterialAdapter articlesAdapter;
    private Animation animationUp, animationDown;
    int mPage;
    String mCategory;

    private class OnGoogleRelatedClick implements View.OnClickListener {

        private String mUrl;

        public OnGoogleRelatedClick(String url) {
            this.mUrl = url;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Open google related items");
            // mUrl holds markup, not a bare link. getAllElements() lists the parsed document
            // itself first, so index 1 is the first tag in the string, and its href is opened.
            Element doc = Jsoup.parse(mUrl, "", Parser.xmlParser());
            Elements els = doc.getAllElements();
            AppHelper.openUrlInBrowser(getActivity(), els.get(1).attr("href"));
        }
    }

    private class OnStarClickListener implements View.OnClickListener {
        int mIndex;
        ArticlesAdapter.ViewHolderItemRate mHolder;

        public OnStarClickListener(ArticlesAdapter.ViewHolderItemRate holder, int index) {
            this.mIndex = index;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Rate Newstab (pick star)");
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                // This resets all faces first, so only the chosen one appears pressed. It also
                // hides cancel options left open by an earlier cancel.
                setEmptySmiles(mHolder);
                mHolder.cancelOptionsCont.setVisibility(View.GONE);
                // Only indices 1, 3 and 5 select a face. Any other index leaves all faces empty
                // and the send button unchanged.
                switch (mIndex) {
                    case 1:
                        //Don't like it
                        ((ImageView) mHolder.starCont.getChildAt(0)).setImageResource(R.drawable.smile_1_pr);
                        mHolder.ratingTxt.setText("Don't like it");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        // The tag carries the chosen rating to OnSendRatingClickListener.
                        mHolder.sendRating.setTag(1);
                        break;
                    case 3:
                        //It's ok
                        ((ImageView) mHolder.starCont.getChildAt(1)).setImageResource(R.drawable.smile_2_pr);
                        mHolder.ratingTxt.setText("It's OK");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        mHolder.sendRating.setTag(3);
                        break;
                    case 5:
                        //Love it
                        ((ImageView) mHolder.starCont.getChildAt(2)).setImageResource(R.drawable.smile_3_pr);
                        mHolder.ratingTxt.setText("Love it");
                        mHolder.sendRating.setVisibility(View.VISIBLE);
                        mHolder.sendRating.setTag(5);
                        break;
                }
            }
        }
    }

    private class OnSendRatingClickListener implements View.OnClickListener {

        int mPosition;
        ArticlesAdapter.ViewHolderItemRate mHolder;

        public OnSendRatingClickListener(ArticlesAdapter.ViewHolderItemRate holder, int position) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Send rating");
            // The rating comes from the tag set when a face was picked.
            int rating = (Integer) mHolder.sendRating.getTag();
            // Ratings 1 to 3 and 4 lead to step two with different prompts, and 5 goes to step
            // three. Any other value does nothing.
            switch (rating) {
                case 1:
                case 2:
                case 3:
                    showStepTwoCont(mHolder, "That's unfortunate. We'd love to hear why...", mPosition, rating);
                    break;
                case 4:
                    showStepTwoCont(mHolder, "Thanks. We'd love to hear more...", mPosition, (Integer) mHolder.sendRating.getTag());
                    break;
                case 5:
                    showStepThreeCont(mHolder, mPosition);
                    break;
            }
        }
    }

    private class OnCancelRatingClickListener implements View.OnClickListener {

        ArticlesAdapter.ViewHolderItemRate mHolder;
        int mPosition;

        public OnCancelRatingClickListener(ArticlesAdapter.ViewHolderItemRate holder, int position) {
            this.mPosition = position;
            this.mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Cancel rating item");
            mHolder.cancelOptionsCont.setVisibility(View.VISIBLE);
            mHolder.sendRating.setVisibility(View.GONE);
            // The listeners are set again on every cancel click. Child 0 hides the rating item
            // with true, and child 1 with false.
            mHolder.cancelOptionsCont.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRatingItem(mPosition, true);
                }
            });
            mHolder.cancelOptionsCont.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRatingItem(mPosition, false);
                }
            });
        }
    }

    private class OnCommentIconClick implements View.OnClickListener {

        String alias;
        String url;

        public OnCommentIconClick(String alias, String url) {
            this.alias = alias;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Comment article");
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available in offline mode", getActivity());
            } else
                ((MainActivity) getActivity()).getComments(alias, url);
        }
    }

    private class OnBoltClick implements View.OnClickListener {

        private double mRsr;

        public OnBoltClick(double rsr) {
            this.mRsr = rsr;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("Click on bolt Icon");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The rank is rounded to the nearest whole number; 7.5 shows as 8.
            builder.setTitle("Rank = " + Integer.toString((int) Math.round(mRsr)))
                    .setMessage("Stories are ranked for importance based on various signals, such as popularity on NewsTab, activity on social networks and media coverage for similar stories.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton() returns the button only after show(), so the colour is set last.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(res.getColor(R.color.alert_btn_color));
        }
    }

    private class OnShowOriginalItemClick implements View.OnClickListener {

        private String alias;
        private String url;

        public OnShowOriginalItemClick(String alias, String url) {
            this.alias = alias;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                // This looks up the row by alias, and the last match wins. If nothing matches,
                // position stays 0 and the first article is used.
                int position = 0;
                for (int i = 0; feedArticles.size() > i; i++) {
                    if (alias.equals(feedArticles.get(i).getAlias())) {
                        position = i;
                    }
                }
                // This clicks the sibling mark-as-read button in the same row, so the article is
                // marked read before the browser opens. It only works while that button shares
                // this LinearLayout parent.
                if (!feedArticles.get(position).getMarkAsRead()) {
                    ((LinearLayout) v.getParent()).findViewById(R.id.mark_as_read_btn).performClick();
                }
                AppController.logUserAction("Open article in browser");
                AppHelper.openUrlInBrowser(getActivity(), url);
            }
        }
    }

    private class OnMarkAsReadItemClick implements View.OnClickListener {

        String alias;

        public OnMarkAsReadItemClick(String alias) {
            this.alias = alias;
        }

        @Override
        public void onClick(View v) {
            AppController.logUserAction("MarkAsRead/Unread article");
            int position = 0;
            for (int i = 0; feedArticles.size() > i; i++) {
                if (alias.equals(feedArticles.get(i).getAlias())) {
                    position = i;
                }
            }
            if (!feedArticles.get(position).getMarkAsRead()) {
                // The view three parents above the button is passed as the row to update.
                markArticleAsRead(position, (View) v.getParent().getParent().getParent(), true);
            } else {
                markArticleAsRead(position, (View) v.getParent().getParent().getParent(), false);
            }
            // Page 2 refreshes the fragment at position 0, and page 1 refreshes the one at
            // position 1, so both lists show the same read state. Instagram and Twitter categories
            // are left out. mCategory must be non-null here.
            if (mPage == 2 &&
                    !mCategory.equals(res.getString(R.string.instagram)) &&
                    !mCategory.equals(res.getString(R.string.twitter))) {
                FeedFragmentMaterial fragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(0);
                if (fragment != null) {
                    fragment.refreshItem(feedArticles.get(position).getAlias());
                }
            }
            if (mPage == 1 &&
                    !mCategory.equals(res.getString(R.string.instagram)) &&
                    !mCategory.equals(res.getString(R.string.twitter))) {
                FeedFragmentMaterial fragment = ((MainActivity) getActivity()).getFeedFragmentByPosition(1);
                if (fragment != null) {
                    fragment.refreshItem(feedArticles.get(position).getAlias());
                }
            }
        }

    }

    private class OnPinnedItemClick implements View.OnClickListener {

        Article article;

        public OnPinnedItemClick(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(View v) {
            if (!Connectivity.isConnected(getActivity())) {
                AppController.showToast("Not available while offline.", getActivity());
            } else {
                AppController.logUserAction("Pin/unpin article");
                int position = 0;
                for (int i = 0; feedArticles.size() > i; i++) {
                    if (article.getAlias().equals(feedArticles.get(i).getAlias())) {
                        position = i;
                    }
                }

                // The list is reloaded on every click, so the already-pinned test reflects the
                // latest stored pins, not this fragment's earlier copy.
                pinnedArticles = AppController.loadPinnedItems();
                boolean isAlreadyPinned = false;
                for (int t = 0; pinnedArticles.size() > t; t++) {
                    // A null alias on either side never counts as a match.
                    if (pinnedArticles.get(t).getAlias() != null &&
                            article.getAlias() != null &&
                            pinnedArticles.get(t).getAlias().equals(article.getAlias())) {
                        isAlreadyPinned = true;
                        break;
                    }
                }
                if(!isAlreadyPinned){
                    // The check runs only for a new pin; unpinning is never limited. Pins are
                    // refused when the history already holds more than 4, so the fifth pin is
                    // allowed and the sixth is not.
                    if(AppController.getPinnedHistory().size() > 4 && !AppController.isPremiumAccount()){
                        AppController.showPremiumDialog(getActivity(),
                                "Get unlimited Pins (read later)",
                                "Basic account is limited to five pins. Only premium users can pin more than five. Please consider upgrading.",
                                false);
                        return;
                    }
                }

                // The alias is stored as pinned but this object is not flagged, outside the Pinned
                // category. Only the icon is brought in line; no pin state changes.
                if (!article.isPinned() && isAlreadyPinned && !mCategory.equals("Pinned")) {
                    //Set pressed icon
                    ((PinImageView) v).setPinned(true);
                    Glide.with(getActivity()).load(R.drawable.pinned_item_pressed)
                            .into((ImageView) v);
                } else {
                    // The format is "0_NT_" + full name + "_NT_" + username, e.g. "0_NT_Full
                    // Name_NT_user". The author must be non-null.
                    article.setOtherParams("0_NT_" + article.getAuthor().getFullName() + "_NT_" + article.getAuthor().getUsername());
                    article.setIsPinned(!isAlreadyPinned);
                    //Set pinned icon
                    Glide.with(getActivity()).load(article.isPinned() ? R.drawable.pinned_item_pressed : R.drawable.pinned_item_grey)
                            .into((ImageView) v);
                    ((PinImageView) v).setPinned(article.isPinned());

                    if (!isAlreadyPinned) {
                        AppController.getPinnedHistory().add(article.getAlias());
                        pinArticle(article, position, v);
                    } else {
                        // This removes history entries equal to the alias, keeping the pin limit
                        // count in step with unpinning.
                        for (int t = 0; t < AppController.getPinnedHistory().size(); t++) {
                            if (article.getAlias().equals(AppController.getPinnedHistory().get(t))) {
                                AppController.getPinnedHistory().remove(t);
                            }
                        }
                        unPinArticle(article, position, v);
                    }
                }
            }
        }
    }

    private class OnGotItClick implements View.OnClickListener {

        int mPosition;

        public OnGotItClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            saveGoogleItemOption(true);
            ((RelativeLayout) getActivity().findViewById(R.id.google_tips_cont)).setVisibility(View.GONE);
            // The list is scrolled to the top before the item is removed and the tips container is
            // hidden.
            MaterialViewPagerHelper.getAnimator(getActivity()).scrollRecyclerToTop();
            // The adapter puts header cells ahead of the data, one per column, so a data index
            // maps to index plus column count. With 2 columns, article 3 is adapter position 5.
            feedArticles.remove(mPosition);
            articlesAdapter.notifyItemRemoved(mPosition + AppController.getNumberOfColumnsForFeedsLists());
        }
    }

    private class OnShowMeTipsClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            MaterialViewPagerHelper.getAnimator(getActivity()).smoothScrollRecyclerToTop();
            final RelativeLayout googleTipsCont = (RelativeLayout) getActivity().findViewById(R.id.google_tips_cont);
            // Tapping anywhere on the overlay hides it with the down animation.
            googleTipsCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    googleTipsCont.setVisibility(View.GONE);
                    googleTipsCont.startAnimation(animationDown);
                }
            });
            TextView tipOne = (TextView) getActivity().findViewById(R.id.google_tip_one);
            int[] coords = new int[2];
            getActivity().findViewById(R.id.action_add_content).getLocationOnScreen(coords);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipOne.getLayoutParams();
            // The right margin is the screen width minus the x of the add-content icon, so the tip
            // ends where the icon starts. With width 1080 and icon x 900, the margin is 180.
            params.setMargins(params.leftMargin, params.topMargin,
                    getActivity().getWindowManager().getDefaultDisplay().getWidth() - coords[0],
                    params.bottomMargin);
            tipOne.setLayoutParams(params);
            googleTipsCont.setVisibility(View.VISIBLE);
            googleTipsCont.startAnimation(animationUp);

            // Layout params persist between clicks, so the status bar height is added only once,
            // guarded by the AppController flag. Without the flag the tips would drift down on
            // every click.
            if (AppController.isGreaterThenKitKat() && !AppController.isTipMarginsAlreadyApplied()) {
                TextView tOne = (TextView) googleTipsCont.findViewById(R.id.google_tip_one);
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tOne.getLayoutParams();
                p.topMargin += (int) getResources().getDimension(R.dimen.status_bar_height);
                tOne.setLayoutParams(p);
                TextView tTwo = (TextView) googleTipsCont.findViewById(R.id.google_tip_two);
                RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) tTwo.getLayoutParams();
                pp.topMargin += (int) getResources().getDimension(R.dimen.status_bar_height);
                tTwo.setLayoutParams(pp);
                AppController.setTipMarginsAlreadyApplied(true);
            }
        }
    }
}
