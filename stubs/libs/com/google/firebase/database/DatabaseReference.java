/*
 * Stand-in for com.google.firebase.database.DatabaseReference of the Firebase Realtime Database
 * Android library (com.google.firebase:firebase-database), which no registry reachable here
 * serves. Only the members the app calls. A reference is a path into the in-process tree of its
 * FirebaseDatabase.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, append(new ArrayList<>(path), pathString));
    }

    /**
     * A child under a new unique, time-ordered key.
     */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /**
     * The last segment of the path; null for the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.setValue(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(path, listener);
        return listener;
    }

    static List<String> append(List<String> path, String pathString) {
        for (String segment : pathString.split("/")) {
            if (segment.length() > 0) {
                path.add(segment);
            }
        }
        return path;
    }
}
