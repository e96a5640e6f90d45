package daltador.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.newstab.R;

/**
 * @class: AnimatedTextView
 * Custom class that extends TextView, simulating an animating boolean attribute
 */
public class AnimatedTextView extends TextView {
	// True, if its height has been expanded, false if it is hidden or just trimmed one line
	private boolean isExpanded;
	private boolean isHidden;

	public AnimatedTextView ( Context context) {
		super( context );
	}

	public AnimatedTextView ( Context context, AttributeSet attrs ) {
		super( context, attrs );

		TypedArray a = context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.AnimatedTextView,
				0, 0);

		try {
			// Reads the first AnimatedTextView styleable attribute by index, defaulting to false
			// when the layout omits it.
			isExpanded = a.getBoolean(0, false);
		} finally {
			// Recycled in finally so the TypedArray is returned even if the read throws.
			a.recycle();
		}
	}

	public AnimatedTextView ( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
	}

	public boolean getIsExpanded () {
		return isExpanded;
	}

	public void setIsExpanded ( boolean isExpanded ) {
		this.isExpanded = isExpanded;
	}

	public boolean isHidden () {
		return isHidden;
	}

	public void setIsHidden ( boolean isHidden ) {
		this.isHidden = isHidden;
	}
}
