/*
 * Click listener that logs a user action, then hands its activity and a fixed privacy policy URL
 * to AppHelper.openUrlInBrowser.
 */
package daltador.listeners;

import activities.AppController;

import android.app.Activity;
import android.view.View;

import daltador.main.AppHelper;

public class OnPrivacyPolicyClickListener implements View.OnClickListener {

    Activity mActivity;

    public OnPrivacyPolicyClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View view) {
        // Logged first, so the action is recorded even if opening the URL fails.
        AppController.logUserAction("Open privacy policy in browser");
        AppHelper.openUrlInBrowser(mActivity, "http://www.site.example/Home/Privacy");
    }
}
