package daltador.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import dashboard.SectionsViewPager;

public class CoverFlowWrapper extends RelativeLayout {
	CoverFlowView mCoverFlow;
	SectionsViewPager mSectionsPager;

	public CoverFlowWrapper(Context context) {
		super( context );
	}

	public CoverFlowWrapper(Context context, AttributeSet attrs) {
		super( context, attrs );
	}

	/**
	 * A visible pager keeps the touch. An invisible pager is set to GONE and this touch is
	 * swallowed, so only later touches reach the cover flow. Otherwise the cover flow gets the
	 * event, and children still receive it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// check if section pager is visible
		// if section pager is visible, let ViewPager consume touch events
		if ( mSectionsPager.getVisibility() == View.VISIBLE ) {
			return false;
		} else {
			// if section pager is invisible, hide it completely and consume the event
			if ( mSectionsPager.getVisibility() == View.INVISIBLE ) {
				mSectionsPager.setVisibility(View.GONE);
				return true;
			} else { // forward the event to the cover flow
				mCoverFlow.onTouchEvent(ev);
			}

		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching this view go through the same visibility rules.
		return onInterceptTouchEvent(event);
	}


	/**
	 * Must be called before the first touch, since both references are used without null checks.
	 */
	public void setReferences(CoverFlowView mCoverFlow, SectionsViewPager mSectionsPager) {
		this.mCoverFlow = mCoverFlow;
		this.mSectionsPager = mSectionsPager;
	}
}
