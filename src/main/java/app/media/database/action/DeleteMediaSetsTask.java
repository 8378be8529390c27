/*
 * Deletes user playlists along with their playlist_map entries, then calls copySortSetting on
 * MusicPreferences with each deleted id.
 */
package app.media.database.action;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.playlist.DatabaseTask;
import app.overlay.MusicPreferences;

import java.util.List;

public class DeleteMediaSetsTask implements DatabaseTask<Boolean> {
    private List<MediaSet> sets;

    public DeleteMediaSetsTask(List<MediaSet> sets) {
        this.sets = sets;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        // One argument array is reused across the loop, and each delete reads its current value.
        String[] whereArgs = new String[1];
        for (MediaSet mediaSet : this.sets) {
            int id = mediaSet.getId();
            // Playlists 1 and 3 are built in and cannot be deleted
            if (id > 0 && id != 1 && id != 3) {
                whereArgs[0] = String.valueOf(id);
                database.delete("playlist", "_id = ?", whereArgs);
                database.delete("playlist_map", "p_id = ?", whereArgs);
                MusicPreferences.getInstance().copySortSetting(id);
            }
        }
        return true;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
