package app.media.player.data.database.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;

import app.media.playlist.DatabaseTask;

import java.util.List;

/**
 * Inserts items into mediatbl, skipping those whose path is stored already. The columns follow
 * the same mapping as MediaItemsUpdate. False when an insert fails.
 */
public class ItemsDuplicateCheck implements DatabaseTask<Boolean> {
    private List<MediaItem> items;

    public ItemsDuplicateCheck(List<MediaItem> items) {
        this.items = items;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        boolean success = true;
        ContentValues values = new ContentValues();
        for (MediaItem item : this.items) {
            if (isStored(database, item.getFilePath())) {
                continue;
            }
            values.clear();
            values.put("o_id", item.getParentId());
            values.put("title", item.getTitle());
            values.put("size", item.getDateAdded());
            values.put("path", item.getFilePath());
            values.put("folder_path", FileUtil.getParentPath(item.getFilePath()));
            values.put("duration", item.getPlayCount());
            values.put("date", item.getDuration());
            values.put("type", item.getCategory());
            values.put("show", item.getSourceType());
            if (item.getCategory() == 0) {
                values.put("album_id", item.getDateModified());
                values.put("album", item.getAlbum());
                values.put("artist", item.getArtist());
                if (item.getGenre() != null) {
                    values.put("genres", item.getGenre());
                }
                values.put("year", item.getArtistId());
                values.put("track", item.getTrackNumber());
                values.put("ringtone", item.isAvailable() ? 1 : 0);
                values.put("state_time", item.getDateTaken());
            } else {
                values.put("width", item.getVideoWidth());
                values.put("height", item.getVideoHeight());
            }
            if (database.insert("mediatbl", null, values) == -1) {
                success = false;
            }
        }
        return success;
    }

    private boolean isStored(SQLiteDatabase database, String path) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select _id from mediatbl where path = ? limit 1", new String[]{path});
            return cursor != null && cursor.getCount() > 0;
        } finally {
            IoUtil.close(cursor);
        }
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
