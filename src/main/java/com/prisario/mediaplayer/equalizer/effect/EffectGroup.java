/*
 * Maps an effect id to its name resource and to a fixed row of bass boost strength, virtualizer
 * strength and reverb preset; NAMES and SETTINGS are parallel by id. create folds a disabled or
 * out-of-range id into -1.
 */
package com.prisario.mediaplayer.equalizer.effect;

import android.content.Context;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * A sound effect of the effect group screen: a fixed mix of bass boost, virtualizer and reverb.
 * Id -1 is "no effect".
 */
public class EffectGroup {
    private static final int[] NAMES = {
            R.string.equalizer_effect_electronic_tube,
            R.string.equalizer_effect_3d_rotate,
            R.string.equalizer_effect_tone_low,
            R.string.equalizer_effect_surround_sound,
            R.string.equalizer_effect_magic_sound,
            R.string.equalizer_effect_Live_treble,
    };
    // bass strength, virtualizer strength, reverb preset
    private static final float[][] SETTINGS = {
            {0.4f, 0.2f, 1},
            {0.1f, 1.0f, 0},
            {0.9f, 0.1f, 0},
            {0.2f, 0.8f, 4},
            {0.5f, 0.5f, 3},
            {0.0f, 0.3f, 5},
    };

    private final int effectId;

    private EffectGroup(int effectId) {
        this.effectId = effectId;
    }

    public static EffectGroup create(int effectId, boolean enabled) {
        // Bounded by NAMES.length, so SETTINGS needs at least as many rows; any id while disabled
        // becomes -1.
        return new EffectGroup(enabled && effectId >= 0 && effectId < NAMES.length ? effectId : -1);
    }

    public int getId() {
        return effectId;
    }

    public String getName2(Context context) {
        return context.getString(effectId == -1 ? R.string.equalizer_sound_effect : NAMES[effectId]);
    }

    /**
     * The getters index SETTINGS by id, so they require an id other than -1, which would throw.
     */
    public float getBass() {
        return SETTINGS[effectId][0];
    }

    public float getVirtualizer() {
        return SETTINGS[effectId][1];
    }

    public int getReverb() {
        // The reverb preset is kept as a float in the shared table and cast back.
        return (int) SETTINGS[effectId][2];
    }
}
