/*
 * Holds a bitmap delivered by GlideImageListener and reports the outcome to a Hippy image request
 * listener. a() returns the last delivered bitmap, or null before any delivery; the other
 * accessors return nothing.
 */
package com.lanvenex.cast.hippy.adapters;

import android.graphics.Bitmap;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.adapter.image.HippyDrawableTarget;
import com.tencent.mtt.hippy.adapter.image.HippyImageRequestListener;

public class ImageDrawableTarget implements HippyDrawableTarget {

    private HippyImageRequestListener listener;
    private Bitmap bitmap;

    ImageDrawableTarget(HippyImageRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public Bitmap a() {
        return bitmap;
    }

    @Override
    public Object d() {
        return null;
    }

    @Override
    public String e() {
        return null;
    }

    void deliverBitmap(Bitmap bitmap) {
        // The bitmap is stored before onRequestSuccess is called, so the listener can read it back
        // through a() during the callback.
        this.bitmap = bitmap;
        if (listener != null) {
            listener.onRequestSuccess(this);
        } else {
            PLog.error("DrawableTarget","mListener == null");
        }
    }

    void deliverError(Exception error) {
        if (listener != null) {
            // Only the error is forwarded; the second argument is always null.
            listener.onRequestFail(error, null);
        } else {
            PLog.error("DrawableTarget","mListener == null");
        }
    }
}
