// Small working replacement of the Firebase Realtime Database: a read of one location of the
// in-memory tree, optionally only its last n children by key.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    /** "" for the root, else "/a/b". */
    final String path;
    /** Keeps only the last n children by key; 0 keeps all. */
    private final int limit;

    Query(String path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(path, limit);
    }

    /** Called back now, and again after every later write above or below this location. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.put(listener, this);
        post(listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        post(listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.listeners.remove(listener);
    }

    /** Calls back on the main thread after the caller returns, with the data as it is then. */
    @SuppressWarnings("unchecked")
    void post(final ValueEventListener listener, final boolean once) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!once && FirebaseDatabase.listeners.get(listener) != this) {
                return;
            }
            Object value = FirebaseDatabase.get(path);
            if (limit > 0 && value instanceof Map) {
                TreeMap<String, Object> last = new TreeMap<>((Map<String, Object>) value);
                while (last.size() > limit) {
                    last.pollFirstEntry();
                }
                value = last;
            }
            listener.onDataChange(new DataSnapshot(new DatabaseReference(path), value));
        });
    }
}
