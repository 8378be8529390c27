package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;

import com.bumptech.glide.load.n.v;

public class PaletteTranscoder implements com.bumptech.glide.load.p.i.e_2<Bitmap, PaletteColors> {

    private final com.bumptech.glide.load.n.a0.e_2 bitmapPool;

    public PaletteTranscoder(com.bumptech.glide.c_2 glide) {
        bitmapPool = glide.f();
    }

    @Override
    public v<PaletteColors> a(v<Bitmap> toTranscode, com.bumptech.glide.load.i options) {
        Bitmap bitmap = toTranscode.get();
        // The palette is built synchronously on Glide's decode thread from the full bitmap.
        b.o.a.b_2 palette = new b.o.a.b_2.b_3(bitmap).a();

        PaletteColors result = new PaletteColors(bitmap, palette);

        // The bitmap is passed on to the resource, which returns it to the pool on release.
        return new PaletteResource(result, bitmapPool);
    }
}
