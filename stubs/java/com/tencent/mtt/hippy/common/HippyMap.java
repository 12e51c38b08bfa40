package com.tencent.mtt.hippy.common;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Hippy fork's HippyMap, not the real library: the key/value payload passed
 * between native code and the page. toString writes it as JSON, as the bridge would.
 */
public class HippyMap {
    private final Map<String, Object> datas = new LinkedHashMap<>();

    public void pushString(String key, String value) {
        datas.put(key, value);
    }

    public void pushInt(String key, int value) {
        datas.put(key, value);
    }

    public void pushLong(String key, long value) {
        datas.put(key, value);
    }

    public void pushBoolean(String key, boolean value) {
        datas.put(key, value);
    }

    public void pushMap(String key, HippyMap value) {
        datas.put(key, value);
    }

    public void pushArray(String key, HippyArray value) {
        datas.put(key, value);
    }

    public void pushObject(String key, Object value) {
        datas.put(key, value);
    }

    /**
     * The fork's addition: a MetaData value, sent as its own JSON.
     */
    public void pushMeta(String key, MetaData value) {
        datas.put(key, value);
    }

    /**
     * The fork's addition: copies every entry of another map into this one (putAll).
     */
    public void from(HippyMap other) {
        if (other != null) {
            datas.putAll(other.datas);
        }
    }

    public Object get(String key) {
        return datas.get(key);
    }

    public Set<String> keySet() {
        return datas.keySet();
    }

    public int size() {
        return datas.size();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : datas.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(JSONObject.quote(entry.getKey())).append(':');
            appendJson(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    static void appendJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof HippyMap || value instanceof HippyArray) {
            sb.append(value);
        } else if (value instanceof MetaData) {
            sb.append(((MetaData) value).toJson());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else {
            sb.append(JSONObject.quote(String.valueOf(value)));
        }
    }
}
