package app.media.playlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;

import app.media.database.helper.MediaDatabaseHelper;

/**
 * Runs DatabaseTasks one at a time on the media database. Writable tasks run inside a
 * transaction; a task that throws leaves an empty result.
 */
public class DatabaseManager {
    private static volatile DatabaseManager instance;

    private final MediaDatabaseHelper helper;

    private int openCount;

    private DatabaseManager(Context context) {
        helper = new MediaDatabaseHelper(context.getApplicationContext());
    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(ApplicationHolder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public synchronized <T> ResultHolder<T> runTask(DatabaseTask<T> task) {
        ResultHolder<T> holder = new ResultHolder<>();
        try {
            SQLiteDatabase database = getDatabase();
            if (task.isWritable()) {
                database.beginTransaction();
                try {
                    holder.setResult(task.execute(database));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } else {
                holder.setResult(task.execute(database));
            }
        } catch (Exception e) {
            Logger.error("DatabaseManager", e);
        } finally {
            closeDatabase();
        }
        return holder;
    }

    /**
     * Opens the database for a caller that queries it directly; each call is paired with
     * closeDatabase, and the last close shuts the connection.
     */
    public synchronized SQLiteDatabase getDatabase() {
        openCount++;
        return helper.getWritableDatabase();
    }

    public synchronized void closeDatabase() {
        if (openCount > 0 && --openCount == 0) {
            helper.close();
        }
    }
}
