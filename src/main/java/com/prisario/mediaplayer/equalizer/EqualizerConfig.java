/*
 * Loads the preset list for the current band type from EqualizerManager and caches it along with
 * the current preset, whose id is stored separately for each band type. Every change writes the
 * database or preferences first, then drops or updates the caches, has the controller reapply
 * levels, and posts an update event whose flags say what changed. Band type changes, saves and
 * deletes clear the caches, so the next read reloads them.
 */
package com.prisario.mediaplayer.equalizer;

import android.content.Context;
import android.content.SharedPreferences;

import app.event.EventBus;
import app.media.playlist.EqualizerManager;

import java.util.ArrayList;
import java.util.List;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * The presets of the current band type (rows of equalizer or equalizer_ten) and the one in use.
 * Index 0 is the custom row: moving a band turns the current preset into the custom one.
 */
public class EqualizerConfig {
    /**
     * Flags telling listeners what to refresh: the selected preset, the master switch, the preset
     * list or the band levels.
     */
    public static class EqualizerUpdateEvent {
        private final boolean effectChanged;
        private final boolean enabledChanged;
        private final boolean effectListChanged;
        private final boolean bandChanged;

        public EqualizerUpdateEvent(boolean effectChanged, boolean enabledChanged, boolean effectListChanged, boolean bandChanged) {
            this.effectChanged = effectChanged;
            this.enabledChanged = enabledChanged;
            this.effectListChanged = effectListChanged;
            this.bandChanged = bandChanged;
        }

        public boolean isEffectChanged() {
            return effectChanged;
        }

        public boolean isEnabledChanged() {
            return enabledChanged;
        }

        public boolean isEffectListChanged() {
            return effectListChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }
    }

    private final Context context;
    private final SharedPreferences preferences;
    private List<Effect> effects;
    private Effect currentEffect;

    EqualizerConfig(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public int getBandType() {
        return preferences.getInt("band_type", 0);
    }

    /**
     * Package-private because the controller calls it and then rebinds the backend, since the
     * number of bands changes.
     */
    void setBandType(int bandType) {
        preferences.edit().putInt("band_type", bandType).apply();
        effects = null;
        currentEffect = null;
        post(true, false, true, true);
    }

    public List<Effect> getEffects() {
        if (effects == null) {
            List<Effect> loaded = EqualizerManager.getEffects(getBandType());
            effects = loaded == null ? new ArrayList<Effect>() : new ArrayList<>(loaded);
            // A null or empty result gets an in-memory custom row, so index 0 always exists.
            if (effects.isEmpty()) {
                Effect custom = Effect.createCustom(getBandType());
                custom.setName(context.getString(R.string.equalizer_preset_custom));
                effects.add(custom);
            }
        }
        return effects;
    }

    public Effect getCurrentEffect() {
        if (currentEffect == null) {
            List<Effect> list = getEffects();
            // An id not in the list gives -1, which falls back to index 0.
            currentEffect = list.get(Math.max(0, indexOf(preferences.getInt(getEffectKey(), 0))));
        }
        return currentEffect;
    }

    public int getEffectIndex() {
        return Math.max(0, indexOf(getCurrentEffect().getId()));
    }

    /**
     * 0 while the custom row is in use, 1 for any other preset.
     */
    public int getMode() {
        return getEffectIndex() == 0 ? 0 : 1;
    }

    public void setCurrentEffect(int index) {
        List<Effect> list = getEffects();
        // Out-of-range indexes are ignored, which also makes selectEffect do nothing for an id
        // that is not in the list.
        if (index < 0 || index >= list.size()) {
            return;
        }
        currentEffect = list.get(index);
        preferences.edit().putInt(getEffectKey(), currentEffect.getId()).apply();
        Equalizer2.getInstance().getController().apply();
        post(true, false, false, true);
    }

    public void selectEffect(Effect effect) {
        setCurrentEffect(indexOf(effect.getId()));
    }

    public void setBandLevel(int band, int level) {
        // Editing a preset forks it: the custom row takes the preset's levels before the one band
        // changes. Example: with a preset current, moving band 2 to 300 leaves the custom row with
        // the preset's levels except band 2 at 300, and the preset itself untouched.
        Effect custom = getEffects().get(0);
        if (getCurrentEffect() != custom) {
            custom.setBands(getCurrentEffect());
            currentEffect = custom;
            preferences.edit().putInt(getEffectKey(), custom.getId()).apply();
            post(true, false, false, false);
        }
        custom.setBand(band, level);
        // Every band move is written to the database and applied to the audio at once.
        EqualizerManager.updateEffect(custom);
        Equalizer2.getInstance().getController().apply();
    }

    /**
     * Inserts the effect as a new row of the current table and makes it current.
     */
    public void saveEffect(Effect effect) {
        effect.setType(getBandType());
        // A failed insert leaves the caches and the selection as they were. On success the
        // selection is stored from effect.getId() after the insert.
        if (!EqualizerManager.saveEffect(effect)) {
            return;
        }
        effects = null;
        currentEffect = null;
        preferences.edit().putInt(getEffectKey(), effect.getId()).apply();
        Equalizer2.getInstance().getController().apply();
        post(true, false, true, true);
    }

    public void renameEffect(Effect effect, String name) {
        effect.setName(name);
        EqualizerManager.updateEffect(effect);
        post(true, false, true, false);
    }

    /**
     * Deletes the row; when it was in use, its levels stay on as the custom row.
     */
    public void deleteEffect(Effect effect) {
        EqualizerManager.deleteEffect(effect);
        // Compared before the cache is cleared, so the still-cached current preset is the one
        // checked.
        boolean current = effect.getId() == getCurrentEffect().getId();
        effects = null;
        if (current) {
            Effect custom = getEffects().get(0);
            custom.setBands(effect);
            EqualizerManager.updateEffect(custom);
            currentEffect = custom;
            preferences.edit().putInt(getEffectKey(), custom.getId()).apply();
        } else {
            currentEffect = null;
        }
        post(current, false, true, false);
    }

    public String getDefaultName(Context context) {
        String base = context.getString(R.string.equalizer_preset_custom);
        // Tries base + " 1", then base + " 2" and so on, and returns the first name the current
        // band type's table does not already hold.
        for (int number = 1; ; number++) {
            String name = base + " " + number;
            if (!EqualizerManager.existsEffect(name, getBandType())) {
                return name;
            }
        }
    }

    void reset() {
        Effect custom = getEffects().get(0);
        // A new Effect has every level at zero, so the custom row becomes flat before it is
        // selected.
        custom.setBands(new Effect());
        EqualizerManager.updateEffect(custom);
        setCurrentEffect(0);
    }

    private int indexOf(int id) {
        List<Effect> list = getEffects();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private String getEffectKey() {
        return "effect_id_" + getBandType();
    }

    private void post(boolean effectChanged, boolean enabledChanged, boolean listChanged, boolean bandChanged) {
        EventBus.getInstance().post(new EqualizerUpdateEvent(effectChanged, enabledChanged, listChanged, bandChanged));
    }
}
