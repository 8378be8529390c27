package com.lb.library.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ApplicationHolder;

import java.util.Map;
import java.util.Set;

/**
 * A named SharedPreferences file of the application.
 */
public class PreferenceStore {

    private final String name;
    private SharedPreferences preferences;

    public PreferenceStore(String name) {
        this.name = name;
    }

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = ApplicationHolder.getInstance().getApplication();
            if (context != null) {
                preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void remove(String... keys) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void putAll(Map<String, ?> values) {
        putAllAndRemove(values);
    }

    /** Writes the values and removes the keys in one commit of the editor. */
    @SuppressWarnings("unchecked")
    public void putAllAndRemove(Map<String, ?> values, String... removeKeys) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
        for (String key : removeKeys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
