/*
 * Holds one remote HTTP-DNS settings object, which HttpDnsConfig.applyConfig applies field by
 * field. A null field, or a serverListTtl of zero or less, changes nothing.
 */
package com.lanvenex.cast.base.network.httpdns;

import java.util.List;
import java.util.Map;

/**
 * Remote settings of the HTTP-DNS resolver (config key "dns_config"). An absent field leaves the
 * current setting as it is.
 */
public class DnsConfig {
    /** Turns the resolver on or off. */
    public Boolean enable;
    /** Only hosts with one of these suffixes are resolved through HTTP-DNS (all when empty). */
    public String[] allowedSuffixes;
    /** Hosts with one of these suffixes never are. */
    public String[] blockedSuffixes;
    /** Fixed addresses per host, used before anything else. */
    public Map<String, List<String>> hostIpMap;
    /** Default HTTP-DNS server, used while no server list has been fetched. */
    public String serverIp;
    /** How long a fetched server list stays fresh, in milliseconds. */
    public int serverListTtl;

    /**
     * Omits the suffix arrays, which would print only as array identities.
     */
    @Override
    public String toString() {
        return "DnsConfig{enable=" + enable + ", hostIpMap=" + hostIpMap + ", serverIp='" + serverIp + "', serverListTtl="
                + serverListTtl + '}';
    }
}
