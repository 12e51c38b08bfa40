// Stand-in for the maker's Volley fork registry of requests whose cached answer is held back
// (request mode 4: network first, cache after the logic timeout), not the real library.
package com.lanvenex.tencent.volley;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CacheDelayTracker {

    private static final CacheDelayTracker INSTANCE = new CacheDelayTracker();

    private final Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<>());

    public static CacheDelayTracker getInstance() {
        return INSTANCE;
    }

    void add(String cacheKey) {
        pendingKeys.add(cacheKey);
    }

    /** The held-back cache entry was delivered (or the request ended): stop tracking the key. */
    public void remove(String cacheKey) {
        pendingKeys.remove(cacheKey);
    }
}
