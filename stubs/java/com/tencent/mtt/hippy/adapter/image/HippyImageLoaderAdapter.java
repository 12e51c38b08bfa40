package com.tencent.mtt.hippy.adapter.image;

/**
 * Stand-in for the Hippy fork's image loader adapter, not the real library. Its members keep the
 * fork's shortened names: a(url, listener, option) = fetchImage (asynchronous),
 * a(url, option) = getImage (synchronous).
 */
public interface HippyImageLoaderAdapter {
    void a(String url, HippyImageRequestListener listener, Object option);

    HippyDrawableTarget a(String url, Object option);
}
