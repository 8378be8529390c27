/*
 * Center-crops and then paints the cropped bitmap as a circle on a fresh transparent bitmap;
 * AlbumArtLoader uses the one shared INSTANCE.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class CircleCropTransformation extends CenterCrop {
    public static final CircleCropTransformation INSTANCE = new CircleCropTransformation();


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Replaces CenterCrop's key so Glide's disk cache never mixes circled results with plain
        // center crops.
        messageDigest.update(cacheKey().getBytes(Key.CHARSET));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        bitmap = super.transform(pool, bitmap, outWidth, outHeight);
        if (bitmap == null) {
            return null;
        }
        // A new ARGB_8888 bitmap starts transparent, so everything outside the circle stays clear;
        // this bitmap is not taken from the pool.
        Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        // Centre and radius are integer halves of the width: a 300 x 300 crop gives centre
        // (150,150) and radius 150.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        return circleBitmap;
    }

    public String cacheKey() {
        return "CircleTransformation.com.prisario.music.model.image";
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal and hashes alike, matching the single constant disk key.
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return cacheKey().hashCode();
    }
}
