/*
 * Packs and unpacks 32-bit ARGB ints. It builds small palettes of variations of one colour and
 * replaces a colour's alpha byte.
 */
package com.prisario.music.view.effect.common;

public class ColorUtil {
    private static int argb(int a, int r, int g, int b) {
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Each entry moves one channel to the brightest channel plus step times the entry's offset
     * from the middle index, mod 255. Entry 1 alters green, entry 2 alters blue, and every other
     * entry alters red. For r=200, g=100, b=50, count 3 and step 10, the entries get red 190,
     * green 200 and blue 210.
     */
    public static int[] generateColors(int color, int count, int step) {
        int[] colors = new int[count];
        int alpha = color >> 24 & 255;
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        int diff;
        // Both branches together leave diff as the largest of red, green and blue.
        if (green > blue) {
            diff = Math.max(red, green);
        } else {
            diff = Math.max(red, blue);
        }
        for (int i = 0; i < count; i++) {
            int value = (diff + (step * (i - (count / 2)))) % 255;
            if (i == 1) {
                colors[i] = argb(alpha, red, value, blue);
            } else if (i == 2) {
                colors[i] = argb(alpha, red, green, value);
            } else {
                colors[i] = argb(alpha, value, green, blue);
            }
        }
        return colors;
    }

    public static int withAlpha(int color, int alpha) {
        return argb(alpha, color >> 16 & 255, color >> 8 & 255, color & 255);
    }
}
