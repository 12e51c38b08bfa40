/*
 * Holds a fixed host-to-IP-list map set by the caller, which HttpDnsInterceptor checks before the
 * cache or the network.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地Dns映射列表
 */

public class LocalDnsCache {
    private static LocalDnsCache INSTANCE = new LocalDnsCache();
    private Map<String, List<String>> hostIpMap;

    private LocalDnsCache() {
    }

    public static LocalDnsCache getInstance() {
        return INSTANCE;
    }

    public void setHostIpMap(Map<String, List<String>> hostIpMap) {
        // Copies only the map, so later changes to the caller's map have no effect, but the lists
        // inside are shared. Null turns the lookup off.
        this.hostIpMap = hostIpMap != null ? new HashMap<>(hostIpMap) : null;
    }

    public List<String> getIpList(String host) {
        Map<String, List<String>> map = this.hostIpMap;
        if (map != null) {
            // An unknown host gives null, so HttpDnsInterceptor moves on to the next source.
            return map.get(host);
        }
        return null;
    }
}
