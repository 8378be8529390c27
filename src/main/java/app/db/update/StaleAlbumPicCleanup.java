/*
 * Removes album_picture rows whose name or playlist id no longer matches any data. Ids from four
 * queries are gathered first and deleted afterwards, so no row is deleted while a cursor is still
 * reading the table.
 */
package app.db.update;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.lb.library.IoUtil;

import java.util.ArrayList;
import java.util.List;

public class StaleAlbumPicCleanup implements DatabaseTask<Boolean> {

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        // pictures whose artist, album, folder or playlist no longer exists
        String[] sqlArr = {
                "select [_id] from album_picture where [s_id] = -4 and [s_name] not in (select [artist] from mediatbl)",
                "select [_id] from album_picture where [s_id] = -5 and [s_name] not in (select [album] from mediatbl)",
                "select [_id] from album_picture where [s_id] = -6 and [s_name] not in (select [folder_path] from mediatbl)",
                "select [_id] from album_picture where [s_id] > 0 and [s_id] not in (select [_id] from playlist)"
        };
        List<Integer> arr = new ArrayList<>();
        for (String sql : sqlArr) {
            Cursor cursor = db.rawQuery(sql, null);
            // The null check guards each rawQuery result, and a query that finds nothing adds no
            // ids.
            while (cursor != null && cursor.moveToNext()) {
                arr.add(cursor.getInt(0));
            }
            IoUtil.close(cursor, null);
        }
        // Each id is deleted with its own statement. An empty list makes this loop a no-op, and
        // the task still returns true.
        for (int id : arr) {
            db.execSQL("delete from album_picture where [_id] = " + id);
        }
        return true;
    }
}
