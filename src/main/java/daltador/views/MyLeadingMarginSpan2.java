package daltador.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a text by a margin, so the text flows beside a thumbnail and then
 * under it.
 */
public class MyLeadingMarginSpan2 implements LeadingMarginSpan.LeadingMarginSpan2 {
    private final int lines;
    private final int margin;

    /**
     * @param lines  number of lines that are indented
     * @param margin indent of those lines in pixels
     */
    public MyLeadingMarginSpan2(int lines, int margin) {
        this.lines = lines;
        this.margin = margin;
    }

    /** The framework passes first = true for the lines counted by getLeadingMarginLineCount. */
    @Override
    public int getLeadingMargin(boolean first) {
        return first ? margin : 0;
    }

    /** The margin stays empty; the thumbnail is a separate view. */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lines;
    }
}
