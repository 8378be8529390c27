/*
 * For each set, one query finds the current lowest or highest sort value, and the items are then
 * inserted with consecutive values from there, in list order. Rows refused by a conflict are
 * ignored and not counted, and the total added drives both execute and CountItemsInSetTask.
 */
package app.media.player.data.database.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.lb.library.IoUtil;

import app.media.playlist.DatabaseTask;
import app.overlay.MusicPreferences;

import java.util.List;

/**
 * Adds items to each set's playlist_map rows, at the top or the end of the set as the playlist add
 * position preference says (0 top, 1 end). Items already in a set are skipped.
 */
public class AddItemsToSetsTask implements DatabaseTask<Boolean> {
    private List<MediaItem> items;
    private List<MediaSet> sets;

    public AddItemsToSetsTask(List<MediaItem> items, List<MediaSet> sets) {
        this.items = items;
        this.sets = sets;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        return insertItems(database) > 0;
    }

    /**
     * Returns how many rows were added over all sets.
     */
    public int insertItems(SQLiteDatabase database) {
        // The preference is read once, so every set in one call uses the same position.
        boolean atTop = MusicPreferences.getInstance().getPlaylistAddPosition() == 0;
        int added = 0;
        ContentValues contentValues = new ContentValues();
        for (MediaSet mediaSet : this.sets) {
            String[] whereArgs = new String[]{String.valueOf(mediaSet.getId())};
            // For the top, the block starts items.size() below the current minimum so its last
            // item lands just above the old first: minimum 3 with two items gives 1 and 2. For the
            // end it starts one past the maximum; an empty set reads as 0, giving -2 and -1 or 1
            // and 2.
            int sort = atTop ? querySort(database, "select min(sort) from playlist_map where p_id = ?", whereArgs) - this.items.size()
                    : querySort(database, "select max(sort) from playlist_map where p_id = ?", whereArgs) + 1;
            for (MediaItem mediaItem : this.items) {
                contentValues.clear();
                contentValues.put("m_id", mediaItem.getMediaId());
                contentValues.put("p_id", mediaSet.getId());
                // sort advances even when an insert is ignored, so a skipped item leaves a gap in
                // the numbering.
                contentValues.put("sort", sort++);
                // With CONFLICT_IGNORE a row that a constraint refuses returns -1, so only new
                // rows are counted.
                if (database.insertWithOnConflict("playlist_map", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                    added++;
                }
            }
        }
        return added;
    }

    private int querySort(SQLiteDatabase database, String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            // min and max give one NULL row when the set has no rows, and the isNull check maps
            // that to 0.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            IoUtil.close(cursor);
        }
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
