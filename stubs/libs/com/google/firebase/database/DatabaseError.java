/*
 * Stand-in for com.google.firebase.database.DatabaseError of the Firebase Realtime Database
 * Android library (com.google.firebase:firebase-database), which no registry reachable here
 * serves. Only the members the app calls. The in-process database never cancels a listener.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public RuntimeException toException() {
        return new RuntimeException("Firebase Database error: " + message);
    }
}
