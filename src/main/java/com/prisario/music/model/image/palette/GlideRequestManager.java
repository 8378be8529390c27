/*
 * Subclasses l so that its builder factories return GlideRequestBuilder and any options it applies
 * become GlideRequestOptions.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.l;
import com.bumptech.glide.p.q;

public class GlideRequestManager extends l {

    public GlideRequestManager(
            com.bumptech.glide.c_2 glide,
            com.bumptech.glide.p.l lifecycle,
            q treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> j() {
        return (GlideRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public GlideRequestBuilder<Drawable> k() {
        return (GlideRequestBuilder<Drawable>) super.k();
    }

    @Override
    public GlideRequestBuilder<com.bumptech.glide.load.p.h.c_2> l() {
        return (GlideRequestBuilder<com.bumptech.glide.load.p.h.c_2>) super.l();
    }

    @Override
    public GlideRequestBuilder<Drawable> q(String string) {
        return (GlideRequestBuilder<Drawable>) super.q(string);
    }



    @Override
    protected void v(com.bumptech.glide.s.f_2 requestOptions) {
        // Options of another type go through a() on a new GlideRequestOptions, so the parent
        // always receives this package's options class.
        if (!(requestOptions instanceof GlideRequestOptions)) {
            requestOptions = new GlideRequestOptions().a(requestOptions);
        }
        super.v(requestOptions);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> i(
            Class<ResourceType> resourceClass) {
        // Builds the subclass directly from the inherited fields a and b and this manager; the
        // casts in j, k, l and q succeed only when the parent's builders are GlideRequestBuilder
        // instances such as these.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

}
