// Stand-in for Firebase Realtime Database: com.google.firebase.database.DataSnapshot.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value; // an immutable copy: Long, Double, String, Boolean or an ordered Map of those

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    /**
     * Only casts, converting numbers for Double and Long, while Firebase also maps values onto
     * custom classes.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        if (valueType == Double.class && value instanceof Number) return valueType.cast(((Number) value).doubleValue());
        if (valueType == Long.class && value instanceof Number) return valueType.cast(((Number) value).longValue());
        return valueType.cast(FirebaseDatabase.toPlain(value));
    }
}
