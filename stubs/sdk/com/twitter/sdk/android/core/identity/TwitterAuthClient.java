/*
 * Stand-in for Twitter Kit's TwitterAuthClient (Twitter sign-in, a sign-in service). authorize
 * starts nothing; the next result that the caller passes to onActivityResult ends the sign-in:
 * with RESULT_OK and the extras "twitter_token", "twitter_secret", "twitter_user_id" (a long) and
 * "twitter_user_name" it is a success whose session becomes the active one; anything else is a
 * failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    // the callback of the sign-in that waits for its result
    private Callback<TwitterSession> mCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = mCallback;
        mCallback = null;
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("twitter_token") == null
                || data.getStringExtra("twitter_secret") == null || !data.hasExtra("twitter_user_id")
                || data.getStringExtra("twitter_user_name") == null) {
            callback.failure(new TwitterException("Authorization failed"));
            return;
        }
        TwitterSession session = new TwitterSession(
                new TwitterAuthToken(data.getStringExtra("twitter_token"), data.getStringExtra("twitter_secret")),
                data.getLongExtra("twitter_user_id", 0), data.getStringExtra("twitter_user_name"));
        Twitter.getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }
}
