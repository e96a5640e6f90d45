/*
 * Stand-in for Twitter Kit's Twitter (Twitter sign-in, a sign-in service): the session manager
 * that holds the session of the last successful TwitterAuthClient sign-in.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<>();

    private Twitter() {
    }

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }
}
