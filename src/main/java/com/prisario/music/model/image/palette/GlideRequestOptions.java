/*
 * Final subclass of f_2 whose overrides only re-declare each chained method with
 * GlideRequestOptions as the return type, passing arguments unchanged to the parent and casting
 * the result. GlideRequestManager.v converts options of other types into this class through a(),
 * so option chains built there keep this type. Every cast relies on the parent returning a
 * GlideRequestOptions object; any other object would throw ClassCastException.
 */
package com.prisario.music.model.image.palette;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.m;
import com.bumptech.glide.load.p.d.l;

public final class GlideRequestOptions extends com.bumptech.glide.s.f_2 implements Cloneable {

    @Override
    public GlideRequestOptions a(com.bumptech.glide.s.a_2<?> o) {
        return (GlideRequestOptions) super.a(o);
    }

    @Override
    public GlideRequestOptions O() {
        // The parent's return value is returned, since the parent may act on a clone.
        return (GlideRequestOptions) super.O();
    }

    @Override
    public GlideRequestOptions P() {
        return (GlideRequestOptions) super.P();
    }

    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @Override
    public GlideRequestOptions U(int overrideWidth, int overrideHeight) {
        return (GlideRequestOptions) super.U(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestOptions V(int overrideSize) {
        return (GlideRequestOptions) super.V(overrideSize);
    }

    @Override
    public GlideRequestOptions W(Drawable drawable) {
        return (GlideRequestOptions) super.W(drawable);
    }

    @Override
    public GlideRequestOptions X(com.bumptech.glide.h priority) {
        return (GlideRequestOptions) super.X(priority);
    }

    /**
     * Y keeps the option and value types matched at compile time.
     */
    @Override
    public <Y> GlideRequestOptions b0(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideRequestOptions) super.b0(option, value);
    }

    @Override
    public GlideRequestOptions c0(com.bumptech.glide.load.g key) {
        return (GlideRequestOptions) super.c0(key);
    }

    @Override
    public GlideRequestOptions d0(float sizeMultiplier) {
        return (GlideRequestOptions) super.d0(sizeMultiplier);
    }

    @Override
    public GlideRequestOptions e0(boolean skipMemoryCache) {
        return (GlideRequestOptions) super.e0(skipMemoryCache);
    }

    /**
     * m comes from com.bumptech.glide.load and is parameterised on Bitmap, so only Bitmap-typed
     * arguments are accepted.
     */
    @Override
    public GlideRequestOptions f0(m<Bitmap> transformation) {
        return (GlideRequestOptions) super.f0(transformation);
    }

    @Override
    public GlideRequestOptions j0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.j0(isTransformationRequired);
    }

    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.c();
    }

    /**
     * Cloneable is re-declared and clone is narrowed to this type, so a copy can continue a chain
     * without a cast at the call site.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

    @Override
    public GlideRequestOptions e(Class<?> decodeClass) {
        return (GlideRequestOptions) super.e(decodeClass);
    }

    @Override
    public GlideRequestOptions f(com.bumptech.glide.load.n.j diskCacheStrategy) {
        return (GlideRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.g();
    }

    /**
     * Here l is the one imported from com.bumptech.glide.load.p.d, not the l that
     * GlideRequestManager extends.
     */
    @Override
    public GlideRequestOptions h(l strategy) {
        return (GlideRequestOptions) super.h(strategy);
    }

    @Override
    public GlideRequestOptions i(int resourceId) {
        return (GlideRequestOptions) super.i(resourceId);
    }

    @Override
    public GlideRequestOptions j(Drawable drawable) {
        return (GlideRequestOptions) super.j(drawable);
    }

    @Override
    public GlideRequestOptions k(com.bumptech.glide.load.b_2 format) {
        return (GlideRequestOptions) super.k(format);
    }
}
