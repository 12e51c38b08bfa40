package stubserver;

import com.tencent.odk.client.utils.Rc4Codec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's analytics report servers, not the real ones: stats.example takes the
 * SDK's event batches (POST /mstat/report/?a=&s=&k=&n=, body decoded with the SDK's own
 * Rc4Codec.decodeWithEncodings as the Content-Encoding header names it), keeps every event of a
 * batch whose size matches n and acknowledges it with {"ret":0}; a batch it can't read or whose
 * count is off gets {"ret":-1}. boss.stats.example takes the SDK's form-encoded self-reports
 * (upload statistics, cached counts, its own exceptions), keeps their fields and answers 200;
 * an empty one gets 400.
 */
public final class StatServer {
    public static final String EVENT_HOST = "stats.example";
    public static final String BOSS_HOST = "boss.stats.example";

    /** Every event received, in arrival order, each as the SDK built it. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The batches acknowledged, in arrival order. */
    public final List<List<JSONObject>> batches = new CopyOnWriteArrayList<>();
    /** Every self-report received, as its form fields. */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    public StatServer() {
        StubHttp.host(EVENT_HOST).route("/mstat/report/", this::report);
        StubHttp.host(BOSS_HOST).route("/", this::boss);
    }

    private void report(StubHttp.Exchange ex) {
        JSONArray batch;
        try {
            batch = new JSONArray(Rc4Codec.decodeWithEncodings(ex.header("Content-Encoding"), ex.body));
        } catch (Exception e) {
            ex.reply(200, "{\"ret\":-1,\"msg\":\"unreadable batch\"}");
            return;
        }
        if (!"POST".equals(ex.method) || ex.params.get("k") == null || ex.params.get("k").isEmpty()
                || !String.valueOf(batch.length()).equals(ex.params.get("n"))) {
            ex.reply(200, "{\"ret\":-1,\"msg\":\"bad request\"}");
            return;
        }
        List<JSONObject> received = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            received.add(batch.optJSONObject(i));
        }
        batches.add(received);
        events.addAll(received);
        ex.reply(200, "{\"ret\":0}");
    }

    private void boss(StubHttp.Exchange ex) {
        // The SDK joins raw field=value pairs with '&' (values cleaned of separators, not
        // URL-encoded), so they are split as they are.
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : ex.bodyText().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        if (fields.isEmpty()) {
            ex.reply(400, "{\"ret\":-1,\"msg\":\"empty report\"}");
            return;
        }
        reports.add(fields);
        ex.reply(200, "{\"ret\":0}");
    }

    /** The events of one kind ("et": 1000 custom, 1 page view, 2 session, 3 error). */
    public List<JSONObject> events(int type) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : events) {
            if (event != null && event.optInt("et") == type) {
                found.add(event);
            }
        }
        return found;
    }
}
