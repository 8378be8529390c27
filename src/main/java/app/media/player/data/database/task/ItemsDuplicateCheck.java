/*
 * For each item a path lookup decides whether it is new; a new item gets its columns from
 * MediaItemsUpdate plus folder, date and type, then one insert. Items are handled in list order,
 * and each insert is seen by the next lookup.
 */
package app.media.player.data.database.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.lb.library.FileUtil;
import com.lb.library.IoUtil;

import app.db.update.MediaItemsUpdate;
import app.media.playlist.DatabaseTask;

import java.util.List;

/**
 * Inserts items into mediatbl, skipping those whose path is stored already. False when an
 * insert fails.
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
            // The lookup also sees rows inserted earlier in this loop, so a path repeated in the
            // list is stored once.
            if (isStored(database, item.getFilePath())) {
                continue;
            }
            values.clear();
            MediaItemsUpdate.putItemColumns(values, item);
            // folder_path is derived from the file path rather than read from the item.
            values.put("folder_path", FileUtil.getParentPath(item.getFilePath()));
            values.put("date", item.getDateModified());
            values.put("type", item.getCategory());
            if (item.getGenre() == null) {
                // a new row keeps the column's default instead
                values.remove("genres");
            }
            // A failed insert only marks the result; the loop goes on with the remaining items,
            // and an empty list returns true.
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
            // limit 1 keeps the count at 0 or 1, enough to tell whether the path is stored.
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
