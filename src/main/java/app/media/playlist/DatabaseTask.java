package app.media.playlist;

import android.database.sqlite.SQLiteDatabase;

/**
 * Unit of work run by DatabaseManager. isWritable tells the manager whether the task needs write
 * access.
 */
public interface DatabaseTask<T> {

    boolean isWritable();

    T execute(SQLiteDatabase database);
}
