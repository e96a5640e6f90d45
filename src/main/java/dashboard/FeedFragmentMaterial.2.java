package dashboard;

import activities.AppController;
import activities.ArticlePager;
import activities.MainActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newstab.R;

import de.hdodenhof.circleimageview.CircleImageView;

import daltador.listeners.OnShareItemClick;
import daltador.main.AppHelper;
import daltador.main.Connectivity;
import daltador.views.MyLeadingMarginSpan2;
import java.util.ArrayList;

import model.Article;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

public class FeedFragmentMaterial extends Fragment{

	String mCategory;
	ArrayList<Article> feedArticles = new ArrayList<Article>();
	RecyclerView.LayoutManager layoutManager;
	int mainTextColor,secondaryTextColor,listItemBackground, imageBackgroundColor, dividerColor, layoutType;
	boolean internetConnection;
	private Resources res;

    private Animation animationUp, animationDown;
	String feedSiteUrl;

	/**
	 * Opens the article pager at the clicked article. A null alias does nothing beyond logging the
	 * click.
	 */
	public class OnItemClickListener implements View.OnClickListener{

		String alias;

		public OnItemClickListener(String alias){
			this.alias = alias;
		}

		@Override
		public void onClick(View v) {
			AppController.logUserAction("Open article");
			if(alias == null)
				return;
			
			// The pager gets the whole feed list; alias selects the article to start on.
			AppController.setArticles(feedArticles);
			
			Intent i = new Intent(getActivity(), ArticlePager.class);
			Bundle bundle = new Bundle();
			bundle.putString("alias", alias);
			// Tells the pager whether it was opened from the Pinned category.
			bundle.putBoolean("isFromPinned", mCategory.equals("Pinned"));
			i.putExtras(bundle);
			// Started through the activity with request code 200, so the result goes to the
			// activity rather than this fragment.
			getActivity().startActivityForResult(i, 200);
		}

	}

	/**
	 * Opens comments for one article through MainActivity, which must host this fragment for the
	 * cast to succeed.
	 */
	private class OnCommentIconClick implements View.OnClickListener{

		String alias, url;

		public OnCommentIconClick(String alias, String url){
			this.alias = alias;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			AppController.logUserAction("Comment article");
			// Comments need a connection; offline the user only gets a toast.
			if (!Connectivity.isConnected(getActivity())){
				AppController.showToast("Not available in offline mode", getActivity());
				return;
			}
			((MainActivity)getActivity()).getComments(alias, url);

		}

	}

	/**
	 * Shows a dialog explaining the article's rank.
	 */
	private class OnBoltClick implements View.OnClickListener{
		private double mRsr;


		public OnBoltClick(double rsr){
			this.mRsr = rsr;
		}

		@Override
		public void onClick(View arg0) {
			AppController.logUserAction("Click on bolt Icon");
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// The rank is rounded to the nearest whole number for the title; for example, 9.5
			// shows as "Rank = 10".
			builder.setTitle("Rank = "+Integer.toString((int) Math.round(mRsr)))
			.setMessage("Stories are ranked for importance based on various signals, such as popularity on NewsTab, activity on social networks and media coverage for similar stories.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// getButton returns null until the dialog is shown, so the colour is applied after
			// show().
			btnPositive.setTextColor(res.getColor(R.color.alert_btn_color));
		}

	}


	/**
	 * Opens the first link found in the related-articles markup, which is parsed as XML.
	 */
	private class OnGoogleRelatedClick implements View.OnClickListener{

		private String mUrl;
		public OnGoogleRelatedClick(String url){
			mUrl = url;
		}
		@Override
		public void onClick(View arg0) {
			AppController.logUserAction("Open google related items");
	        //It is in .xml format, so parse it with the XML parser

	        Element e = Jsoup.parse(mUrl, "", Parser.xmlParser());
	        // getAllElements includes the parsed document itself at index 0, so index 1 is the
	        // first element of the markup. Its href is opened.
	        Element fe = e.getAllElements().get(1);
	        AppHelper.openUrlInBrowser(getActivity(), fe.attr("href"));
		} 
	}


    /**
     * Binds one article to a recycled holder. It mutates the article's flags (pinned, title, image
     * state, RTL swap) as well as the views, and several image steps finish later on the main
     * thread.
     */
    private void bindArticle(final ArticlesAdapter.ViewHolderArticle holder, final Article article, final int position) {
        // Rows with an empty title and neither id nor alias are not bound at all.
        if ("".equals(article.getTitle()) && article.getId() == null && article.getAlias() == null)
            return;


        //Check if article is read or not
        AppController.checkIfArticleIsRead(article);


        //Check if article is pinned or not
        AppController.checkIfArticleIsPinned(article);
        // Everything listed under Pinned is pinned by definition. The alias is recorded only when
        // the flag was still false, so repeated binds do not add it twice.
        if(mCategory.equals("Pinned") && !article.isPinned()){
            article.setIsPinned(true);
            AppController.getPinnedHistory().add(article.getAlias());
        }

        //Check If text is rtl
        boolean isRtl = AppHelper.checkRtl(article.getTitle());
        article.setIsGoogleArticle(false);
        // Any existing right-to-left embedding mark is stripped before one is prepended. Without
        // this, each rebind would add another mark to the stored title.
        if (isRtl && article.getTitle() != null){
            article.setTitle(article.getTitle().replace("&#x202b;", ""));
            article.setTitle("&#x202b;"+article.getTitle());
            holder.titleText.setGravity(Gravity.RIGHT);
        }


        //Set mainTextColor or mark as read color
        holder.titleText.setTextColor(article.getMarkAsRead()? res.getColor(R.color.lightGrayRead) : mainTextColor);

        //Set the title
        if(article.getTitle() != null) {
            holder.titleText.setText(Html.fromHtml(article.getTitle().replace("\n", "").replace("\r", "").replace("\t","")));
        }
        //If the layout is instagram and article's title null
        else if (   mCategory.equals(res.getString(R.string.instagram)) &&
                    layoutType == R.layout.article_item_card_instagram)
            ((RelativeLayout)holder.titleText.getParent()).setVisibility(View.GONE);


        // One-shot fallback. If after 7 seconds neither the main image nor the thumbnail has been
        // bound, the article is marked image-gone and the row switches to a no-image look.
        final Handler handlerImageTimeout = new Handler();
        Runnable checkImageExpired = new Runnable() {
            @Override
            public void run() {
                // The delayed runnable can outlive the activity, so it bails out before touching
                // views or resources.
                if(AppController.checkIfActivityIsDestroyed(getActivity()))
                    return;

                if (article.isImageBinded() || article.isThumbnailImageBinded()) {
                    return;
                }

                article.setIsImageGone(true);

                // In the plain list layout the image container is hidden and the date row is
                // re-padded. Other layouts show the description in its place with an animation
                // instead.
                if (layoutType == R.layout.article_item) {
                    ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                    ((View) holder.pubDateText.getParent()).setPadding(
                            (int) res.getDimension(R.dimen.article_title_padding_top),
                            0,
                            (int) res.getDimension(R.dimen.article_action_buttons_height),
                            1);
                }
                else {
                    // Rows more than one position above the first visible item are left alone.
                    // Their holder may already be showing another article.
                    if (position < AppHelper.findFirstVisibleItemPosition(layoutManager) - 1)
                        return;

                    // A thumbnail URL equal to the literal string "null" is treated as missing.
                    if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("null")) {

                        // The previous drawable is cleared first, so a recycled holder does not
                        // show another article's image while the thumbnail loads.
                        holder.imageView.setImageDrawable(null);
                        SimpleTarget<Bitmap>thumbnailTarget = new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
                                // Glide delivers asynchronously, so the activity is checked again
                                // before binding.
                                if(AppController.checkIfActivityIsDestroyed(getActivity()))
                                    return;
                                bindThumbnailImage(bitmap, holder, article);
                            }
                        };
                        Glide.with(getActivity())
                                .load(article.getThumbnailUrl())
                                .asBitmap()
                                .dontTransform()
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(thumbnailTarget);
                    }
                    showDescriptionInsteadOfImage(holder, article);

                    holder.descriptionInsteadOfImageCont.startAnimation(animationUp);
                    ((View) holder.imageView.getParent()).startAnimation(animationDown);
                    // Marks that the timeout fired, as opposed to the image being unavailable from
                    // the start.
                    article.setImageTimerExpired(true);

                }
            }
        };

	// Scheduled at most once per article, because the triggered flag lives on the article and
	// survives rebinding. It is never scheduled while offline, so offline rows keep waiting for
	// their image.
	if(!article.isImageTimerTriggerd() && internetConnection) {
        handlerImageTimeout.postDelayed(checkImageExpired, 7000L);
		article.setImageTimerTriggerd(true);
	}


        // The main image is skipped only for ted.com articles that have a video URL; those fall
        // through to the thumbnail branch. A URL equal to the literal string "null" counts as
        // absent.
        if(!article.isImageGone() && article.getImageUrl()!= null && !article.getImageUrl().equals("null")
                && (feedSiteUrl == null || !feedSiteUrl.equals("ted.com") || article.getVideoUrl()== null || article.getVideoUrl().equals("") )){
            bindImage(article, article.getImageUrl(), position, holder, handlerImageTimeout, checkImageExpired);

        } else if(!article.isImageGone() && article.getThumbnailUrl()!= null && !article.getThumbnailUrl().equals("null")){
            bindImage(article, article.getThumbnailUrl(), position, holder, handlerImageTimeout, checkImageExpired);

        }
        //If its twitter, set the twitter profile picture
        else if(!article.isImageGone() && mCategory.equals("Twitter") && article.isFullHtmlParsed() && article.getAuthor()!=null && article.getAuthor().getProfilePictureUrl()!= null) {
            bindImage(article, article.getAuthor().getProfilePictureUrl(),position, holder, handlerImageTimeout, checkImageExpired);
        }

        else if(article.isFullHtmlParsed() ) {
            article.setIsImageGone(true);
            // Cancels the pending 7-second timeout, since the no-image state is already decided
            // here.
            handlerImageTimeout.removeCallbacks(checkImageExpired);

            if (layoutType == R.layout.article_item) {
                ((View) holder.imageView.getParent()).setVisibility(View.GONE);
                ((View) holder.pubDateText.getParent()).setPadding(
                        (int) res.getDimension(R.dimen.article_title_padding_top),
                        0,
                        (int) res.getDimension(R.dimen.article_action_buttons_height),
                        1);
            }

            else {

                if(article.isThumbnailImageBinded()){


                    if(article.getTitle() != null && !article.getTitle().equals("")){
                        if(!isRtl) {
                            SpannableString spannableString = new SpannableString(article.getTitle());
                            // The span covers the whole title and takes the thumbnail height as
                            // its margin, so the title text leaves room for the thumbnail. RTL
                            // titles get left padding instead.
                            spannableString.setSpan(
                                    new MyLeadingMarginSpan2(3, (int) res.getDimension(R.dimen.article_thumbnail_height)),
                                    0,
                                    spannableString.length(),
                                    0
                            );
                            holder.titleText.setText(spannableString);
                            holder.titleText.setPadding(
                                    holder.titleText.getPaddingLeft(),
                                    (int) res.getDimension(R.dimen.article_title_padding_top),
                                    holder.titleText.getPaddingRight(),
                                    holder.titleText.getPaddingBottom()
                            );
                        }
                        else {
                            holder.titleText.setPadding(
                                    (int) res.getDimension(R.dimen.article_text_padding_left),
                                    (int) res.getDimension(R.dimen.article_title_padding_top),
                                    holder.titleText.getPaddingRight(),
                                    holder.titleText.getPaddingBottom()
                            );
                        }
                    }

                    holder.thumbnailImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));
                }

				// Show the description in place of the image after a short delay
                 handlerImageTimeout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(feedArticles == null || feedArticles.size() == 0)
                            return;
                        ((View)holder.imageView.getParent()).setVisibility(View.GONE);
                        holder.descriptionInsteadOfImageCont.setVisibility(View.VISIBLE);
                        holder.txtDescriptionLargeInsteadOfImage.setTextColor(article.getMarkAsRead()?
                                res.getColor(R.color.lightGrayRead) : mainTextColor);

                        if (article.getDescription() != null && !article.getDescription().equals(""))
                            holder.txtDescriptionLargeInsteadOfImage.setText(
                                    Html.fromHtml(
                                            article.getDescription()
                                                    .substring(0, Math.min(article.getDescription().length(), 600))
                                    )
                                            .toString());
                        else if(article.getTitle() != null)
                            holder.txtDescriptionLargeInsteadOfImage.setText(
                                    Html.fromHtml(article.getTitle()
                                            .replace("\n", "")
                                            .replace("\r", "")
                                            .replace("\t", "")));

                        // Runs 50 ms after the text is set so the view has laid it out and
                        // getLineCount reflects it. When the block fills exactly 6 lines,
                        // txtDescriptionLarge gets "..." plus the description from the end of line
                        // index 5. If the layout is still null or that offset lies past the raw
                        // description, the exception is swallowed and the text set earlier stays.
                        handlerImageTimeout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(holder.txtDescriptionLargeInsteadOfImage.getLineCount() == 6) {
                                    //Continue with the part of the description that did not fit in 6 lines
                                    try{

                                        holder.txtDescriptionLarge.setText(
                                                "..." +
                                                        article.getDescription().substring(
                                                                holder.txtDescriptionLargeInsteadOfImage.getLayout().getLineEnd(5),
                                                                article.getDescription().length())
                                        );

                                    }
                                    catch(StringIndexOutOfBoundsException se ){

                                    }
                                    catch(NullPointerException ne){

                                    }

                                }else {
                                    holder.txtDescriptionLarge.setText("");

                                }
                            }
                        }, 50);
                    }
                }, 100);
            }
        }

        // Set the image background color and the secondary text color
        holder.imageViewBcg.setBackgroundColor(imageBackgroundColor);
        holder.pubDateText.setTextColor(article.getMarkAsRead() ?
                res.getColor(R.color.lightGrayRead)
                : secondaryTextColor);

        //Swap location elements and text if text is RTL
        if(article.getTitle() != null && isRtl && !article.isRtlSwaped()) {
            try {
                LinearLayout parent = ((LinearLayout) holder.pubDateText.getParent());

                // Index of the image view inside the date row: 1 for Instagram and Twitter, 0
                // otherwise.
                final int position_image_view = !(mCategory.equals("Instagram") || mCategory.equals("Twitter")) ? 0 : 1;
                View v = parent.getChildAt(position_image_view);

                if (v instanceof ImageView || v instanceof CircleImageView) {
                    parent.removeViewAt(position_image_view);
                    parent.addView(v);
                    parent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
                holder.pubDateText.setText(AppHelper.getTimeStamp(article.getPubDate(), false) + " / " + ((article.getAuthor() != null) ? article.getAuthor().getUsername() : "Unknown"));

            }catch(IllegalStateException e) {
                e.printStackTrace();
            }


        } else {
            holder.pubDateText.setText(((article.getAuthor() != null) ? article.getAuthor().getUsername() : "Unknown") + " / " + AppHelper.getTimeStamp(article.getPubDate(), false));
        }


        holder.txtDescriptionLarge.setTextColor(article.getMarkAsRead()?
                res.getColor(R.color.lightGrayRead) : mainTextColor);

        if (article.getDescription() != null && !article.getDescription().equals("")){
            holder.txtDescriptionLarge.setText(
                    Html.fromHtml(
                            article.getDescription()
                                    .substring(0, Math.min(article.getDescription().length(), 500))
                    )
                            .toString());


        } else if (article.getTitle() != null){
            holder.txtDescriptionLarge.setText(
                    Html.fromHtml(article.getTitle()
                            .replace("\n", "")
                            .replace("\r", "")
                            .replace("\t","")));
        }



        holder.txtGoogleRelated.setLinkTextColor(
                article.getMarkAsRead() ?
                        res.getColor(R.color.lightGrayRead)
                        : res.getColor(R.color.lightBlue));
        //If it is a google article then show the related articles
        if(article.isGoogleArticle() && article.getRelatedArticles() != null){
            holder.txtGoogleRelated.setText(
                    Html.fromHtml(
                            article.getRelatedArticles()));
            AppHelper.stripUnderlines(holder.txtGoogleRelated);
            holder.txtGoogleRelated.setOnClickListener(new OnGoogleRelatedClick(article.getRelatedArticles()));

            //Set text to gravity Right if it is RTL
            if(article.getTitle() != null && isRtl) {

                holder.txtGoogleRelated.setGravity(Gravity.RIGHT);
            }
        }



        // Set the icon of the rss feed source
        if(article.getFavIconUrl()!= null && !article.getFavIconUrl().equals("") && !mCategory.equals("Twitter")) {


            Glide.with(getActivity())
                    .load(article.getFavIconUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.feed_icon_article)
                    .into(holder.feedIcon);

            holder.feedIcon.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));


        } else if (article.getAuthor()!= null && ((article.getAuthor().getProfilePictureUrl() != null))) {
            holder.feedIcon.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);

            Glide.with(getActivity())
                    .load(article.getAuthor().getProfilePictureUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.avatar)
                    .into(holder.profileImage);
            holder.profileImage.setColorFilter(AppHelper.getImageFiltered(article.getMarkAsRead()));


        }else if(article.isFullHtmlParsed() && !AppController.checkIfActivityIsDestroyed(getActivity())) {
            Glide.with(getActivity())
                    .load(R.drawable.feed_icon_article)
                    .into(holder.feedIcon);
        }

        // Bolt tiers: rank in [3, 10) shows one bolt, [10, 15) two, and 15 or more three. For
        // example, 12.4 shows bolts_2. Below 3 nothing here touches the icon.
        if(article.getRsr() >= 3.0 ){
            holder.boltIcon.setVisibility(View.VISIBLE);
            holder.boltIcon.setOnClickListener(new OnBoltClick(article.getRsr()));

            if(3.0 <= article.getRsr() && article.getRsr() < 10.0) {

                Glide.with(getActivity())
                        .load(R.drawable.bolts_1)
                        .into(holder.boltIcon);

            }else if(article.getRsr() < 15.0) {

                Glide.with(getActivity())
                        .load(R.drawable.bolts_2)
                        .into(holder.boltIcon);

            }else if(article.getRsr() >= 15.0){

                Glide.with(getActivity())
                        .load(R.drawable.bolts_3)
                        .into(holder.boltIcon);
            }
            //If the text is RTL then swap the image view
            if(article.getTitle() != null && isRtl && !article.isRtlSwaped()) {

                try {
                    LinearLayout parent = ((LinearLayout) holder.pubDateText.getParent());
                    View v = parent.getChildAt(2);
                    if (v instanceof ImageView) {
                        parent.removeViewAt(2);
                        ((LinearLayout) holder.pubDateText.getParent()).addView(v, 0);
                    }
                    article.setRtlSwaped(true);
                }catch(IllegalStateException e){
                    e.printStackTrace();
                }
            }


        }



		// Inside Pinned the pin button shows a delete icon instead of the pinned state.
		if(mCategory.equals("Pinned")){
			Glide.with(getActivity())
					.load(R.drawable.delete_pin_item_grey)
					.into(holder.pin);
		} else {
			Glide.with(getActivity())
					.load(article.isPinned() ?
							R.drawable.pinned_item_pressed :
							R.drawable.pinned_item_grey)
					.into(holder.pin);
		}
        //Set the click listener to the pin button
        holder.pin.setPinned(article.isPinned());
        holder.pin.setOnClickListener(new OnPinnedItemClick(article));

        holder.showOriginal.setOnClickListener(new OnShowOriginalItemClick(article.getAlias(), article.getUrlToFullArticle()));
        Glide.with(getActivity())
                .load(R.drawable.showsource_item_gray)
                .into(holder.showOriginal);

        holder.share.setOnClickListener(new OnShareItemClick(article, getActivity()));
        Glide.with(getActivity())
                .load(R.drawable.share_item_gray)
                .into(holder.share);

        holder.markAsRead.setOnClickListener(new OnMarkAsReadItemClick(article.getAlias()));
        Glide.with(getActivity())
                .load(article.getMarkAsRead() ?
                        R.drawable.mark_as_read_pressed :
                        R.drawable.mark_as_read_gray)
                .into(holder.markAsRead);


        holder.comment.setOnClickListener(new OnCommentIconClick(article.getAlias(), article.getUrlToFullArticle()));
        Glide.with(getActivity())
                .load(R.drawable.ic_comment_gray)
                .into(holder.comment);

        holder.expandBtn.setOnClickListener(new ExpandCollapseClickListener(article));


        holder.itemView.setOnClickListener(new OnItemClickListener(article.getAlias()));

        if(layoutType == R.layout.article_item)
            holder.dividerLine.setBackgroundColor(dividerColor);


        if(article.getVideoUrl() != null && !article.getVideoUrl().equals("")){
            holder.playIcon.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                    .load(R.drawable.video_icon)
                    .into(holder.playIcon);
        }



        //Don't change the tag
        holder.itemView.setTag(position);


        // Get default padding from card view and keep it
        int left = holder.itemView.getPaddingLeft();
        int top = holder.itemView.getPaddingTop();
        int right = holder.itemView.getPaddingRight();
        int bottom = holder.itemView.getPaddingBottom();

        ((CardView) holder.itemView).setCardBackgroundColor(listItemBackground);
        holder.itemView.setPadding(left, top, right, bottom);

        setFontSize(holder.titleText, holder.txtDescriptionLarge, holder.txtDescriptionLargeInsteadOfImage, holder.pubDateText, holder.txtGoogleRelated);
        setFontFamily(holder.titleText, holder.txtDescriptionLarge, holder.txtDescriptionLargeInsteadOfImage, holder.pubDateText, holder.txtGoogleRelated);

        // Final sizing depends on whether the image was given up on during this bind.
        setLayoutParams((View) holder.imageView.getParent(), (View) holder.pubDateText.getParent(), article.isImageGone());

    }


}
