package com.lb.library;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between screens of one process, for values too large or not
 * parcelable for an Intent or Bundle.
 */
public class SharedPrefs {

    private static final Map<String, Object> VALUES = new HashMap<>();

    public static void put(String key, Object value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
    }

    public static Object get(String key, boolean remove) {
        synchronized (VALUES) {
            return remove ? VALUES.remove(key) : VALUES.get(key);
        }
    }
}
