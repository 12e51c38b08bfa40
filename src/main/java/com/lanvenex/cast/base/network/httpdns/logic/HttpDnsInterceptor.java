/*
 * OkHttp Dns implementation that takes IPs from the first source that has any: the fixed
 * LocalDnsCache map, then the DnsCacheManager cache, then a live request through HttpDnsManager.
 * When every source is empty, or a JVM proxy property is set, lookup falls back to Dns.SYSTEM.
 * Each source's strings are ordered by IpSelector and turned into InetAddress objects. If a source
 * has entries but none convert, resolveHost returns null at once instead of trying the next
 * source, so that host goes to the system resolver.
 */
package com.lanvenex.cast.base.network.httpdns.logic;

import android.os.SystemClock;
import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.network.httpdns.select.IpSelector;
import com.lanvenex.cast.base.network.httpdns.utils.IpUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsInterceptor implements Dns {
    /**
     * 解析host
     *
     * 查询顺序如下：
     * 1、本地缓存
     * 2、dns获取的列表缓存
     * 3、httpdns解析
     * 4、系统dns
     *
     * @param host 域名主机名
     * @return 解析的ip列表
     */
    private List<InetAddress> resolveHost(String host) {
        // A non-empty http or https proxyHost property skips all custom sources.
        String httpProxy = System.getProperty("http.proxyHost");
        String httpsProxy = System.getProperty("https.proxyHost");
        if (!TextUtils.isEmpty(httpProxy) || !TextUtils.isEmpty(httpsProxy)) {
            NetworkLog.warn("HttpDns_DnsResolver", "has system proxy, http: " + httpProxy + ", https: " + httpsProxy + ", fallback to system dns");
            return null;
        }
        long ts = SystemClock.elapsedRealtime();
        // 1、本地缓存
        List<String> ipList = LocalDnsCache.getInstance().getIpList(host);
        if (ipList != null && ipList.size() > 0) {
            InetAddress[] ipAddresses = resolveIps(host, ipList);
            long cost = SystemClock.elapsedRealtime() - ts;
            NetworkLog.info("HttpDns_DnsResolver", "[localdns] " + host + " ===> " + IpUtils.toLogString(ipAddresses) + ", cost: " + cost + "ms");
            return ipAddresses != null ? Arrays.asList(ipAddresses) : null;
        } else {
            // 2、host dns表获取的列表缓存
            ipList = DnsCacheManager.getInstance().getCachedIps(host);
            if (ipList != null && ipList.size() > 0) {
                InetAddress[] ipAddresses = resolveIps(host, ipList);
                long cost = SystemClock.elapsedRealtime() - ts;
                NetworkLog.info("HttpDns_DnsResolver", "[cachedns] " + host + " ===> " + IpUtils.toLogString(ipAddresses) + ", cost: " + cost + "ms");
                return ipAddresses != null ? Arrays.asList(ipAddresses) : null;
            } else {
                // 3、HttpDns解析
                ipList = HttpDnsManager.getInstance().resolveIpList(host);
                if (ipList != null && ipList.size() > 0) {
                    InetAddress[] ipAddresses = resolveIps(host, ipList);
                    long cost = SystemClock.elapsedRealtime() - ts;
                    NetworkLog.info("HttpDns_DnsResolver", "[httpdns] " + host + " ===> " + IpUtils.toLogString(ipAddresses) + ", cost: " + cost + "ms");
                    return ipAddresses != null ? Arrays.asList(ipAddresses) : null;
                }
            }
        }

        // 4、失败，使用系统dns解析
        NetworkLog.warn("HttpDns_DnsResolver", host + " fallback to system dns");
        return null;
    }

    /**
     * DNS查询接口，失败时返回系统dns
     *
     * @param host 域名主机名
     * @return 解析到的ip
     */
    @Override
    public List<InetAddress> lookup(String host) throws UnknownHostException {
        // A null or empty result goes to the system resolver, which throws UnknownHostException if
        // it too cannot resolve the host.
        List<InetAddress> ipAddresses = resolveHost(host);
        if (ipAddresses != null && ipAddresses.size() > 0) {
            return ipAddresses;
        }
        return Dns.SYSTEM.lookup(host);
    }

    private InetAddress[] resolveIps(String host, List<String> ipList) {
        // 需要根据请求过来的host的类型做一下处理
        List<String> sortedIpList = IpSelector.getInstance().sortIpList(host, ipList);
        return toInetAddresses(sortedIpList.toArray(new String[sortedIpList.size()]));
    }

    private InetAddress[] toInetAddresses(String... ips) {
        // Returns null, not an empty array, so callers check only for null.
        if (ips == null || ips.length == 0) {
            return null;
        }

        List<InetAddress> inetAddresses = new ArrayList<>();
        for (String ip: ips) {
            // Strings that IpUtils does not accept as IP addresses are skipped, so getByName only
            // receives IP strings.
            if (!IpUtils.isIpAddress(ip)) {
                continue;
            }

            InetAddress address = null;
            try {
                address = InetAddress.getByName(ip);
                if (address != null) {
                    inetAddresses.add(address);
                } else {
                    NetworkLog.warn("HttpDns_DnsResolver", "getByName null, ip: " + ip);
                }
            } catch (Exception e) {
                // A failing entry is logged and skipped, so one bad IP does not drop the rest.
                NetworkLog.error("HttpDns_DnsResolver", "getByName failed, ip: " + ip, e);
            }
        }

        NetworkLog.debug("HttpDns_DnsResolver", "getInetAddresses, ipSize: " + ips.length + ", ips: " + Arrays.toString(ips) + ", InetAddressSize: " + inetAddresses.size() + ", InetAddresses: " + IpUtils.toLogString(inetAddresses.toArray(new InetAddress[inetAddresses.size()])));
        // Null when no entry converted, which makes resolveHost fall back to the system resolver.
        return inetAddresses.size() != 0? inetAddresses.toArray(new InetAddress[inetAddresses.size()]) : null;
    }
}
