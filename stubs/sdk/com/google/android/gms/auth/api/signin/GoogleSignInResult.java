/*
 * Stand-in for Google Play services' GoogleSignInResult: the account of a successful sign-in.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        return mAccount != null;
    }

    /** The signed-in account; null when the sign-in failed. */
    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
