/*
 * Saves a manual playlist order. Each set with a positive id has its sort value written to the
 * playlist table, raised to at least 1. In mode 0 it also resets the stored sort style to
 * "default", so the saved order is the one applied.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public class PlaylistSortSave implements DatabaseTask<Boolean> {

    private List<MediaSet> playlists;
    private int mode;

    public PlaylistSortSave(int mode, List<MediaSet> playlists) {
        this.mode = mode;
        this.playlists = playlists;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        if (mode == 0) {
            // Each preference is written only when it differs from the target value.
            if (!"default".equals(app.overlay.MusicPreferences.getInstance().getPlaylistSortStyle())) {
                app.overlay.MusicPreferences.getInstance().setPlaylistSortStyle("default");
            }
            // This clears the reverse flag when it is set, so the manual order is not shown reversed.
            if (app.overlay.MusicPreferences.getInstance().isPlaylistSortReverse()) {
                app.overlay.MusicPreferences.getInstance().setPlaylistSortReverse(false);
            }
        }
        ContentValues values = new ContentValues();
        for (MediaSet set : playlists) {
            if (set.getId() > 0) {
                // Math.max keeps sort at 1 or above, so a set with sort 0 or -2 is saved as 1.
                values.put("sort", Math.max(1, set.getSort()));
                db.update("playlist", values, "_id = ?", new String[]{String.valueOf(set.getId())});
                values.clear();
            }
        }
        return true;
    }
}
