/*
 * Approximates a Gaussian blur with a triangle-weighted moving average kept as running sums, so
 * the cost per pixel does not grow with the radius. The horizontal pass stores each channel in
 * separate int arrays, which the vertical pass reads. Alpha is kept from the source pixels.
 */
package app.cover.glide;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

/**
 * Software stack blur, first horizontally over each row, then vertically over each column.
 */
public class FastBlur {

    /**
     * Returns the blurred bitmap, or null when radius is below 1. With canReuseInBitmap true the
     * given bitmap is written in place and must be mutable for setPixels. Otherwise a mutable copy
     * in config is blurred.
     */
    public static Bitmap stackBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(config, true);
        }
        if (radius < 1) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            // div is the window width; for radius 2 it is 5, covering offsets -2 to 2.
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmax = new int[Math.max(w, h)];
            // divsum becomes the sum of the triangle weights: for radius 2, (5 + 1) >> 1 is 3, and
            // 3 squared is 9, which equals 1+2+3+2+1.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // dv turns a weighted sum into its average by lookup. The largest sum is 255 * divsum,
            // so 256 * divsum entries cover every case.
            int dv[] = new int[256 * divsum];
            for (int i = 0; i < 256 * divsum; ++i) {
                dv[i] = (i / divsum);
            }
            // stack is a circular buffer holding one RGB triple for each of the div pixels in the
            // window.
            int[][] stack = (int[][]) Array.newInstance(int.class, div, 3);
            int stackpointer;
            int stackstart;
            int[] sir;
            int rbs;
            int r1 = radius + 1;
            int rsum, gsum, bsum, routsum, goutsum, boutsum, rinsum, ginsum, binsum;
            int yw = stackpointer = 0;
            int yi = 0;
            int[] pix = new int[wh];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);

            for (int y = 0; y < h; ++y) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
                // Primes the window for the row's first pixel; offsets outside the row are clamped
                // to 0 and wm, so edge pixels repeat.
                for (int i = -radius; i <= radius; ++i) {
                    int p = pix[yi + Math.min(wm, Math.max(i, 0))];
                    sir = stack[i + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    // Weights fall from r1 at the centre to 1 at the edges; with radius 2 they are
                    // 1, 2, 3, 2, 1.
                    rbs = r1 - Math.abs(i);
                    rsum += sir[0] * rbs;
                    gsum += sir[1] * rbs;
                    bsum += sir[2] * rbs;
                    // The in sums cover the centre and left side, and the out sums cover the right
                    // side. Subtracting in and adding out shifts every weight of the triangle by
                    // one pixel.
                    if (i > 0) {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    } else {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    }
                }
                stackpointer = radius;
                for (int x = 0; x < w; ++x) {
                    r[yi] = dv[rsum];
                    g[yi] = dv[gsum];
                    b[yi] = dv[bsum];
                    rsum -= rinsum;
                    gsum -= ginsum;
                    bsum -= binsum;
                    // This slot holds the pixel leaving on the left. Adding div keeps the index
                    // non-negative before the modulo.
                    stackstart = stackpointer - radius + div;
                    sir = stack[stackstart % div];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    if (y == 0) {
                        // vmax caches the clamped index of the pixel entering on the right. It is
                        // filled on the first row and reused for every row, since all rows have
                        // the same width.
                        vmax[x] = Math.min(x + radius + 1, wm);
                    }
                    int p = pix[yw + vmax[x]];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & 0x00ff00) >> 8;
                    sir[2] = (p & 0x0000ff);
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rsum += routsum;
                    gsum += goutsum;
                    bsum += boutsum;
                    // The next pixel becomes the centre and moves from the right half to the left
                    // half, so its values pass from the out sums to the in sums.
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[(stackpointer) % div];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    ++yi;
                }
                yw += w;
            }
            for (int x = 0; x < w; ++x) {
                rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
                // yp is the offset of the window's top row, starting radius rows above the image;
                // max(0, yp) clamps it to row 0.
                int yp = -radius * w;
                for (int i = -radius; i <= radius; ++i) {
                    yw = Math.max(0, yp) + x;
                    sir = stack[i + radius];
                    sir[0] = r[yw];
                    sir[1] = g[yw];
                    sir[2] = b[yw];
                    rbs = r1 - Math.abs(i);
                    rsum += r[yw] * rbs;
                    gsum += g[yw] * rbs;
                    bsum += b[yw] * rbs;
                    if (i > 0) {
                        routsum += sir[0];
                        goutsum += sir[1];
                        boutsum += sir[2];
                    } else {
                        rinsum += sir[0];
                        ginsum += sir[1];
                        binsum += sir[2];
                    }
                    // yp stops advancing once i reaches hm, so short images keep reading their
                    // last row. For example, with h = 1 every read stays on row 0.
                    if (i < hm) {
                        yp += w;
                    }
                }
                yw = x;
                stackpointer = radius;
                for (int y = 0; y < h; ++y) {
                    // Alpha still comes from the untouched source pixel, because each pixel is
                    // overwritten only once, here.
                    pix[yw] = (pix[yw] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                    rsum -= rinsum;
                    gsum -= ginsum;
                    bsum -= binsum;
                    stackstart = stackpointer - radius + div;
                    sir = stack[stackstart % div];
                    rinsum -= sir[0];
                    ginsum -= sir[1];
                    binsum -= sir[2];
                    if (x == 0) {
                        // Holds the offset of the row entering at the bottom, clamped to the last
                        // row; it is filled during the first column.
                        vmax[y] = Math.min(y + r1, hm) * w;
                    }
                    int p = x + vmax[y];
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                    rsum += routsum;
                    gsum += goutsum;
                    bsum += boutsum;
                    stackpointer = (stackpointer + 1) % div;
                    sir = stack[stackpointer];
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                    routsum -= sir[0];
                    goutsum -= sir[1];
                    boutsum -= sir[2];
                    yw += w;
                }
            }
            // The result lands in bitmap, which is the caller's own bitmap when reuse was
            // requested.
            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }

}
