/*
 * Picks and builds the band backend behind BandEqualizer and turns any construction failure into
 * null. The platform backend reshapes the five preset levels to however many bands the device
 * reports. The dynamics backend applies ten levels directly to its ten pre-EQ bands.
 */
package com.prisario.mediaplayer.equalizer.backend;

import android.media.audiofx.DynamicsProcessing;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.util.Log;

import com.prisario.mediaplayer.equalizer.EqualizerPresets;

/**
 * Builds the band equalizer for a band type: type 1 (ten bands) runs on the pre-EQ stage of
 * DynamicsProcessing (API 28), any other type on the platform Equalizer with five bands.
 */
public class EqualizerFactory {
    private static final String TAG = "EqualizerFactory";

    public static boolean isSupported(int bandType) {
        // Only type 1 has a requirement; every other type counts as supported.
        return bandType != 1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Returns null when the platform refuses the effect for this session.
     */
    public static BandEqualizer create(int bandType, int audioSessionId) {
        try {
            // Type 1 below API 28 falls back to the five-band platform Equalizer.
            if (bandType == 1 && isSupported(1)) {
                return new DynamicsBandEqualizer(audioSessionId);
            }
            return new PlatformBandEqualizer(audioSessionId);
        } catch (RuntimeException e) {
            Log.e(TAG, "equalizer unavailable", e);
            return null;
        }
    }

    /**
     * Maps the five levels onto the device's bands: with five device bands one to one, otherwise
     * each device band takes the level of the preset band nearest to its centre frequency; levels
     * are clamped to the device range.
     */
    private static class PlatformBandEqualizer implements BandEqualizer {
        private final Equalizer equalizer;

        PlatformBandEqualizer(int audioSessionId) {
            equalizer = new Equalizer(0, audioSessionId);
        }

        @Override
        public void setEnabled(boolean enabled) {
            equalizer.setEnabled(enabled);
        }

        @Override
        public void setBandLevels(int[] levels) {
            short[] range = equalizer.getBandLevelRange();
            short count = equalizer.getNumberOfBands();
            for (short band = 0; band < count; band++) {
                // getCenterFreq reports milliHertz, hence the division to hertz. When the band
                // counts differ, each device band reads the preset band nearest to it on a log
                // scale.
                int level = levels[count == levels.length ? band : nearestBand(equalizer.getCenterFreq(band) / 1000)];
                // Clamps into the device range before the narrowing cast to short.
                equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
            }
        }

        /**
         * Compares log distances, so 150 Hz maps to 230 Hz (distance 0.43) rather than 60 Hz
         * (0.92); the max with 1 keeps the log away from zero.
         */
        private static int nearestBand(int frequency) {
            int[] frequencies = EqualizerPresets.FIVE_BAND_FREQUENCIES;
            int nearest = 0;
            double distance = Double.MAX_VALUE;
            for (int i = 0; i < frequencies.length; i++) {
                double d = Math.abs(Math.log(Math.max(frequency, 1)) - Math.log(frequencies[i]));
                if (d < distance) {
                    distance = d;
                    nearest = i;
                }
            }
            return nearest;
        }

        @Override
        public void release() {
            equalizer.release();
        }
    }

    private static class DynamicsBandEqualizer implements BandEqualizer {
        private final DynamicsProcessing processing;

        DynamicsBandEqualizer(int audioSessionId) {
            int bands = EqualizerPresets.TEN_BAND_FREQUENCIES.length;
            // Two channels with only the pre-EQ stage in use, holding ten bands; multiband
            // compressor, post-EQ and limiter are off.
            DynamicsProcessing.Config config = new DynamicsProcessing.Config.Builder(
                    DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, 2,
                    true, bands, false, 0, false, 0, false).build();
            processing = new DynamicsProcessing(0, audioSessionId, config);
        }

        @Override
        public void setEnabled(boolean enabled) {
            processing.setEnabled(enabled);
        }

        @Override
        public void setBandLevels(int[] levels) {
            int[] frequencies = EqualizerPresets.TEN_BAND_FREQUENCIES;
            for (int band = 0; band < frequencies.length; band++) {
                // Each band's upper cutoff is the geometric mean of its centre and the next, e.g.
                // √(31 × 62) ≈ 44 Hz for band 0; the last band reaches 20000 Hz.
                float cutoff = band + 1 < frequencies.length
                        ? (float) Math.sqrt((double) frequencies[band] * frequencies[band + 1]) : 20000f;
                // Levels arrive in millibels and the band gain is in decibels, so 600 becomes 6
                // dB.
                processing.setPreEqBandAllChannelsTo(band,
                        new DynamicsProcessing.EqBand(true, cutoff, levels[band] / 100f));
            }
        }

        @Override
        public void release() {
            processing.release();
        }
    }
}
