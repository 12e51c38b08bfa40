package stubserver;

import com.lanvenex.stubs.remotesdk.RemoteSdk;
import com.lanvenex.transmissionsdk.connect.Connect;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a TV on the local network with the maker's TV app installed, not a real device: the
 * party the remotesdk stand-in (stubs/java/com/lanvenex/stubs/remotesdk) scans for, connects to and
 * talks with. It binds its own loopback address (stub.net + ".100" unless given) and keeps real
 * playback state: what is cast, playing or paused, position, definition, volume, settings.
 * <p>
 * Protocol, all messages wire JSON {"head":{"cmd","id","from"},"body":{...}}; answers carry
 * head.from "tv", head.code 0 and the id of the message answered:
 * <ul>
 * <li>UDP {@link RemoteSdk#DISCOVERY_PORT}: "scan" -> "scan" with the TV's DeviceInfo JSON as body
 * (guid, name, qua, port, type 1, isInstallApp true, businesses cast and projection).</li>
 * <li>TCP, the first free port of Connect.ports, one JSON message a line each way:
 * "connect" (the SDK's own, body guid and device_model) is kept, no answer; "cast_connect" ->
 * "cast_connect" {guid, name}; "cast_play" {videoInfo} starts that video at videoInfo.pos;
 * "play_control" {state play|pause|stop|switch_def, videoInfo.def}; "seek_to"/"play_seek"/
 * "play_rewind" {pos} set the position (within the duration); each of these -> "play_control" with
 * the status {state, vid, cid, vid_title, cid_title, pos, duration, def, defList}. "volume" {cell}
 * -> "volume" {cur, max}. "setting" {item, params} keeps params under item -> "setting" {item,
 * value: params}. "sync" -> "play_control" status, "volume" and a "setting" per item kept. Anything else is kept, no answer.</li>
 * </ul>
 * Every message received is kept in {@link #received}; {@link #drop()} closes the phones'
 * connections (the TV stays reachable); {@link #push} sends a message of the TV's own.
 */
public final class TvDevice implements Closeable {
    public final String guid = UUID.randomUUID().toString().replace("-", "");
    public final String name;
    public final InetAddress address;
    public final int port;
    /** Every message the phones sent, oldest first. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /** How many connections phones have opened so far. */
    public volatile int connections;
    /** Length of any video cast, in seconds. */
    public volatile long duration = 2400;

    private final DatagramSocket discovery;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final JSONArray defList = new JSONArray();

    // playback state, guarded by this
    private String state = "idle";
    private JSONObject video = new JSONObject();
    private long pos;
    private JSONObject def;
    private int volume = 30;
    private final int maxVolume = 100;
    private final Map<String, Object> settings = new HashMap<>();

    public static TvDevice start(String name) throws IOException {
        return new TvDevice(name, InetAddress.getByName(System.getProperty("stub.net") + ".100"));
    }

    public TvDevice(String name, InetAddress address) throws IOException {
        this.name = name;
        this.address = address;
        try {
            defList.put(new JSONObject().put("name", "1080P").put("value", "fhd"));
            defList.put(new JSONObject().put("name", "720P").put("value", "shd"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        def = defList.optJSONObject(0);
        discovery = new DatagramSocket(new InetSocketAddress(address, RemoteSdk.DISCOVERY_PORT));
        ServerSocket bound = null;
        for (int p : Connect.ports) {
            try {
                bound = new ServerSocket();
                bound.bind(new InetSocketAddress(address, p));
                break;
            } catch (IOException e) {
                bound.close();
                bound = null;
            }
        }
        if (bound == null) {
            discovery.close();
            throw new IOException("no free transmission port on " + address);
        }
        server = bound;
        port = server.getLocalPort();
        daemon("tv-discovery", this::answerScans);
        daemon("tv-accept", this::acceptPhones);
    }

    /** Closes the phones' connections, as a TV that drops off the network for a moment. */
    public void drop() {
        for (Socket client : clients) {
            closeQuietly(client);
        }
    }

    /** Sends a message of the TV's own to every connected phone. */
    public void push(String cmd, JSONObject body) {
        String line = message(cmd, 0, body).toString();
        for (Socket client : clients) {
            send(client, line);
        }
    }

    /** The messages received with this head.cmd, oldest first. */
    public List<JSONObject> received(String cmd) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : received) {
            if (cmd.equals(m.optJSONObject("head").optString("cmd"))) {
                list.add(m);
            }
        }
        return list;
    }

    @Override
    public void close() {
        discovery.close();
        closeQuietly(server);
        drop();
    }

    private void answerScans() {
        byte[] buffer = new byte[8192];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                discovery.receive(packet);
                JSONObject probe = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                if (!"scan".equals(probe.optJSONObject("head").optString("cmd"))) {
                    continue;
                }
                JSONObject businesses = new JSONObject()
                        .put("cast", new JSONObject().put("type", "cast").put("version", 10))
                        .put("projection", new JSONObject().put("type", "projection").put("version", 2));
                JSONObject info = new JSONObject().put("guid", guid).put("name", name).put("qua", "PT=TV&VN=1.0")
                        .put("port", port).put("type", 1).put("isInstallApp", true).put("businesses", businesses);
                byte[] answer = message("scan", probe.optJSONObject("head").optInt("id"), info).toString()
                        .getBytes(StandardCharsets.UTF_8);
                discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException | JSONException | NullPointerException e) {
                // closed, or not a probe: next one
            }
        }
    }

    private void acceptPhones() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                connections++;
                daemon("tv-phone", () -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject msg;
                try {
                    msg = new JSONObject(line);
                } catch (JSONException e) {
                    continue;
                }
                received.add(msg);
                for (JSONObject answer : answer(msg)) {
                    send(client, answer.toString());
                }
            }
        } catch (IOException e) {
            // connection closed
        } finally {
            clients.remove(client);
            closeQuietly(client);
        }
    }

    private synchronized List<JSONObject> answer(JSONObject msg) {
        JSONObject head = msg.optJSONObject("head");
        JSONObject body = msg.optJSONObject("body");
        String cmd = head == null ? "" : head.optString("cmd");
        int id = head == null ? 0 : head.optInt("id");
        body = body == null ? new JSONObject() : body;
        List<JSONObject> answers = new ArrayList<>();
        try {
            switch (cmd) {
                case "cast_connect":
                    answers.add(message(cmd, id, new JSONObject().put("guid", guid).put("name", name)));
                    break;
                case "cast_play": {
                    JSONObject v = body.optJSONObject("videoInfo");
                    if (v != null) {
                        video = new JSONObject().put("vid", v.optString("vid")).put("cid", v.optString("cid"))
                                .put("vid_title", v.optString("vid_title")).put("cid_title", v.optString("cid_title"));
                        pos = Math.max(0, Math.min(duration, v.optLong("pos")));
                        state = "play";
                    }
                    answers.add(message("play_control", id, status()));
                    break;
                }
                case "play_control":
                    control(body);
                    answers.add(message("play_control", id, status()));
                    break;
                case "seek_to":
                case "play_seek":
                case "play_rewind":
                    if (!"idle".equals(state) && body.has("pos")) {
                        pos = Math.max(0, Math.min(duration, body.optLong("pos")));
                    }
                    answers.add(message("play_control", id, status()));
                    break;
                case "volume":
                    if (body.has("cell")) {
                        volume = Math.max(0, Math.min(maxVolume, body.optInt("cell")));
                    }
                    answers.add(message("volume", id, volumeBody()));
                    break;
                case "sync":
                    answers.add(message("play_control", id, status()));
                    answers.add(message("volume", id, volumeBody()));
                    for (Map.Entry<String, Object> setting : settings.entrySet()) {
                        answers.add(message("setting", id, new JSONObject().put("item", setting.getKey())
                                .putOpt("value", setting.getValue())));
                    }
                    break;
                case "setting": {
                    String item = body.optString("item");
                    Object params = body.opt("params");
                    settings.put(item, params);
                    answers.add(message(cmd, id, new JSONObject().put("item", item).putOpt("value", params)));
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answers;
    }

    private void control(JSONObject body) {
        String wanted = body.optString("state");
        if ("idle".equals(state) && !"stop".equals(wanted)) {
            return;
        }
        switch (wanted) {
            case "play":
            case "pause":
            case "stop":
                state = wanted;
                break;
            case "switch_def": {
                JSONObject videoInfo = body.optJSONObject("videoInfo");
                JSONObject wantedDef = videoInfo == null ? null : videoInfo.optJSONObject("def");
                for (int i = 0; wantedDef != null && i < defList.length(); i++) {
                    if (defList.optJSONObject(i).optString("value").equals(wantedDef.optString("value"))) {
                        def = defList.optJSONObject(i);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private JSONObject status() throws JSONException {
        return new JSONObject(video.toString()).put("state", state).put("pos", pos)
                .put("duration", "idle".equals(state) ? 0 : duration).put("def", def).put("defList", defList);
    }

    private JSONObject volumeBody() throws JSONException {
        return new JSONObject().put("cur", volume).put("max", maxVolume);
    }

    private static JSONObject message(String cmd, int id, JSONObject body) {
        try {
            return new JSONObject().put("head", new JSONObject().put("cmd", cmd).put("id", id).put("from", "tv")
                    .put("code", 0).put("msg", "ok")).put("body", body);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Socket client, String line) {
        try {
            OutputStream out = client.getOutputStream();
            synchronized (client) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void daemon(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (IOException ignore) {
        }
    }
}
