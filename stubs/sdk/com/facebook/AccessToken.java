/*
 * Stand-in for the Facebook SDK's AccessToken (Facebook login, a sign-in service): the token and
 * user of the last login, read by LoginManager from the result intent. It also keeps the user's
 * name and e-mail, which the stand-in GraphRequest answers for "me".
 */
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;
    private final String mName;
    private final String mEmail;

    public AccessToken(String token, String userId, String name, String email) {
        mToken = token;
        mUserId = userId;
        mName = name;
        mEmail = email;
    }

    /** The token of the last successful login; null before one. */
    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    String getName() {
        return mName;
    }

    String getEmail() {
        return mEmail;
    }
}
