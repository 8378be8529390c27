/*
 * Glide bitmap transformation that blurs a decoded bitmap by a fixed radius. On API 18 and above,
 * transform tries the RenderScript blur for radii up to 25. It falls back to the FastBlur stack
 * blur when that path is skipped or throws RSRuntimeException. The cache key embeds the radius, so
 * different radii are cached separately.
 */
package app.cover.glide;

import android.graphics.Bitmap;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lb.library.ApplicationHolder;
import com.lb.library.Logger;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    public static final BlurTransformation DEFAULT = new BlurTransformation(40);

    private int radius;

    public BlurTransformation(int radius) {
        super();
        this.radius = radius;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk cache key is the bytes of getCacheKey, so two instances with equal radius share
        // cached results.
        messageDigest.update(this.getCacheKey().getBytes(Key.CHARSET));
    }


    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A radius of 0 or less returns the input unchanged; FastBlur would return null for it.
        if (this.radius <= 0) return toTransform;
        Bitmap blurred = null;
        // FastBlur uses this config only when it copies, which does not happen here because reuse
        // is passed as true.
        Bitmap.Config config = toTransform.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        // RenderScript only supports radii up to 25; otherwise fall back to the software blur
        if (Build.VERSION.SDK_INT >= 18 && this.radius <= 25) {
            try {
                blurred = RenderScriptBlur.blur(ApplicationHolder.getInstance().getApplication(), toTransform, this.radius);
            } catch (RSRuntimeException e) {
                if (Logger.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // With reuse true the stack blur writes into toTransform itself and returns that same
        // bitmap.
        return blurred == null ? FastBlur.stackBlur(toTransform, this.radius, true, config) : blurred;
    }


    public String getCacheKey() {
        return "BlurTransformation.com.prisario.music.model.image" + this.radius;
    }
}
