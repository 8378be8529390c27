/*
 * Saves a picture path for a named set in album_picture, keyed by source type and name, and can
 * also copy that path onto matching mediatbl rows. execute2 tries an update first. It inserts only
 * when no row matched and the path is non-empty, so clearing a picture never creates a new row.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.media.playlist.DatabaseTask;

public class AlbumPicSave implements DatabaseTask<Boolean> {

    private int sourceType;
    private String name;
    private String picPath;
    private boolean applyToMedia;

    public AlbumPicSave(int sourceType, String name, String picPath, boolean applyToMedia) {
        this.sourceType = sourceType;
        this.name = name;
        this.picPath = picPath;
        this.applyToMedia = applyToMedia;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("s_pic", picPath);
        // The update also runs when picPath is null or empty, which clears the stored picture of
        // an existing row.
        int update = db.update("album_picture", values, "s_id = ? and s_name = ?", new String[]{String.valueOf(sourceType), name});
        if (update <= 0 && !TextUtils.isEmpty(picPath)) {
            values.put("s_id", sourceType);
            values.put("s_name", name);
            db.insert("album_picture", null, values);
        }
        String sql = null;
        // Only source types -5, -4 and -8 map to a mediatbl column (album, artist or genres). Any
        // other type leaves sql null, and the copy is skipped.
        if (applyToMedia && !TextUtils.isEmpty(picPath)) {
            if (sourceType == -5) {
                sql = "update mediatbl set [album_pic] = ? where [album] = ?";
            } else if (sourceType == -4) {
                sql = "update mediatbl set [album_pic] = ? where [artist] = ?";
            } else if (sourceType == -8) {
                sql = "update mediatbl set [album_pic] = ? where [genres] = ?";
            }
            if (null != sql) {
                db.execSQL(sql, new String[]{picPath, name});
            }
        }
        return true;
    }
}
