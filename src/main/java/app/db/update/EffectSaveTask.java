/*
 * Writes an equalizer effect's name and band values back to its row, in the table that
 * EqualizerManager.getTableName picks from the effect type. Five bands are always written, and
 * five more are added for type 1. The result is true only when the update matched at least one row
 * with the effect id.
 */
package app.db.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.media.playlist.DatabaseTask;
import app.media.playlist.EqualizerManager;

import com.prisario.mediaplayer.equalizer.Effect;

public class EffectSaveTask implements DatabaseTask<Boolean> {

    private Effect effect;

    public EffectSaveTask(Effect effect) {
        this.effect = effect;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public Boolean execute2(final SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        int type = effect.getType();
        // A null name is left out of the values, so the stored name stays unchanged instead of
        // being set to null.
        if (effect.getName() != null) {
            values.put("name", effect.getName());
        }
        values.put("b1", effect.getBand(0));
        values.put("b2", effect.getBand(1));
        values.put("b3", effect.getBand(2));
        values.put("b4", effect.getBand(3));
        values.put("b5", effect.getBand(4));
        // type 1 carries five more bands
        if (type == 1) {
            values.put("b6", effect.getBand(5));
            values.put("b7", effect.getBand(6));
            values.put("b8", effect.getBand(7));
            values.put("b9", effect.getBand(8));
            values.put("b10", effect.getBand(9));
        }
        // Any exception thrown by the update becomes a false result instead of reaching the
        // caller.
        try {
            return db.update(EqualizerManager.getTableName(type), values, "_id = " + effect.getId(), null) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
