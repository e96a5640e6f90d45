package daltador.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Text view that holds an hour of the day (0-23) and shows it as a time, e.g. 8 as "08:00".
 */
public class TimeTextView extends TextView {
    private int value;

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    /** Stores the hour and shows it as a time. */
    public void setValue(int hour) {
        value = hour;
        setText(String.format(Locale.US, "%02d:00", hour));
    }
}
