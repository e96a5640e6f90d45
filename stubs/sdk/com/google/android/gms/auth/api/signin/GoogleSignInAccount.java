/*
 * Stand-in for Google Play services' GoogleSignInAccount: the id, e-mail, name, photo and id token
 * of a signed-in Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final Uri mPhotoUrl;
    private final String mIdToken;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl, String idToken) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
