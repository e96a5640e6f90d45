/*
 * Stand-in for Twitter Kit's SessionManager (Twitter sign-in, a sign-in service): keeps the active
 * session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T mActiveSession;

    /** The session of the last sign-in; null before one. */
    public T getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(T session) {
        mActiveSession = session;
    }
}
