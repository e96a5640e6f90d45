/*
 * Click listener that logs a user action, then hands its activity and the fixed site home URL to
 * AppHelper.openUrlInBrowser.
 */
package daltador.listeners;

import activities.AppController;

import android.app.Activity;
import android.view.View;

import daltador.main.AppHelper;

public class OnWebsiteClickListener implements View.OnClickListener {

    Activity mActivity;

    public OnWebsiteClickListener(Activity activity) {
        mActivity = activity;
    }


    @Override
    public void onClick(View view) {
        // Logged before the browser call, so each click is recorded first.
        AppController.logUserAction("Open website in browser");
        AppHelper.openUrlInBrowser(mActivity, "http://www.site.example/");
    }
}
