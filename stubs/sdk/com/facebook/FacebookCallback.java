/*
 * Stand-in for the Facebook SDK's FacebookCallback (Facebook login, a sign-in service): told how a
 * login ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    /** Never called by the stand-in login, which ends in success or cancel. */
    void onError(FacebookException error);
}
