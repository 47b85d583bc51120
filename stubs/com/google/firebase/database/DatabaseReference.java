// Small working replacement of the Firebase Realtime Database: a location of the in-memory tree
// that reads like a Query and writes at once.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    private static int pushes;

    DatabaseReference(String path) {
        super(path, 0);
    }

    /** The path may hold several "/"-separated keys. */
    public DatabaseReference child(String path) {
        String joined = (this.path + "/" + path).replaceAll("/+", "/");
        return new DatabaseReference(joined.replaceAll("/$", ""));
    }

    /** A new child whose key (time, then a counter, fixed width) sorts after every earlier one. */
    public DatabaseReference push() {
        return child(String.format("%013d%06d", System.currentTimeMillis(), ++pushes));
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces this node; null removes it. */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(Collections.singletonMap(path, value));
    }

    /** Keys are paths below this location, written together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            values.put(child(e.getKey()).path, e.getValue());
        }
        return FirebaseDatabase.write(values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
