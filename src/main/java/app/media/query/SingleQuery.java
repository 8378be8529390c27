/*
 * Base for read-only queries that return at most one result: run maps only the first cursor row
 * and returns null when ListUtil.isEmpty judges the SQL empty, when no row matches, or when an
 * exception occurs, which is logged rather than thrown.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.ListUtil;

/**
 * 单个查询
 */
public abstract class SingleQuery<T> implements DatabaseTask<T> {

    protected abstract String getSql();

    protected abstract String[] getArgs();

    protected abstract T readRow(Cursor cursor);

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public T run(SQLiteDatabase db) {
        T t = null;
        Cursor cursor = null;
        try {
            if (ListUtil.isEmpty(getSql())) {
                return null;
            }
            cursor = db.rawQuery(getSql(), getArgs());
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    // Further rows are ignored, so SQL that matches several rows returns whichever
                    // row SQLite yields first.
                    t = readRow(cursor);
                }
            }
        } catch (Exception e) {
            Logger.error("BaseSingleDBQuery", e);
        } finally {
            IoUtil.close(cursor);
        }
        return t;
    }
}
