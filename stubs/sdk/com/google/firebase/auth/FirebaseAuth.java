/*
 * Stand-in for Firebase Auth's FirebaseAuth (a sign-in service): accounts live in memory, keyed by
 * e-mail, and a user's uid follows from the e-mail alone. Tasks are the served play-services Tasks.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    // e-mail -> password of every account created in this process
    private final Map<String, String> mAccounts = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    /** Told on registration and after every sign-in or sign-out, on the main thread. */
    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Succeeds for a known e-mail with its password and makes that user current. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!mAccounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException("There is no user record for " + email));
        }
        if (!mAccounts.get(email).equals(password)) {
            return Tasks.forException(new FirebaseException("The password is invalid"));
        }
        return signIn(email);
    }

    /** Creates an account for a new e-mail and signs it in; a known e-mail fails. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mAccounts.containsKey(email)) {
            return Tasks.forException(new FirebaseException("The email address is already in use"));
        }
        mAccounts.put(email, password);
        return signIn(email);
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(@NonNull AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private Task<AuthResult> signIn(String email) {
        String uid = UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
        mCurrentUser = new FirebaseUser(uid, email);
        notifyListeners();
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(mListeners)) {
            post(listener);
        }
    }

    // Listeners hear of the state on the main thread, as with the real service, and only while
    // they are still registered.
    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
