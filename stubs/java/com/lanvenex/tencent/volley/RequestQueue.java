// Stand-in for the maker's Volley fork RequestQueue, not the real library: the served
// com.android.volley.RequestQueue with the fork's cache type.
package com.lanvenex.tencent.volley;

import com.android.volley.Network;

public class RequestQueue extends com.android.volley.RequestQueue {

    private final Cache cache;

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        super(cache, network, threadPoolSize);
        this.cache = cache;
    }

    @Override
    public Cache getCache() {
        return cache;
    }

    @Override
    public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request) {
        if (request instanceof Request && ((Request<T>) request).getRequestMode() == Request.MODE_CACHE_AFTER_TIMEOUT) {
            ((Request<T>) request).setIsCahceDelay(true);
        }
        return super.add(request);
    }
}
