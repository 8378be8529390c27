/*
 * A BitmapDrawable that recovers when its bitmap has been recycled: before each draw it checks the
 * bitmap, reloads a replacement through ImageLoader from the stored ImageInfo, puts it into the
 * superclass by reflection, and then draws as usual.
 */
package com.lb.library.image.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.lb.library.image.ImageInfo;
import com.lb.library.image.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Method;

public class CacheBitmapDrawable extends BitmapDrawable {

    /**
     * Describes the image to reload once the bitmap is recycled. Only the three-argument
     * constructor sets it, so drawables built any other way cannot recover.
     */
    private ImageInfo info;

    public CacheBitmapDrawable() {
        super();
    }

    public CacheBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public CacheBitmapDrawable(InputStream is) {
        super(is);
    }

    public CacheBitmapDrawable(Resources res, Bitmap bitmap, ImageInfo info) {
        super(res, bitmap);
        this.info = info;
    }

    public CacheBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public CacheBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public CacheBitmapDrawable(Resources res) {
        super(res);
    }

    public CacheBitmapDrawable(String filepath) {
        super(filepath);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bm = getBitmap();
        // A null bitmap does not count as recycled and goes straight to the superclass; only a
        // recycled one triggers the reload.
        if (bm != null && bm.isRecycled()) {
            bm = null;
            if (info != null) {
                bm = ImageLoader.getInstance().loadImageSync(info);
            }
            // With no info, or when the reload returns nothing, the frame is skipped instead of
            // drawing a recycled bitmap.
            if (bm == null) {
                return;
            }
            // set bitmap
            try {
                // setBitmap is looked up on the direct superclass, so this only works while the
                // class extends BitmapDrawable directly. On failure drawing is skipped.
                Method method = getClass().getSuperclass().getDeclaredMethod("setBitmap", Bitmap.class);
                method.setAccessible(true);
                method.invoke(this, bm);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        super.draw(canvas);
    }

}
