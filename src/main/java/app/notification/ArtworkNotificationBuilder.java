/*
 * Adds two artwork helpers to the base builder for subclasses, which still implement build: a
 * background color taken from the artwork's palette, and a fallback bitmap loaded from a resource.
 * getDefaultColor tries the palette first. It falls back to the parent's theme color when there is
 * no palette, no swatch, or only light swatches.
 */
package app.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.prisario.music.model.image.palette.PaletteColors;

import app.intent.ColorUtil;

import java.lang.ref.SoftReference;
import java.util.List;

public abstract class ArtworkNotificationBuilder extends NotificationBuilder {

    /**
     * Held softly so the system can reclaim the bitmap under memory pressure; loadCachedBitmap
     * then loads it again.
     */
    private SoftReference<Bitmap> cachedBitmap;

    public ArtworkNotificationBuilder(Context context, boolean darkTheme) {
        super(context, darkTheme);
    }

    // Picks the most populous non-light swatch and caps its brightness at 0.5
    private int getDarkenedColor(PaletteColors paletteColor, int defaultValue) {
        Palette palette = paletteColor.getPalette();
        if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            if (!swatches.isEmpty()) {
                Palette.Swatch temp = null;
                // Example: swatches with populations 120 (light), 80 and 40 give the 80 one,
                // because light swatches are skipped before population is compared.
                for (Palette.Swatch swatch : swatches) {
                    if (ColorUtil.isLightColor(swatch.getRgb())) {
                        continue;
                    }
                    if (temp == null || swatch.getPopulation() > temp.getPopulation()) {
                        temp = swatch;
                    }
                }
                // Stays null when every swatch is light, which falls through to defaultValue.
                if (temp != null) {
                    int color = temp.getRgb();
                    float[] hsv = new float[3];
                    Color.colorToHSV(color, hsv);
                    // Only the value is clamped and hue and saturation are kept: a swatch with
                    // value 0.8 comes out at 0.5, while one at 0.3 is returned unchanged.
                    if (hsv[2] > 0.5f) {
                        hsv[2] = 0.5f;
                    }
                    return Color.HSVToColor(hsv);
                }
            }
        }
        return defaultValue;
    }

    @Override
    protected int getDefaultColor(PaletteColors paletteColors) {
        return getDarkenedColor(paletteColors, super.getDefaultColor(paletteColors));
    }

    public Bitmap loadCachedBitmap(int resId) {
        // A live cached bitmap is returned whatever resId is passed; a cleared or recycled one is
        // loaded again below.
        if (cachedBitmap != null) {
            Bitmap bitmap = cachedBitmap.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }

        Drawable drawable = context.getResources().getDrawable(resId);
        Bitmap bitmap;
        // A BitmapDrawable already holds a bitmap; any other drawable kind is decoded from the
        // resource instead.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        cachedBitmap = new SoftReference<>(bitmap);
        return bitmap;

    }
}
