/*
 * Sets a color's alpha byte from a fraction clamped to 0..1, and calls a color light when each RGB
 * channel is at least 204.
 */
package app.intent;

import android.graphics.Color;

public class ColorUtil {
    public static int withAlpha(int i, float f) {
        float f2 = ((double) f) < 0.0d ? 0.0f : f;
        if (f2 > 1.0f) {
            f2 = 1.0f;
        }
        return (i & 16777215) | ((int) (f2 * 255.0f) << 24);
    }

    public static boolean isLightColor(int i) {
        return Color.red(i) >= 204 && Color.green(i) >= 204 && Color.blue(i) >= 204;
    }
}
