/*
 * Owns the band equalizer backend for the shared session and pushes the current effect's levels
 * into it. attach builds a backend for the stored band type, apply copies as many levels as that
 * type has bands and follows the master switch, and release frees the backend. Toggling the band
 * type chains all three.
 */
package com.prisario.mediaplayer.equalizer;

import com.prisario.mediaplayer.equalizer.backend.BandEqualizer;
import com.prisario.mediaplayer.equalizer.backend.EqualizerFactory;

import java.util.Locale;

/**
 * Drives the band equalizer of the shared audio session from the current effect of the config.
 * Band levels run from -MAX_LEVEL to MAX_LEVEL millibels; the screens show them as 0..1 fractions.
 */
public class EqualizerController {
    public static final int MAX_LEVEL = 1500;

    private final EqualizerConfig setting;
    private BandEqualizer bandEqualizer;

    EqualizerController(EqualizerConfig setting) {
        this.setting = setting;
    }

    public static int getPresetCount() {
        return Equalizer2.getInstance().getConfig().getBandType() == 1
                ? EqualizerPresets.TEN_BAND_FREQUENCIES.length : EqualizerPresets.FIVE_BAND_FREQUENCIES.length;
    }

    /**
     * Clamps to 0..1, then maps onto -1500..1500: 0.75 gives 750 and 0 gives -1500.
     */
    public static int fractionToLevel(float fraction) {
        return Math.round((Math.max(0f, Math.min(1f, fraction)) * 2 - 1) * MAX_LEVEL);
    }

    /**
     * Inverse of fractionToLevel, with clamping: 750 gives 0.75 and -2000 gives 0.
     */
    public static float levelToFraction(int level) {
        return Math.max(0f, Math.min(1f, (level + MAX_LEVEL) / (2f * MAX_LEVEL)));
    }

    public static String formatFrequency(int band) {
        int[] frequencies = Equalizer2.getInstance().getConfig().getBandType() == 1
                ? EqualizerPresets.TEN_BAND_FREQUENCIES : EqualizerPresets.FIVE_BAND_FREQUENCIES;
        int frequency = frequencies[band];
        if (frequency < 1000) {
            return frequency + "Hz";
        }
        // Whole kilohertz drop the decimal: 1000 gives 1kHz, 2500 gives 2.5kHz and 60 gives 60Hz.
        // Locale.US keeps the decimal point a dot.
        return frequency % 1000 == 0 ? frequency / 1000 + "kHz"
                : String.format(Locale.US, "%.1fkHz", frequency / 1000f);
    }

    public EqualizerConfig getSetting() {
        return setting;
    }

    public void toggleBandType() {
        setting.setBandType(setting.getBandType() == 1 ? 0 : 1);
        attach(AudioSessionHolder.getSessionId());
        apply();
    }

    void attach(int audioSessionId) {
        release();
        if (audioSessionId != 0) {
            bandEqualizer = EqualizerFactory.create(setting.getBandType(), audioSessionId);
        }
    }

    void apply() {
        // Nothing is applied before attach or after release.
        if (bandEqualizer == null) {
            return;
        }
        Effect effect = setting.getCurrentEffect();
        int[] levels = new int[getPresetCount()];
        for (int band = 0; band < levels.length; band++) {
            levels[band] = effect.getBand(band);
        }
        bandEqualizer.setBandLevels(levels);
        // Follows the master switch only, so an effect group does not turn the band equalizer on.
        bandEqualizer.setEnabled(Equalizer2.getInstance().isEnabled());
    }

    void release() {
        if (bandEqualizer != null) {
            bandEqualizer.release();
            bandEqualizer = null;
        }
    }
}
