/*
 * Stand-in for com.google.firebase.database.ValueEventListener of the Firebase Realtime Database
 * Android library (com.google.firebase:firebase-database), which no registry reachable here
 * serves. Only the members the app calls.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
