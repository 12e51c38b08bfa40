/*
 * Adapts Hippy image loading to Glide for remote fetches, and to LocalDrawableTarget for
 * synchronous lookups.
 */
package com.lanvenex.cast.hippy.adapters;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.tencent.mtt.hippy.adapter.image.HippyDrawableTarget;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoaderAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageRequestListener;

public class ImageLoaderAdapter implements HippyImageLoaderAdapter {

    @Override
    public void a(String url, HippyImageRequestListener listener, Object option) {
        PLog.debug("ImageLoaderAdapter", "fetchImage url : " + url);
        // Glide loads into a DefaultSizeImageTarget, but GlideImageListener forwards the bitmap or
        // the error to imageDrawableTarget, which then notifies the Hippy listener.
        DefaultSizeImageTarget target = new DefaultSizeImageTarget();
        ImageDrawableTarget imageDrawableTarget = new ImageDrawableTarget(listener);
        // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the image is decoded at its source
        // size.
        com.bumptech.glide.Glide.with(AppContext.getContext()).asBitmap().load(url)
                .listener(new GlideImageListener(this, url, imageDrawableTarget))
                .override(Integer.MIN_VALUE)
                .into(target);
    }

    @Override
    public HippyDrawableTarget a(String url, Object option) {
        PLog.debug("ImageLoaderAdapter", "getImage url : " + url);
        // Nothing is loaded here; decoding waits until a() is called on the returned target.
        return new LocalDrawableTarget(url);
    }
}
