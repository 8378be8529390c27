/*
 * Inserts a list of playlist-track pairs into playlist_map as one database task, replacing any
 * existing row that conflicts on a constraint.
 */
package app.playlist.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import java.util.List;

public class PlaylistMapWriter implements DatabaseTask<Boolean> {

    private List<PlaylistMapping> mappings;

    public PlaylistMapWriter(List<PlaylistMapping> mappings) {
        this.mappings = mappings;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute(SQLiteDatabase input) {
        // One ContentValues is reused; each pass overwrites both keys before the insert.
        ContentValues values = new ContentValues();
        for (PlaylistMapping mapping : mappings) {
            values.put("m_id", mapping.mediaId);
            values.put("p_id", mapping.playlistId);
            input.insertWithOnConflict("playlist_map", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        // Reports true whatever each insert returned.
        return true;
    }
}
