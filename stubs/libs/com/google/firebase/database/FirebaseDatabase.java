/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase of the Firebase Realtime Database
 * Android library (com.google.firebase:firebase-database), which no registry reachable here
 * serves. Only the members the app calls. It keeps the database inside the app's process: one
 * tree of values per database URL. A value set under a path is read back under it, and value
 * listeners get the current snapshot when added and again after each change at or beneath (or
 * above) their location, on the main thread as the real library does. Nothing is sent anywhere.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new TreeMap<>();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private long lastPushTime = 0;
    private final int[] lastRandomChars = new int[12];

    private FirebaseDatabase() {
    }

    /**
     * Any string, including one that is not a URL, just keys a new in-memory instance here,
     * whereas the real library parses the URL and throws DatabaseException when it cannot.
     */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = INSTANCES.get(url);
        if (database == null) {
            database = new FirebaseDatabase();
            INSTANCES.put(url, database);
        }
        return database;
    }

    /**
     * Path segments are not checked here; the real library throws DatabaseException for a path
     * holding characters such as '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.append(new ArrayList<String>(), path));
    }

    /**
     * Replaces the value at path. null (or an empty map) removes it. Maps, lists and objects
     * become children, as the real library stores them.
     */
    synchronized void setValue(List<String> path, Object value) {
        Object normalized = normalize(value);
        // As in the real library, a write that leaves a listener's location as it was raises no
        // event for that listener.
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(copy(get(registration.path)));
        }
        if (path.isEmpty()) {
            root.clear();
            if (normalized instanceof Map) {
                root.putAll(asTree(normalized));
            }
        } else {
            setInTree(root, path, 0, normalized);
        }
        for (int i = 0; i < before.size(); i++) {
            Registration registration = registrations.get(i);
            if ((isPrefix(path, registration.path) || isPrefix(registration.path, path))
                    && !Objects.equals(before.get(i), get(registration.path))) {
                deliver(registration);
            }
        }
    }

    /**
     * Adding a listener always succeeds here and onCancelled is never called, unlike the real
     * library, which cancels a listener the server refuses to serve.
     */
    synchronized void addValueEventListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    /**
     * Time-ordered, 20 characters: 8 of the time in milliseconds, 12 random ones that count up
     * when two keys are made in the same millisecond.
     */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;

        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder key = new StringBuilder(new String(timeChars));

        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            if (i >= 0) {
                lastRandomChars[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(lastRandomChars[i]));
        }
        return key.toString();
    }

    private void deliver(Registration registration) {
        List<String> path = registration.path;
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), copy(get(path)));
        final ValueEventListener listener = registration.listener;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static void setInTree(TreeMap<String, Object> node, List<String> path, int index, Object value) {
        String segment = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                node.remove(segment);
            } else {
                node.put(segment, value);
            }
            return;
        }
        Object child = node.get(segment);
        if (!(child instanceof TreeMap)) {
            if (value == null) {
                return;
            }
            child = new TreeMap<String, Object>();
            node.put(segment, child);
        }
        TreeMap<String, Object> childTree = asTree(child);
        setInTree(childTree, path, index + 1, value);
        if (childTree.isEmpty()) {
            node.remove(segment);
        }
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asTree(Object node) {
        return (TreeMap<String, Object>) node;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    /**
     * Leaves are String, Boolean, Long or Double; everything else becomes a TreeMap of children.
     */
    private static Object normalize(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    tree.put(String.valueOf(entry.getKey()), child);
                }
            }
            return tree.isEmpty() ? null : tree;
        }
        // A list is stored as a map keyed "0", "1" and so on, and a snapshot's getValue returns
        // that map, whereas the real library returns a List when most such integer keys are
        // present.
        if (value instanceof List) {
            TreeMap<String, Object> tree = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    tree.put(Integer.toString(i), child);
                }
            }
            return tree.isEmpty() ? null : tree;
        }
        // Other objects become children through Gson, which reads their fields; the real library
        // maps them by its own rules of public getters, public fields and its annotations.
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                double number = primitive.getAsDouble();
                return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
            }
            return primitive.getAsString();
        }
        TreeMap<String, Object> tree = new TreeMap<>();
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    tree.put(Integer.toString(i), child);
                }
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    tree.put(entry.getKey(), child);
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    /**
     * Snapshots get their own copy, so later writes don't change what a listener receives.
     */
    private static Object copy(Object node) {
        if (node instanceof Map) {
            TreeMap<String, Object> tree = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                tree.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return tree;
        }
        return node;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
