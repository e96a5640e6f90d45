package daltador.main;

import activities.AppController;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.newstab.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import model.Article;
import model.Section;

/**
 * Static UI and formatting helpers shared by the screens, lists and background services.
 */
public class AppHelper {

    // date forms the server and the local files use, tried in this order
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "EEE, dd MMM yyyy HH:mm:ss Z",
            "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /**
     * True when the first strongly directional character of the text is right-to-left
     * (Hebrew, Arabic, ...). Null or neutral text is left-to-right.
     */
    public static boolean checkRtl(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            byte direction = Character.getDirectionality(text.charAt(i));
            if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                return true;
            }
            if (direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                return false;
            }
        }
        return false;
    }

    /**
     * Copies each section (Section's copy constructor), so that edits to the copy's list and
     * section fields leave the source untouched.
     */
    public static ArrayList<Section> cloneListOfSections(ArrayList<Section> sections) {
        ArrayList<Section> copy = new ArrayList<Section>();
        for (int i = 0; i < sections.size(); i++) {
            copy.add(new Section(sections.get(i)));
        }
        return copy;
    }

    /**
     * Section icon: the drawable iconRes, or with iconRes 0 the first two letters of the title,
     * drawn in white on a square of the section colour.
     */
    public static Bitmap createBitmapFromView(Context context, int iconRes, String title, int color) {
        int size = (int) context.getResources().getDimension(R.dimen.section_measure);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        if (iconRes != 0) {
            Drawable icon = ContextCompat.getDrawable(context, iconRes);
            if (icon != null) {
                int margin = size / 5;
                icon.setBounds(margin, margin, size - margin, size - margin);
                icon.draw(canvas);
            }
        } else if (title != null) {
            String letters = title.length() > 2 ? title.substring(0, 2) : title;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(size * 0.4f);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            paint.getTextBounds(letters, 0, letters.length(), bounds);
            canvas.drawText(letters, size / 2f, size / 2f + bounds.height() / 2f, paint);
        }
        return bitmap;
    }

    /**
     * First visible adapter position; for a staggered grid the smallest over its spans.
     */
    public static int findFirstVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            int first = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
    }

    /**
     * Last visible adapter position; for a staggered grid the largest over its spans.
     */
    public static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            int last = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position > last) {
                    last = position;
                }
            }
            return last;
        }
        return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
    }

    /**
     * First visible positions for "mark as read on scroll": one for a list, one per column for
     * a staggered grid.
     */
    public static ArrayList<Integer> findItemPositionForMarkAsRead(RecyclerView.LayoutManager layoutManager) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] first = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            for (int position : first) {
                positions.add(position);
            }
        } else {
            positions.add(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
        }
        return positions;
    }

    public static Animation getAnimationUp(Activity activity) {
        return AnimationUtils.loadAnimation(activity, R.anim.abc_grow_fade_in_from_bottom);
    }

    /**
     * The colour at 80 % brightness.
     */
    public static int getDarkenShade(int color) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f),
                (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
    }

    /**
     * The colour moved towards white; factor is the share of the colour that is kept
     * (0.7 keeps 70 % of it).
     */
    public static int getLighterShade(int color, float factor) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * factor + 255 * (1 - factor)),
                (int) (Color.green(color) * factor + 255 * (1 - factor)),
                (int) (Color.blue(color) * factor + 255 * (1 - factor)));
    }

    /**
     * Greeting for the time of day, for digest notifications.
     */
    public static String getHelloMessage() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) {
            return "Good morning!";
        } else if (hour >= 12 && hour < 18) {
            return "Good afternoon!";
        }
        return "Good evening!";
    }

    /**
     * Tints an image with the section colour.
     */
    public static ColorFilter getImageFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Grey, dimmed filter for images of read articles; null (no filter) for unread ones.
     */
    public static ColorFilter getImageFiltered(Boolean markAsRead) {
        if (markAsRead == null || !markAsRead) {
            return null;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrix dim = new ColorMatrix();
        dim.setScale(0.8f, 0.8f, 0.8f, 1f);
        matrix.postConcat(dim);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Centre of child in the coordinates of container (the origin of a reveal animation).
     */
    public static Point getLocationInView(View container, View child) {
        int[] containerLocation = new int[2];
        int[] childLocation = new int[2];
        container.getLocationOnScreen(containerLocation);
        child.getLocationOnScreen(childLocation);
        return new Point(childLocation[0] - containerLocation[0] + child.getWidth() / 2,
                childLocation[1] - containerLocation[1] + child.getHeight() / 2);
    }

    /**
     * Entrance animation of list items.
     */
    public static int getRecyclerViewAnimation() {
        return R.anim.cardsanim;
    }

    /**
     * Milliseconds from the date to now; Long.MAX_VALUE when the date cannot be read.
     * isLocalTime: the date is in the device's time zone (file dates), else in UTC (server dates).
     */
    public static long getTimeDifference(String date, boolean isLocalTime) {
        Date parsed = parseDate(date, isLocalTime);
        return parsed == null ? Long.MAX_VALUE : System.currentTimeMillis() - parsed.getTime();
    }

    /**
     * Relative time for a date ("Just now", "5 min ago", "3 h ago", "2 days ago"), or the day
     * itself for dates older than a week; "" when the date cannot be read.
     */
    public static String getTimeStamp(String date, boolean isLocalTime) {
        Date parsed = parseDate(date, isLocalTime);
        if (parsed == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - parsed.getTime()) / 60000;
        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (minutes < 60 * 24) {
            return (minutes / 60) + " h ago";
        } else if (minutes < 60 * 24 * 7) {
            long days = minutes / (60 * 24);
            return days + (days == 1 ? " day ago" : " days ago");
        }
        return new SimpleDateFormat("d MMM yyyy", Locale.US).format(parsed);
    }

    private static Date parseDate(String date, boolean isLocalTime) {
        if (date == null || date.trim().length() == 0) {
            return null;
        }
        String value = date.trim();
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setTimeZone(isLocalTime ? TimeZone.getDefault() : TimeZone.getTimeZone("UTC"));
            parser.setLenient(false);
            try {
                return parser.parse(value);
            } catch (ParseException e) {
                // try the next form
            } catch (IllegalArgumentException e) {
                // pattern letter unknown to this platform
            }
        }
        return null;
    }

    /**
     * Indeterminate drawable of the thin progress bar under the toolbar; callers show it.
     */
    public static void initializeProgressBar(Resources res, SmoothProgressBar progressBar, Activity activity) {
        progressBar.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(activity)
                .colors(new int[]{res.getColor(R.color.slide_color_1), res.getColor(R.color.slide_color_2),
                        res.getColor(R.color.slide_color_3), res.getColor(R.color.slide_color_4)})
                .interpolator(new AccelerateInterpolator())
                .sectionsCount(4)
                .speed(1f)
                .strokeWidth(res.getDimension(R.dimen.smooth_progress_bar_height))
                .build());
    }

    /**
     * Translucent status bar above the content; the layouts add the status bar height where
     * AppController.isGreaterThenKitKat() says so.
     */
    public static void initializeStatusBar(Activity activity) {
        if (AppController.isGreaterThenKitKat()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Opens the url in the browser; a url without a scheme gets "http://".
     */
    public static void openUrlInBrowser(Activity activity, String url) {
        if (url.startsWith("//")) {
            url = "http:" + url;
        } else if (!url.contains("://")) {
            url = "http://" + url;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppController.showToast("No browser found to open the link", activity);
        }
    }

    /**
     * True when the article's video can be shown by the in-app player: a YouTube page, a
     * protocol-relative embed or a direct .mp4, .ogg or .webm file.
     */
    public static boolean shouldPlayVideo(Article article) {
        String url = article.getVideoUrl();
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.US);
        return lower.contains("youtube") || lower.startsWith("//") || lower.contains(".mp4")
                || lower.contains(".ogg") || lower.contains(".webm");
    }

    /**
     * Replaces the links of the text with links drawn without underline.
     */
    public static void stripUnderlines(TextView textView) {
        Spannable text = new SpannableString(textView.getText());
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        textView.setText(text);
    }

    /**
     * Grey copy of the bitmap (for read articles in the widget).
     */
    public static Bitmap toGrayScale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gray);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(false);
        }
    }
}
