package com.lb.library.progress;

/**
 * Linear mapping between a 0..1 fraction and a value range.
 */
public class ProgressMath {

    public static int fractionToValue(int min, int max, float fraction) {
        return Math.round(min + (max - min) * fraction);
    }

    public static float valueToFraction(float min, float max, float value) {
        return (value - min) / (max - min);
    }
}
