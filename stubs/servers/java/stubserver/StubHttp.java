package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Host of the server stand-ins (not a real server of the maker's): serves one of the code's
 * placeholder hosts on the loopback address that stubs/servers/hosts gives it, HTTPS on 443 (the
 * certificate made by scripts/build-android.sh, property stub.keystore) and HTTP on 80, and hands
 * each request to the handler of the longest matching path prefix. Every request is kept.
 */
public final class StubHttp {

    /** One request and its reply. */
    public static final class Exchange {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;
        int status = 404;
        String contentType = "application/json; charset=utf-8";
        byte[] reply = new byte[0];
        final Map<String, String> replyHeaders = new LinkedHashMap<>();

        Exchange(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            query = ex.getRequestURI().getRawQuery();
            parseParams(query, params);
            headers.putAll(ex.getRequestHeaders());
            body = readAll(ex.getRequestBody());
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void reply(int status, String text) {
            reply(status, text.getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, byte[] bytes) {
            this.status = status;
            this.reply = bytes;
        }

        public void contentType(String type) {
            contentType = type;
        }

        /** A header of the reply, such as Location. */
        public void replyHeader(String name, String value) {
            replyHeaders.put(name, value);
        }
    }

    public interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    private static final Map<String, StubHttp> HOSTS = new ConcurrentHashMap<>();

    public final String host;
    public final List<Exchange> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final HttpsServer https;

    private StubHttp(String host) throws Exception {
        this.host = host;
        InetAddress address = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::serve);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.start();
    }

    /** The server of a host from stubs/servers/hosts, started on first use. */
    public static synchronized StubHttp host(String host) {
        StubHttp server = HOSTS.get(host);
        if (server == null) {
            try {
                server = new StubHttp(host);
            } catch (Exception e) {
                throw new IllegalStateException("cannot serve " + host, e);
            }
            HOSTS.put(host, server);
        }
        return server;
    }

    public StubHttp route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
        return this;
    }

    public static synchronized void stopAll() {
        for (StubHttp server : HOSTS.values()) {
            server.http.stop(0);
            server.https.stop(0);
        }
        HOSTS.clear();
    }

    private void serve(HttpExchange ex) throws IOException {
        Exchange exchange = new Exchange(ex);
        requests.add(exchange);
        String best = null;
        for (String prefix : routes.keySet()) {
            if (exchange.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        try {
            if (best != null) {
                routes.get(best).handle(exchange);
            }
        } catch (RuntimeException | IOException e) {
            exchange.reply(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", exchange.contentType);
        exchange.replyHeaders.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(exchange.status, exchange.reply.length == 0 ? -1 : exchange.reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(exchange.reply);
        }
    }

    static void parseParams(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The digest of the bytes by the algorithm ("MD5", "SHA-1"), in lower-case hex. */
    static String digestHex(String algorithm, byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** TLS context with the stand-ins' key; also used by the websocket stand-in. */
    public static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
