/*
 * Holds the five- and ten-band centre frequencies in hertz and the preset table whose five-band
 * rows are the source for both band layouts. getDefaultPresets hands out that table as stored.
 * getTenBandPresets builds a new ten-band table from it on every call by sampling each five-band
 * curve at the ten frequencies through interpolate. Both tables keep the same row order and the
 * name resource in column 0, so a preset index names the same preset in either layout.
 */
package com.prisario.mediaplayer.equalizer;

import video.player.mediaplayer.hdvideoplayer.R;

/**
 * Built-in presets written into the equalizer tables when the database is created. Each row is the
 * name resource followed by the band levels in millibels; row 0 is the user's custom row (_id 1).
 */
public class EqualizerPresets {
    /**
     * Band k's level sits in column k + 1 of a preset row, because column 0 holds the name
     * resource.
     */
    public static final int[] FIVE_BAND_FREQUENCIES = {60, 230, 910, 3600, 14000};
    public static final int[] TEN_BAND_FREQUENCIES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};

    private static final int[][] DEFAULT_PRESETS = {
            {R.string.equalizer_preset_custom, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_normal, 300, 0, 0, 0, 300},
            {R.string.equalizer_preset_classical, 500, 300, -200, 400, 400},
            {R.string.equalizer_preset_dance, 600, 0, 200, 400, 100},
            {R.string.equalizer_preset_flat, 0, 0, 0, 0, 0},
            {R.string.equalizer_preset_folk, 300, 0, 0, 200, -100},
            {R.string.equalizer_preset_heavy_metal, 400, 100, 900, 300, 0},
            {R.string.equalizer_preset_hip_hop, 500, 300, 0, 100, 300},
            {R.string.equalizer_preset_jazz, 400, 200, -200, 200, 500},
            {R.string.equalizer_preset_pop, -100, 200, 500, 100, -200},
            {R.string.equalizer_preset_rock, 500, 300, -100, 300, 500},
            {R.string.equalizer_preset_acoustic, 450, 200, 100, 300, 250},
            {R.string.equalizer_preset_bass_boost, 800, 500, 0, 0, 0},
            {R.string.equalizer_preset_treble_boost, 0, 0, 0, 400, 800},
            {R.string.equalizer_preset_vocal_boost, -200, 0, 500, 400, 0},
            {R.string.equalizer_preset_headphone, 400, 200, -100, 200, 600},
            {R.string.equalizer_preset_deep, 500, 300, 100, -200, -400},
            {R.string.equalizer_preset_electronic, 450, 100, -100, 300, 500},
            {R.string.equalizer_preset_latin, 300, 0, 0, 300, 500},
            {R.string.equalizer_preset_loud, 600, 300, 0, 300, 600},
            {R.string.equalizer_preset_lounge, -300, 0, 400, 100, -100},
            {R.string.equalizer_preset_piano, 200, 100, 300, 400, 300},
            {R.string.equalizer_preset_rb, 700, 500, -200, 200, 400},
    };

    /**
     * Returns the shared table itself, not a copy.
     */
    public static int[][] getDefaultPresets() {
        return DEFAULT_PRESETS;
    }

    /**
     * The ten-band rows follow the five-band curves, interpolated on a logarithmic frequency axis.
     */
    public static int[][] getTenBandPresets() {
        int[][] presets = new int[DEFAULT_PRESETS.length][];
        for (int i = 0; i < DEFAULT_PRESETS.length; i++) {
            // Eleven columns: the copied name resource plus ten levels.
            int[] row = new int[TEN_BAND_FREQUENCIES.length + 1];
            row[0] = DEFAULT_PRESETS[i][0];
            for (int band = 0; band < TEN_BAND_FREQUENCIES.length; band++) {
                row[band + 1] = interpolate(DEFAULT_PRESETS[i], TEN_BAND_FREQUENCIES[band]);
            }
            presets[i] = row;
        }
        return presets;
    }

    /**
     * Reads a preset's level at any frequency. At or below 60 Hz it gives the first band's level
     * and at or above 14000 Hz the last band's. Between those it draws a straight line between the
     * two neighbouring bands on a log-frequency axis and rounds to the nearest millibel.
     */
    private static int interpolate(int[] fiveBandRow, int frequency) {
        int last = FIVE_BAND_FREQUENCIES.length - 1;
        if (frequency <= FIVE_BAND_FREQUENCIES[0]) {
            return fiveBandRow[1];
        }
        if (frequency >= FIVE_BAND_FREQUENCIES[last]) {
            return fiveBandRow[last + 1];
        }
        // Finds the first five-band frequency not below the target; the early returns ensure the
        // loop stops inside the array.
        int upper = 1;
        while (FIVE_BAND_FREQUENCIES[upper] < frequency) {
            upper++;
        }
        double low = Math.log(FIVE_BAND_FREQUENCIES[upper - 1]);
        // Example, normal row at 125 Hz: upper is 1 (60..230 Hz), position = ln(125/60) /
        // ln(230/60) ≈ 0.546, so the level is 300 + 0.546 × (0 − 300) ≈ 136 millibels.
        double position = (Math.log(frequency) - low) / (Math.log(FIVE_BAND_FREQUENCIES[upper]) - low);
        return (int) Math.round(fiveBandRow[upper] + position * (fiveBandRow[upper + 1] - fiveBandRow[upper]));
    }
}
