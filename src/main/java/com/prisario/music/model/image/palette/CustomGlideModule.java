/*
 * Configures the app's Glide instance: it adds PaletteTranscoder so requests can ask for
 * PaletteColors, and replaces the default memory cache and bitmap pool with fixed-size LRU ones.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class CustomGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        //用于PaletteColors类转换
        registry.register(Bitmap.class, PaletteColors.class, new PaletteTranscoder(glide));
    }

    /**
     * glide注册MemoryCache与BitmapPool
     * @param context context
     * @param builder builder
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // 50 MiB, i.e. 52,428,800 bytes, given separately to the memory cache and to the bitmap
        // pool, so together they can hold twice that.
        int cacheSize = 50 * 1024 * 1024;
        builder.setMemoryCache(new LruResourceCache(cacheSize));
        builder.setBitmapPool(new LruBitmapPool(cacheSize));
        builder.setLogLevel(6);
    }

    /**
     * 不让Glide Parse使用 AndroidManifest.xml 里注册的GlideModule
     * @return return
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
