/*
 * Filters and reorders a host's address strings. Each one is trimmed, checked with
 * IpUtils.isIpAddress, then put into an IPv4 or an IPv6 set depending on whether it holds a colon.
 */
package com.lanvenex.cast.base.network.httpdns.select;

import com.lanvenex.cast.base.network.httpdns.utils.IpUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders the addresses of a host for connecting: valid ones only, without repeats, IPv4 first.
 */
public class IpSelector {
    private static final IpSelector INSTANCE = new IpSelector();

    public static IpSelector getInstance() {
        return INSTANCE;
    }

    public List<String> sortIpList(String host, List<String> ipList) {
        Set<String> v4 = new LinkedHashSet<>();
        Set<String> v6 = new LinkedHashSet<>();
        if (ipList != null) {
            for (String ip : ipList) {
                // Null and invalid entries are skipped without error, and a null list gives an
                // empty result.
                String trimmed = ip == null ? null : ip.trim();
                if (!IpUtils.isIpAddress(trimmed)) {
                    continue;
                }
                if (trimmed.indexOf(':') >= 0) {
                    v6.add(trimmed);
                } else {
                    v4.add(trimmed);
                }
            }
        }
        // The linked sets keep first-seen order and drop repeats, so [" A", B6, "A"] gives [A, B6]
        // with the IPv4 entry first.
        List<String> sorted = new ArrayList<>(v4);
        sorted.addAll(v6);
        return sorted;
    }
}
