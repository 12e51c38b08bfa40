package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;

/**
 * Stand-in for the Hippy fork's drawable target, not the real library. The fork ships with its
 * member names shortened, and the app's adapters implement them under those names:
 * a = getBitmap, b = onDrawableAttached, c = onDrawableDetached, d = getExtraData, e = getSource.
 */
public interface HippyDrawableTarget {
    Bitmap a();

    void b();

    void c();

    Object d();

    String e();
}
