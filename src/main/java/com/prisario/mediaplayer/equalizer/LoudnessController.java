/*
 * Wraps a LoudnessEnhancer on one session, turning a 0..1 strength into a target gain in millibels
 * and keeping the effect off while the strength is zero.
 */
package com.prisario.mediaplayer.equalizer;

import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;

/**
 * Volume boost over LoudnessEnhancer: a strength of 1 doubles the amplitude (about +6 dB).
 */
public class LoudnessController {
    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private final LoudnessEnhancer enhancer;

    public LoudnessController(int audioSessionId) {
        enhancer = new LoudnessEnhancer(audioSessionId);
    }

    public void apply(boolean enabled, float strength) {
        // Strength 0.5 gives round(2000 × log10 1.5) = 352 millibels; values outside 0..1 are
        // clamped first.
        enhancer.setTargetGain((int) Math.round(2000 * Math.log10(1 + Math.max(0f, Math.min(1f, strength)))));
        enhancer.setEnabled(enabled && strength > 0);
    }

    public void release() {
        enhancer.release();
    }
}
