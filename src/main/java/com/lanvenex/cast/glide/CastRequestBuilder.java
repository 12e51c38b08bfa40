/*
 * Extends Glide's RequestBuilder so that every chained call keeps the CastRequestBuilder type,
 * letting callers chain without casting. Each override calls the RequestBuilder method and casts
 * its result. The cast holds because CastRequestManager.as creates the builders, and the super
 * method returns either this builder or a copy that keeps its runtime class.
 */
package com.lanvenex.cast.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * RequestBuilder whose chained calls keep returning CastRequestBuilder.
 */
public class CastRequestBuilder<TranscodeType>
        extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The constructor is package-private, so code outside this package gets builders only through
     * CastRequestManager.as, which passes its Glide, itself and its context.
     */
    CastRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass,
                            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public CastRequestBuilder<TranscodeType> dontTransform() {
        // This override returns this builder itself rather than the value super returns; the other
        // overrides pass super's result through with a cast.
        super.dontTransform();
        return this;
    }

    @Override
    public CastRequestBuilder<TranscodeType> centerCrop() {
        return (CastRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public CastRequestBuilder<TranscodeType> fitCenter() {
        return (CastRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public CastRequestBuilder<TranscodeType> circleCrop() {
        return (CastRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public CastRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (CastRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public CastRequestBuilder<TranscodeType> clone() {
        // The cast relies on super's copy keeping this builder's runtime class, which a copy made
        // through Object.clone does.
        return (CastRequestBuilder<TranscodeType>) super
                .clone();
    }

    @Override
    public CastRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (CastRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public CastRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CastRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public CastRequestBuilder<TranscodeType> priority(Priority priority) {
        return (CastRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public CastRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (CastRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public CastRequestBuilder<TranscodeType> override(int width,
                                                           int height) {
        return (CastRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public CastRequestBuilder<TranscodeType> override(int value) {
        // In the single-value form Glide uses the value as both width and height, so override(200)
        // asks for a 200x200 target.
        return (CastRequestBuilder<TranscodeType>) super.override(value);
    }

    @Override
    public CastRequestBuilder<TranscodeType> signature(Key key) {
        return (CastRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public <Y> CastRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Y ties the option to its value type, so passing a value of the wrong type fails at
        // compile time.
        return (CastRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public CastRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (CastRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public CastRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (CastRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public CastRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (CastRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public CastRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (CastRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public CastRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Glide replaces any listener added earlier with this one instead of adding to them.
        return (CastRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public CastRequestBuilder<TranscodeType> load(Object model) {
        // The Object overload accepts any model and leaves it to Glide's registered loaders to
        // handle. An argument whose static type is String selects the overload below at compile
        // time.
        return (CastRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public CastRequestBuilder<TranscodeType> load(String string) {
        // The String overload is chosen whenever the argument's static type is String, so String
        // models never reach the Object overload above.
        return (CastRequestBuilder<TranscodeType>) super.load(string);
    }
}
