/*
 * Selects the lookup order; DEFAULT is the only value defined.
 */
package com.lanvenex.cast.base.network.httpdns.strategy;

/**
 * Order in which a host is resolved. DEFAULT: the local host table, the cached HTTP-DNS answers,
 * the HTTP-DNS server, then the system resolver.
 */
public enum DnsResolveStrategy {
    DEFAULT
}
