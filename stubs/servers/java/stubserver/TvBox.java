package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the TV box in set-up mode, not a real device: the phone joins the box's hotspot,
 * whose gateway the box is, and sends it the home Wi-Fi over HTTP
 * (GET http://gateway:10101/peiwang?ssid=&password=&type=normal|hotel). The box keeps the Wi-Fi it
 * was given (wifi()), answers {"ret":0}, and refuses a request without an SSID. Having joined that
 * Wi-Fi, its TV comes online on the cast server's channel (ChannelTv) tagged with the Wi-Fi's name
 * (tag "hotspot"), which is how the phone finds it. It binds stub.net + ".254" (the gateway address
 * a test reports through the phone's Wi-Fi state).
 */
public final class TvBox {
    public static final int PORT = 10101;

    public final String address = System.getProperty("stub.net", "127.0.10") + ".254";
    private final HttpServer server;
    private Map<String, String> wifi;
    private volatile ChannelTv tv;

    private TvBox() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 0);
        server.createContext("/peiwang", ex -> {
            Map<String, String> params = new LinkedHashMap<>();
            StubHttp.parseParams(ex.getRequestURI().getRawQuery(), params);
            String reply;
            int status;
            if (params.getOrDefault("ssid", "").isEmpty()) {
                status = 400;
                reply = "{\"ret\":-1,\"msg\":\"no ssid\"}";
            } else {
                synchronized (this) {
                    wifi = params;
                }
                new Thread(() -> joined(params.get("ssid")), "tv-box").start();
                status = 200;
                reply = "{\"ret\":0}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public static TvBox start() throws IOException {
        return new TvBox();
    }

    private void joined(String ssid) {
        try {
            tv = new ChannelTv("box-" + address, "TV Box", "hotspot", ssid, 254).online();
        } catch (Exception e) {
            throw new IllegalStateException("the box's TV could not come online", e);
        }
    }

    /** The box's TV once it is online on the cast server's channel, else null. */
    public ChannelTv tv() {
        return tv;
    }

    /** The Wi-Fi the box was given (ssid, password, type), or null before any. */
    public synchronized Map<String, String> wifi() {
        return wifi;
    }

    public void stop() {
        server.stop(0);
    }
}
