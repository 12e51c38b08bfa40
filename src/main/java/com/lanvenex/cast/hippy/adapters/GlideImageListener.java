package com.lanvenex.cast.hippy.adapters;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.lanvenex.cast.base.log.PLog;

/**
 * Request listener for download bitmap, add original url to logs if failed.
 */
class GlideImageListener implements com.bumptech.glide.request.RequestListener<Bitmap> {

    final ImageLoaderAdapter loader;
    final String url;
    final ImageDrawableTarget target;

    GlideImageListener(ImageLoaderAdapter loader, String url, ImageDrawableTarget target) {
        this.loader = loader;
        this.url = url;
        this.target = target;
    }

    /**
     * Returning true tells Glide the failure is handled, so the target is not notified again.
     */
    @Override
    public boolean onLoadFailed(GlideException error, Object o, com.bumptech.glide.request.target.Target<Bitmap> target, boolean b) {
        PLog.info("ImageLoaderAdapter", "onLoadFailed url : " + url + ", error : " + error);

        this.target.deliverError(error);

        return true;
    }

    /**
     * Returns true so Glide does not also deliver to the target, whose onResourceReady ignores the resource
     * anyway.
     */
    @Override
    public boolean onResourceReady(Bitmap resource, Object o, com.bumptech.glide.request.target.Target<Bitmap> target, DataSource dataSource, boolean b) {
        this.target.deliverBitmap(resource);

        return true;
    }
}
