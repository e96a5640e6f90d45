/*
 * Stand-in for Twitter Kit's Result (Twitter sign-in, a sign-in service): the data of a success.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
