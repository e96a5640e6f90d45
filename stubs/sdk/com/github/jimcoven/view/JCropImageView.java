/*
 * Stand-in for JCropImageView (an ImageView that crops its image to an alignment): here a plain
 * ImageView, which crops as its scale type says.
 */
package com.github.jimcoven.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JCropImageView extends ImageView {

    public JCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
