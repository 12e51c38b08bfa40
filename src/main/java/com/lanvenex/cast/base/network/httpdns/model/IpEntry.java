/*
 * Holds one address; toString returns it bare, so a list of entries logs as plain addresses.
 */
package com.lanvenex.cast.base.network.httpdns.model;

/**
 * One resolved address of a cached host.
 */
public class IpEntry {
    public String ip;

    public IpEntry(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return ip;
    }
}
