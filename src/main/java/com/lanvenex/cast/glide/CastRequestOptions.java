/*
 * Extends Glide's RequestOptions so that building options by chaining never falls back to the base
 * type. Each override returns the base method's result cast to CastRequestOptions. The cast holds
 * because the base methods return this object or a clone of it, and a clone keeps this final
 * runtime class. CastRequestManager relies on this type: it wraps any other RequestOptions it
 * receives through new CastRequestOptions().apply(...).
 */
package com.lanvenex.cast.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * RequestOptions whose chained calls keep returning CastRequestOptions.
 */
public final class CastRequestOptions extends RequestOptions
        implements Cloneable {

    /**
     * Returns a cast of the super result, so the chain keeps this subtype.
     */
    @Override
    public CastRequestOptions dontTransform() {
        return (CastRequestOptions) super.dontTransform();
    }

    @Override
    public CastRequestOptions centerCrop() {
        return (CastRequestOptions) super.centerCrop();
    }

    @Override
    public CastRequestOptions fitCenter() {
        return (CastRequestOptions) super.fitCenter();
    }

    @Override
    public CastRequestOptions circleCrop() {
        return (CastRequestOptions) super.circleCrop();
    }

    @Override
    public CastRequestOptions lock() {
        // Once locked, a mutating call on this object throws unless autoClone has been called, so
        // lock should be the last call in a chain.
        return (CastRequestOptions) super.lock();
    }

    @Override
    public CastRequestOptions dontAnimate() {
        return (CastRequestOptions) super.dontAnimate();
    }

    @Override
    public CastRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (CastRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public CastRequestOptions clone() {
        // A copy made through Object.clone keeps the runtime class, so for this final class the
        // cast cannot fail.
        return (CastRequestOptions) super.clone();
    }

    @Override
    public CastRequestOptions disallowHardwareConfig() {
        return (CastRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public CastRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (CastRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public CastRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CastRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public CastRequestOptions priority(Priority priority) {
        return (CastRequestOptions) super.priority(priority);
    }

    @Override
    public CastRequestOptions skipMemoryCache(boolean flag) {
        return (CastRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public CastRequestOptions override(int width, int height) {
        return (CastRequestOptions) super.override(width, height);
    }

    @Override
    public CastRequestOptions signature(Key key) {
        return (CastRequestOptions) super.signature(key);
    }

    @Override
    public <Y> CastRequestOptions set(Option<Y> option, Y value) {
        return (CastRequestOptions) super.set(option, value);
    }

    @Override
    public CastRequestOptions decode(Class<?> resourceClass) {
        return (CastRequestOptions) super.decode(resourceClass);
    }

    @Override
    public CastRequestOptions format(DecodeFormat format) {
        // This sets the bitmap decode format; CastGlideModule's default options request
        // PREFER_RGB_565.
        return (CastRequestOptions) super.format(format);
    }

    @Override
    public CastRequestOptions downsample(DownsampleStrategy strategy) {
        return (CastRequestOptions) super.downsample(strategy);
    }

    @Override
    public CastRequestOptions transform(Transformation<Bitmap> transformation) {
        return (CastRequestOptions) super.transform(transformation);
    }

    @Override
    public CastRequestOptions apply(BaseRequestOptions<?> options) {
        // This copies the settings present in the given options onto this object.
        // CastRequestManager uses it to turn a plain RequestOptions into this type.
        return (CastRequestOptions) super.apply(options);
    }

    @Override
    public CastRequestOptions autoClone() {
        // After autoClone, each mutating call returns a changed clone instead of altering this
        // locked object. That clone is still a CastRequestOptions, so chaining keeps the subtype.
        return (CastRequestOptions) super.autoClone();
    }
}
