/*
 * Color helpers for the desktop lyrics: one picks an opaque color at a point along a list of
 * colors, the other builds a left-to-right rounded gradient drawable.
 */
package com.prisario.music.model.lrc.desk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class GradientUtil {

    /**
     * progress from 0 to 1 is split into colors.length - 1 equal segments: with 3 colors and
     * progress 0.75, segment size 0.5 gives index 1 and local fraction 0.5, halfway from colors[1]
     * to colors[2].
     */
    public static int interpolateColor(int[] colors, float progress) {
        int index = (int) (progress / ((float) 1 / (float) (colors.length - 1)));
        if (index < 0) {
            return colors[0];
        } else if (index >= colors.length - 1) {
            return colors[colors.length - 1];
        } else {
            float localFraction = (progress - index * (1f / (colors.length - 1))) / (1f / (colors.length - 1));
            int startColor = colors[index];
            int endColor = colors[index + 1];

            int r = lerp(Color.red(startColor), Color.red(endColor), localFraction);
            int g = lerp(Color.green(startColor), Color.green(endColor), localFraction);
            int b = lerp(Color.blue(startColor), Color.blue(endColor), localFraction);
            // Channels are interpolated one by one and rebuilt with Color.rgb, so the result is
            // fully opaque whatever alpha the inputs had.
            return Color.rgb(r, g, b);
        }
    }

    private static int lerp(int a, int b, float t) {
        // The cast truncates toward zero, so a value just short of a whole number rounds down.
        return (int) (a + t * (b - a));
    }

    public static Drawable createGradientDrawable(int[] colors) {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setColors(colors);
        // The radius is in pixels and is not scaled for screen density.
        gradientDrawable.setCornerRadius(16f);
        return gradientDrawable;
    }
}
