/*
 * Stand-in for Firebase Realtime Database's DatabaseError: the type that onCancelled receives. The
 * in-memory tree refuses no reader, so none is ever made.
 */
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
