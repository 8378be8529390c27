package com.prisario.music.model.image.palette;

import com.bumptech.glide.load.n.v;
import com.bumptech.glide.u.k;

/**
 * glide 数据传输类
 * 封装了 bitmap 以及 palette
 */
public class PaletteResource implements v<PaletteColors> {

    private final PaletteColors value;
    private final com.bumptech.glide.load.n.a0.e_2 bitmapPool;

    public PaletteResource(PaletteColors value, com.bumptech.glide.load.n.a0.e_2 bitmapPool) {
        this.value = value;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public PaletteColors get() {
        return value;
    }

    @Override
    public Class<PaletteColors> c() {
        return PaletteColors.class;
    }

    @Override
    public int getSize() {
        // Size is the bitmap's byte count, which Glide's cache budget uses.
        return k.g(value.getBitmap());
    }

    @Override
    public void b() {
        // Recycling hands the bitmap back to the pool, so it must not be used after this resource
        // is released.
        bitmapPool.c(value.getBitmap());
    }
}
