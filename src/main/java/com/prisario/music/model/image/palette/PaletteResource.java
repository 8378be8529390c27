/*
 * Glide resource wrapper around PaletteColors; both its size and its recycling act on the wrapped
 * bitmap.
 */
package com.prisario.music.model.image.palette;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

/**
 * glide 数据传输类
 * 封装了 bitmap 以及 palette
 */
public class PaletteResource implements Resource<PaletteColors> {

    private final PaletteColors value;
    private final BitmapPool bitmapPool;

    public PaletteResource(PaletteColors value, BitmapPool bitmapPool) {
        this.value = value;
        this.bitmapPool = bitmapPool;
    }

    @Override
    public PaletteColors get() {
        return value;
    }

    @Override
    public Class<PaletteColors> getResourceClass() {
        return PaletteColors.class;
    }

    @Override
    public int getSize() {
        // The LRU memory cache counts this entry by the bitmap's bytes; the palette is not
        // counted.
        return Util.getBitmapByteSize(value.getBitmap());
    }

    @Override
    public void recycle() {
        // Recycling hands the bitmap back to the pool, so a PaletteColors taken from this resource
        // must not be drawn after Glide recycles it.
        bitmapPool.put(value.getBitmap());
    }
}
