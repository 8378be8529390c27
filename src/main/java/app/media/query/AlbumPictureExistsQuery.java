/*
 * Reports whether a picture path is still referenced, checking mediatbl's album_pic column first
 * and the album_picture table's s_pic column only when the first lookup finds nothing.
 */
package app.media.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.lb.library.IoUtil;

/**
 * 专辑图片是否存在
 */
public class AlbumPictureExistsQuery implements DatabaseTask<Boolean> {

    private String path;

    public AlbumPictureExistsQuery(String path) {
        this.path = path;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public Boolean run(SQLiteDatabase db) {
        Cursor cursor = null;
        // Stays false unless one of the two lookups returns a row; limit 1 keeps each lookup to at
        // most one row.
        boolean exit = false;
        try {
            cursor = db.rawQuery("select _id from mediatbl where [album_pic] = ? limit 1", new String[]{path});
            if (null != cursor) {
                exit = cursor.getCount() > 0;
                cursor.close();
            }
            if (!exit) {
                cursor = db.rawQuery("select _id from album_picture where [s_pic] = ? limit 1", new String[]{path});
                if (null != cursor) {
                    exit = cursor.getCount() > 0;
                    cursor.close();
                }
            }
        } finally {
            // No exception is caught here, so database errors reach the caller after this finally
            // block runs.
            IoUtil.close(cursor);
        }
        return exit;
    }
}
