/*
 * Resolves host names for OkHttp by asking an app-supplied DnsResolver first, either the
 * instance's own or the one in DnsResolverHolder, and falls back to Dns.SYSTEM when that yields no
 * addresses.
 */
package app.dns;

import com.lanvenex.tencent.volley.VolleyLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

public class AppHttpDns implements Dns {


    private DnsResolver resolver;

    public AppHttpDns(DnsResolver resolver) {
        this.resolver = resolver;
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        VolleyLog.a("AppHttpDns lookup hostname:" + hostname);
        // A null host fails with UnknownHostException before any resolver sees it.
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        List<InetAddress> list = null;
        // without a resolver of its own, the one HttpDnsConfig.init has set by now
        DnsResolver resolver = this.resolver != null ? this.resolver : DnsResolverHolder.getResolver();
        if (resolver != null) {
            list = resolver.lookup(hostname);
        }

        // A null list and an empty list both count as a miss, so the system lookup decides and its
        // UnknownHostException propagates.
        if (list == null || list.size() <= 0) {

            VolleyLog.a("AppHttpDns backto system,hostname:" + hostname);
            return Dns.SYSTEM.lookup(hostname);
        }
        return list;
    }
}
