/*
 * Database task contract: execute calls run, run calls execute2, which throws
 * UnsupportedOperationException, so implementations override one of them.
 */
package app.media.playlist;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTask<T> {

    boolean isWritable();

    default T execute(SQLiteDatabase database) {
        return run(database);
    }

    default T run(SQLiteDatabase database) {
        return execute2(database);
    }

    default T execute2(SQLiteDatabase database) {
        throw new UnsupportedOperationException(getClass().getName());
    }
}
