/*
 * Stand-in for Firebase Auth's AuthResult: the result type of a sign-in Task. The callers only
 * check whether the Task succeeded, so it carries nothing.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
