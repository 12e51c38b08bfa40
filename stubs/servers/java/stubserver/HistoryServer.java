package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubnative.tvticket.TicketScheme;

/**
 * Stand-in for the history and video-info part of the maker's video server, not the real one. It
 * serves the host of config.ini VIDEO_DOMAIN (api.cast.example):
 * <ul>
 * <li>/v3/video/view_history: the viewing history of each account (the vuserid of the request's
 * cookie), the JSON command in the form field reqjson: add (1), delete (2), clean (3), get all (6,
 * by pageid and pagenum, newest first);</li>
 * <li>/pivos-tvbin/auth/get_tvskey: issues TV keys by the tv-ticket-tool stand-in's scheme
 * (stubnative.tvticket.TicketScheme) and checks each tvskey the history requests carry against the
 * GUID in their form (the query's guid is the one the app read at its start, empty on a first
 * start);</li>
 * <li>/i-tvbin/qtv_video/cover_infos/get_cover_infos and
 * /i-tvbin/qtv_video/video_info/get_single_video_info: from its catalogue (putCover, putVideo).</li>
 * </ul>
 */
public final class HistoryServer {
    private static final int SKEY_SECONDS = 7200;
    private static final int TICKET_SKEW_SECONDS = 300;

    public final StubHttp http;
    /** Every history command received (the reqjson of each request that reached an account), oldest first. */
    public final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, JSONObject>> histories = new HashMap<>();
    private final Map<String, Map<String, String>> covers = new HashMap<>();
    private final Map<String, String[]> videos = new HashMap<>();
    private final Map<String, String[]> skeys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private HistoryServer() {
        http = StubHttp.host("api.cast.example")
                .route("/v3/video/view_history", json(this::viewHistory))
                .route("/pivos-tvbin/auth/get_tvskey", json(this::getTvskey))
                .route("/i-tvbin/qtv_video/cover_infos/get_cover_infos", json(this::coverInfos))
                .route("/i-tvbin/qtv_video/video_info/get_single_video_info", json(this::singleVideoInfo));
    }

    private interface JsonHandler {
        void handle(StubHttp.Exchange exchange) throws JSONException;
    }

    private static StubHttp.Handler json(JsonHandler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public static HistoryServer start() {
        return new HistoryServer();
    }

    /** A cover of the catalogue; info holds cover_infos field names: title, second_title, new_pic_hz, ... */
    public synchronized void putCover(String cid, Map<String, String> info) {
        covers.put(cid, new HashMap<>(info));
    }

    public synchronized void putVideo(String vid, String title, String picUrl) {
        videos.put(vid, new String[]{title, picUrl});
    }

    /** A record another device of the account added: what the server holds, as an add request gives it. */
    public synchronized void addRecord(String account, String cid, String vid, int viewTime, String strTime)
            throws JSONException {
        JSONObject record = new JSONObject()
                .put("cid", cid).put("vid", vid).put("viewTime", String.valueOf(viewTime)).put("strTime", strTime);
        history(account).put(key(record), record);
    }

    /** The account's records as held: "cid/vid" keys, e.g. "c:cover1", or "v:vid1" without a cover. */
    public synchronized List<String> recordKeys(String account) {
        return new ArrayList<>(history(account).keySet());
    }

    public synchronized JSONObject record(String account, String key) {
        return history(account).get(key);
    }

    private Map<String, JSONObject> history(String account) {
        return histories.computeIfAbsent(account, a -> new LinkedHashMap<>());
    }

    private static String key(JSONObject record) {
        String cid = record.optString("cid");
        return cid.isEmpty() ? "v:" + record.optString("vid") : "c:" + cid;
    }

    /** The account of a request: the vuserid of its cookie (the login stand-in issues it), "" if none. */
    private static String account(StubHttp.Exchange ex) {
        String cookie = ex.header("cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("vuserid") && !kv[1].isEmpty() && !kv[1].equals("null")) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private synchronized void viewHistory(StubHttp.Exchange ex) throws JSONException {
        Map<String, String> form = new LinkedHashMap<>();
        StubHttp.parseParams(ex.bodyText(), form);
        String account = account(ex);
        if (account.isEmpty()) {
            ex.reply(200, result(-11, "not logged in", new JSONObject()));
            return;
        }
        String tvskey = ex.params.get("tvskey");
        if (tvskey != null && !tvskey.isEmpty()) {
            String[] issued = skeys.get(tvskey);
            if (issued == null || !issued[0].equals(form.get("guid"))
                    || Long.parseLong(issued[1]) < System.currentTimeMillis() / 1000) {
                ex.reply(200, result(-24, "tvskey invalid", new JSONObject()));
                return;
            }
        }
        try {
            JSONObject req = new JSONObject(form.get("reqjson"));
            commands.add(req);
            Map<String, JSONObject> history = history(account);
            JSONArray viewInfo = req.optJSONArray("viewInfo");
            JSONArray out = new JSONArray();
            switch (req.getInt("cmd")) {
                case 1:
                    for (int i = 0; viewInfo != null && i < viewInfo.length(); i++) {
                        JSONObject record = viewInfo.getJSONObject(i);
                        history.remove(key(record));
                        history.put(key(record), record);
                    }
                    break;
                case 2:
                    for (int i = 0; viewInfo != null && i < viewInfo.length(); i++) {
                        history.remove(key(viewInfo.getJSONObject(i)));
                    }
                    break;
                case 3:
                    history.clear();
                    break;
                case 6:
                    List<JSONObject> all = new ArrayList<>(history.values());
                    all.sort((a, b) -> Integer.compare(b.optInt("viewTime"), a.optInt("viewTime")));
                    int size = req.optInt("pagenum", 300);
                    int from = Math.min(req.optInt("pageid") * size, all.size());
                    for (JSONObject record : all.subList(from, Math.min(from + size, all.size()))) {
                        out.put(toViewInfo(record));
                    }
                    break;
                default:
                    ex.reply(200, result(-1, "unknown cmd", new JSONObject()));
                    return;
            }
            JSONObject data = new JSONObject().put("total", history.size())
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("viewInfo", out);
            ex.reply(200, result(0, "ok", data));
        } catch (JSONException | NullPointerException | NumberFormatException e) {
            ex.reply(200, result(-1, "bad reqjson: " + e.getMessage(), new JSONObject()));
        }
    }

    /** A held record as the history list gives it, with what the catalogue knows of it. */
    private JSONObject toViewInfo(JSONObject record) throws JSONException {
        JSONObject item = new JSONObject()
                .put("c_cover_id", record.optString("cid"))
                .put("v_vid", record.optString("vid"))
                .put("columnid", record.optString("columnid"))
                .put("pid", record.optString("pid"))
                .put("v_time", record.optString("strTime"))
                .put("viewTime", record.optInt("viewTime"));
        Map<String, String> cover = covers.get(record.optString("cid"));
        if (cover != null) {
            item.put("c_title", cover.getOrDefault("title", ""))
                    .put("c_second_title", cover.getOrDefault("second_title", ""))
                    .put("c_pic_url", cover.getOrDefault("new_pic_hz", ""))
                    .put("c_pic3_url", cover.getOrDefault("new_pic_vt", ""))
                    .put("episode_updated", cover.getOrDefault("episode_updated", ""))
                    .put("c_publish_date", cover.getOrDefault("publish_date", ""));
        }
        String[] video = videos.get(record.optString("vid"));
        if (video != null) {
            item.put("v_title", video[0]);
        }
        return item;
    }

    private synchronized void getTvskey(StubHttp.Exchange ex) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        String guid = ex.params.getOrDefault("guid", "");
        String[] ticket = TicketScheme.parseClientTicket(ex.params.get("ticket_client"));
        JSONObject data = new JSONObject().put("sys_time", now);
        if (ticket == null || !ticket[0].equals(guid)) {
            ex.reply(200, result(-2, "bad ticket", data));
            return;
        }
        // the client learns the server's time from a refusal and puts it in its next ticket
        if (Math.abs(Long.parseLong(ticket[2]) - now) > TICKET_SKEW_SECONDS) {
            ex.reply(200, result(-3, "ticket time out of range", data));
            return;
        }
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        String skey = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        skeys.put(skey, new String[]{guid, String.valueOf(now + SKEY_SECONDS)});
        data.put("ticket_server", TicketScheme.serverTicket(skey, ticket[1], guid)).put("expires", SKEY_SECONDS);
        ex.reply(200, result(0, "ok", data));
    }

    /** Whether the server issued this TV key (it is valid until it expires). */
    public synchronized boolean isIssued(String tvskey) {
        return skeys.containsKey(tvskey);
    }

    private synchronized void coverInfos(StubHttp.Exchange ex) throws JSONException {
        List<String> fields = Arrays.asList(ex.params.getOrDefault("field_list", "").split(","));
        JSONArray data = new JSONArray();
        for (String cid : ex.params.getOrDefault("cid_list", "").split(",")) {
            Map<String, String> cover = covers.get(cid);
            if (cover == null) {
                continue;
            }
            JSONObject base = new JSONObject().put("cover_id", cid).put("title", cover.getOrDefault("title", ""))
                    .put("score", Integer.parseInt(cover.getOrDefault("score", "0")));
            JSONObject other = new JSONObject();
            for (String field : fields) {
                if (cover.containsKey(field)) {
                    // valueType 3: a string value
                    other.put(field, new JSONObject().put("valueType", 3).put("strVal", cover.get(field)));
                }
            }
            data.put(new JSONObject().put("base_info", base).put("other_info", other));
        }
        ex.reply(200, listResult(data));
    }

    private synchronized void singleVideoInfo(StubHttp.Exchange ex) throws JSONException {
        JSONArray data = new JSONArray();
        for (String vid : ex.params.getOrDefault("vids", "").split("\\+")) {
            String[] video = videos.get(vid);
            if (video != null) {
                data.put(new JSONObject().put("vid", vid).put("title", video[0]).put("pic_url", video[1]));
            }
        }
        ex.reply(200, listResult(data));
    }

    private static String listResult(JSONArray data) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("ret", 0)).put("data", data).toString();
    }

    private static String result(int ret, String msg, JSONObject data) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("ret", ret).put("errcode", ret).put("msg", msg))
                .put("data", data).toString();
    }
}
