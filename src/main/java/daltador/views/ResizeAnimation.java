package daltador.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the height of a view from one value to another (expanding and collapsing article
 * descriptions).
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private int fromHeight;
    private int toHeight;

    public ResizeAnimation(View view) {
        this.view = view;
    }

    /**
     * Start and end heights in pixels. Must be called before the animation starts.
     */
    public void setParams(int fromHeight, int toHeight) {
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
