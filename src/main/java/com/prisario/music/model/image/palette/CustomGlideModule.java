package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.n.a0.k;

public class CustomGlideModule extends com.bumptech.glide.q.a_2 {

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, com.bumptech.glide.j registry) {
        // The transcoder registered below lets a request ask for PaletteColors and get a decoded
        // Bitmap along with its palette.
        super.a(context, glide, registry);
        //用于PaletteColors类转换
        registry.q(Bitmap.class, PaletteColors.class, new PaletteTranscoder(glide));
    }

    /**
     * glide注册MemoryCache与BitmapPool
     * @param context context
     * @param builder builder
     */
    @Override
    public void b(Context context, com.bumptech.glide.d_2 builder) {
        super.b(context, builder);
        // One 50 MiB figure sizes both the memory cache and the bitmap pool, so together they can
        // hold about 100 MiB of bitmaps.
        int cacheSize = 50 * 1024 * 1024;
        builder.d(new com.bumptech.glide.load.n.b0.g(cacheSize));
        builder.b(new k(cacheSize));
        builder.c(6);
    }

    /**
     * 不让Glide Parse使用 AndroidManifest.xml 里注册的GlideModule
     * @return return
     */
    @Override
    public boolean c() {
        // Returning false keeps Glide from also parsing modules declared in the manifest, so only
        // this module's registry and builder settings apply.
        return false;
    }
}
