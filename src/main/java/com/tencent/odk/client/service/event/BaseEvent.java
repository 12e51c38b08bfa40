/*
 * Base of every event kind. Each event takes a process-wide sequence number and a timestamp when
 * it is created. toJson writes the common fields and then calls the subclass's fillJson for its
 * own. toJsonObject is a shared helper that turns a map into a flat JSON object of strings.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.device.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Fields every reported event carries; each kind adds its own in fillJson. Events are JSON
 * objects, sent as one JSON array per request.
 */
abstract class BaseEvent {
    /**
     * Shared by all event kinds in the process, so indices are unique and rise across types.
     */
    private static final AtomicLong sequence = new AtomicLong(0);

    protected final Context context;
    private final long eventIndex;
    private final long timestamp;

    BaseEvent(Context context) {
        this.context = context;
        // Taken at construction, so the index follows creation order, not sending order.
        this.eventIndex = sequence.incrementAndGet();
        // Whole seconds since the epoch, written as "ts".
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    /**
     * The event kind, sent as "et".
     */
    abstract int getEventType();

    abstract void fillJson(JSONObject json) throws JSONException;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ky", CommonParams.getAppKey(context));
        json.put("et", getEventType());
        json.put("idx", eventIndex);
        json.put("ts", timestamp);
        json.put("mid", CommonParams.getOmgId(context));
        json.put("ui", CommonParams.getUi(context));
        json.put("ch", CommonParams.getChannel(context));
        json.put("av", CommonParams.getAppVersion(context));
        // Fixed SDK version string sent with every event.
        json.put("sv", "5.1.9.020");
        // Runs after the common fields, so a subclass writing one of the same keys overwrites it.
        fillJson(json);
        return json;
    }

    public String toJsonString() {
        try {
            // Wraps the checked JSONException so callers can build strings without a try block.
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException("event to json", e);
        }
    }

    /**
     * Process-wide sequence number of the event, from 1.
     */
    public long getEventIndex() {
        return eventIndex;
    }

    /**
     * Null keys are skipped, null values become "", and every value is turned into a string. For
     * example, {1=null, a=2} becomes {"1":"","a":"2"}, and a null map gives {}.
     */
    static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
        JSONObject kv = new JSONObject();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (entry.getKey() != null) {
                    kv.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
                }
            }
        }
        return kv;
    }
}
