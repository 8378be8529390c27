/*
 * Smooths a float array in place with a wrap-around box filter, reusing one static scratch array
 * across calls.
 */
package com.prisario.music.model.visualizer;

public class ArraySmoother {
    private static float[] buffer;

    // Circular moving average over (radius * 2 + 1) neighbours, applied in place.
    public static void smooth(float[] data, int radius) {
        // Null arrays, and arrays no longer than the window, are left unchanged; this also keeps
        // every wrapped index inside the array.
        if (data != null && data.length > (radius * 2) + 1) {
            if (buffer == null || buffer.length != data.length) {
                buffer = new float[data.length];
            }
            // Reads come from this copy, so averages already written never feed later ones.
            System.arraycopy(data, 0, buffer, 0, data.length);
            for (int i = 0; i < buffer.length; i++) {
                float sum = 0.0f;
                int index = i - radius;
                while (index <= i + radius) {
                    // Example: radius 1, data {3,0,0,0,0}; i=0 sums buffer[4], buffer[0],
                    // buffer[1] and writes 1.
                    sum += index < 0 ? buffer[buffer.length + index] : buffer[index % buffer.length];
                    index++;
                }
                data[i] = sum / ((float) ((radius * 2) + 1));
            }
        }
    }
}
