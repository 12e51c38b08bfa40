package app.dns;

import com.lanvenex.tencent.okhttp3.u;
import com.lanvenex.tencent.volley.r;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class AppHttpDns implements u {


    private DnsResolver resolver;

    public AppHttpDns(DnsResolver resolver) {
        this.resolver = resolver;
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        r.a("AppHttpDns lookup hostname:" + hostname);
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        List<InetAddress> list = null;
        if (resolver != null) {
            list = resolver.lookup(hostname);
        }

        // A null resolver, null result or empty list falls back to the default lookup, so this
        // lookup never returns an empty list.
        if (list == null || list.size() <= 0) {

            r.a("AppHttpDns backto system,hostname:" + hostname);
            return u.a.lookup(hostname);
        }
        return list;
    }
}
