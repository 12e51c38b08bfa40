/*
 * Holds one cached HTTP-DNS answer as public, mutable fields. It gives a plain list of the
 * addresses and a null-safe SHA-1 helper used for the Wi-Fi network field.
 */
package com.lanvenex.cast.base.network.httpdns.model;

import com.lanvenex.cast.base.utils.DigestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The HTTP-DNS answer for one host, with the network it was resolved on; stored as JSON.
 */
public class DnsCacheObj {
    public String host;
    /** Seconds the answer stays fresh after updateTime. */
    public long ttl;
    public long updateTime;
    public boolean wifi;
    /** Hash of the Wi-Fi network the answer was resolved on. */
    public String ssid;
    /**
     * Copy-on-write, so iterating in getIpList works on a snapshot even while entries change.
     */
    public CopyOnWriteArrayList<IpEntry> ipList;

    public Collection<String> getIpList() {
        // A new list on every call, in ipList order; empty when ipList is null.
        List<String> ips = new ArrayList<>();
        if (ipList != null) {
            for (IpEntry entry : ipList) {
                ips.add(entry.ip);
            }
        }
        return ips;
    }

    public static String hash(String value) {
        // Null is hashed as the empty string, so callers always get a digest back.
        return DigestUtils.sha1(value == null ? "" : value);
    }

    @Override
    public String toString() {
        return "DnsCacheObj{host='" + host + "', ttl=" + ttl + ", updateTime=" + updateTime + ", wifi=" + wifi
                + ", ipList=" + ipList + '}';
    }
}
