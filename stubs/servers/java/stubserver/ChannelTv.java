package stubserver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for a TV reachable over the cast server's websocket channel, not a real device: it
 * connects to wss://wss.service.example/tv/web-channel/connect (hosts file, trust store), binds as
 * a "tv" with its guid, name and tags, acks what it receives, and answers pushes: direct message
 * get_lan_info gets its LAN address back, play_video starts the video and reports state "video"
 * (status play) to the phone.
 */
public final class ChannelTv {

    public final String guid;
    public final String name;
    public final String lanIp;
    public final int lanPort;
    private final JSONArray tags = new JSONArray();
    private Client client;
    private long stateSeq;
    private long sendSeq;
    /** The video being shown (as pushed, with its status), or null. */
    public volatile JSONObject video;
    /** Every push received, in order. */
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();

    /** A TV with one tag (type, value) and its LAN address (host lanHost of the run's stand-in net). */
    public ChannelTv(String guid, String name, String tagType, String tagValue, int lanHost) {
        this.guid = guid;
        this.name = name;
        this.lanIp = System.getProperty("stub.net", "127.0.10") + "." + lanHost;
        this.lanPort = 9099;
        try {
            tags.put(new JSONObject().put("type", tagType).put("value", tagValue));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Connects and binds; returns once the server has accepted the bind. */
    public ChannelTv online() throws Exception {
        CastServer.get();
        // a new connect when one is not open in 10 s: in a full test run a connect to the channel
        // once did not open
        for (int tries = 0; ; tries++) {
            client = new Client(new URI("wss://" + CastServer.CHANNEL_HOSTS[0] + CastServer.CHANNEL_PATH));
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, null, null);
            client.setSocketFactory(ssl.getSocketFactory());
            if (client.connectBlocking(10, TimeUnit.SECONDS)) {
                break;
            }
            client.close();
            if (tries == 2) {
                throw new IllegalStateException("TV could not reach the channel");
            }
        }
        JSONObject device = new JSONObject().put("id", guid).put("type", "tv").put("state", "online")
                .put("name", name).put("qua", "TV_STUB").put("tags", tags);
        String bind = new JSONObject().put("type", "bind").put("category", "cast").put("device", device).toString();
        // sent again when unanswered: in a full test run a bind sent right after the TLS
        // handshake once went unanswered
        for (int tries = 0; tries < 5; tries++) {
            client.send(bind);
            if (client.bound.await(2, TimeUnit.SECONDS)) {
                return this;
            }
        }
        throw new IllegalStateException("TV bind not answered");
    }

    public void offline() throws InterruptedException {
        if (client != null) {
            client.closeBlocking();
        }
    }

    private synchronized void onPacket(JSONObject packet) throws JSONException {
        String type = packet.optString("type");
        if ("bind".equals(type)) {
            if (packet.optJSONObject("result") != null && packet.optJSONObject("result").optInt("code", -1) == 0) {
                client.bound.countDown();
            }
            return;
        }
        if (!"msg".equals(type)) {
            return;
        }
        client.send(new JSONObject().put("type", "ack").put("category", "cast")
                .put("recv_seqs", new JSONArray().put(packet.optLong("recv_seq"))).toString());
        JSONObject msg = packet.optJSONObject("msg");
        JSONObject source = packet.optJSONObject("source");
        String phone = source == null || source.optJSONObject("device") == null ? "" : source.optJSONObject("device").optString("id");
        if (msg == null || !"push".equals(msg.optString("type"))) {
            return;
        }
        pushes.add(msg);
        switch (msg.optString("op")) {
            case "msg": {
                JSONObject direct = new JSONObject(msg.optString("direct_msg", "{}"));
                JSONObject head = direct.optJSONObject("head");
                if (head != null && "get_lan_info".equals(head.optString("cmd"))) {
                    JSONObject answer = new JSONObject()
                            .put("head", new JSONObject().put("cmd", "get_lan_info").put("from", "tv").put("id", head.optInt("id")))
                            .put("body", new JSONObject().put("ip", lanIp).put("port", lanPort).put("name", name).put("guid", guid));
                    send(phone, new JSONObject().put("status_type", "msg").put("direct_msg", answer.toString()));
                }
                break;
            }
            case "play_video":
                reportVideo(phone, msg.optJSONObject("video") == null ? new JSONObject() : msg.optJSONObject("video"), "play");
                break;
            default:
                break;
        }
    }

    private void reportVideo(String phone, JSONObject pushed, String status) throws JSONException {
        JSONObject next = new JSONObject(pushed.toString()).put("status", status);
        video = next;
        send(phone, new JSONObject().put("status_type", "video").put("video", next).put("seq", ++stateSeq));
    }

    private void send(String phone, JSONObject msg) throws JSONException {
        client.send(new JSONObject().put("type", "msg").put("category", "cast").put("send_seq", String.valueOf(++sendSeq))
                .put("dest", new JSONObject().put("device", new JSONObject().put("id", phone)))
                .put("msg", msg).toString());
    }

    private final class Client extends WebSocketClient {
        final CountDownLatch bound = new CountDownLatch(1);

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            try {
                onPacket(new JSONObject(message));
            } catch (JSONException e) {
                // not a packet of the channel: ignored
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
