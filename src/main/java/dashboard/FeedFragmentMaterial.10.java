package dashboard;

import activities.AppController;
import activities.ArticlePager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.github.jimcoven.view.JCropImageView;
import com.newstab.R;

import de.hdodenhof.circleimageview.CircleImageView;
import daltador.views.AnimatedTextView;
import daltador.views.PinImageView;
import daltador.views.ResizeAnimation;
import java.util.ArrayList;

import model.Article;

/**
 * Shows one category's articles in a RecyclerView. Article rows can expand and collapse, and open
 * in ArticlePager when tapped.
 */
public class FeedFragmentMaterial extends Fragment {
    RecyclerView articlesRecycler;
    String mCategory;
    int layoutType;
    private Resources res;
    ArrayList<Article> feedArticles = new ArrayList<>();
    boolean shouldAnimateListItems;
    ArticlesAdapter.ViewHolderRegionItem holder;

    /**
     * One listener is built per article. It toggles that article's description between collapsed
     * and expanded, along with the button, title and padding changes that go with each state.
     */
    private class ExpandCollapseClickListener implements View.OnClickListener {

        Article article;
        /**
         * Holds the top padding read on expand and restored on collapse. A listener that collapses
         * before it ever expands restores 0.
         */
        int publisherContPaddingTop;

        public ExpandCollapseClickListener(Article article) {
            this.article = article;
        }

        @Override
        public void onClick(final View v) {
            AppController.logUserAction("Expand/collapse article");

            // The clicked view's parent must be a RelativeLayout holding the description, buttons
            // and divider. Its grandparent must be a RelativeLayout holding the title and
            // publisher info, or these casts throw.
            final RelativeLayout itemView = (RelativeLayout) v.getParent();

            final AnimatedTextView desc = (AnimatedTextView) itemView.findViewById(R.id.txtDescription);
            ViewGroup.LayoutParams params = desc.getLayoutParams();

            final LinearLayout actionButttonsCont = (LinearLayout) itemView.findViewById(R.id.action_buttons_cont);
            final LinearLayout dividerLine = (LinearLayout) itemView.findViewById(R.id.dividerLine);
            final TextView txtGoogleRelated = (TextView) itemView.findViewById(R.id.txtGoogleRelated);

            SharedPreferences fontSizePrefs = getActivity().getSharedPreferences("FontSettingsPrefs", Context.MODE_PRIVATE);
            // When the preference was never written, size 2 is used.
            int fontSize = fontSizePrefs.getInt("fontSize_new", 2);

            int height = 0;
            int padding = 0;

            // A fontSize outside 0 to 4 matches no case and leaves height and padding at 0. The
            // expansion then covers only the padding and the extra rows.
            switch (fontSize) {
                case 0:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_0);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_0);
                    break;
                case 1:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_1);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_1);
                    break;
                case 2:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_2);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_2);
                    break;
                case 3:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_3);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_3);
                    break;
                case 4:
                    height = (int) res.getDimension(R.dimen.article_description_row_height_4);
                    padding = (int) res.getDimension(R.dimen.article_publisher_info_padding_left_4);
                    break;
            }

            // A layout height of 0 is what marks the description as collapsed. The state comes
            // from the layout params, not from the isExpanded flag set below.
            if (params.height == 0) {
                ResizeAnimation mAnimation = new ResizeAnimation(desc);
                mAnimation.setDuration(200);
                // The expanded height is the line height for the font size times the line count,
                // plus the bottom padding twice, plus the related-link row for Google articles,
                // plus the action buttons row unless the layout is the card. For example, 20 px ×
                // 4 lines + 8 × 2 + 30 + 40 = 166 px.
                mAnimation.setParams(0, height * desc.getLineCount() + desc.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)));
                desc.startAnimation(mAnimation);
                desc.setIsExpanded(true);

                ImageView expandBtn = (ImageView) itemView.findViewById(R.id.expandButton);
                expandBtn.setImageResource(R.drawable.expand_button_up);

                if (layoutType == R.layout.article_item) {
                    TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    txtTitle.setMaxLines(5);

                    if (!article.isImageGone()) {
                        View publisherInfoCont = ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont);
                        publisherInfoCont.setPadding(padding, publisherInfoCont.getPaddingTop(), (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                        publisherContPaddingTop = publisherInfoCont.getPaddingTop();
                    }
                }
                //show buttons on delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionButttonsCont.setVisibility(View.VISIBLE);
                        txtGoogleRelated.setVisibility(View.VISIBLE);

                        if (layoutType == R.layout.article_item) {
                            dividerLine.setVisibility(View.VISIBLE);

                            TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                            // The line count is read after the delay, once setMaxLines(5) has been
                            // laid out. A title wrapping past two lines moves the publisher info
                            // to the mini paddings.
                            if (txtTitle.getLineCount() > 2) {
                                if (!article.isImageGone())
                                    ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont).setPadding((int) res.getDimension(R.dimen.article_publisher_info_padding_left_mini),
                                            (int) res.getDimension(R.dimen.article_title_padding_top_mini),
                                            (int) res.getDimension(R.dimen.article_publisher_info_padding_right_mini), 0);
                            }
                            // The one-pixel scroll that updates the layout runs only on API 17 and
                            // lower. Newer versions get no nudge.
                            if (android.os.Build.VERSION.SDK_INT <= 17) {
                                articlesRecycler.scrollBy(0, 1);
                            }
                        }
                    }
                }, 200);
            } else {
                ResizeAnimation mAnimation = new ResizeAnimation(desc);
                mAnimation.setDuration(200);
                // Collapse animates from a height recomputed with the same formula as expansion,
                // not from the view's measured height. The two formulas must stay identical, or
                // the collapse starts with a jump.
                mAnimation.setParams(desc.getLineCount() * height + desc.getPaddingBottom() * 2 +
                        (article.isGoogleArticle() ? (int) res.getDimension(R.dimen.article_related_link_height) : 0) +
                        (layoutType == R.layout.article_item_card ? 0 : (int) res.getDimension(R.dimen.article_action_buttons_height)), 0);
                desc.startAnimation(mAnimation);
                desc.setIsExpanded(false);

                ImageView expandBtn = (ImageView) itemView.findViewById(R.id.expandButton);
                expandBtn.setImageResource(R.drawable.expand_button_down);

                // The card layout keeps its action buttons shown when collapsed. Other layouts use
                // INVISIBLE, which hides them but keeps their space.
                actionButttonsCont.setVisibility(layoutType == R.layout.article_item_card ? View.VISIBLE : View.INVISIBLE);
                txtGoogleRelated.setVisibility(View.GONE);

                if (layoutType == R.layout.article_item) {
                    dividerLine.setVisibility(View.GONE);

                    TextView txtTitle = (TextView) ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.txtTitle);
                    txtTitle.setMaxLines(2);

                    if (!article.isImageGone()) {
                        View publisherInfoCont = ((RelativeLayout) v.getParent().getParent()).findViewById(R.id.publisherInfoCont);
                        // The top padding comes back from the value saved on expand, so it undoes
                        // the mini padding set after the delay.
                        publisherInfoCont.setPadding(padding, publisherContPaddingTop, (int) res.getDimension(R.dimen.article_action_buttons_height), 0);
                    }
                }
                //update layout on delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (android.os.Build.VERSION.SDK_INT <= 17) {
                            articlesRecycler.scrollBy(0, 1);
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * Feeds ordinary articles and special cards (rating, sharing, tips, offline, ads) from one
     * list. Which holder is created and bound depends on the type code of each item.
     */
    public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Article> mArticles;
        int layoutType;

        public ArticlesAdapter(ArrayList<Article> list) {
            mArticles = list;

            // RecyclerView only accepts this before any observer is registered, so it has to stay
            // in the constructor, ahead of attaching the adapter.
            setHasStableIds(true);
            // The layout is read once at construction. Ordinary article holders are always
            // inflated from it, so a change takes a new adapter.
            layoutType = getLayoutType();
        }

        @Override
        public int getItemCount() {
            return mArticles.size();
        }

        @Override
        public long getItemId(int position) {
            return mArticles.get(position).getIndex();
        }

        /**
         * Item types above 5000 are returned as the view type directly. Anything else returns the
         * article index instead, so each ordinary article gets its own type. The switch in
         * onBindViewHolder and the chain in onCreateViewHolder check the special codes (7700 to
         * 9999) first, and any other value gets the article layout.
         */
        public int getItemViewType(int position) {

            if (mArticles.get(position).getItemType() > 5000) {
                return mArticles.get(position).getItemType();
            } else {
                return mArticles.get(position).getIndex();
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Any exception during binding is printed and swallowed, including a
            // ClassCastException from a holder that doesn't match its code. The item keeps
            // whatever it showed before.
            try {
                // These codes must match the branches in onCreateViewHolder, because each cast
                // relies on the holder class chosen there.
                switch (holder.getItemViewType()) {
                    case 9999:
                        ViewHolderItemRate rateItem = (ViewHolderItemRate) holder;
                        bindRateItem(rateItem, position);
                        break;
                    case 8888:
                        ViewHolderShareViaFacebookItem shareViaFacebookItem = (ViewHolderShareViaFacebookItem) holder;
                        bindShareViaFacebookItem(shareViaFacebookItem, position);
                        break;
                    case 8800:
                        ViewHolderShareNewstabItem shareNewstabItem = (ViewHolderShareNewstabItem) holder;
                        bindShareNewstabItem(shareNewstabItem, position);
                        break;
                    case 7700:
                        ViewHolderRegionItem homeTipItem = (ViewHolderRegionItem) holder;
                        bindHomeAllTipItem(homeTipItem, position);
                        break;
                    case 7770:
                        ViewHolderRegionItem homeBestItem = (ViewHolderRegionItem) holder;
                        bindHomeBestTipItem(homeBestItem, position);
                        break;
                    case 9900:
                        ViewHolderRegionItem googleTipItem = (ViewHolderRegionItem) holder;
                        bindGoogleTipItem(googleTipItem, position);
                        break;
                    case 9990:
                        ViewHolderOfflineItem offlineItem = (ViewHolderOfflineItem) holder;
                        bindOfflineItem(offlineItem);
                        break;
                    case 9876:
                        // ad cards need no binding
                        break;
                    default:
                        ViewHolderArticle viewHolderArticle = (ViewHolderArticle) holder;
                        bindArticle(viewHolderArticle, mArticles.get(position), position);
                        break;
                }

                if (shouldAnimateListItems) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.cardsanim);
                    // Each item is delayed by 100 ms per position, so position 5 starts 500 ms
                    // after position 0. It runs on every bind while the flag is set, rebinds
                    // included.
                    anim.setStartOffset(position * 100);
                    holder.itemView.startAnimation(anim);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {

            View v;

            // The rate card picks its dark or light layout from the theme when the holder is
            // created.
            if (i == 9999) {
                if (AppController.isDarkThemeApplied()) {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_item_dark, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_item_light, parent, false);
                }
                return new ViewHolderItemRate(v);
            } else if (i == 9900) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.google_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 7700) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_all_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 7770) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_best_alert_item, parent, false);
                return new ViewHolderRegionItem(v);
            } else if (i == 8800) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_newstab_item_light, parent, false);
                return new ViewHolderShareNewstabItem(v);
            } else if (i == 8888) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_via_facebook_item_light, parent, false);
                return new ViewHolderShareViaFacebookItem(v);
            } else if (i == 9876) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_card, parent, false);
                return new ViewHolderAdItem(v);
            } else if (i == 9990) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_item_light, parent, false);
                return new ViewHolderOfflineItem(v);
            } else {
                // Every type that isn't a special code, meaning each article index, lands here
                // with the same layout.
                v = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
                return new ViewHolderArticle(v);
            }
        }

        public class ViewHolderArticle extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView pubDateText;
            public RelativeLayout descriptionInsteadOfImageCont;
            public TextView txtDescriptionLargeInsteadOfImage;
            public TextView txtDescriptionLarge;
            public TextView txtGoogleRelated;
            public ImageView feedIcon;
            public CircleImageView profileImage;
            public JCropImageView imageView;
            public ImageView thumbnailImage;
            public LinearLayout imageViewBcg;
            public PinImageView pin;
            public ImageView share;
            public ImageView markAsRead;
            public ImageView expandBtn;
            public ImageView showOriginal;
            public ImageView comment;
            public LinearLayout dividerLine;
            public ImageView playIcon;
            public ImageView playIconThumb;
            public ImageView boltIcon;

            public ViewHolderArticle(View view) {
                super(view);

                titleText = (TextView) view.findViewById(R.id.txtTitle);
                pubDateText = (TextView) view.findViewById(R.id.txtPubDate);
                descriptionInsteadOfImageCont = (RelativeLayout) view.findViewById(R.id.descriptionContInstedOfImage);
                txtDescriptionLargeInsteadOfImage = (TextView) view.findViewById(R.id.txtDescriptionInstedOfImage);
                txtDescriptionLarge = (TextView) view.findViewById(R.id.txtDescription);
                txtGoogleRelated = (TextView) view.findViewById(R.id.txtGoogleRelated);
                feedIcon = (ImageView) view.findViewById(R.id.feedIcon);
                profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
                imageView = (JCropImageView) view.findViewById(R.id.imageTumb);
                thumbnailImage = (ImageView) view.findViewById(R.id.thumbnailImage);
                imageViewBcg = (LinearLayout) view.findViewById(R.id.image_background);
                pin = (PinImageView) view.findViewById(R.id.pinned_btn);
                share = (ImageView) view.findViewById(R.id.shared_btn);
                markAsRead = (ImageView) view.findViewById(R.id.mark_as_read_btn);
                expandBtn = (ImageView) view.findViewById(R.id.expandButton);
                showOriginal = (ImageView) view.findViewById(R.id.show_original_btn);
                comment = (ImageView) view.findViewById(R.id.comment_btn);
                dividerLine = (LinearLayout) view.findViewById(R.id.dividerLine);
                playIcon = (ImageView) view.findViewById(R.id.play_icon);
                playIconThumb = (ImageView) view.findViewById(R.id.play_icon_thumb);
                boltIcon = (ImageView) view.findViewById(R.id.boltIcon);
            }
        }

        public class ViewHolderItemRate extends RecyclerView.ViewHolder {
            RelativeLayout stepOneCont;
            RelativeLayout stepTwoCont;
            RelativeLayout stepThreeCont;
            LinearLayout starCont;
            TextView ratingTxt;
            TextView ratingMessage;
            Button sendRating;
            ImageView cancelRating;
            LinearLayout cancelOptionsCont;

            public ViewHolderItemRate(View view) {
                super(view);

                stepOneCont = (RelativeLayout) view.findViewById(R.id.step_one_cont);
                stepTwoCont = (RelativeLayout) view.findViewById(R.id.step_two_cont);
                stepThreeCont = (RelativeLayout) view.findViewById(R.id.step_three_cont);
                starCont = (LinearLayout) view.findViewById(R.id.stars_cont);
                ratingTxt = (TextView) view.findViewById(R.id.rating_txt);
                ratingMessage = (TextView) view.findViewById(R.id.rating_massage);
                sendRating = (Button) view.findViewById(R.id.send_rating);
                cancelRating = (ImageView) view.findViewById(R.id.cancel_rating);
                cancelOptionsCont = (LinearLayout) view.findViewById(R.id.cancel_options_cont);
            }
        }

        public class ViewHolderRegionItem extends RecyclerView.ViewHolder {
            Button gotIt;
            Button showMeTips;
            LinearLayout countrySelect;
            ImageView countryFlag;
            TextView countryName;
            TextView mainTitle;
            TextView tipText;

            public ViewHolderRegionItem(View view) {
                super(view);

                gotIt = (Button) view.findViewById(R.id.got_it);
                showMeTips = (Button) view.findViewById(R.id.show_me_tips);
                countrySelect = (LinearLayout) view.findViewById(R.id.country_select);
                countryFlag = (ImageView) view.findViewById(R.id.country_flag);
                countryName = (TextView) view.findViewById(R.id.country_name);
                mainTitle = (TextView) view.findViewById(R.id.main_title);
                tipText = (TextView) view.findViewById(R.id.tip_text);
            }
        }

        public class ViewHolderOfflineItem extends RecyclerView.ViewHolder {
            TextView lastModified;
            TextView offlineLabel;
            ImageView refresh;

            public ViewHolderOfflineItem(View view) {
                super(view);

                lastModified = (TextView) view.findViewById(R.id.last_modified);
                offlineLabel = (TextView) view.findViewById(R.id.offline_label);
                refresh = (ImageView) view.findViewById(R.id.refresh);
            }
        }

        public class ViewHolderShareNewstabItem extends RecyclerView.ViewHolder {
            Button noThanks;
            Button shareNewstab;
            ImageView image1;
            ImageView image2;
            TextView title;
            TextView subTitle;

            public ViewHolderShareNewstabItem(View view) {
                super(view);

                noThanks = (Button) view.findViewById(R.id.no_thanks);
                shareNewstab = (Button) view.findViewById(R.id.share_newstab);
                image1 = (ImageView) view.findViewById(R.id.imageView35);
                image2 = (ImageView) view.findViewById(R.id.imageView55);
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.sub_title);
            }
        }

        public class ViewHolderShareViaFacebookItem extends RecyclerView.ViewHolder {
            Button noThanks;
            LikeView likeNewstab;
            ShareButton shareNewstab;
            ImageView image;
            TextView title;
            TextView subTitle;

            public ViewHolderShareViaFacebookItem(View view) {
                super(view);

                noThanks = (Button) view.findViewById(R.id.no_thanks);
                likeNewstab = (LikeView) view.findViewById(R.id.like_newstab);
                shareNewstab = (ShareButton) view.findViewById(R.id.share_newstab);
                image = (ImageView) view.findViewById(R.id.imageView55);
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.sub_title);
            }
        }

        public class ViewHolderAdItem extends RecyclerView.ViewHolder {

            public ViewHolderAdItem(View view) {
                super(view);
            }
        }
    }

    public class OnItemClickListener implements View.OnClickListener {

        String alias;

        public OnItemClickListener(String alias) {
            this.alias = alias;
        }

        @Override
        public void onClick(View view) {
            AppController.logUserAction("Open article");
            // A null alias only logs the click and opens nothing.
            if (alias == null) {
                return;
            }
            // The whole feed list is handed over before the pager starts, so the pager can move
            // through the same articles.
            AppController.setArticles(feedArticles);

            Intent intent = new Intent(getActivity(), ArticlePager.class);

            Bundle args = new Bundle();
            args.putString("alias", alias);
            // mCategory must be non-null here. Only the exact string "Pinned" sets the flag.
            args.putBoolean("isFromPinned", mCategory.equals("Pinned"));
            intent.putExtras(args);
            // Starting through the activity delivers the result with code 200 to the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 200);
        }
    }
}
