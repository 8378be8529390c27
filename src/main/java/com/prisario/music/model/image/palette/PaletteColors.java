/*
 * Pairs a decoded bitmap with the Palette generated from it and derives display colours from that
 * palette, falling back to fixed colours when there is no palette or no swatch.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;
import androidx.palette.graphics.Target;

import com.lb.library.Logger;

import java.util.List;

/**
 * glide 数据传输类
 * 封装了 bitmap 以及 palette
 */
public class PaletteColors {

    /**
     * Shared instance with a null bitmap and palette: its colour getters return their fallbacks
     * and hasBitmap is false.
     */
    private static final PaletteColors EMPTY = new PaletteColors(null, null);
    private final Palette palette;
    private final Bitmap bitmap;


    public PaletteColors(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }

    public static PaletteColors empty() {
        return EMPTY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Palette getPalette() {
        return palette;
    }

    /**
     * Scales red, green and blue by factor with truncation and returns an opaque colour, dropping
     * the input alpha; a, r and g hold red, green and blue in that order. Example: 0xFF804020 at
     * 0.8 gives 102, 51, 25, i.e. 0xFF663319.
     */
    private static int darkenColor(int color, float factor) {
        int a = (int)(Color.red(color) * factor);
        int r = (int)(Color.green(color) * factor);
        int g = (int)(Color.blue(color) * factor);
        return Color.rgb(a, r, g);
    }

    public int getVibrantColor() {
        if (palette != null) {
            // Without a vibrant swatch the first swatch stands in; with no swatches at all the
            // result is white.
            Palette.Swatch swatch = palette.getSwatchForTarget(Target.VIBRANT);
            if (swatch == null) {
                List<Palette.Swatch> swatches = palette.getSwatches();
                if (swatches.isEmpty()) {
                    return Color.WHITE;
                } else {
                    swatch = swatches.get(0);
                }
            }
            int color = swatch.getRgb();
            float[] hsv = new float[3];
            Color.colorToHSV(darkenColor(color, .8f), hsv);
            // Value is forced to full, so the result keeps the darkened swatch's hue and
            // saturation at maximum brightness.
            hsv[2] = 1f;
            return Color.HSVToColor(hsv);
        }
        return Color.WHITE;
    }


    /**
     * Falls back to 0xFF757575 when there is no palette, no swatch, or any exception while reading
     * them.
     */
    public int getDominantColor() {
        try {
            if (palette != null) {
                Palette.Swatch swatch = palette.getDominantSwatch();
                if (swatch == null) {
                    List<Palette.Swatch> swatches = palette.getSwatches();
                    if (!swatches.isEmpty()) {
                        swatch = swatches.get(0);
                    }
                }
                if (swatch != null) {
                    return darkenColor(swatch.getRgb(), .8f);
                }
            }
        } catch (Exception e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }
        return 0xFF757575;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

}
