/*
 * Maps the first row of an effect-table query to one Effect, which SingleQuery.run returns, or
 * null when no row matches; subclasses supply the SQL and its arguments.
 */
package app.media.query;

import android.database.Cursor;

import com.prisario.mediaplayer.equalizer.Effect;

public abstract class EffectSingleQuery extends SingleQuery<Effect> {
    protected int effectType;

    public EffectSingleQuery(int effectType) {
        this.effectType = effectType;
    }

    @Override
    public Effect readRow(Cursor cursor) {
        Effect effect = new Effect();
        // Reads columns by name; preset counts as set for any value above zero, and column bN
        // fills band N-1, so b1 lands in band 0 and b5 in band 4.
        effect.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        effect.setName(cursor.getString(cursor.getColumnIndex("name")));
        // The stored type is the one the query was built with, not a value read from the row, and
        // that same value decides whether bands 5 to 9 are read.
        effect.setType(effectType);
        effect.setPreset(cursor.getInt(cursor.getColumnIndex("preset")) > 0);
        effect.setBand(0, cursor.getInt(cursor.getColumnIndex("b1")));
        effect.setBand(1, cursor.getInt(cursor.getColumnIndex("b2")));
        effect.setBand(2, cursor.getInt(cursor.getColumnIndex("b3")));
        effect.setBand(3, cursor.getInt(cursor.getColumnIndex("b4")));
        effect.setBand(4, cursor.getInt(cursor.getColumnIndex("b5")));
        // type 1 has ten bands
        if (1 == effectType) {
            effect.setBand(5, cursor.getInt(cursor.getColumnIndex("b6")));
            effect.setBand(6, cursor.getInt(cursor.getColumnIndex("b7")));
            effect.setBand(7, cursor.getInt(cursor.getColumnIndex("b8")));
            effect.setBand(8, cursor.getInt(cursor.getColumnIndex("b9")));
            effect.setBand(9, cursor.getInt(cursor.getColumnIndex("b10")));
        }
        return effect;
    }
}
