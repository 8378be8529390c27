/*
 * Darkens the background color of the remote-view notification. It overrides getDefaultColor,
 * which both RemoteNotification views use for their background and for their light or dark text
 * decision. The override picks the most populous non-light palette swatch and caps its brightness,
 * falling back to the parent's color when no such swatch exists.
 */
package app.notification.style;

import android.content.Context;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

import com.prisario.music.model.image.palette.PaletteColors;

import java.util.List;

import app.intent.ColorUtil;

public class PaletteDarkNotification extends RemoteNotification {

    public PaletteDarkNotification(Context context, boolean thumb) {
        super(context, thumb);
    }

    @Override
    protected int getDefaultColor(PaletteColors paletteColors) {
        return pickDarkerColor(paletteColors, super.getDefaultColor(paletteColors));
    }

    /**
     * Worked example: for swatches light/120, dark/80 and dark/40, the 80 swatch wins. If its HSV
     * value is 0.8, that value is capped to 0.5. The default color is returned when there is no
     * palette, no swatches, or only light swatches.
     */
    private int pickDarkerColor(PaletteColors paletteColors, int defaultTintColor) {
        Palette palette = paletteColors.getPalette();
        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            if (!swatches.isEmpty()) {
                Palette.Swatch darkestSwatch = null;
                // Pick the most populous swatch whose color is not light
                for (Palette.Swatch swatch : swatches) {
                    if (!ColorUtil.isLightColor(swatch.getRgb())) {
                        // The comparison is strict, so on equal populations the swatch met first
                        // is kept.
                        if (darkestSwatch == null || swatch.getPopulation() > darkestSwatch.getPopulation()) {
                            darkestSwatch = swatch;
                        }
                    }
                }
                if (darkestSwatch != null) {
                    int color = darkestSwatch.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // limit the brightness to keep the color dark
                    if (hsv[2] > 0.5f) {
                        hsv[2] = 0.5f;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        return defaultTintColor;
    }


}
