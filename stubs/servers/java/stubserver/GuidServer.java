package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's GUID server (guid-auth.example /auth/get_guid), not the real one. It
 * checks the request's signature (sha1 over the MAC fields, the shared magic, the client's source
 * name "qua" and the version, as the client builds it), issues a GUID and a secret per device (its
 * Android id, serial and MACs) and answers the same pair whenever that device asks again. A
 * blocked device is answered without a GUID, which clients must not keep.
 */
public final class GuidServer {

    /** The signing secret the client is built with. */
    static final String MAGIC = "YOUR_MAGIC_SECRET";

    public final StubHttp host = StubHttp.host("guid-auth.example");
    private final Map<String, String[]> issued = new ConcurrentHashMap<>();
    private final Set<String> blockedAndroidIds = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    public GuidServer() {
        host.route("/auth/get_guid", LoginServer.json(this::getGuid));
    }

    /** The GUID issued to the device with this Android id, or null. */
    public String guidOf(String androidId) {
        for (Map.Entry<String, String[]> entry : issued.entrySet()) {
            if (entry.getKey().startsWith(androidId + "|")) {
                return entry.getValue()[0];
            }
        }
        return null;
    }

    /** From now on the device with this Android id gets no GUID. */
    public void block(String androidId) {
        blockedAndroidIds.add(androidId);
    }

    private JSONObject getGuid(StubHttp.Exchange ex) throws JSONException {
        Map<String, String> p = ex.params;
        String mac = p.getOrDefault("mac_address", "");
        String wire = p.getOrDefault("mac_wire", "");
        // the client signs its source name as "qua"; one configured without a name signs "null"
        String source = "mac_address=" + URLEncoder.encode(mac, StandardCharsets.UTF_8)
                + "&mac_wire=" + URLEncoder.encode(wire, StandardCharsets.UTF_8)
                + "&magic=" + MAGIC + "&qua=" + p.getOrDefault("qua", "null")
                + "&version=" + p.getOrDefault("version", "");
        if (!StubHttp.digestHex("SHA-1", source.getBytes(StandardCharsets.UTF_8)).equals(p.get("sign"))) {
            return result(-10, "bad sign");
        }
        String androidId = p.getOrDefault("device_id", "");
        if (blockedAndroidIds.contains(androidId)) {
            return result(0, "device blocked").put("data", new JSONObject()
                    .put("tv_devid", p.getOrDefault("tv_devid", "")));
        }
        String device = androidId + "|" + p.getOrDefault("sn", "") + "|" + mac + "|" + wire;
        String[] pair = issued.computeIfAbsent(device, key -> new String[]{hex(16), hex(16)});
        return result(0, "ok").put("data", new JSONObject()
                .put("guid", pair[0])
                .put("guid_secret", pair[1])
                .put("tv_devid", p.getOrDefault("tv_devid", "")));
    }

    private String hex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return StubHttp.hex(value);
    }

    private static JSONObject result(int ret, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("ret", ret).put("msg", msg));
    }
}
