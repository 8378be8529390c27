/*
 * Removes a list of media items from the library database, either deleting or hiding each mediatbl
 * row, and in both cases dropping the item from every playlist through playlist_map.
 */
package app.media.database.action;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;

import app.media.playlist.DatabaseTask;

import java.util.List;

public class DeleteMediaItemsTask implements DatabaseTask<Boolean> {
    private List<MediaItem> items;
    private boolean removeFromDisk;

    public DeleteMediaItemsTask(List<MediaItem> items, boolean removeFromDisk) {
        this.items = items;
        this.removeFromDisk = removeFromDisk;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        String sql;
        // With removeFromDisk set, a row is deleted only if both its id and stored path match the
        // item; the SQL itself touches no file.
        if (this.removeFromDisk) {
            sql = "DELETE FROM mediatbl WHERE _id = ? and path = ? ";
        } else {
            // Only hide the item instead of deleting its row
            sql = "UPDATE mediatbl SET show = 0 WHERE _id = ";
        }
        for (MediaItem mediaItem : this.items) {
            if (this.removeFromDisk) {
                database.execSQL(sql, new String[]{String.valueOf(mediaItem.getMediaId()), mediaItem.getFilePath()});
            } else {
                database.execSQL(sql + mediaItem.getMediaId());
            }
            // Runs for each item in either mode, removing its mappings from all playlists.
            database.execSQL("DELETE FROM playlist_map WHERE m_id = " + mediaItem.getMediaId());
        }
        return true;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
