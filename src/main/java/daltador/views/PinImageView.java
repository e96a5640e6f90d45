package daltador.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Pin button of an article row. The callers load its icon; this view keeps the pinned state as
 * its selected state, so a state list drawable shows it too.
 */
public class PinImageView extends ImageView {

    public PinImageView(Context context) {
        super(context);
    }

    public PinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the article as pinned or not. */
    public void setPinned(boolean pinned) {
        setSelected(pinned);
    }
}
