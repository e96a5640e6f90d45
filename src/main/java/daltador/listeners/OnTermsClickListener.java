/*
 * Click listener that logs a user action, then hands its activity and a fixed terms page URL to
 * AppHelper.openUrlInBrowser.
 */
package daltador.listeners;

import activities.AppController;

import android.app.Activity;
import android.view.View;

import daltador.main.AppHelper;

public class OnTermsClickListener implements View.OnClickListener {

    /**
     * Activity set once by the constructor and reused on every click.
     */
    Activity mActivity;

    public OnTermsClickListener(Activity activity) {
        mActivity = activity;
    }


    @Override
    public void onClick(View view) {
        AppController.logUserAction("Open terms in browser");
        AppHelper.openUrlInBrowser(mActivity, "http://www.site.example/Home/Terms");
    }
}
