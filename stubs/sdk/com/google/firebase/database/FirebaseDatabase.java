/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: hands out references into one
 * in-memory tree (see DatabaseReference) that lives as long as the process.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    /** The reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
