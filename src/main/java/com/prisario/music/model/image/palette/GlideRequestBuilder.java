/*
 * Subclasses k and re-declares its chained methods so each returns GlideRequestBuilder rather than
 * the parent type. Every override hands its arguments unchanged to the parent method of the same
 * name and casts the result, so a chain of calls keeps the subclass type. GlideRequestManager.i
 * creates these builders, and GlideRequestOptions follows the same pattern for options. None of
 * the overrides adds behaviour of its own.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.m;

public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only code in this package, such as GlideRequestManager.i, can construct
     * it; all four arguments go straight to the parent.
     */
    GlideRequestBuilder(com.bumptech.glide.c_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each cast below succeeds only while the parent returns a GlideRequestBuilder; any other
     * object would throw ClassCastException at the cast.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> k0(com.bumptech.glide.s.e_2<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.s.a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> O() {
        // Unlike the other overrides, this one ignores the parent's return value and returns this
        // instance after the parent call.
        super.O();
        return (GlideRequestBuilder<TranscodeType>) this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> P() {
        return (GlideRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> Q() {
        return (GlideRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> R() {
        return (GlideRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> U(int overrideWidth, int overrideHeight) {
        return (GlideRequestBuilder<TranscodeType>) super.U(overrideWidth, overrideHeight);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> V(int overrideSize) {
        return (GlideRequestBuilder<TranscodeType>) super.V(overrideSize);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> W(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.W(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> X(com.bumptech.glide.h priority) {
        return (GlideRequestBuilder<TranscodeType>) super.X(priority);
    }

    /**
     * Y ties the value to the option's type, so a mismatched pair fails to compile.
     */
    @Override
    public <Y> GlideRequestBuilder<TranscodeType> b0(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideRequestBuilder<TranscodeType>) super.b0(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c0(com.bumptech.glide.load.g key) {
        return (GlideRequestBuilder<TranscodeType>) super.c0(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> d0(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e0(boolean skipMemoryCache) {
        return (GlideRequestBuilder<TranscodeType>) super.e0(skipMemoryCache);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f0(m<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.f0(transformation);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j0(boolean isTransformationRequired) {
        return (GlideRequestBuilder<TranscodeType>) super.j0(isTransformationRequired);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> b() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> c() {
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> e(Class<?> decodeClass) {
        return (GlideRequestBuilder<TranscodeType>) super.e(decodeClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> f(com.bumptech.glide.load.n.j diskCacheStrategy) {
        return (GlideRequestBuilder<TranscodeType>) super.f(diskCacheStrategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> g() {
        return (GlideRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> h(com.bumptech.glide.load.p.d.l strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.h(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> i(int resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.i(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> j(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.j(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> k(com.bumptech.glide.load.b_2 format) {
        return (GlideRequestBuilder<TranscodeType>) super.k(format);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> x0(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.x0(resourceId);
    }



    /**
     * x0, y0 and z0 take an Integer, an Object and a String; each is overridden separately so the
     * overload chosen at compile time still returns this subclass.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> y0(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.y0(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> z0(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.z0(string);
    }
}
