/*
 * Stand-in for the at.markushi android-ui library's BakedBezierInterpolator: an ease-in-out curve
 * for view animations, starting and ending slowly.
 */
package at.markushi.ui.util;

import android.view.animation.Interpolator;

public final class BakedBezierInterpolator implements Interpolator {

    private static final BakedBezierInterpolator sInstance = new BakedBezierInterpolator();

    private BakedBezierInterpolator() {
    }

    public static BakedBezierInterpolator getInstance() {
        return sInstance;
    }

    @Override
    public float getInterpolation(float input) {
        // smoothstep: 3t^2 - 2t^3
        return input * input * (3 - 2 * input);
    }
}
