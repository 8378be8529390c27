/*
 * Replaces the playlist_map links of playlist id -9 with the given items of category 1, and
 * returns how many links were written.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaItem;

import java.util.List;

public class PlaylistMapReplace implements DatabaseTask<Integer> {
    private List<MediaItem> items;

    public PlaylistMapReplace(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Integer execute2(final SQLiteDatabase db) {
        // The delete runs first, so a list that is empty or has no category 1 items leaves
        // playlist -9 with no links.
        db.delete("playlist_map", "p_id = ?", new String[] {String.valueOf(-9)});
        int count = 0;
        ContentValues values = new ContentValues();
        for (MediaItem item : items) {
            if (item.getCategory() == 1) {
                values.put("m_id", item.getMediaId());
                values.put("p_id", -9);
                // insertWithOnConflict returns -1 on failure, and such inserts are not counted.
                // For example, three category 1 items with one failing insert give 2.
                if (db.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    count++;
                }
                values.clear();
            }
        }
        return count;
    }
}
