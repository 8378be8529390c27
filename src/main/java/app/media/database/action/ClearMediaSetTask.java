/*
 * Clears one media set's contents, picking the action by the set's id: ids -2 and -11 reset a
 * counter column on every mediatbl row of the set's type, while positive ids, -9 and -12 delete
 * that set's playlist_map rows.
 */
package app.media.database.action;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.entity.MediaSet;

import app.media.playlist.DatabaseTask;

public class ClearMediaSetTask implements DatabaseTask<Boolean> {
    private MediaSet set;

    public ClearMediaSetTask(MediaSet mediaSet) {
        this.set = mediaSet;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        // Only rows whose play_time is already nonzero and whose type equals the set's type are
        // updated; any other id changes nothing, and the method still returns true.
        if (this.set.getId() == -2) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("play_time", (Integer) 0);
            database.update("mediatbl", contentValues, "play_time != 0 and type = ?", new String[]{String.valueOf(this.set.getType())});
        } else if (this.set.getId() == -11) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("count", (Integer) 0);
            database.update("mediatbl", contentValues, "count != 0 and type = ?", new String[]{String.valueOf(this.set.getType())});
        } else if (this.set.getId() > 0 || this.set.getId() == -9 || this.set.getId() == -12) {
            database.delete("playlist_map", "p_id = ?", new String[]{String.valueOf(this.set.getId())});
        }
        return true;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return false;
    }
}
