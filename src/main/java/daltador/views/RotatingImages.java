package daltador.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

import activities.AppController;

/**
 * Header image of the dashboard: shows the article images that AppController collects for the
 * header preview, one after another, while it is on screen. The section colour tints it through
 * setColorFilter.
 */
public class RotatingImages extends ImageView {
    private static final long INTERVAL = 5000;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public RotatingImages(Context context) {
        super(context);
    }

    public RotatingImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the next collected image, or none when nothing was collected. */
    private void showNext() {
        List<Bitmap> images = AppController.getImagesForHeaderPreview();
        Bitmap image = null;
        if (!images.isEmpty()) {
            index = (index + 1) % images.size();
            image = images.get(index);
        }
        setImageBitmap(image != null && !image.isRecycled() ? image : null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
