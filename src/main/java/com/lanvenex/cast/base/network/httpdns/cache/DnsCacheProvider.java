/*
 * Defines the store the app plugs in, which keeps resolved host answers across restarts.
 */
package com.lanvenex.cast.base.network.httpdns.cache;

import com.lanvenex.cast.base.network.httpdns.model.DnsCacheObj;

import java.util.List;

/**
 * Persistent store of resolved hosts, supplied by the app through HttpDnsConfig.setCacheStore.
 */
public interface DnsCacheProvider {

    void save(DnsCacheObj obj);

    List<DnsCacheObj> load();
}
