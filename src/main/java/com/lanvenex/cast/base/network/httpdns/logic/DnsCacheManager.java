/*
 * Caches resolved IPs per host in a concurrent map, filled from persistent storage when the
 * singleton is built and saved back after every update. HttpDnsManager calls updateCache after a
 * successful HTTP DNS response. getCachedIps returns a copy of a host's IPs and, once the entry's
 * TTL in seconds has passed, queues a background re-resolve while still returning the stale list.
 * expireAll sets every TTL to zero so the next read of each host starts that refresh.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.httpdns.model.DnsCacheObj;
import com.lanvenex.cast.base.network.httpdns.model.IpEntry;
import com.lanvenex.cast.base.network.httpdns.storage.DnsCachePersistence;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsCacheManager {
    /**
     * Built eagerly, so the persisted entries are loaded on first access to the class.
     */
    private static DnsCacheManager INSTANCE = new DnsCacheManager();
    private final Map<String, DnsCacheObj> cacheMap = new ConcurrentHashMap<>();

    private DnsCacheManager() {
        loadFromPersistence();
    }

    public static DnsCacheManager getInstance() {
        return INSTANCE;
    }

    void updateCache(String host, List<String> ipList, long ttl) {
        NetworkLog.info("HttpDns_DnsCacheManager", "update cache, host: " + host + ", ipList: " + ipList + ", ttl: " + ttl + "s");
        DnsCacheObj cacheObj = cacheMap.get(host);
        // An entry is updated in place only if it was recorded on the same wifi state and under
        // the same hash of the proxy port. Otherwise a new object replaces it and its old IpEntry
        // objects are dropped.
        if (cacheObj != null &&
                cacheObj.wifi == NetworkEngine.getInstance().isWifi() &&
                TextUtils.equals(cacheObj.ssid, DnsCacheObj.hash(NetworkEngine.getInstance().getProxyPort()))) {
            cacheObj.ttl = ttl;
            cacheObj.updateTime = System.currentTimeMillis();
            CopyOnWriteArrayList<IpEntry> entries = cacheObj.ipList;
            if (entries != null && entries.size() > 0) {
                // Removing while iterating works because CopyOnWriteArrayList iterators walk a
                // snapshot. Example: old [A, B] and new [B, C] remove A, keep B's existing entry,
                // and add C, giving [B, C].
                for (IpEntry entry: entries) {
                    if (!ipList.contains(entry.ip)) {
                        entries.remove(entry);
                    }
                }

                for (String ip : ipList) {
                    boolean found = false;
                    for (IpEntry entry: entries) {
                        if (ip.equals(entry.ip)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        NetworkLog.info("HttpDns_DnsCacheManager", "update, add, host: " + host + ", ip: " + ip);
                        entries.add(new IpEntry(ip));
                    }
                }
            } else {
                // A null or empty entry list is rebuilt from scratch instead of merged.
                CopyOnWriteArrayList<IpEntry> list = new CopyOnWriteArrayList<>();
                for (String ip:ipList) {
                    list.add(new IpEntry(ip));
                }
                cacheObj.ipList = list;
            }
        } else{
            cacheObj = new DnsCacheObj();
            cacheObj.host = host;
            cacheObj.ttl = ttl;
            cacheObj.updateTime = System.currentTimeMillis();
            cacheObj.wifi = NetworkEngine.getInstance().isWifi();
            cacheObj.ssid = DnsCacheObj.hash(NetworkEngine.getInstance().getProxyPort());

            CopyOnWriteArrayList<IpEntry> list = new CopyOnWriteArrayList<>();
            for (String ip:ipList) {
                list.add(new IpEntry(ip));
            }
            cacheObj.ipList = list;
            cacheMap.put(host, cacheObj);
        }
        // 保存到本地
        DnsCachePersistence.save(cacheObj);
    }

    /**
     * Merges into the map, so stored hosts overwrite same-named entries while other in-memory
     * hosts stay.
     */
    public void loadFromPersistence() {
        List<DnsCacheObj> objList = DnsCachePersistence.loadAll();
        if (objList != null && objList.size() > 0) {
            for (DnsCacheObj obj: objList) {
                if (obj != null) {
                    cacheMap.put(obj.host, obj);
                }
            }
        }
    }

    List<String> getCachedIps(String host) {
        List<String> ipList = null;
        DnsCacheObj cacheObj = cacheMap.get(host);
        if (cacheObj != null) {
            // A copy, so callers can reorder or change it without touching the cache.
            ipList = new ArrayList<>(cacheObj.getIpList());
            // ttl is in seconds. Example: ttl 600 expires once 600000 ms pass after updateTime;
            // after expireAll, ttl 0 expires on any later read.
            if (System.currentTimeMillis() - cacheObj.updateTime > cacheObj.ttl * 1000L) {
                ThreadUtils.execute(() -> HttpDnsManager.getInstance().resolveIpList(host));
            }
        }
        return ipList;
    }

    /**
     * Changes memory only; updateTime and the persisted copies keep their values.
     */
    public void expireAll() {
        Set<Map.Entry<String, DnsCacheObj>> entries = cacheMap.entrySet();
        for (Map.Entry<String, DnsCacheObj> entry : entries) {
            DnsCacheObj obj = entry.getValue();
            if (obj != null) {
                obj.ttl = 0;
            }
        }
    }

    public DnsCacheObj getCacheObj(String host) {
        return cacheMap.get(host);
    }

    /**
     * Clears memory only; persisted entries come back only when loadFromPersistence runs.
     */
    public void clearAll() {
        cacheMap.clear();
    }
}
