/*
 * Sets the show flag of every mediatbl row in exactly one folder to 1 or 0. Rows in subfolders are
 * not matched, because folder_path is compared by equality.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

public class MediaShowUpdate implements DatabaseTask<Boolean> {
    private String folderPath;
    private boolean show;

    public MediaShowUpdate(boolean show, String folderPath) {
        this.show = show;
        this.folderPath = folderPath;
    }


    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        db.execSQL("UPDATE mediatbl SET show = ? WHERE folder_path = ?", new String[]{String.valueOf(show ? 1 : 0),
                folderPath});
        return true;
    }
}
