/*
 * Stand-in for Firebase Realtime Database's ValueEventListener: told the value at its path at once
 * and after every change there.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    /** Never called here: the in-memory tree refuses no reader. */
    void onCancelled(DatabaseError databaseError);
}
