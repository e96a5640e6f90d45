/*
 * A ViewGroup that floods itself with a colour by scaling a circular child view up from a point
 * (reveal), or shows a new background and shrinks the circle away to a point (hide). onMeasure
 * sizes the circle from the view's diagonal and calculateScale picks how far it grows, so the
 * circle just covers the view from any starting point. A running animation is cancelled before a
 * new one starts, and inkColor remembers the last revealed colour so repeat reveals of it are
 * skipped.
 */
package daltador.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import at.markushi.ui.util.BakedBezierInterpolator;
import at.markushi.ui.util.UiHelper;

import com.newstab.R;

public class RevealViewColor extends ViewGroup {

    /**
     * Mode values passed to prepareAnimator by reveal and hide.
     */
    public static final int ANIMATION_REVEAL = 0;
    public static final int ANIMATION_HIDE = 2;
    /**
     * Growth factor paired with the ink size from onMeasure: diameter diagonal*2/SCALE times up to
     * SCALE gives at most twice the diagonal.
     */
    private static final float SCALE = 8f;
    private View inkView;
    private ViewPropertyAnimator animator;
    private ShapeDrawable circle;
    /**
     * Last revealed colour; hide resets it to transparent so the next reveal of any visible colour
     * runs.
     */
    private int inkColor;

    public RevealViewColor(Context context) {
        super(context);
        init(context);
    }

    public RevealViewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RevealViewColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The result runs from 0.5 at the centre to 1.0 at a corner. For 400x300, the half-diagonal is
     * 250; (0,0) is 250 from the centre, giving 1.0, and times SCALE that is 8. With ink diameter
     * 125 this gives radius 500, enough to reach the far corner (400,300).
     */
    private float calculateScale(int x, int y) {
        float w = getWidth() / 2f;
        float h = getHeight() / 2f;
        float distanceFromCenter = (float)Math.sqrt(w*w + h*h);

        float xFromCenter = w - x;
        float yFromCenter = h - y;

        float distance = (float)Math.sqrt(xFromCenter*xFromCenter + yFromCenter*yFromCenter);

        return distance / distanceFromCenter * 0.5f + 0.5f;
    }

    private void init(Context context) {
        // In the layout editor no ink view is created, so onLayout and onMeasure must cope with a
        // null inkView.
        if (isInEditMode()) {
            return;
        }

        inkView = new View(context);
        addView(inkView);

        circle = new ShapeDrawable(new OvalShape());
        UiHelper.setBackground(inkView, circle);

        inkView.setVisibility(INVISIBLE);
    }

    /**
     * The ink is laid out at (0,0), so translating by (x - w/2, y - h/2) centres it on (x,y), and
     * the centre pivot makes it scale around that point. A NaN scale, such as 0/0 from a zero
     * start radius on an unmeasured view, becomes 0.
     */
    private void prepareView(View v, int x, int y, float scale) {
        int w2 = v.getWidth() / 2;
        int h2 = v.getHeight() / 2;

        v.setTranslationX(x - w2);
        v.setTranslationY(y - h2);
        v.setPivotX(w2);
        v.setPivotY(h2);

        v.setScaleX(Float.isNaN(scale) ? 0 : scale);
        v.setScaleY(Float.isNaN(scale) ? 0 : scale);
    }

    public void hide(int x, int y, final int takeOverColor, int startRadius, long duration, final Animator.AnimatorListener listener) {
        // Resets the remembered colour so a later reveal of the old colour is not skipped.
        inkColor = Color.TRANSPARENT;

        if (animator != null) {
            animator.cancel();
        }

        inkView.setVisibility(VISIBLE);
        // The new colour is set underneath at once; the circle, still painted in the previous
        // colour, starts fully grown and shrinks to reveal it.
        setBackgroundColor(takeOverColor);

        float finalScale = calculateScale(x, y) * SCALE;
        // Width works the same as height here because onMeasure gives the ink view one spec for
        // both sides.
        float startScale = 2f * startRadius / inkView.getWidth();

        prepareView(inkView, x, y, finalScale);

        animator = inkView
                .animate()
                .scaleX(startScale)
                .scaleY(startScale)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once shrunk, the ink view is hidden so only the background remains.
                        inkView.setVisibility(INVISIBLE);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }
                });

        prepareAnimator(animator, ANIMATION_HIDE);
        animator.start();
    }

    /**
     * Duration comes from an integer resource and the circle shrinks to a point (start radius 0).
     */
    public void hide(int x, int y, int takeOverColor, Animator.AnimatorListener listener) {
        int duration = getResources().getInteger(R.integer.rcv_animationDurationHide);
        hide(x, y, takeOverColor, 0, duration, listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (inkView == null) {
            return;
        }
        // The ink always sits at the top-left at its measured size; prepareView then moves it to
        // the touch point.
        inkView.layout(
                0,
                0,
                inkView.getMeasuredWidth(),
                inkView.getMeasuredHeight());
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        if (inkView == null) {
            return;
        }

        // A square spec sized diagonal*2/SCALE; e.g. 400x300 gives 1000/8 = 125 px.
        int inkMeasureSpec = MeasureSpec.makeMeasureSpec((int) ((float) Math.sqrt(w * w + h * h) * 2f / SCALE), MeasureSpec.EXACTLY);
        inkView.measure(inkMeasureSpec, inkMeasureSpec);
    }

    public ViewPropertyAnimator prepareAnimator(ViewPropertyAnimator viewPropertyAnimator, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // withLayer is only called on API 16 and later; it renders the ink through a hardware
            // layer while animating.
            viewPropertyAnimator.withLayer();
        }
        viewPropertyAnimator.setInterpolator(BakedBezierInterpolator.getInstance());

        return viewPropertyAnimator;
    }

    public void reveal(int x, int y, final int revealColor, int startRadius, long duration, final Animator.AnimatorListener listener) {
        // Re-revealing the current colour is skipped, which lets onBindViewHolder call this on
        // every bind without restarting the animation.
        if (revealColor == inkColor) {
            return;
        }

        inkColor = revealColor;

        if (animator != null) {
            animator.cancel();
        }

        // The circle takes the new colour before it becomes visible, so it never shows the old
        // paint.
        circle.getPaint().setColor(revealColor);
        inkView.setVisibility(VISIBLE);

        float finalScale = calculateScale(x, y) * SCALE;
        float startScale = 2f * startRadius / inkView.getHeight();

        prepareView(inkView, x, y, startScale);

        animator = inkView
                .animate()
                .scaleX(finalScale)
                .scaleY(finalScale)
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // When done, the colour moves to the background and the ink is hidden,
                        // leaving a flat fill for the next animation.
                        setBackgroundColor(revealColor);
                        inkView.setVisibility(INVISIBLE);

                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationCancel(animation);
                        }
                    }
                });
        prepareAnimator(animator, ANIMATION_REVEAL);
        animator.start();
    }

    public void reveal(int x, int y, int revealColor, Animator.AnimatorListener listener) {
        // Duration comes from an integer resource and the circle grows from a point (start radius
        // 0).
        int duration = getResources().getInteger(R.integer.rcv_animationDurationReveal);

        reveal(x, y, revealColor, 0, duration, listener);
    }
}
