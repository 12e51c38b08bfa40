// Stand-in for the maker's Volley fork ImageLoader, not the real library: the served
// com.android.volley.toolbox.ImageLoader on the fork's queue and bitmap cache.
package com.lanvenex.tencent.volley.toolbox;

import com.lanvenex.tencent.volley.RequestQueue;

public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

    public ImageLoader(RequestQueue queue, BitmapCache cache) {
        super(queue, cache);
    }
}
