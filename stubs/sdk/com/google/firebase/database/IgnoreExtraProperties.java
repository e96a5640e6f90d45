/*
 * Stand-in for Firebase Realtime Database's @IgnoreExtraProperties: marks a bean whose stored node
 * may hold keys it has no property for. The in-memory tree skips such keys for every bean.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
