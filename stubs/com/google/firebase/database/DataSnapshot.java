// Stand-in for the Firebase Realtime Database SDK and its server: the data at one place in the
// tree. A branch is a map in the Realtime Database's key order (integer keys first, by number, then
// the others as strings); a leaf is a String, Boolean, Long or Double.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = integerKey(a), y = integerKey(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    private static Long integerKey(String key) {
        return key.matches("0|-?[1-9][0-9]{0,8}") ? Long.valueOf(key) : null;
    }

    /**
     * Turns parsed JSON into the tree's values. An export writes a branch whose keys are mostly
     * 0, 1, 2, ... as an array, with null where a key is missing; null and empty branches are no
     * data at all.
     */
    static Object fromJson(Object json) {
        Map<String, Object> branch = new TreeMap<>(KEY_ORDER);
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            for (String key : (Iterable<String>) object::keys) {
                putChild(branch, key, object.opt(key));
            }
        } else if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            for (int i = 0; i < array.length(); i++) {
                putChild(branch, String.valueOf(i), array.opt(i));
            }
        } else if (json instanceof Number && !(json instanceof Double)) {
            return ((Number) json).longValue();
        } else {
            return json == JSONObject.NULL ? null : json;
        }
        return branch.isEmpty() ? null : branch;
    }

    private static void putChild(Map<String, Object> branch, String key, Object json) {
        Object child = fromJson(json);
        if (child != null) {
            branch.put(key, child);
        }
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(key) : null);
    }

    /**
     * The plain value: a leaf, a Map for a branch, or null where there is no data.
     */
    public Object getValue() {
        return value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /**
     * A new object whose public fields are set from the children of the same names; fields without
     * a child keep their defaults.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) {
            return null;
        }
        try {
            T object = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object child = child(field.getName()).getValue();
                if (child != null) {
                    field.set(object, child);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + type.getName() + " from " + value, e);
        }
    }
}
