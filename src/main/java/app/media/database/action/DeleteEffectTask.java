/*
 * Deletes one equalizer effect row by id, from the table that EqualizerManager picks for the
 * effect's type.
 */
package app.media.database.action;

import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.equalizer.Effect;

import app.media.playlist.DatabaseTask;
import app.media.playlist.EqualizerManager;

public class DeleteEffectTask implements DatabaseTask<Boolean> {
    private Effect effect;

    public DeleteEffectTask(Effect effect) {
        this.effect = effect;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        // Returns true only when at least one row was removed, so an id with no row yields false.
        return database.delete(EqualizerManager.getTableName(this.effect.getType()), "_id = ?", new String[]{String.valueOf(this.effect.getId())}) > 0;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return false;
    }
}
