/*
 * Drives a home-screen widget that shows one article at a time from a stored feed, with up and
 * down arrows, a refresh button, a read toggle and a tap-to-open image. Every click comes back as
 * a broadcast to onReceive, which picks a branch by action string: it either redraws through
 * updateAppWidget or shows a spinner and asks AppController to download the widget's feed.
 * updateAppWidget gets its article from getNextFullArticle, which moves a per-widget position
 * stored in default SharedPreferences under "widget_index" plus the widget id, then fills in the
 * text and loads the image and favicon with Glide in the background. The Glide callbacks check a
 * five-character title prefix kept per widget id and drop results for articles no longer shown.
 * Every redraw moves the stored position one step, so the read and unread actions first step it
 * back by one to redraw the same article.
 */
package widget;

import activities.AppController;
import activities.ArticlePager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.newstab.R;

import daltador.main.AppHelper;
import daltador.main.Connectivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import model.Article;
import model.Widget;

/**
 * Implementation of App Widget functionality.
 */
public class ArticlesWidget extends AppWidgetProvider {

    /**
     * Action strings set on broadcast intents aimed at this provider; onReceive compares the
     * incoming action against them to pick its branch.
     */
    private static final String ARROW_UP = "up";
    private static final String ARROW_DOWN = "down";
    private static final String READ_ARTICLE = "read";
    private static final String MARK_AS_READ = "mark_as_read";
    private static final String REFRESH_WIDGET = "refresh";
    /**
     * Matches the framework's options-changed broadcast, which onReceive treats as a refresh only
     * when widget.shouldRefresh() returns true.
     */
    private static final String APPWIDGET_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
    /**
     * Holds the prefix last written by updateAppWidget for whichever widget drew most recently;
     * the callbacks in this class compare against the per-widget map below, not this field.
     */
    public static String currentTitle = "";
    /**
     * Title prefix of the article shown by each widget id.
     */
    private static final Map<Integer, String> currentTitles = new HashMap<>();

    /**
     * Despite the name, builds a broadcast back to this provider, not an activity start; the
     * article travels serialized in the extras. The widget id appended to the data URI keeps
     * intents of different widgets distinct, and FLAG_UPDATE_CURRENT swaps in the extras, so
     * onReceive gets the latest article.
     */
    private PendingIntent createActivityIntent(Context context, String action, int appWidgetId,
                                               Article article) {
        Intent intent = new Intent(context, getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);
        intent.putExtras(bundle);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Pushes a fresh layout in which the message view is shown and the article views are hidden;
     * no click handlers are set on this layout.
     */
    private void showEmptyWidget(Context context, int appWidgetId, String message){
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        views.setViewVisibility(R.id.refresh_progress, View.GONE);
        views.setViewVisibility(R.id.article_counter, View.GONE);
        views.setViewVisibility(R.id.image_loader, View.GONE);
        views.setViewVisibility(R.id.widget_title, View.GONE);
        views.setViewVisibility(R.id.play_icon, View.GONE);
        views.setViewVisibility(R.id.mark_as_read, View.GONE);
        views.setViewVisibility(R.id.image, View.GONE);
        views.setViewVisibility(R.id.asd, View.GONE);
        views.setViewVisibility(R.id.title, View.GONE);
        views.setViewVisibility(R.id.arrow_up, View.GONE);
        views.setViewVisibility(R.id.arrow_down, View.GONE);
        views.setViewVisibility(R.id.empty_message, View.VISIBLE);
        views.setTextViewText(R.id.empty_message, message);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Opens WidgetConfigureActivity for this widget id; FLAG_CANCEL_CURRENT drops any matching
     * earlier PendingIntent, so each redraw creates a new one.
     */
    private PendingIntent createConfigurationIntent(Context context, int appWidgetId) {
        Intent configIntent = new Intent(context, WidgetConfigureActivity.class);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        configIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        return configPendingIntent;
    }

    // Preloads the image of an upcoming article into Glide's disk cache.
    private void downloadNextImage(ArrayList<Article> articles, int swipeIndex, int nextIndex,
                                   Context context) {

        // An empty feed has nothing to preload.
        if (articles.size() == 0) {
            return;
        }

        // The target position swipeIndex + nextIndex must be below the size. Example: size 10,
        // swipeIndex 7, nextIndex 3 gives 7 >= 7, so it returns, because position 10 does not
        // exist.
        if (swipeIndex >= articles.size() - nextIndex) {
            return;
        }

        String imageUrl = null;
        // The literal string "null" counts as a missing URL, like a real null.
        if (articles.get(swipeIndex + nextIndex).getImageUrl() != null &&
                !articles.get(swipeIndex + nextIndex).getImageUrl().equals("null")) {
            imageUrl = articles.get(swipeIndex + nextIndex).getImageUrl();
        }

        if (imageUrl == null) return;

        // The target ignores the bitmap. The request exists only so Glide fetches the source and
        // keeps it in its disk cache for the later display request.
        SimpleTarget<Bitmap>  simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            }
        };

        // SOURCE caches the downloaded original, the same strategy the display request in
        // updateAppWidget uses.
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(simpleTarget);
    }

    /**
     * Scans the aliases from AppController.loadViewHistory in order and returns true on the first
     * one equal to the article's alias. A null alias or an empty history gives false.
     * updateAppWidget uses this as the read state when no explicit state is passed.
     */
    private boolean checkUserHistory(Article article) {
        ArrayList<String> aliases = AppController.loadViewHistory();
        for (int z = 0; z < aliases.size(); z++) {
            if (article.getAlias() != null && article.getAlias().equals(aliases.get(z))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the widget's feed, moves the stored position one step, updates the down arrow and the
     * one-based counter, and returns the article at the new position. It returns null for an empty
     * feed or for a step back past the first article.
     */
    private Article getNextFullArticle(Context context, boolean up, RemoteViews views,
                                       int appWidgetId, AppWidgetManager appWidgetManager,
                                       Widget widget) {

        ArrayList<Article> articles;
        String id = "";

        // FEED keys the stored feed by feed id, while SECTION and TRENDING both use the section
        // id; any other load type leaves id as the empty string.
        switch (widget.getLoadType()){
            case "FEED":
                id = widget.getFeedId();
                break;
            case "SECTION":
                id = widget.getSectionId();
                break;
            case "TRENDING":
                id = widget.getSectionId();
                break;
        }

        articles = AppController.loadFeed(context, id, "widget");

        // An empty feed swaps the whole widget for a message and returns null, so updateAppWidget
        // stops; a one-article feed still goes on, after a toast.
        if(articles.size() == 0){
            showEmptyWidget(context, appWidgetId, "No articles available.");
            return null;
        }else if(articles.size() == 1){
            AppController.showToast("There is only one article in this feed", context);
        }

        int index;
        Article article;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // -1 means no position has been stored yet, so the first forward step lands on position 0.
        index = sharedPreferences.getInt("widget_index" + appWidgetId, -1);

        // With read-on-scroll, the article being left, at the old position, is marked read before
        // the move. If the old position is -1 or past the end, get throws, alias stays "", and the
        // condition below short-circuits before touching the list again.
        if (widget.getReadOnScroll()) {
            String alias = "";
            try{
                alias = articles.get(index).getAlias();
            }catch(IndexOutOfBoundsException e){
                e.printStackTrace();
            }
            if (alias != null && !alias.equals("") && !articles.get(index).getMarkAsRead()) {
                AppController.markAsRead(true, alias, articles.get(index).getFeedId());
            }
        }

        // Up moves forward through the list; down moves back.
        if(up){
            index++;
        }else{
            index--;
        }

        SharedPreferences.Editor prefEditor = sharedPreferences.edit();

        // At position 0 the down arrow hides, since nothing comes before it. The counter is
        // one-based, so position 4 shows "5".
        if (index == 0) {
            views.setViewVisibility(R.id.arrow_down, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.arrow_down, View.VISIBLE);
        }

        views.setTextViewText(R.id.article_counter, String.valueOf(index + 1));
        // Pushed before the lookup so the arrow and counter change at once.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        try{
            article = articles.get(index);
        }catch(IndexOutOfBoundsException e){
            // Past the end of the list: wrap around to the first article.
            prefEditor.putInt("widget_index" + appWidgetId, 0);
            prefEditor.commit();
            // Example of the wrap: size 3, stored 2, up gives 3, get throws, 0 is stored and
            // article 0 is returned with the counter at "1". A step down to -1 also stores 0 but
            // returns null, so nothing new is drawn.
            if(up){
                views.setViewVisibility(R.id.arrow_down, View.INVISIBLE);
                views.setTextViewText(R.id.article_counter, "1");
                appWidgetManager.updateAppWidget(appWidgetId, views);
                return articles.get(0);
            }
            return null;
        }

        // Prefetches images for the next three positions; downloadNextImage skips any that fall
        // past the end.
        downloadNextImage(articles, index, 1, context);
        downloadNextImage(articles, index, 2, context);
        downloadNextImage(articles, index, 3, context);

        // The new position is saved only after a successful lookup. commit writes it
        // synchronously, so the next broadcast reads it.
        prefEditor.putInt("widget_index" + appWidgetId, index);
        prefEditor.commit();
        return article;
    }

    // Steps the stored index back so the following update redraws the same article.
    private void markArticleAsRead(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int index = sharedPreferences.getInt("widget_index" + appWidgetId, -1);
        index = index - 1;
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt("widget_index" + appWidgetId, index);
        prefEditor.commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // "true" forces the read look (grey image, pressed icon) and skips the view history. The
        // up step then restores the position: stored 4 becomes 3, then the redraw moves it back to
        // 4.
        updateAppWidget(context, appWidgetManager, appWidgetId, true, "true");
    }

    /**
     * Same step back as markArticleAsRead, but the redraw passes "false", so the article is drawn
     * unread even if the view history contains it.
     */
    private void markArticleAsUnread(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int index = sharedPreferences.getInt("widget_index" + appWidgetId, -1);
        index = index - 1;
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        prefEditor.putInt("widget_index" + appWidgetId, index);
        prefEditor.commit();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        updateAppWidget(context, appWidgetManager, appWidgetId, true, "false");
    }

    /**
     * Redraws one widget in stages: first a skeleton with the click handlers, then the article
     * text, then the image and favicon as Glide delivers them. up is the direction passed to
     * getNextFullArticle. isRead "" means read state comes from the view history, and "true" or
     * "false" forces it.
     */
    private void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                                 final int appWidgetId, boolean up, String isRead) {

        // The Glide callbacks capture and re-send this same RemoteViews, so their pushes keep the
        // text and click handlers set here.
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        PendingIntent pendingSelfIntentUp = getPendingSelfIntent(context, ARROW_UP, appWidgetId);
        views.setOnClickPendingIntent(R.id.arrow_up, pendingSelfIntentUp);
        PendingIntent pendingSelfIntentDown = getPendingSelfIntent(context, ARROW_DOWN, appWidgetId);
        views.setOnClickPendingIntent(R.id.arrow_down, pendingSelfIntentDown);

        // The refresh button sends REFRESH_WIDGET, which onReceive turns into a feed download.
        PendingIntent pendingReadArticle = getPendingSelfIntent(context, REFRESH_WIDGET, appWidgetId);
        views.setOnClickPendingIntent(R.id.refresh_widget, pendingReadArticle);

        views.setViewVisibility(R.id.refresh_progress, View.GONE);
        views.setViewVisibility(R.id.refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.article_counter, View.VISIBLE);
        views.setViewVisibility(R.id.image, View.VISIBLE);
        views.setViewVisibility(R.id.mark_as_read, View.VISIBLE);
        views.setViewVisibility(R.id.asd, View.VISIBLE);
        views.setViewVisibility(R.id.title, View.VISIBLE);
        views.setViewVisibility(R.id.arrow_up, View.VISIBLE);
        views.setViewVisibility(R.id.empty_message, View.GONE);

        // The skeleton is pushed before the feed load so the widget responds right away.
        appWidgetManager.updateAppWidget(appWidgetId, views);

        Widget widget = AppController.getWidgetByWidgetId(context, appWidgetId);

        if (widget == null) {
            return;
        }

        final Article article = getNextFullArticle(context, up, views, appWidgetId, appWidgetManager, widget);

        // Null means an empty feed, whose message is already shown, or a step back before the
        // first article.
        if (article == null) {
            return;
        }

        boolean markAsRead = false;

        // Any other string leaves markAsRead false.
        if (isRead.equals("")) {
            markAsRead = checkUserHistory(article);
        } else if (isRead.equals("false")) {
            markAsRead = false;
        } else if (isRead.equals("true")) {
            markAsRead = true;
        }

        // A final copy is needed because the anonymous Glide targets below read it.
        final boolean finalMarkAsRead = markAsRead;

        views.setTextViewText(R.id.title, article.getTitle());

        // A null author shows "Unknown" as the publisher name.
        if(article.getAuthor() != null){
            views.setTextViewText(R.id.publisher_name, article.getAuthor().getUsername());
        }else{
            views.setTextViewText(R.id.publisher_name, "Unknown");
        }
        views.setTextViewText(R.id.time_stamp, " / " +
                AppHelper.getTimeStamp(article.getPubDate(), false));

        // Tapping the image sends READ_ARTICLE with this article, and onReceive opens the article
        // pager.
        PendingIntent pendingReadArticle1 = createActivityIntent(context, READ_ARTICLE, appWidgetId, article);
        views.setOnClickPendingIntent(R.id.image, pendingReadArticle1);

        PendingIntent pendingWidgetConfig = createConfigurationIntent(context, appWidgetId);
        views.setOnClickPendingIntent(R.id.widget_conf, pendingWidgetConfig);

        // The play icon shows only when there is a non-empty video URL.
        if (article.getVideoUrl() != null && !article.getVideoUrl().equals("")) {
            views.setViewVisibility(R.id.play_icon, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.play_icon, View.GONE);
        }

        // The icon shows the current read state. The same flag goes into the mark-as-read intent,
        // so the next tap flips it.
        if (markAsRead) {
            views.setImageViewBitmap(R.id.mark_as_read,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_as_read_pressed));
        } else {
            views.setImageViewBitmap(R.id.mark_as_read,
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.mark_as_read_tr));
        }

        if (widget.getShowWidgetTitle()) {
            views.setViewVisibility(R.id.widget_title, View.VISIBLE);
            views.setTextViewText(R.id.widget_title, widget.getWidgetTitle());
        } else {
            views.setViewVisibility(R.id.widget_title, View.GONE);
        }

        PendingIntent pendingMarkAsRead = getMarkAsReadIntent(context, MARK_AS_READ, appWidgetId,
                article, markAsRead);
        views.setOnClickPendingIntent(R.id.mark_as_read, pendingMarkAsRead);
        appWidgetManager.updateAppWidget(appWidgetId, views);

        // The thumbnail is used when the main image URL is null or empty, or when the lowercased
        // widget title contains the keyword checked here and the article has a video; otherwise
        // the main image is used. If no thumbnail is available in the first case, imageUrl stays
        // "".
        String widgetTitle = widget.getWidgetTitle().toLowerCase();
        String imageUrl = "";
        if (article.getImageUrl() == null || article.getImageUrl().equals("")
                || (widgetTitle != null && widgetTitle.contains("tedtalks") && article.getVideoUrl() != null &&
                !article.getVideoUrl().equals(""))) {
            if (article.getThumbnailUrl() != null && !article.getThumbnailUrl().equals("")) {
                imageUrl = article.getThumbnailUrl();
            }
        } else {
            imageUrl = article.getImageUrl();
        }

        // Remembers which article is shown so late image callbacks for older articles are ignored.
        if (article.getTitle().length() > 5) {
            // For titles of five characters or fewer nothing is stored here, and their callbacks
            // skip the prefix check, so their results are always drawn.
            currentTitle = article.getTitle().substring(0, 5);
            currentTitles.put(appWidgetId, currentTitle);
        }

        // Each callback first returns when this article's prefix no longer matches the map entry
        // for this widget, so a slow load for an earlier article cannot overwrite the current one.
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                if (article.getTitle().length() > 5) {
                    if (!article.getTitle().substring(0, 5).equals(currentTitles.get(appWidgetId))) {
                        return;
                    }
                }
                try {
                    // Bitmaps wider than 150 pixels are cropped from the top to at most the
                    // widget_image_height dimension, and narrower ones become a 20x20 solid colour
                    // tile. Example with a dimension of 200: a 600x400 bitmap is cropped to
                    // 600x200, while a 600x120 bitmap is kept whole.
                    if (resource != null && resource.getWidth() > 150) {

                        views.setViewVisibility(R.id.image_loader, View.INVISIBLE);

                        int height = (int) context.getResources().getDimension(R.dimen.widget_image_height);

                        if (resource.getHeight() <= height) {
                            height = resource.getHeight();
                        }

                        Bitmap croppedImage = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), height);
                        // Read articles are drawn in grayscale; the same rule holds for every
                        // bitmap set below.
                        Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(croppedImage) : croppedImage;
                        views.setImageViewBitmap(R.id.image, finalBitmap);
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    } else if (resource != null) {
                        Bitmap customBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

                        ArrayList<String> colors = new ArrayList<>(Arrays.asList(
                                context.getResources().getStringArray(R.array.colors_array)));
                        // nextInt(7) picks one of the first seven entries of colors_array, so that
                        // array must hold at least seven strings that Color.parseColor accepts.
                        int index = new Random().nextInt(7);
                        customBitmap.eraseColor(Color.parseColor(colors.get(index)));

                        views.setViewVisibility(R.id.image_loader, View.INVISIBLE);
                        Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(customBitmap) : customBitmap;
                        views.setImageViewBitmap(R.id.image, finalBitmap);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                } catch (IllegalArgumentException e) {
                    // Bitmap creation can throw IllegalArgumentException here; this path repeats
                    // the stale-result check and then shows the colour tile.
                    e.printStackTrace();

                    if (article.getTitle().length() > 5) {
                        if (!article.getTitle().substring(0, 5).equals(currentTitles.get(appWidgetId))) {
                            return;
                        }
                    }

                    Bitmap customBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

                    ArrayList<String> colors = new ArrayList<>(Arrays.asList(
                            context.getResources().getStringArray(R.array.colors_array)));
                    int index = new Random().nextInt(7);
                    customBitmap.eraseColor(Color.parseColor(colors.get(index)));

                    views.setViewVisibility(R.id.image_loader, View.INVISIBLE);
                    Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(customBitmap) : customBitmap;
                    views.setImageViewBitmap(R.id.image, finalBitmap);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A failed load also shows the random colour tile, after the same stale-result
                // check.
                super.onLoadFailed(e, errorDrawable);

                if (article.getTitle().length() > 5) {
                    if (!article.getTitle().substring(0, 5).equals(currentTitles.get(appWidgetId))) {
                        return;
                    }
                }

                Bitmap customBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
                ArrayList<String> colors = new ArrayList<>(Arrays.asList(
                        context.getResources().getStringArray(R.array.colors_array)));
                int index = new Random().nextInt(7);
                customBitmap.eraseColor(Color.parseColor(colors.get(index)));

                views.setViewVisibility(R.id.image_loader, View.INVISIBLE);
                Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(customBitmap) : customBitmap;
                views.setImageViewBitmap(R.id.image, finalBitmap);
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        };

        // The same SOURCE strategy as the prefetch, so an image preloaded by downloadNextImage can
        // come from the disk cache.
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(simpleTarget);

        // With a favicon URL, the icon loads in the background and falls back to the bundled
        // article icon on failure. Without one, the bundled icon is set only for fully parsed
        // articles; otherwise publisher_icon is not set.
        if (article.getFavIconUrl() != null && !article.getFavIconUrl().equals("")) {
            SimpleTarget<Bitmap> simpleTarget1 = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (article.getTitle().length() > 5) {
                        if (!article.getTitle().substring(0, 5).equals(currentTitles.get(appWidgetId))) {
                            return;
                        }
                    }
                    try {
                        // Example: a read article's favicon is converted by AppHelper.toGrayScale
                        // before display.
                        Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(resource) : resource;
                        views.setImageViewBitmap(R.id.publisher_icon, finalBitmap);
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);

                    if (article.getTitle().length() > 5) {
                        if (!article.getTitle().substring(0, 5).equals(currentTitles.get(appWidgetId))) {
                            return;
                        }
                    }

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.feed_icon_article_small);
                    Bitmap finalBitmap = finalMarkAsRead ? AppHelper.toGrayScale(bitmap) : bitmap;
                    views.setImageViewBitmap(R.id.publisher_icon, finalBitmap);
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
            };

            Glide.with(context)
                    .load(article.getFavIconUrl())
                    .asBitmap()
                    .dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(simpleTarget1);

        } else if (article.isFullHtmlParsed()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.feed_icon_article_small);
            views.setImageViewBitmap(R.id.publisher_icon, bitmap);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Carries the article and its read state at draw time; onReceive flips that state. The
     * MARK_AS_READ action keeps this intent apart from the arrow intents, which also use request
     * code 0.
     */
    protected PendingIntent getMarkAsReadIntent(Context context, String action, int appWidgetId,
                                                Article article, boolean isRead) {

        Intent intent = new Intent(context, getClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("article", article);
        bundle.putBoolean("isRead", isRead);
        intent.putExtras(bundle);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pIntent;
    }

    /**
     * With flags 0, an existing matching PendingIntent is reused as it is. Its only extra is the
     * widget id, which is also part of the data URI, so a reused intent still names the right
     * widget.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        // super.onReceive routes the options broadcast here; onReceive below inspects it again for
        // the refresh case.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Each id is dropped from AppController's widget records after the framework call.
        super.onDeleted(context, appWidgetIds);
        // Each id in the array is removed from the app's widget records.
        for (int appWidgetId : appWidgetIds) {
            AppController.removeWidget(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, ArticlesWidget.class));
        if (ids.length > 0) {
            return;
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so framework broadcasts reach onUpdate, onDeleted and the other
        // callbacks. After that, every branch here needs extras and a stored widget record for the
        // id.
        super.onReceive(context, intent);

        if (intent.getExtras() == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        int widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        Widget widget = AppController.getWidgetByWidgetId(context, widgetId);
        if(widget == null){
            return;
        }

        // A bare layout with the loader visible is pushed first as a loading cue, then the widget
        // is redrawn one step back (down) or forward (up), with read state taken from the view
        // history.
        if (ARROW_DOWN.equals(intent.getAction())) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setViewVisibility(R.id.image_loader, View.VISIBLE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            appWidgetManager.updateAppWidget(widgetID, views);
            updateAppWidget(context, AppWidgetManager.getInstance(context), widgetId, false, "");
        } else if (ARROW_UP.equals(intent.getAction())) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setViewVisibility(R.id.image_loader, View.VISIBLE);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            appWidgetManager.updateAppWidget(widgetID, views);
            updateAppWidget(context, AppWidgetManager.getInstance(context), widgetId, true, "");
        } else if (REFRESH_WIDGET.equals(intent.getAction()) || (widget.shouldRefresh() &&
                APPWIDGET_UPDATE_OPTIONS.equals(intent.getAction()))) {

            if (!Connectivity.isConnected(context)) {
                AppController.showToast("Offline. Please connect to the Internet and try again", context);
                return;
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference keyed by the widget's user email holds an account state; two marker
            // values show a message instead of refreshing.
            String temp = sharedPreferences.getString(widget.getUserEmail(), "");

            if(temp.equals("acc_signed_out")) {
                showEmptyWidget(context, widgetId, "Signed out. Please sign in.");
                return;
            }else if(temp.equals("acc_del")) {
                showEmptyWidget(context, widgetId, "Account deleted. Please create another one.");
                return;
            }

            if(!widget.isActive()){
                showEmptyWidget(context, widgetId, widget.getWidgetMessage());
                return;
            }

            // The spinner replaces the refresh button until the next updateAppWidget, which hides
            // it again.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            views.setViewVisibility(R.id.refresh_progress, View.VISIBLE);
            views.setViewVisibility(R.id.refresh_widget, View.INVISIBLE);

            if (widget.getShowWidgetTitle()) {
                views.setViewVisibility(R.id.widget_title, View.VISIBLE);
                views.setTextViewText(R.id.widget_title, widget.getWidgetTitle());
            } else {
                views.setViewVisibility(R.id.widget_title, View.GONE);
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            appWidgetManager.updateAppWidget(widgetID, views);

            // The flag is cleared before the download, so later options broadcasts do not match
            // the refresh condition until it is set again.
            AppController.setWidgetShouldRefreshStatus(context, widgetId, false);
            AppController.downloadWidget(context, widgetId);

        } else if (READ_ARTICLE.equals(intent.getAction())) {
            // This only redraws the same article in its read look; it does not call
            // AppController.markAsRead. The feed is then reloaded into AppController.setArticles,
            // and ArticlePager is started by sending a PendingIntent with the alias, the widget
            // flag and the id.
            markArticleAsRead(context, widgetId);
            Intent articleIntent = new Intent(context, ArticlePager.class);
            String id = "";
            switch (widget.getLoadType()){
                case "FEED":
                    id = widget.getFeedId();
                    break;
                case "SECTION":
                    id = widget.getSectionId();
                    break;
                case "TRENDING":
                    id = widget.getSectionId();
                    break;
            }
            ArrayList<Article> articles = AppController.loadFeed(context, id, "widget");
            AppController.setArticles(articles);
            Article article = (Article) intent.getExtras().getSerializable("article");
            Bundle bundle1 = new Bundle();
            bundle1.putString("alias", article.getAlias());
            bundle1.putBoolean("isWidget", true);
            bundle1.putInt("widgetId", widgetId);
            articleIntent.putExtras(bundle1);
            articleIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"),
                    String.valueOf(widgetId)));
            PendingIntent pIntent = PendingIntent.getActivity(context, 1, articleIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else if (MARK_AS_READ.equals(intent.getAction())) {
            Article article = (Article) intent.getExtras().getSerializable("article");
            // isRead is the state when the widget was drawn. Each branch updates AppController and
            // then redraws the same article in the opposite state.
            boolean isRead = intent.getExtras().getBoolean("isRead");
            if (!isRead) {
                AppController.markAsRead(true, article.getAlias(), article.getFeedId());
                markArticleAsRead(context, widgetId);
            } else {
                AppController.markAsRead(false, article.getAlias(), article.getFeedId());
                markArticleAsUnread(context, widgetId);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each update call redraws every listed widget one article forward, with read state taken
        // from the view history.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, true, "");
        }
    }
}
