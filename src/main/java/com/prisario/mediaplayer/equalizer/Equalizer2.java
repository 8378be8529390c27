/*
 * Owns the single instance that ties stored equalizer settings to the player's live audio effects.
 * Settings load from the equalizer preferences on first use. Each setter records the value, stores
 * it when asked, then pushes it to the matching effect, and the event bus tells screens about
 * switch and group changes. When the player opens a session, setAudioSessionId releases the old
 * effects, creates new ones on that session and reapplies everything. Effects a device refuses
 * stay null and are skipped. Band levels go through EqualizerController and EqualizerConfig, while
 * balance goes to AudioController rather than to an effect.
 */
package com.prisario.mediaplayer.equalizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import app.event.EventBus;

import com.lb.library.ApplicationHolder;
import com.prisario.mediaplayer.player.module.AudioController;
import com.prisario.mediaplayer.equalizer.effect.EffectGroup;
import com.prisario.mediaplayer.equalizer.effect.EffectGroupHolder;

/**
 * The sound engine on the player's shared audio session: band equalizer, bass boost, virtualizer,
 * preset reverb, volume boost and channel balance, with every setting kept in preferences.
 * Strengths are fractions 0..1; the balance volumes are 0.5 when centred. A "save" argument of
 * false applies a value without storing it.
 */
public class Equalizer2 {
    private static final String TAG = "Equalizer2";
    private static volatile Equalizer2 instance;

    private final SharedPreferences preferences;
    private final EqualizerConfig config;
    private final EqualizerController controller;

    private boolean enabled;
    private float bass;
    private float virtualizer;
    private int reverb;
    private boolean boostEnabled;
    private float boost;
    private boolean balanceEnabled;
    private float leftVolume;
    private float rightVolume;
    private boolean groupEffectEnabled;
    private int groupEffect;

    private BassBoost bassBoost;
    private Virtualizer virtualizerEffect;
    private PresetReverb presetReverb;
    private LoudnessController loudness;

    /**
     * When nothing is stored, every switch is off, strengths are 0 and both balance volumes are
     * 0.5.
     */
    private Equalizer2(Context context) {
        preferences = context.getSharedPreferences("equalizer", Context.MODE_PRIVATE);
        config = new EqualizerConfig(context, preferences);
        controller = new EqualizerController(config);
        enabled = preferences.getBoolean("enabled", false);
        bass = preferences.getFloat("bass", 0f);
        virtualizer = preferences.getFloat("virtualizer", 0f);
        reverb = preferences.getInt("reverb", 0);
        boostEnabled = preferences.getBoolean("boost_enabled", false);
        boost = preferences.getFloat("boost", 0f);
        balanceEnabled = preferences.getBoolean("balance_enabled", false);
        leftVolume = preferences.getFloat("left_volume", 0.5f);
        rightVolume = preferences.getFloat("right_volume", 0.5f);
        groupEffectEnabled = preferences.getBoolean("group_effect_enabled", false);
        groupEffect = preferences.getInt("group_effect", 0);
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists. The second check stops two threads that both saw null from building two instances
     * that each read preferences.
     */
    public static Equalizer2 getInstance() {
        if (instance == null) {
            synchronized (Equalizer2.class) {
                if (instance == null) {
                    instance = new Equalizer2(ApplicationHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    public EqualizerConfig getConfig() {
        return config;
    }

    public EqualizerController getController() {
        return controller;
    }

    /**
     * Moves every effect onto the player's new session.
     */
    public synchronized void setAudioSessionId(int audioSessionId) {
        // Releasing first frees the effects bound to the previous session before new ones are
        // made. With id 0 no effects exist until the next session arrives.
        release();
        AudioSessionHolder.setSessionId(audioSessionId);
        if (audioSessionId != 0) {
            controller.attach(audioSessionId);
            bassBoost = create(BassBoost.class, audioSessionId);
            virtualizerEffect = create(Virtualizer.class, audioSessionId);
            presetReverb = create(PresetReverb.class, audioSessionId);
            // The loudness effect is tried only where LoudnessController reports support. A
            // failing constructor leaves loudness null, and applyBoost then skips it.
            if (LoudnessController.supported) {
                try {
                    loudness = new LoudnessController(audioSessionId);
                } catch (RuntimeException e) {
                    Log.e(TAG, "LoudnessEnhancer unavailable", e);
                }
            }
            // Every effect is created before anything is applied, so controller.apply and the
            // three apply calls find them in place. Each apply call touches only its own target,
            // so their order among themselves does not matter.
            controller.apply();
            applyEffects();
            applyBoost();
            applyBalance();
        }
        // Called for zero and nonzero session ids alike.
        VisualizerController.update();
    }

    /**
     * Uses reflection to call the effect's (int priority, int audioSession) constructor with
     * priority 0. Any failure is logged and yields null, including a platform refusal thrown
     * inside the constructor, which arrives wrapped as a ReflectiveOperationException.
     */
    private static <T extends AudioEffect> T create(Class<T> type, int audioSessionId) {
        try {
            return type.getConstructor(int.class, int.class).newInstance(0, audioSessionId);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e(TAG, type.getSimpleName() + " unavailable", e);
            return null;
        }
    }

    /**
     * Frees every native effect and nulls the fields, so a later apply finds nothing to drive. A
     * second call in a row does nothing.
     */
    public synchronized void release() {
        controller.release();
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizerEffect != null) {
            virtualizerEffect.release();
            virtualizerEffect = null;
        }
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        if (loudness != null) {
            loudness.release();
            loudness = null;
        }
    }

    /**
     * Back to a flat custom curve with no bass, virtualizer, reverb, boost or balance.
     */
    public void reset() {
        // The master switch and the effect group keep their values. config.reset zeroes the custom
        // row's bands and selects that row.
        bass = 0f;
        virtualizer = 0f;
        reverb = 0;
        boostEnabled = false;
        boost = 0f;
        balanceEnabled = false;
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        preferences.edit().remove("bass").remove("virtualizer").remove("reverb").remove("boost_enabled")
                .remove("boost").remove("balance_enabled").remove("left_volume").remove("right_volume").apply();
        config.reset();
        applyEffects();
        applyBoost();
        applyBalance();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled, boolean save) {
        // The switch drives the band equalizer through controller.apply and the other effects
        // through applyEffects. The posted event has only its enabled flag set.
        this.enabled = enabled;
        if (save) {
            preferences.edit().putBoolean("enabled", enabled).apply();
        }
        controller.apply();
        applyEffects();
        EventBus.getInstance().post(new EqualizerConfig.EqualizerUpdateEvent(false, true, false, false));
    }

    public float getBass() {
        return bass;
    }

    public void setBass(float bass, boolean save) {
        this.bass = bass;
        if (save) {
            preferences.edit().putFloat("bass", bass).apply();
        }
        applyEffects();
    }

    public float getVirtualizer() {
        return virtualizer;
    }

    public void setVirtualizer(float virtualizer, boolean save) {
        this.virtualizer = virtualizer;
        if (save) {
            preferences.edit().putFloat("virtualizer", virtualizer).apply();
        }
        applyEffects();
    }

    /**
     * Index into equalizer_free_verb: 0 none, then small room, medium room, large room, medium
     * hall, large hall and plate, the PresetReverb presets in the same order.
     */
    public int getReverb() {
        return reverb;
    }

    public void setReverb(int reverb, boolean save) {
        this.reverb = reverb;
        if (save) {
            preferences.edit().putInt("reverb", reverb).apply();
        }
        applyEffects();
    }

    public boolean isBoostEnabled() {
        return boostEnabled;
    }

    public void setBoostEnabled(boolean boostEnabled, boolean save) {
        this.boostEnabled = boostEnabled;
        if (save) {
            preferences.edit().putBoolean("boost_enabled", boostEnabled).apply();
        }
        applyBoost();
    }

    public float getBoost() {
        return boost;
    }

    public void setBoost(float boost, boolean save) {
        this.boost = boost;
        if (save) {
            preferences.edit().putFloat("boost", boost).apply();
        }
        applyBoost();
    }

    public boolean isBalanceEnabled() {
        return balanceEnabled;
    }

    public void setBalanceEnabled(boolean balanceEnabled, boolean save) {
        this.balanceEnabled = balanceEnabled;
        if (save) {
            preferences.edit().putBoolean("balance_enabled", balanceEnabled).apply();
        }
        applyBalance();
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public void setLeftVolume(float leftVolume, boolean save) {
        this.leftVolume = leftVolume;
        if (save) {
            preferences.edit().putFloat("left_volume", leftVolume).apply();
        }
        applyBalance();
    }

    public float getRightVolume() {
        return rightVolume;
    }

    public void setRightVolume(float rightVolume, boolean save) {
        this.rightVolume = rightVolume;
        if (save) {
            preferences.edit().putFloat("right_volume", rightVolume).apply();
        }
        applyBalance();
    }

    public EffectGroup getEffectGroup() {
        return EffectGroup.create(groupEffect, groupEffectEnabled);
    }

    public void setGroupEffect(int effectId, boolean save) {
        // Choosing a group also switches group effects on. The group is then rebuilt from the id
        // and flag and posted to listeners.
        groupEffect = effectId;
        groupEffectEnabled = true;
        if (save) {
            preferences.edit().putInt("group_effect", effectId).putBoolean("group_effect_enabled", true).apply();
        }
        applyEffects();
        EventBus.getInstance().post(new EffectGroupHolder(getEffectGroup()));
    }

    public void setGroupEffectEnabled(boolean enabled, boolean save) {
        groupEffectEnabled = enabled;
        if (save) {
            preferences.edit().putBoolean("group_effect_enabled", enabled).apply();
        }
        applyEffects();
        EventBus.getInstance().post(new EffectGroupHolder(getEffectGroup()));
    }

    /**
     * Bass, virtualizer and reverb follow the equalizer switch; an effect group in use replaces
     * the three values with its own mix.
     */
    private synchronized void applyEffects() {
        EffectGroup group = getEffectGroup();
        // An id other than -1 marks a group in use. Its mix then applies even while the equalizer
        // switch is off.
        boolean grouped = group.getId() != -1;
        boolean on = enabled || grouped;
        float bassValue = grouped ? group.getBass() : bass;
        float virtualizerValue = grouped ? group.getVirtualizer() : virtualizer;
        int reverbValue = grouped ? group.getReverb() : reverb;
        // Each effect runs only when on is true and its value is positive, so a value of 0 turns
        // it off rather than leaving it running idle. Example: with the switch on, bass 0.4 and
        // virtualizer 0, bass boost runs at strength 400 and the virtualizer is off. One refusal
        // is logged and skips the effects after it in this block.
        try {
            if (bassBoost != null) {
                // Strength is set only where the device supports it, but the enable state is
                // updated either way.
                if (bassBoost.getStrengthSupported()) {
                    bassBoost.setStrength(toStrength(bassValue));
                }
                bassBoost.setEnabled(on && bassValue > 0);
            }
            if (virtualizerEffect != null) {
                if (virtualizerEffect.getStrengthSupported()) {
                    virtualizerEffect.setStrength(toStrength(virtualizerValue));
                }
                virtualizerEffect.setEnabled(on && virtualizerValue > 0);
            }
            if (presetReverb != null) {
                // The stored index is passed straight through as the preset number, relying on the
                // order given at getReverb. Index 0 also keeps the effect disabled on the next
                // line.
                presetReverb.setPreset((short) reverbValue);
                presetReverb.setEnabled(on && reverbValue > 0);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "effect refused", e);
        }
    }

    /**
     * Clamps the fraction to 0..1 and scales it to these effects' 0..1000 strength range: 0.456
     * gives 456, 1.3 gives 1000 and -0.2 gives 0.
     */
    private static short toStrength(float fraction) {
        return (short) Math.round(Math.max(0f, Math.min(1f, fraction)) * 1000);
    }

    /**
     * Sends the balance to the playing session: centred when balance is off, nothing while the
     * player is muted (unmuting applies it).
     */
    private void applyBalance() {
        AudioController player = AudioController.getInstance();
        if (!player.isMuted()) {
            // The stored left and right values stay untouched while the switch is off, so turning
            // it back on restores them.
            player.setVolumeBalance(balanceEnabled ? leftVolume : 0.5f, balanceEnabled ? rightVolume : 0.5f);
        }
    }

    /**
     * Synchronized like setAudioSessionId, so the loudness effect cannot be released mid-call. The
     * switch and the strength are sent to it together.
     */
    private synchronized void applyBoost() {
        if (loudness != null) {
            try {
                loudness.apply(boostEnabled, boost);
            } catch (RuntimeException e) {
                Log.e(TAG, "LoudnessEnhancer refused", e);
            }
        }
    }
}
