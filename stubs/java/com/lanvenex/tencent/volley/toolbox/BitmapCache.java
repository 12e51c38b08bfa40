// Stand-in for the maker's Volley fork bitmap memory cache, not the real library.
package com.lanvenex.tencent.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache implements com.android.volley.toolbox.ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache = newCache(1024);

    /** Sets the capacity in kilobytes; the cached bitmaps are dropped. */
    public void setMaxSize(int kilobytes) {
        cache = newCache(kilobytes);
    }

    private static LruCache<String, Bitmap> newCache(int kilobytes) {
        return new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
