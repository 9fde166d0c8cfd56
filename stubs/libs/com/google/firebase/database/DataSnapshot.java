/*
 * Stand-in for com.google.firebase.database.DataSnapshot of the Firebase Realtime Database
 * Android library (com.google.firebase:firebase-database), which no registry reachable here
 * serves. Only the members the app calls. A snapshot is an immutable copy of one location of the
 * in-process tree, taken when the change happened.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    /**
     * A leaf value, a Map of child name to child value, or null when nothing is stored.
     */
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /**
     * A String, Boolean, Long, Double or other leaf, a Map for a location with children, or null.
     */
    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
