/*
 * An edit text that reacts to the back key before the soft keyboard does. On back it slides the
 * second child of a given container down and clears the app-wide flags that record the sign-in or
 * sign-up layout as translated. setDependencies must supply the container, animation and activity
 * before any back press.
 */
package daltador.views;

import activities.AppController;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.newstab.R;

/**
 * @class: CustomEditText
 * Custom class to represent functionality of EditText views
 */
public class CustomEditText extends EditText {
	Context context;
	TranslateAnimation mAnimDown;
	RelativeLayout mLinearLayout;
	Activity mActivity;

	public CustomEditText ( Context context, AttributeSet attrs ) {
		super( context, attrs );
		this.context = context;
	}

	@Override
	public boolean onKeyPreIme ( int keyCode, KeyEvent event ) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Child 1 of the container is animated with mAnimDown; both fields stay null until
			// setDependencies runs.
			mLinearLayout.getChildAt( 1 ).startAnimation( mAnimDown );
			// Sign-in clears both translated flags, sign-up only its own. Every branch returns
			// false, so the keyboard still receives back and closes.
			switch ( mLinearLayout.getId() ) {
				case R.id.signInCont:
					( ( AppController) mActivity.getApplication() ).setIsSignInLayoutTranslated( false );
					( ( AppController) mActivity.getApplication() ).setIsSignUpLayoutTranslated( false );
					return false;

				case R.id.signUpCont:
					( ( AppController) mActivity.getApplication() ).setIsSignUpLayoutTranslated( false );
					return false;
					
				default:
					return false;

			}
		} else {
			return false;
		}
	}

	public void setDependencies ( RelativeLayout linearLayout, TranslateAnimation animDown, Activity activity ) {
		mLinearLayout = linearLayout;
		mAnimDown = animDown;
		mActivity = activity;
	}
}
