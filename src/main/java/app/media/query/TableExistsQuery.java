/*
 * Checks whether a row with the given name exists in the table EqualizerManager maps tableId to;
 * the table name is concatenated because SQL cannot bind identifiers, while the name itself is
 * bound.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;
import app.media.playlist.EqualizerManager;

import com.lb.library.IoUtil;

public class TableExistsQuery implements DatabaseTask<Boolean> {
    private String itemName;
    private int tableId;

    public TableExistsQuery(String itemName, int tableId) {
        this.itemName = itemName;
        this.tableId = tableId;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = db.rawQuery("select * from " + EqualizerManager.getTableName(tableId) + " where name = ?", new String[]{itemName});
            if (null != cursor) {
                // True when at least one row matches; no exception is caught here, but the finally
                // block still closes the cursor.
                exists = cursor.getCount() > 0;
            }
        } finally {
            IoUtil.close(cursor);
        }
        return exists;
    }
}
