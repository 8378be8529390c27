/*
 * Builds one row from the effect's name and band levels, marks it as not a preset and inserts it
 * into the table EqualizerManager names for the effect's type. The effect object changes only on
 * success, when it takes the new id.
 */
package app.media.player.data.database.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prisario.mediaplayer.equalizer.Effect;

import app.media.playlist.DatabaseTask;
import app.media.playlist.EqualizerManager;

/**
 * Stores an effect as a new user row of the table for its type and gives the effect the new row
 * id. False when the row cannot be inserted, for example when the name is taken.
 */
public class SaveEffectTask implements DatabaseTask<Boolean> {
    private Effect effect;

    public SaveEffectTask(Effect effect) {
        this.effect = effect;
    }

    @Override // app.media.playlist.DatabaseTask
    public Boolean execute(SQLiteDatabase database) {
        // Type 1 effects store ten bands in b1 to b10, every other type five in b1 to b5; getBand
        // is asked with indices from 0.
        int bands = this.effect.getType() == 1 ? 10 : 5;
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", this.effect.getName());
        for (int i = 0; i < bands; i++) {
            contentValues.put("b" + (i + 1), this.effect.getBand(i));
        }
        // preset 0 marks the row as made by the user.
        contentValues.put("preset", 0);
        long id = database.insert(EqualizerManager.getTableName(this.effect.getType()), null, contentValues);
        if (id == -1) {
            return false;
        }
        // The row id is narrowed to int; a failed insert returns before this, leaving the effect's
        // id as it was.
        this.effect.setId((int) id);
        return true;
    }

    @Override // app.media.playlist.DatabaseTask
    public boolean isWritable() {
        return true;
    }
}
