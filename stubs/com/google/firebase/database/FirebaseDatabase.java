// Small working replacement of the Firebase Realtime Database: one in-memory JSON tree per process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    /**
     * Nested TreeMaps (keys in order), String/Number/Boolean leaves, no empty map; null when
     * empty. A write copies the maps on its path, so snapshots keep theirs.
     */
    private static Object root;

    /** The addValueEventListener listeners and the query each listens to. */
    static final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Paths are "" for the root, else "/a/b". */
    static Object get(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return node;
    }

    /** Writes each path (null removes), then tells each listener above or below one. */
    static Task<Void> write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            root = put(root, e.getKey().split("/"), 1, toTree(e.getValue()));
        }
        for (Map.Entry<ValueEventListener, Query> l : listeners.entrySet()) {
            String at = l.getValue().path + "/";
            for (String path : values.keySet()) {
                if (at.startsWith(path + "/") || (path + "/").startsWith(at)) {
                    l.getValue().post(l.getKey(), false);
                    break;
                }
            }
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A Map is stored as a map, any other object (User, Jadwal) by its public fields. */
    @SuppressWarnings("unchecked")
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> fields = new HashMap<>();
        if (value instanceof Map) {
            fields.putAll((Map<String, Object>) value);
        } else {
            try {
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) {
                        fields.put(f.getName(), f.get(value));
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object child = toTree(e.getValue());
            if (child != null) {
                node.put(e.getKey(), child);
            }
        }
        return node.isEmpty() ? null : node;
    }
}
