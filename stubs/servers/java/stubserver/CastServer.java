package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the maker's cast server, not the real one. It serves the HTTPS API on
 * prod.cast-server.example and stage.cast-server.example (/tv/cast/tv_list, /tv/cast/push,
 * /tv/cast/uin_to_openid, /tv/cast/stats) and the websocket channel
 * wss://wss.service.example/tv/web-channel/connect (and wss-test.service.example) on port 443 of
 * those hosts' loopback addresses. State is real: devices bind on the channel with their id, type
 * and tags; TVs are listed by tag, online while their channel is bound; a push is relayed to the
 * TV's channel, a channel "msg" to its dest device; every relayed message gets the receiver's next
 * recv_seq and stays unacked until the receiver acks it (held for a device that is away and sent
 * when it binds again); a bound device is sent the channel config;
 * heartbeats are answered and counted and update the device's tags;
 * openids and access tokens are issued here and checked on push; stats reports are kept.
 */
public final class CastServer {

    public static final String[] API_HOSTS = {"prod.cast-server.example", "stage.cast-server.example"};
    public static final String[] CHANNEL_HOSTS = {"wss.service.example", "wss-test.service.example"};
    public static final String CHANNEL_PATH = "/tv/web-channel/connect";
    /** The channel settings this server hands each device after its bind (seconds, counts). */
    public static final int HEARTBEAT_PERIOD_S = 10;
    public static final int HEARTBEAT_FAIL_NUM = 3;
    public static final int ACK_PERIOD_S = 30;
    public static final int ACK_WINDOW = 10;

    /**
     * A device of the channel: its last bind, its connection (null or closed while away) and its
     * messages, numbered by recv_seq, kept until acked and sent again when it binds again.
     */
    public static final class Channel {
        public final String id;
        public String type = "";
        public JSONObject device = new JSONObject();
        WebSocket socket;
        long nextSeq = 1;
        public final Map<Long, String> unacked = new ConcurrentSkipListMap<>();
        public final List<Long> acked = new CopyOnWriteArrayList<>();
        public volatile int heartbeats;

        Channel(String id) {
            this.id = id;
        }

        boolean online() {
            return socket != null && socket.isOpen();
        }
    }

    private static CastServer instance;

    /** Devices by id (a later bind of the same id takes over the device's channel). */
    private final Map<String, Channel> channels = new LinkedHashMap<>();
    /** TVs that ever bound, by guid: their device entry (name, qua, tags). */
    private final Map<String, JSONObject> tvs = new LinkedHashMap<>();
    /** uin -> {openid, access_token} issued by uin_to_openid. */
    private final Map<String, String[]> tokens = new LinkedHashMap<>();
    /** Every bind request, in order of arrival. */
    public final List<JSONObject> binds = new CopyOnWriteArrayList<>();
    /** Every accepted push, in order. */
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();
    /** Every stats report, in order. */
    public final List<JSONObject> stats = new CopyOnWriteArrayList<>();
    private final List<WebSocketServer> servers = new ArrayList<>();

    private CastServer() {
    }

    /** The server of this run: the HTTPS API and the channel, started on first use. */
    public static synchronized CastServer get() {
        if (instance == null) {
            instance = new CastServer();
            for (String host : API_HOSTS) {
                StubHttp.host(host).route("/tv/cast/", instance::serve);
            }
            instance.startChannel();
        }
        return instance;
    }

    /** Opens the websocket channel on each channel host (after {@link #stopChannel}). */
    public void startChannel() {
        synchronized (servers) {
            if (!servers.isEmpty()) {
                return;
            }
            for (String host : CHANNEL_HOSTS) {
                ChannelServer server;
                try {
                    server = new ChannelServer(new InetSocketAddress(InetAddress.getByName(host), 443));
                    server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(StubHttp.sslContext()));
                } catch (Exception e) {
                    throw new IllegalStateException("cannot serve " + host, e);
                }
                server.setReuseAddr(true);
                server.start();
                server.awaitStart();
                servers.add(server);
            }
        }
    }

    /** Takes the channel down: every connection is closed and no new one is accepted. */
    public void stopChannel() throws InterruptedException {
        synchronized (servers) {
            for (WebSocketServer server : servers) {
                server.stop(1000);
            }
            servers.clear();
        }
    }

    /** Drops a bound device's connection without a closing handshake, as a broken network does. */
    public void drop(String id) {
        Channel channel = channel(id);
        if (channel != null) {
            channel.socket.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    /** The device's channel while it is bound and connected, else null. */
    public synchronized Channel channel(String id) {
        Channel channel = channels.get(id);
        return channel != null && channel.online() ? channel : null;
    }

    private Channel device(String id) {
        Channel channel = channels.get(id);
        if (channel == null) {
            channel = new Channel(id);
            channels.put(id, channel);
        }
        return channel;
    }

    // ---- HTTPS API ----

    private void serve(StubHttp.Exchange ex) throws IOException {
        if (!"POST".equals(ex.method)) {
            ex.reply(405, "");
            return;
        }
        try {
            JSONObject req = json(ex.bodyText());
            switch (ex.path) {
                case "/tv/cast/tv_list":
                    ex.reply(200, tvList(req).toString());
                    break;
                case "/tv/cast/push":
                    ex.reply(200, push(req).toString());
                    break;
                case "/tv/cast/uin_to_openid":
                    uinToOpenid(req, ex);
                    break;
                case "/tv/cast/stats":
                    ex.reply(200, stats(req).toString());
                    break;
                default:
                    ex.reply(404, reply("", 404, "no such api").toString());
                    break;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** TVs sharing a tag (type and value) with the request, each online while its channel is bound. */
    synchronized JSONObject tvList(JSONObject req) throws JSONException {
        JSONArray wanted = req.optJSONArray("tags");
        JSONArray list = new JSONArray();
        for (JSONObject tv : tvs.values()) {
            if (sharesTag(tv.optJSONArray("tags"), wanted)) {
                JSONObject entry = new JSONObject()
                        .put("guid", tv.optString("id"))
                        .put("name", tv.optString("name"))
                        .put("qua", tv.optString("qua"))
                        .put("state", channel(tv.optString("id")) != null ? "online" : "offline")
                        .put("tags", tv.optJSONArray("tags"));
                list.put(entry);
            }
        }
        return reply("tv_list", 0, "ok").put("tv_list", list);
    }

    /** Relays a control request to the TV's channel. */
    synchronized JSONObject push(JSONObject req) throws JSONException {
        JSONObject phone = req.optJSONObject("phone");
        JSONObject tv = req.optJSONObject("tv");
        String guid = tv == null ? "" : tv.optString("guid");
        if (phone == null || phone.optString("guid").isEmpty()) {
            return reply("push", 1001, "no phone");
        }
        JSONObject user = phone.optJSONObject("user");
        if (user != null && user.has("access_token")) {
            String[] issued = tokens.get(user.optString("uin"));
            if (issued == null || !issued[0].equals(user.optString("openid")) || !issued[1].equals(user.optString("access_token"))) {
                return reply("push", 1003, "bad access token");
            }
        }
        Channel target = channel(guid);
        if (target == null || !"tv".equals(target.type)) {
            return reply("push", 1002, "tv offline");
        }
        JSONObject msg = new JSONObject()
                .put("type", "push")
                .put("op", req.optString("op"))
                .put("seq", req.optLong("seq"))
                .put("phone", phone);
        for (String key : new String[]{"direct_msg", "video", "volume", "clarity", "offset", "delta_volume"}) {
            if (req.has(key)) {
                msg.put(key, req.get(key));
            }
        }
        JSONObject source = new JSONObject().put("device", new JSONObject().put("id", phone.optString("guid")).put("type", "aphone"));
        deliver(target, source, null, msg);
        pushes.add(req);
        return reply("push", 0, "ok");
    }

    synchronized JSONObject stats(JSONObject req) throws JSONException {
        JSONObject phone = req.optJSONObject("phone");
        if (phone == null || phone.optString("guid").isEmpty()) {
            return reply("stats", 1001, "no phone");
        }
        stats.add(req);
        return reply("stats", 0, "ok");
    }

    /** Issues (once per uin) an openid and access token; uin and skey are required. */
    synchronized void uinToOpenid(JSONObject req, StubHttp.Exchange ex) throws JSONException {
        String uin = req.optString("uin");
        if (uin.isEmpty() || req.optString("skey").isEmpty()) {
            ex.reply(403, reply("uin_to_openid", 1004, "uin and skey required").toString());
            return;
        }
        String[] issued = tokens.get(uin);
        if (issued == null) {
            issued = new String[]{"openid-" + StubHttp.digestHex("SHA-1", (req.optString("appid") + ":" + uin).getBytes(StandardCharsets.UTF_8)), UUID.randomUUID().toString()};
            tokens.put(uin, issued);
        }
        ex.reply(200, new JSONObject().put("openid", issued[0]).put("access_token", issued[1])
                .put("appid", req.optString("appid")).put("uin", uin).toString());
    }

    // ---- channel ----

    synchronized void onChannelMessage(WebSocket socket, String text) throws JSONException {
        JSONObject packet = json(text);
        String type = packet.optString("type");
        switch (type) {
            case "bind":
                bind(socket, packet);
                break;
            case "heartbeat": {
                Channel channel = bound(socket);
                if (channel != null) {
                    channel.heartbeats++;
                    JSONObject device = packet.optJSONObject("device");
                    if (device != null && device.has("tags")) {
                        channel.device.put("tags", device.get("tags"));
                    }
                    socket.send(new JSONObject().put("type", "heartbeat").put("category", "return").toString());
                }
                break;
            }
            case "ack": {
                Channel channel = bound(socket);
                JSONArray seqs = packet.optJSONArray("recv_seqs");
                if (channel != null && seqs != null) {
                    for (int i = 0; i < seqs.length(); i++) {
                        if (channel.unacked.remove(seqs.optLong(i)) != null) {
                            channel.acked.add(seqs.optLong(i));
                        }
                    }
                    socket.send(new JSONObject().put("type", "ack").put("category", "return").toString());
                }
                break;
            }
            case "msg": {
                Channel from = bound(socket);
                JSONObject dest = packet.optJSONObject("dest");
                String destId = dest == null || dest.optJSONObject("device") == null ? "" : dest.optJSONObject("device").optString("id");
                if (from == null || destId.isEmpty()) {
                    socket.send(reply("msg", 1001, "unbound or no dest").put("category", "return").toString());
                    break;
                }
                JSONObject source = new JSONObject().put("device", new JSONObject().put("id", from.id).put("type", from.type));
                deliver(device(destId), source, packet.optString("send_seq", null), packet.optJSONObject("msg"));
                break;
            }
            default:
                socket.send(reply(type, 1000, "unknown type").put("category", "return").toString());
                break;
        }
    }

    private void bind(WebSocket socket, JSONObject packet) throws JSONException {
        binds.add(packet);
        JSONObject device = packet.optJSONObject("device");
        String id = device == null ? "" : device.optString("id");
        if (id.isEmpty()) {
            socket.send(reply("bind", 1001, "no device id").toString());
            return;
        }
        Channel channel = device(id);
        channel.type = device.optString("type");
        channel.device = device;
        channel.socket = socket;
        socket.setAttachment(channel);
        socket.send(reply("bind", 0, "ok").toString());
        socket.send(new JSONObject().put("type", "config").put("category", "push").put("config", new JSONObject()
                .put("heartbeat", new JSONObject().put("period", HEARTBEAT_PERIOD_S).put("fail_num", HEARTBEAT_FAIL_NUM))
                .put("ack", new JSONObject().put("period", ACK_PERIOD_S).put("window", ACK_WINDOW))).toString());
        for (String unacked : channel.unacked.values()) {
            socket.send(unacked);
        }
        if ("tv".equals(channel.type)) {
            tvs.put(id, device);
            // phones that share a tag with this TV are told to fetch the list again
            for (Channel phone : new ArrayList<>(channels.values())) {
                if (!"tv".equals(phone.type) && phone.online() && sharesTag(device.optJSONArray("tags"), phone.device.optJSONArray("tags"))) {
                    deliver(phone, new JSONObject().put("device", new JSONObject().put("id", id).put("type", "tv")), null,
                            new JSONObject().put("status_type", "tv_list"));
                }
            }
        }
    }

    private Channel bound(WebSocket socket) {
        Channel channel = socket.getAttachment();
        return channel != null && channel.socket == socket ? channel : null;
    }

    private void deliver(Channel to, JSONObject source, String sendSeq, JSONObject msg) throws JSONException {
        long seq = to.nextSeq++;
        JSONObject packet = new JSONObject()
                .put("type", "msg")
                .put("category", "push")
                .put("recv_seq", seq)
                .put("source", source)
                .put("dest", new JSONObject().put("device", new JSONObject().put("id", to.id).put("type", to.type)))
                .put("msg", msg == null ? new JSONObject() : msg);
        if (sendSeq != null) {
            packet.put("send_seq", sendSeq);
        }
        String text = packet.toString();
        to.unacked.put(seq, text);
        if (to.online()) {
            to.socket.send(text);
        }
    }

    private static boolean sharesTag(JSONArray a, JSONArray b) {
        if (a == null || b == null) {
            return false;
        }
        for (int i = 0; i < a.length(); i++) {
            for (int j = 0; j < b.length(); j++) {
                JSONObject x = a.optJSONObject(i);
                JSONObject y = b.optJSONObject(j);
                if (x != null && y != null && x.optString("type").equals(y.optString("type"))
                        && x.optString("value").equals(y.optString("value"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject reply(String type, int code, String msg) throws JSONException {
        return new JSONObject().put("type", type).put("result", new JSONObject().put("code", code).put("msg", msg));
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not JSON: " + text);
        }
    }

    /** The channel's websocket server on one host; only the channel path is accepted. */
    private final class ChannelServer extends WebSocketServer {
        private final CountDownLatch started = new CountDownLatch(1);
        private volatile Exception failure;

        ChannelServer(InetSocketAddress address) {
            super(address);
        }

        void awaitStart() {
            try {
                if (!started.await(10, TimeUnit.SECONDS) || failure != null) {
                    throw new IllegalStateException("channel did not start on " + getAddress(), failure);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
            if (!request.getResourceDescriptor().startsWith(CHANNEL_PATH)) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "no such channel");
            }
            return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                onChannelMessage(conn, message);
            } catch (JSONException | RuntimeException e) {
                conn.send("{\"type\":\"error\",\"result\":{\"code\":1000,\"msg\":\"" + e.getClass().getSimpleName() + "\"}}");
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
