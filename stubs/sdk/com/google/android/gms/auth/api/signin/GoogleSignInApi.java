/*
 * Stand-in for Google Play services' GoogleSignInApi (a sign-in service). Nothing is started and
 * nothing is asked of a server: the sign-in intent is a plain one, and the account is read from the
 * extras of the intent that comes back to onActivityResult:
 *   "google_id", "google_email", "google_id_token" (all three needed for a success),
 *   "google_name", "google_photo" (a URI string; both may be missing).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    /** The intent that the caller starts for a result; no app answers it here. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** A success holding the account in the extras, or a failure when they lack one. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("google_id") == null
                || data.getStringExtra("google_email") == null
                || data.getStringExtra("google_id_token") == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra("google_photo");
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("google_id"),
                data.getStringExtra("google_email"), data.getStringExtra("google_name"),
                photo == null ? null : Uri.parse(photo), data.getStringExtra("google_id_token")));
    }
}
