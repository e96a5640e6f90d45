/*
 * Stand-in for the at.markushi android-ui library's UiHelper: sets a view's background drawable.
 */
package at.markushi.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class UiHelper {

    private UiHelper() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
