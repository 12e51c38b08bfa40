package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the public HTTP-DNS service the app asks, not the real one. It listens on an
 * address of the stub net (stub.net + ".53"; the app is pointed at it by the system property
 * com.lanvenex.cast.httpdns.server) and answers GET /d?dn=host&ttl=1 from the table it holds:
 * "ip1;ip2,ttl" (the addresses, then their lifetime in seconds), or an empty body for a host it
 * does not hold. Every asked host is kept.
 */
public final class HttpDnsServer {

    public final String address = System.getProperty("stub.net") + ".53";
    public final List<String> queries = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> table = new ConcurrentHashMap<>();
    private static final int TTL_SECONDS = 600;

    public HttpDnsServer() {
        StubHttp.host(address).route("/d", this::onQuery);
    }

    public HttpDnsServer put(String host, List<String> addresses) {
        table.put(host, addresses);
        return this;
    }

    private void onQuery(StubHttp.Exchange ex) {
        String host = ex.params.get("dn");
        if (host == null || !"/d".equals(ex.path)) {
            ex.reply(400, "");
            return;
        }
        queries.add(host);
        List<String> addresses = table.get(host);
        if (addresses == null || addresses.isEmpty()) {
            ex.contentType("text/plain");
            ex.reply(200, "");
            return;
        }
        ex.contentType("text/plain");
        ex.reply(200, String.join(";", addresses) + ("1".equals(ex.params.get("ttl")) ? "," + TTL_SECONDS : ""));
    }
}
