/*
 * Stand-in for Google Play services' Api: a key for an API that GoogleApiClient.Builder.addApi
 * adds, typed by the options that go with it.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
