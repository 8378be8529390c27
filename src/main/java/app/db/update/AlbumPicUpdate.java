/*
 * Sets the album_pic column of the single mediatbl row chosen by its _id.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

public class AlbumPicUpdate implements DatabaseTask<Boolean> {

    private int mediaId;
    private String albumPic;

    public AlbumPicUpdate(int mediaId, String albumPic) {
        this.mediaId = mediaId;
        this.albumPic = albumPic;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("album_pic", albumPic);
        // The count of affected rows is ignored, so the task returns true even when no row has
        // this id.
        db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(mediaId)});
        return true;
    }
}
