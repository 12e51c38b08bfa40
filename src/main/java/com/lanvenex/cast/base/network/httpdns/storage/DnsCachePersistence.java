/*
 * Passes through to the DnsCacheProvider held by HttpDnsConfig. The store is read again on every
 * call, so a store set later takes effect.
 */
package com.lanvenex.cast.base.network.httpdns.storage;

import com.lanvenex.cast.base.network.httpdns.HttpDnsConfig;
import com.lanvenex.cast.base.network.httpdns.cache.DnsCacheProvider;
import com.lanvenex.cast.base.network.httpdns.model.DnsCacheObj;

import java.util.Collections;
import java.util.List;

/**
 * Saves and loads cached answers through the store set in HttpDnsConfig; without one nothing is
 * kept across starts.
 */
public class DnsCachePersistence {

    public static void save(DnsCacheObj obj) {
        DnsCacheProvider store = HttpDnsConfig.getCacheStore();
        // A missing store or a null object makes save do nothing.
        if (store != null && obj != null) {
            store.save(obj);
        }
    }

    public static List<DnsCacheObj> loadAll() {
        DnsCacheProvider store = HttpDnsConfig.getCacheStore();
        if (store == null) {
            return Collections.emptyList();
        }
        List<DnsCacheObj> list = store.load();
        // loadAll never returns null. The empty list it may return is immutable, so callers must
        // copy it before adding.
        return list != null ? list : Collections.<DnsCacheObj>emptyList();
    }
}
