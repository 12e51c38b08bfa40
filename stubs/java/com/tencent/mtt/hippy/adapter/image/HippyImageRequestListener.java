package com.tencent.mtt.hippy.adapter.image;

/**
 * Stand-in for Hippy's image request listener, not the real library.
 */
public interface HippyImageRequestListener {
    void onRequestSuccess(HippyDrawableTarget target);

    void onRequestFail(Throwable error, String source);
}
