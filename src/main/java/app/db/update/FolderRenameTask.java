/*
 * Rewrites stored paths after a folder rename. Every mediatbl row in the old folder or below it
 * has the old prefix of folder_path and path replaced by the new one. Each renamed folder_path is
 * also carried into album_picture rows with source type -6. All rows are handled in one pass over
 * a cursor, and any exception is logged and reported as false.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.lb.library.IoUtil;
import com.lb.library.Logger;

public class FolderRenameTask implements DatabaseTask<Boolean> {

    private String oldFolder;
    private String newFolder;

    public FolderRenameTask(String oldFolder, String newFolder) {
        this.oldFolder = oldFolder;
        this.newFolder = newFolder;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Matches the folder itself and its subfolders only, for example "/a/b" matches
            // "/a/b/c" but not "/a/bc".
            cursor = db.rawQuery("select _id, folder_path, path from mediatbl where folder_path = ? or folder_path like ?", new String[]{oldFolder, oldFolder + "/%"});
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // substring(length) keeps what follows the old prefix. For example, old "/a/b",
                // new "/x" and folder_path "/a/b/c" give "/x/c", while "/a/b" itself gives "/x".
                int length = oldFolder.length();
                do {
                    int id = cursor.getInt(0);
                    String oldFolderPath = cursor.getString(1);
                    String oldPath = cursor.getString(2);

                    String folderPath = newFolder + oldFolderPath.substring(length);
                    String path = newFolder + oldPath.substring(length);

                    // values is reused for both updates, so it is cleared before each one to keep
                    // the mediatbl columns out of the album_picture update.
                    values.clear();
                    values.put("folder_path", folderPath);
                    values.put("path", path);
                    db.update("mediatbl", values, "_id = ?", new String[]{String.valueOf(id)});

                    values.clear();
                    values.put("s_name", folderPath);
                    db.update("album_picture", values, "s_id = ? and s_name = ?", new String[]{String.valueOf(-6), oldFolderPath});
                } while (cursor.moveToNext());
            }
            return true;
        } catch (Exception e) {
            Logger.error("MediaFolderUpdate", e);
            return false;
        } finally {
            // Closing in finally releases the cursor after success and after an exception alike.
            IoUtil.close(cursor);
        }
    }
}
