/*
 * Lists every stored effect of one type by selecting all rows of the table that EqualizerManager
 * names for that type.
 */
package app.media.query;

import app.media.playlist.EqualizerManager;

public class AllEffectsQuery extends EffectListQuery {
    public AllEffectsQuery(int effectType) {
        super(effectType);
    }

    protected String getSql() {
        return "select * from " + EqualizerManager.getTableName(effectType);
    }

    @Override
    protected String[] getArgs() {
        return new String[0];
    }
}
