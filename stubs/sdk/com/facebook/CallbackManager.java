/*
 * Stand-in for the Facebook SDK's CallbackManager (Facebook login, a sign-in service): the activity
 * hands its results to it, and it passes them to the callbacks registered on it (LoginManager's).
 */
package com.facebook;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {

    private final List<Callback> mCallbacks = new ArrayList<>();

    /** Handles an activity result that belongs to it and says whether it did. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /** True when a registered callback took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Callback callback : mCallbacks) {
            if (callback.onActivityResult(resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
