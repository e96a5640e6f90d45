/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into a small in-memory tree.
 * The tree holds maps (sorted by key, so push keys come out in time order), strings, longs, doubles
 * and booleans; beans are stored by their properties (see Values). Nodes are never changed in
 * place: each write builds new maps along its path, so a snapshot keeps the value it was given.
 * Value listeners are called at once and after every change at or below their path.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    // characters of push keys, in ascending order
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static Object sRoot;
    private static final List<Registration> sRegistrations = new ArrayList<>();
    private static long sPushCount;

    private final String mPath;

    DatabaseReference(String path) {
        mPath = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(mPath.isEmpty() ? pathString : mPath + "/" + pathString);
    }

    /** A child with a new unique key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        return child(encode(System.currentTimeMillis(), 8) + encode(sPushCount++, 12));
    }

    /** Stores the value here, replacing what was there; null removes it. */
    public Task<Void> setValue(Object value) {
        commit(put(sRoot, segments(mPath), 0, Values.toTree(value)));
        return Tasks.forResult(null);
    }

    /** Sets each given child (a key or a relative path) and leaves the others as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Object root = sRoot;
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            root = put(root, segments(child(entry.getKey()).mPath), 0, Values.toTree(entry.getValue()));
        }
        commit(root);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        sRegistrations.add(new Registration(mPath, listener));
        listener.onDataChange(snapshot(mPath));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(sRegistrations)) {
            if (registration.listener == listener && registration.path.equals(mPath)) {
                sRegistrations.remove(registration);
            }
        }
    }

    // Makes root the new tree, then tells the listeners whose value is now different.
    private static void commit(Object root) {
        Object oldRoot = sRoot;
        sRoot = root;
        for (Registration registration : new ArrayList<>(sRegistrations)) {
            Object before = get(oldRoot, registration.path);
            Object after = get(sRoot, registration.path);
            if (before == null ? after != null : !before.equals(after)) {
                registration.listener.onDataChange(snapshot(registration.path));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segments, int index, Object value) {
        if (index == segments.size()) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        String key = segments.get(index);
        Object child = put(copy.get(key), segments, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object get(Object node, String path) {
        for (String key : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private static DataSnapshot snapshot(String path) {
        List<String> segments = segments(path);
        String key = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        return new DataSnapshot(key, get(sRoot, path));
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static String encode(long number, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (number % 64));
            number /= 64;
        }
        return new String(chars);
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
