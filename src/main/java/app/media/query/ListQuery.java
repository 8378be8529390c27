/*
 * Base for read-only queries that return every matching row: subclasses supply the SQL, the
 * arguments and a row mapper, and run walks the cursor from first to last, mapping each row in
 * order.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.lb.library.IoUtil;
import com.lb.library.Logger;
import com.lb.library.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表查询
 */
public abstract class ListQuery<T> implements DatabaseTask<List<T>> {

    protected abstract String getSql();

    protected abstract String[] getArgs();

    protected abstract T readRow(Cursor cursor);

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public List<T> run(SQLiteDatabase db) {
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // When ListUtil.isEmpty judges the SQL empty, an empty list is returned without
            // touching the database.
            if (ListUtil.isEmpty(getSql())) {
                return list;
            }
            cursor = db.rawQuery(getSql(), getArgs());
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        T t = readRow(cursor);
                        list.add(t);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown inside readRow, is logged and swallowed, so
            // callers get the rows mapped before the failure, possibly none, instead of an
            // exception.
            Logger.error("myout", e);
        } finally {
            IoUtil.close(cursor);
        }
        return list;
    }
}
