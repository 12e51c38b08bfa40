/*
 * Declares where a DNS answer came from and a callback that receives the addresses resolved for a
 * URL.
 */
package com.tencent.httpdns.httpdns3;

import java.net.InetAddress;

public class HttpDnsImpl3 {

    public enum DnsType {
        LOCAL,
        CACHE,
        HTTP,
        SYSTEM
    }

    // DNS 解析结果回调
    public interface DnsResultListener {
        void onDnsResult(DnsType type, String url, InetAddress[] result, long time);
    }


}
