/*
 * Turns each decoded Bitmap into PaletteColors by generating a Palette from it synchronously while
 * the Glide request is processed.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class PaletteTranscoder implements ResourceTranscoder<Bitmap, PaletteColors> {

    private final BitmapPool bitmapPool;

    public PaletteTranscoder(Glide glide) {
        bitmapPool = glide.getBitmapPool();
    }

    @Override
    public Resource<PaletteColors> transcode(Resource<Bitmap> toTranscode, Options options) {
        // The bitmap is wrapped, not copied; the returned PaletteResource takes it over and puts
        // it back into Glide's bitmap pool on recycle.
        Bitmap bitmap = toTranscode.get();
        Palette palette = Palette.from(bitmap).generate();

        PaletteColors result = new PaletteColors(bitmap, palette);

        return new PaletteResource(result, bitmapPool);
    }
}
