/*
 * Stand-in for the Facebook SDK's LoginManager (Facebook login, a sign-in service). A login starts
 * nothing; the result intent that the activity then gets back, passed on through its
 * CallbackManager, ends it: with RESULT_OK and the extras "fb_token" and "fb_user_id" (plus
 * "fb_name" and "fb_email" when known) it is a success whose AccessToken holds them and becomes
 * the current one; anything else is a cancel. Results that come while no login waits are left to
 * the activity.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private boolean mLoginPending;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (!mLoginPending) {
                    return false;
                }
                mLoginPending = false;
                String token = data == null ? null : data.getStringExtra("fb_token");
                String userId = data == null ? null : data.getStringExtra("fb_user_id");
                if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
                    callback.onCancel();
                    return true;
                }
                AccessToken accessToken = new AccessToken(token, userId,
                        data.getStringExtra("fb_name"), data.getStringExtra("fb_email"));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
                return true;
            }
        });
    }

    /** Starts nothing: the login waits for the activity's next result. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        mLoginPending = true;
    }
}
