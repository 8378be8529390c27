/*
 * Loads one effect by its _id from the table EqualizerManager names for the effect type; the id is
 * bound as an argument, while the table name is concatenated because SQL cannot bind table names.
 */
package app.media.query;

import app.media.playlist.EqualizerManager;

public class EffectByIdQuery extends EffectSingleQuery {
    private int effectId;

    public EffectByIdQuery(int effectId, int effectType) {
        super(effectType);
        this.effectId = effectId;
    }

    @Override
    public String[] getArgs() {
        return new String[]{String.valueOf(effectId)};
    }

    @Override
    public String getSql() {
        return "select * from " + EqualizerManager.getTableName(effectType) + " where _id = ?";
    }
}
