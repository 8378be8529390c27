/*
 * Converts between 0 to 1 seek bar fractions and pitch or speed values. Pitch progress maps to -12
 * to 12 semitones, and from there to a frequency ratio of 2^(semitones/12); semitoneToProgress
 * maps a ratio back to progress. Speed progress is split at 0.5 into a 0.5x to 1.0x half and a
 * 1.0x to 2.0x half, in 0.1 steps. currentParams reads stored values from AudioController and
 * wraps them in an immutable PlaybackParams2.
 */
package com.prisario.mediaplayer.player.module;

import com.lb.library.ListUtil;
import com.lb.library.progress.ProgressMath;

public class PlaybackParamUtil {
    private static final int SEMITONE_MIN = -12;
    private static final int SEMITONE_MAX = 12;

    /**
     * 把 SeekBar 进度换算成半音数（-12～12）
     */
    public static int progressToSemitone(float progress) {
        return ProgressMath.fractionToValue(SEMITONE_MIN, SEMITONE_MAX, progress);
    }

    public static String semitoneText(float progress) {
        return String.valueOf(ProgressMath.fractionToValue(SEMITONE_MIN, SEMITONE_MAX, progress));
    }

    /**
     * 把变调倍率换算回 SeekBar 进度
     */
    public static float semitoneToProgress(float ratio) {
        // Computes log2(ratio)/2 + 0.5: a ratio of 2 (twelve semitones up) gives 1.0, a ratio of 1
        // gives 0.5, and a ratio of 0.5 gives 0.
        return (float) (Math.log(ratio) / Math.log(2.0)) / 2.0F + 0.5F;
    }

    /**
     * SeekBar 进度 → 变调倍率
     */
    public static float semitoneToRatio(float progress) {
        // The division by 12f is in floating point; progress 1 gives 12 semitones and a ratio of
        // 2, and progress 0.5 gives 0 semitones and a ratio of 1.
        return (float) Math.pow(2.0, ProgressMath.fractionToValue(SEMITONE_MIN, SEMITONE_MAX, progress) / 12f);
    }

    //===============================播放速度========================================

    private static final float SPEED_MIN = 0.5f;   // 最小倍速
    private static final float SPEED_MAX = 2.0f;   // 最大倍速

    public static String speedText(float progress) {
        return String.valueOf(progressToRate(progress));
    }

    public static float progressToSpeed(float p) {
        if (p > 1f) {
            // Progress above 1 is mapped into the upper half of the range and progress up to 1
            // into the lower half, each half being divided by two.
            return 0.5f + ProgressMath.valueToFraction(1f, SPEED_MAX, p) / 2f;
        } else {
            return ProgressMath.valueToFraction(SPEED_MIN, 1f, p) / 2f;
        }
    }

    /**
     * Works in tenths so the result moves in 0.1 steps: p = 0 gives 5, or 0.5x; p = 0.5 gives 10,
     * or 1.0x; and p = 1 gives 20, or 2.0x.
     */
    public static float progressToRate(float p) {
        int value;
        if (p < 0.5f) {
            // 进度 0～0.5 对应 0.5～1.0 倍速
            value = ProgressMath.fractionToValue(5, 10, p * 2f);
        } else {
            // 进度 0.5～1 对应 1.0～2.0 倍速
            value = ProgressMath.fractionToValue(10, 20, (p - 0.5f) * 2f);
        }
        return value / 10.0f;
    }

    public static PlaybackParams2 currentParams() {
        // Pitch progress comes from AudioController band gain 0, and speed from its volume 0, each
        // converted by the matching helper above.
        return new PlaybackParams2(semitoneToProgress(AudioController.getInstance().getBandGain(0)), progressToSpeed(AudioController.getInstance().getVolume(0)));
    }

    public static final class PlaybackParams2 {
        private final float pitch;
        private final float speed;
        private final int flags;


        public PlaybackParams2(float pitch, float speed) {
            // Flags 3 sets bit 1 (pitch) and bit 2 (speed), so both are enabled by default.
            this(pitch, speed, 3);
        }

        public PlaybackParams2(float pitch, float speed, int flags) {
            this.pitch = pitch;
            this.speed = speed;
            this.flags = flags;
        }

        public float getPitch() {
            return pitch;
        }

        public float getSpeed() {
            return speed;
        }

        public boolean isPitchEnabled() {
            return ListUtil.hasFlag(flags, 1);
        }

        public boolean isSpeedEnabled() {
            return ListUtil.hasFlag(flags, 2);
        }
    }

}
