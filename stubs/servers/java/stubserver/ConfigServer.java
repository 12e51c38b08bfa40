package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's remote config service (api.cast.example, /i-tvbin/cfg/get_cfg), not
 * the real one. It holds named config values (each as JSON text) and answers a request with the
 * held values of the names asked in cfg_names ("+"-separated):
 * {"result":{"ret":0,"code":0,"msg":"ok"},"data":{"name":value,...}}; names it does not hold are
 * left out, and a request that asks for no name is answered ret -1. Every request is kept.
 */
public final class ConfigServer {

    public final List<StubHttp.Exchange> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public ConfigServer() {
        StubHttp.host("api.cast.example").route("/i-tvbin/cfg/get_cfg", this::onGetCfg);
    }

    /** Holds a value (JSON text: an object, a quoted string, true, ...) under a config name. */
    public ConfigServer put(String name, String json) {
        values.put(name, json);
        return this;
    }

    private void onGetCfg(StubHttp.Exchange ex) {
        requests.add(ex);
        String names = ex.params.get("cfg_names");
        if (names == null || names.isEmpty()) {
            ex.reply(200, "{\"result\":{\"ret\":-1,\"code\":-1,\"msg\":\"no cfg_names\"}}");
            return;
        }
        StringBuilder data = new StringBuilder();
        for (String name : names.split("\\+")) {
            String value = values.get(name);
            if (value != null) {
                data.append(data.length() == 0 ? "" : ",").append('"').append(name).append("\":").append(value);
            }
        }
        ex.reply(200, "{\"result\":{\"ret\":0,\"code\":0,\"msg\":\"ok\",\"server_time\":"
                + System.currentTimeMillis() / 1000 + "},\"data\":{" + data + "}}");
    }
}
