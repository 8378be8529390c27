/*
 * Removes chosen media items from one set, using the same id rules as clearing a whole set. Ids -2
 * and -11 zero a column on each item's mediatbl row, while positive ids, -9 and -12 delete the
 * items' playlist_map rows for that set. Any other id changes nothing, and the method returns true
 * whenever it finishes.
 */
package app.media.database.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.IoUtil;

import app.media.playlist.DatabaseTask;

import java.util.Iterator;
import java.util.List;

public class RemoveItemsFromSetTask implements DatabaseTask<Boolean> {
    private List<MediaItem> items;
    private int setId;

    public RemoveItemsFromSetTask(int setId, List<MediaItem> items) {
        this.setId = setId;
        this.items = items;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        Cursor cursor = null;
        if (this.setId == -2) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("play_time", (Integer) 0);
            Iterator<MediaItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                // Each item gets its own update keyed by media id; unlike clearing the whole set,
                // the type column is not checked.
                database.update("mediatbl", contentValues, "_id = " + iterator.next().getMediaId(), null);
            }
        } else if (this.setId == -11) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("count", (Integer) 0);
            Iterator<MediaItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                database.update("mediatbl", contentValues, "_id = " + iterator.next().getMediaId(), null);
            }
        } else if (this.setId > 0 || this.setId == -9 || this.setId == -12) {
            try {
                cursor = database.rawQuery("select _id, m_id from playlist_map where p_id = " + this.setId, null);
                if (cursor != null) {
                    // Maps media id to its playlist_map row id
                    SparseIntArray mapRowIds = new SparseIntArray(cursor.getCount());
                    while (cursor.moveToNext()) {
                        mapRowIds.put(cursor.getInt(1), cursor.getInt(0));
                    }
                    for (MediaItem mediaItem : this.items) {
                        // A media id with no entry in this set makes SparseIntArray.get return 0,
                        // so the delete is issued with _id 0.
                        database.delete("playlist_map", "_id = ?", new String[]{String.valueOf(mapRowIds.get(mediaItem.getMediaId()))});
                    }
                }
            } finally {
                // Closes the cursor even when the query or a delete throws.
                IoUtil.close(cursor);
            }
        }
        return true;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
