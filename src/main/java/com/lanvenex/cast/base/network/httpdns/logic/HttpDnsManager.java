/*
 * Resolves one host through the HTTP DNS server. It applies suffix allow/block rules, skips hosts
 * in failure backoff, and takes a server IP from BgpIpManager. It then requests "ip;ip,ttl" text,
 * stores the result in DnsCacheManager and returns the IP list. Failed requests are counted per
 * host in failedHosts. After three failures the host is refused until ten minutes after its first
 * failure, then its record is cleared. Both HttpDnsInterceptor, which blocks, and
 * DnsCacheManager's background refresh call resolveIpList.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.httpdns.network.HttpRequestClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsManager {
    private static HttpDnsManager INSTANCE = new HttpDnsManager();

    // 允许
    private String[] allowedSuffixes;
    // 禁用
    private String[] blockedSuffixes;

    /**
     * Keyed by host. Records are removed only by isRejected once the ten minute window has passed.
     */
    private ConcurrentHashMap<String, RequestFailStatus> failedHosts = new ConcurrentHashMap<>();

    private HttpDnsManager() {
    }

    public static HttpDnsManager getInstance() {
        return INSTANCE;
    }

    /**
     * 判断是否支持走httpdns解析
     * @param host 域名主机名
     * @return 是否支持走httpdns解析
     */
    private boolean isHostSupported(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // Reads each array reference once, so a setter call during the check cannot mix old and
        // new arrays.
        String[] allowedDomainSuffixes = this.allowedSuffixes;
        String[] blockedDomainSuffixes = this.blockedSuffixes;

        // 禁用的后缀，快速返回
        if (blockedDomainSuffixes != null && blockedDomainSuffixes.length > 0) {
            // The block list is checked first and wins. A host matching both a blocked and an
            // allowed suffix is refused.
            for (String suffix : blockedDomainSuffixes) {
                // Plain endsWith, so suffix "foo.com" also matches "barfoo.com".
                if(!TextUtils.isEmpty(suffix) && host.endsWith(suffix)) {
                    return false;
                }
            }
        }

        // 默认都需要经过httpdns
        if (allowedDomainSuffixes == null || allowedDomainSuffixes.length == 0) {
            // With no allow list, every host not blocked is allowed.
            return true;
        }

        // 支持
        for (String suffix : allowedDomainSuffixes) {
            if(!TextUtils.isEmpty(suffix) && host.endsWith(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first failure sets firstFailTime; later failures only raise the count and keep that
     * start time.
     */
    private void recordFailure(String host) {
        if(failedHosts.containsKey(host)) {
            RequestFailStatus status = failedHosts.get(host);
            if (status != null) {
                status.failCount += 1;
                NetworkLog.info("HttpDns_HttpDnsManager", "request resolve host failed:" + host + ", failCount:" + status.failCount);
            }
        } else {
            RequestFailStatus status = new RequestFailStatus();
            status.domain = host;
            status.failCount = 1;
            status.firstFailTime = System.currentTimeMillis();
            failedHosts.put(host, status);
            NetworkLog.info("HttpDns_HttpDnsManager", "request resolve host failed:" + host + ", failCount:" + status.failCount);
        }
    }

    public void setAllowedSuffixes(String[] allowedSuffixes) {
        this.allowedSuffixes = allowedSuffixes;
    }

    /**
     * 同一个Host解析失败三次后，自首次失败起十分钟内不再请求 HttpDns
     * @param host 域名
     * @return 是否拒绝
     */
    private boolean isRejected(String host) {
        // Example: failures at 0, 1 and 2 minutes refuse the host until 10 minutes after the
        // first. If the third failure comes 20 minutes after the first, the window has already
        // passed, so the record is cleared and the host is tried again.
        if(failedHosts.containsKey(host)) {
            RequestFailStatus status = failedHosts.get(host);
            if (status != null) {
                if (status.failCount < 3) {
                    return false;
                }

                // 600 * 1000 ms is 10 minutes, measured from firstFailTime, not from the latest
                // failure.
                if(System.currentTimeMillis() - status.firstFailTime > 600 * 1000){
                    failedHosts.remove(host);
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public void setBlockedSuffixes(String[] blockedSuffixes) {
        this.blockedSuffixes = blockedSuffixes;
    }

    List<String> resolveIpList(String host) {
        NetworkLog.info("HttpDns_HttpDnsManager", "getIpList, host: " + host);
        if (!isHostSupported(host)) {
            NetworkLog.info("HttpDns_HttpDnsManager", "not support host");
            return null;
        }

        if (isRejected(host)) {
            NetworkLog.info("HttpDns_HttpDnsManager", "resolveDns reject by filter.");
            return null;
        }

        // Null when BgpIpManager marks the service invalid. No request is made and no failure is
        // recorded.
        String httpdnsServerIP = BgpIpManager.getInstance().getIp();
        if (!TextUtils.isEmpty(httpdnsServerIP)) {
            String requestUrl = buildRequestUrl(httpdnsServerIP, host);
            String response = HttpRequestClient.getInstance().request(requestUrl);
            if (!TextUtils.isEmpty(response)) {
                NetworkLog.info("HttpDns_HttpDnsManager", "dns resolve response:" + response);
                // Example: "A;B,300" gives IPs [A, B] with ttl 300 s. An empty response or a wrong
                // comma count falls through to recordFailure.
                String[] segments = response.split(",");
                if (segments != null && segments.length == 2) {
                    String ipText = segments[0];
                    String ttlText = segments[1];
                    if (!TextUtils.isEmpty(ipText)) {
                        String[] ipArray = ipText.split(";");
                        if (ipArray.length > 0) {
                            long ttl = 600;
                            try {
                                // A ttl that does not parse keeps the 600 s default.
                                ttl = Long.parseLong(ttlText);
                            } catch (Exception e) {
                            }
                            // The IPs are not validated here; HttpDnsInterceptor drops bad strings
                            // later. The same list goes into the cache and back to the caller.
                            List<String> ipList = new ArrayList<>(Arrays.asList(ipArray));
                            DnsCacheManager.getInstance().updateCache(host, ipList, ttl);
                            return ipList;
                        }
                    }
                }
            }

            // 服务异常
            recordFailure(host);
        }
        return null;
    }

    private String buildRequestUrl(String serverIP, String host) {
        // Addresses the server by IP, so reaching it needs no name lookup.
        return "http://" + serverIP + "/d?dn=" + host + "&ttl=1";
    }

    /**
     * 请求失败的状态
     */
    private static class RequestFailStatus {
        private String domain;
        private int failCount;
        private long firstFailTime;

        @Override
        public String toString() {
            return "RequestFailStatus{" +
                    "domain='" + domain + '\'' +
                    ", failCount=" + failCount +
                    ", firstFailTime=" + firstFailTime +
                    '}';
        }
    }
}
