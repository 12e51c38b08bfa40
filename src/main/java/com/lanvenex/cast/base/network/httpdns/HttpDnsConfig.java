/*
 * Holds the resolver's global state in static fields and wires it to the resolver holder. init
 * loads the server list and cached answers and installs a lookup function that reads the disabled
 * flag on every call, so later toggles from applyConfig take effect without a new init.
 * applyConfig passes each present field to its manager.
 */
package com.lanvenex.cast.base.network.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.httpdns.cache.DnsCacheProvider;
import com.lanvenex.cast.base.network.httpdns.logic.BgpIpManager;
import com.lanvenex.cast.base.network.httpdns.logic.DnsCacheManager;
import com.lanvenex.cast.base.network.httpdns.logic.HttpDnsInterceptor;
import com.lanvenex.cast.base.network.httpdns.logic.HttpDnsManager;
import com.lanvenex.cast.base.network.httpdns.logic.LocalDnsCache;
import com.lanvenex.cast.base.network.httpdns.strategy.DnsResolveStrategy;

import java.net.UnknownHostException;

import app.dns.DnsResolverHolder;

/**
 * Set-up of the HTTP-DNS resolver. The HTTP-DNS server is asked over plain HTTP, which Android 9
 * and later refuse by default, so init enables the resolver only where plain HTTP is allowed; a
 * remote DnsConfig can turn it on or off later. The system property
 * {@value #SERVER_IP_PROPERTY} replaces the built-in default server address.
 */
public class HttpDnsConfig {
    private static final String TAG = "HttpDns_Config";

    /** System property naming the HTTP-DNS server to use by default. */
    public static final String SERVER_IP_PROPERTY = "com.lanvenex.cast.httpdns.server";

    /** Off until init has set it up, so a client built before init resolves through the system. */
    private static volatile boolean disabled = true;
    /**
     * Never null: setStrategy ignores null.
     */
    private static volatile DnsResolveStrategy strategy = DnsResolveStrategy.DEFAULT;
    /**
     * Null until an app supplies a store.
     */
    private static volatile DnsCacheProvider cacheStore;

    public static boolean isDisabled() {
        return disabled;
    }

    /** URL of the config service that lists the HTTP-DNS servers. */
    public static void setConfigUrl(String url) {
        // Only forwards the URL; nothing is fetched here.
        BgpIpManager.getInstance().setRequestUrl(url);
    }

    public static void setStrategy(DnsResolveStrategy resolveStrategy) {
        if (resolveStrategy != null) {
            strategy = resolveStrategy;
        }
    }

    public static DnsResolveStrategy getStrategy() {
        return strategy;
    }

    public static void setCacheStore(DnsCacheProvider store) {
        cacheStore = store;
    }

    public static DnsCacheProvider getCacheStore() {
        return cacheStore;
    }

    /**
     * Loads the stored server list and cached answers and hands the resolver to the volley side.
     *
     * @param cleartextAllowed whether plain HTTP may be used, which is what the HTTP-DNS server
     *                         speaks; without it the resolver starts disabled
     */
    public static void init(Context context, boolean cleartextAllowed) {
        // Set first, so the installed lookup sees the right value from its first call.
        disabled = !cleartextAllowed;
        // The property is applied before BgpIpManager.init runs.
        String serverIp = System.getProperty(SERVER_IP_PROPERTY);
        if (!TextUtils.isEmpty(serverIp)) {
            BgpIpManager.getInstance().setDefaultIp(serverIp);
        }
        BgpIpManager.getInstance().init();
        DnsCacheManager.getInstance().loadFromPersistence();
        // One interceptor per init; calling init again installs a new lookup that replaces the old
        // one.
        final HttpDnsInterceptor resolver = new HttpDnsInterceptor();
        DnsResolverHolder.setResolver(host -> {
            // Returns null, never an exception, both when disabled and when the host is unknown.
            if (disabled) {
                return null;
            }
            try {
                return resolver.lookup(host);
            } catch (UnknownHostException e) {
                return null;
            }
        });
        NetworkLog.info(TAG, "init, disabled: " + disabled + ", strategy: " + strategy);
    }

    public static void applyConfig(DnsConfig config) {
        if (config == null) {
            return;
        }
        NetworkLog.info(TAG, "applyConfig: " + config);
        if (config.enable != null) {
            // Overrides the value init derived from cleartextAllowed, in either direction.
            disabled = !config.enable;
        }
        // Each suffix list replaces the manager's list only when present; an empty array is passed
        // on as-is.
        if (config.allowedSuffixes != null) {
            HttpDnsManager.getInstance().setAllowedSuffixes(config.allowedSuffixes);
        }
        if (config.blockedSuffixes != null) {
            HttpDnsManager.getInstance().setBlockedSuffixes(config.blockedSuffixes);
        }
        if (config.hostIpMap != null) {
            LocalDnsCache.getInstance().setHostIpMap(config.hostIpMap);
        }
        // A set system property always wins, so a config serverIp is then ignored.
        if (!TextUtils.isEmpty(config.serverIp) && TextUtils.isEmpty(System.getProperty(SERVER_IP_PROPERTY))) {
            BgpIpManager.getInstance().setDefaultIp(config.serverIp);
        }
        // The int is passed as milliseconds; zero or a negative value keeps the current TTL.
        if (config.serverListTtl > 0) {
            BgpIpManager.getInstance().setTtlMillis(config.serverListTtl);
        }
    }
}
