/*
 * Common contract of both band backends built by EqualizerFactory, one instance per session.
 */
package com.prisario.mediaplayer.equalizer.backend;

/**
 * The band part of the equalizer on one audio session; levels are in millibels.
 */
public interface BandEqualizer {
    void setEnabled(boolean enabled);

    void setBandLevels(int[] levels);

    void release();
}
