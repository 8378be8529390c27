/*
 * Adds folder names to hide_folder or removes them, for a list of sets. Hiding acts only on sets
 * with id -6, unhiding acts only on sets with id -17, and every other set is skipped.
 */
package app.db.update;

import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;

import com.prisario.mediaplayer.entity.MediaSet;

import java.util.List;

public class HiddenFolderUpdate implements DatabaseTask<Void> {

    private boolean hide;
    List<MediaSet> mediaSets;


    public HiddenFolderUpdate(List<MediaSet> sets, boolean hide) {
        this.mediaSets = sets;
        this.hide = hide;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public Void execute2(final SQLiteDatabase db) {
        for (MediaSet mediaSet : mediaSets) {
            if ((hide && mediaSet.getId() != -6) || (!hide && mediaSet.getId() != -17)) {
                continue;
            }
            if (hide) {
                // With INSERT OR IGNORE, a row that would break a constraint of hide_folder is
                // skipped instead of raising an error.
                db.execSQL("INSERT OR IGNORE INTO hide_folder (folder_path) values (?)", new String[]{mediaSet.getName()});
            } else {
                db.execSQL("DELETE FROM hide_folder WHERE folder_path = ?", new String[]{mediaSet.getName()});
            }
        }
        return null;
    }
}
