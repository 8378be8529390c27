/*
 * Center-crops and then draws the cropped bitmap as a rounded rectangle into a pooled ARGB_8888
 * bitmap. Instances are shared per radius through a static cache, and the radius feeds the cache
 * key, equals and hashCode, so Glide caches each radius separately.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.SparseArray;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends CenterCrop {
    /**
     * Keyed by radius; entries are never removed, so each distinct radius keeps one instance for
     * the life of the process.
     */
    private static final SparseArray<RoundedCornersTransformation> cache = new SparseArray<>();
    private int radius;

    private RoundedCornersTransformation(int radius) {
        this.radius = radius;
    }

    /**
     * Repeated radii return the same object, e.g. two calls with 16 share one instance and one
     * cache key.
     */
    public static RoundedCornersTransformation getInstance(int radius) {
        RoundedCornersTransformation instance = cache.get(radius);
        if (instance == null) {
            instance = new RoundedCornersTransformation(radius);
            cache.put(radius, instance);
        }
        return instance;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        // A null crop from CenterCrop passes through as null.
        if (bitmap == null) {
            return null;
        }
        // The pooled bitmap is cleared; only the rounded rect is drawn, so the corners stay
        // transparent.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Falls back to a new bitmap when the pool has none; that bitmap also starts transparent.
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        // 设置rect
        RectF rect = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        // Both corner radii equal radius, so each corner is a quarter circle; with radius 16 on a
        // 200 x 200 crop each corner is cut 16 px in from each edge.
        canvas.drawRoundRect(rect, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                int outWidth, int outHeight) {
        toTransform = super.transform(pool, toTransform, outWidth, outHeight);
        toTransform = roundBitmap(pool, toTransform);
        return toTransform;
    }

    public String cacheKey() {
        // Radius 8 yields a key ending in -8, so different radii never share disk-cache entries.
        return "RoundTransform.com.prisario.music.model.image-" + radius;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
