/*
 * Stores a set of paths in private shared preferences under one key. addRecord adds a path;
 * updateRecord swaps an old path for a new one, or drops it when the new path is null. Both are
 * synchronized on the single instance, so their read, change and write steps never interleave.
 */
package app.common.file.operation;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.ApplicationHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the paths of media the app has taken away from their place (hidden), following them
 * when they are renamed.
 */
public class MediaRecordManager {

    private static final String KEY_RECORDS = "records";
    private static final MediaRecordManager INSTANCE = new MediaRecordManager();

    private MediaRecordManager() {
    }

    public static MediaRecordManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPreferences() {
        return ApplicationHolder.getInstance().getApplication().getSharedPreferences("media_operation_records", Context.MODE_PRIVATE);
    }

    public synchronized void addRecord(String path) {
        // The set returned by getStringSet must not be modified, so it is copied first; a null or
        // already present path writes nothing.
        Set<String> records = new HashSet<String>(getPreferences().getStringSet(KEY_RECORDS, new HashSet<String>()));
        if (path != null && records.add(path)) {
            getPreferences().edit().putStringSet(KEY_RECORDS, records).apply();
        }
    }

    public synchronized void updateRecord(String oldPath, String newPath) {
        Set<String> records = new HashSet<String>(getPreferences().getStringSet(KEY_RECORDS, new HashSet<String>()));
        // Nothing is written unless the old path was recorded.
        if (records.remove(oldPath)) {
            if (newPath != null) {
                records.add(newPath);
            }
            getPreferences().edit().putStringSet(KEY_RECORDS, records).apply();
        }
    }
}
