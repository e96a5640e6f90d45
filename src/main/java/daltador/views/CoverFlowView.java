package daltador.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

import daltador.main.AppHelper;
import model.Section;

/**
 * Row of section covers with the selected one centred and largest, each with its reflection
 * below. CoverFlowWrapper forwards the touches: a drag moves the selection, a tap clicks the
 * selected cover and a long press long-clicks it; the listener is told of each.
 */
public class CoverFlowView extends View {

    /** Told of what the touches do to the selection. */
    public interface Listener {
        /** The drag passes over the cover at position. */
        void onSelectionChanging(CoverFlowView coverFlow, int position);

        /** The drag ended on the cover at position. */
        void onSelectionChanged(CoverFlowView coverFlow, int position);

        void onSelectionClicked(CoverFlowView coverFlow, int position);

        void onSelectionLongClicked(CoverFlowView coverFlow, int position);
    }

    // Size of a side cover against the selected one, and of the far ones
    private static final float SIDE_SCALE = 0.75f;
    private static final float FAR_SCALE = 0.5f;
    private static final int REFLECTION_ALPHA = 60;
    // Distance between the centres of neighbouring covers, against the selected cover's side
    private static final float SPACING = 0.7f;

    private final ArrayList<Bitmap> covers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint reflectionPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int touchSlop;
    private Listener listener;
    private SwipeRefreshLayout swipeRefresh;
    private boolean swipeRefreshWasEnabled;
    private int selected;
    // Cover shown in the middle; fractional while dragging or animating
    private float position;
    private ValueAnimator centerAnimator;
    // Raised by clear and setBitmaps, so images loaded for an older set are dropped
    private int generation;

    private float downX;
    private float downPosition;
    private boolean dragging;
    private boolean longPressed;
    private long lastEventTime = -1;
    private int lastAction = -1;

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null && !covers.isEmpty()) {
                listener.onSelectionLongClicked(CoverFlowView.this, selected);
            }
        }
    };

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        reflectionPaint.setAlpha(REFLECTION_ALPHA);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Pull-to-refresh is turned off while the covers are touched, and restored after. */
    public void setOnTouchReferences(SwipeRefreshLayout swipeRefresh) {
        this.swipeRefresh = swipeRefresh;
    }

    /** Drops all covers. */
    public void clear() {
        generation++;
        covers.clear();
        invalidate();
    }

    /**
     * Makes a cover for each section: its remote icon when it has one (loaded in the background),
     * else the drawn icon or title in the section colour, as the side menu draws them.
     */
    public void setBitmaps(ArrayList<Section> sections) {
        final int loading = ++generation;
        covers.clear();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            String iconUrl = section.getIconUrl();
            if (iconUrl != null && !iconUrl.equals("") && !iconUrl.contains("Google_News_Logo")) {
                covers.add(null);
                final int index = i;
                Glide.with(getContext()).load(iconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (loading == generation) {
                            setReflectedBitmapForIndex(bitmap, index);
                        }
                    }
                });
            } else if (section.getClassName() != null && section.getSideIcon() != 0) {
                covers.add(AppHelper.createBitmapFromView(getContext(), section.getSideIcon(), "", section.getColor()));
            } else {
                covers.add(AppHelper.createBitmapFromView(getContext(), 0, section.getTitle(), section.getColor()));
            }
        }
        setNumberOfImages(sections.size());
    }

    /** Sets the number of covers; missing ones stay empty until a bitmap is set. */
    public void setNumberOfImages(int count) {
        while (covers.size() > count) {
            covers.remove(covers.size() - 1);
        }
        while (covers.size() < count) {
            covers.add(null);
        }
        selected = clamp(selected);
        position = Math.max(0, Math.min(position, count - 1));
        invalidate();
    }

    /** Replaces the cover at index; an index past the end is ignored. */
    public void setReflectedBitmapForIndex(Bitmap bitmap, int index) {
        if (index >= 0 && index < covers.size()) {
            covers.set(index, bitmap);
            invalidate();
        }
    }

    /** Selects a cover without telling the listener; centerOnSelectedCover brings it to the middle. */
    public void setSelectedCover(int index) {
        selected = clamp(index);
        invalidate();
    }

    public void centerOnSelectedCover(boolean animated) {
        if (centerAnimator != null) {
            centerAnimator.cancel();
        }
        if (!animated) {
            position = selected;
            invalidate();
            return;
        }
        centerAnimator = ValueAnimator.ofFloat(position, selected);
        centerAnimator.setDuration(250);
        centerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        centerAnimator.start();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, covers.size() - 1));
    }

    /** Side of the selected cover: it and half its reflection fit the height, three fit the width. */
    private float coverSize() {
        return Math.min(getHeight() / 1.5f, getWidth() / 2.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = coverSize();
        float centerX = getWidth() / 2f;
        // The cover and the upper half of its reflection are centred in the height
        float bottom = (getHeight() - size * 1.5f) / 2f + size;
        // Far covers first, so the nearer ones are drawn over them
        for (int distance = covers.size(); distance >= 0; distance--) {
            for (int i = 0; i < covers.size(); i++) {
                if (Math.round(Math.abs(i - position)) == distance) {
                    drawCover(canvas, i, size, centerX, bottom);
                }
            }
        }
    }

    private void drawCover(Canvas canvas, int i, float size, float centerX, float bottom) {
        Bitmap bitmap = covers.get(i);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float offset = i - position;
        float distance = Math.min(Math.abs(offset), 2f);
        float scale = distance <= 1 ? 1 - (1 - SIDE_SCALE) * distance
                : SIDE_SCALE - (SIDE_SCALE - FAR_SCALE) * (distance - 1);
        float side = size * scale;
        float x = centerX + offset * size * SPACING;
        rect.set(x - side / 2, bottom - side, x + side / 2, bottom);
        canvas.drawBitmap(bitmap, null, rect, paint);
        // The reflection is the cover mirrored around its bottom edge, faded
        canvas.save();
        canvas.scale(1, -1, x, bottom);
        canvas.drawBitmap(bitmap, null, rect, reflectionPaint);
        canvas.restore();
    }

    /**
     * Touches come from CoverFlowWrapper, and may come twice when this view is also its child: an
     * event seen already is skipped. Raw coordinates are used, since the two routes differ in
     * their origin.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getEventTime() == lastEventTime && action == lastAction) {
            return true;
        }
        lastEventTime = event.getEventTime();
        lastAction = action;
        if (covers.isEmpty()) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (centerAnimator != null) {
                    centerAnimator.cancel();
                }
                downX = event.getRawX();
                downPosition = position;
                dragging = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                if (swipeRefresh != null) {
                    swipeRefreshWasEnabled = swipeRefresh.isEnabled();
                    swipeRefresh.setEnabled(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && !longPressed) {
                    dragging = true;
                    removeCallbacks(longPress);
                }
                if (dragging) {
                    position = Math.max(0, Math.min(downPosition - dx / (coverSize() * SPACING), covers.size() - 1));
                    int nearest = Math.round(position);
                    if (nearest != selected) {
                        selected = nearest;
                        if (listener != null) {
                            listener.onSelectionChanging(this, selected);
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (swipeRefresh != null) {
                    swipeRefresh.setEnabled(swipeRefreshWasEnabled);
                }
                if (dragging) {
                    centerOnSelectedCover(true);
                    if (action == MotionEvent.ACTION_UP && listener != null) {
                        listener.onSelectionChanged(this, selected);
                    }
                } else if (action == MotionEvent.ACTION_UP && !longPressed && listener != null) {
                    listener.onSelectionClicked(this, selected);
                }
                break;
        }
        return true;
    }
}
