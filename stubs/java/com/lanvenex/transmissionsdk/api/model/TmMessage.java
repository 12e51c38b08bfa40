// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A message to a device. On the wire it is one JSON object {"head":{...},"body":{...}};
 * toString gives that text. Each message gets the next id, so replies can be matched.
 */
public class TmMessage {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public TmMessageHead head;
    /**
     * transient: subclasses that serialize themselves with Gson build their body from their own
     * fields.
     */
    public transient JSONObject body;

    public TmMessage() {
        head = new TmMessageHead();
        head.id = nextId.getAndIncrement();
        body = new JSONObject();
    }

    /**
     * Sets a body field; a null value removes it.
     */
    public void put(String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // only a null key or a non-finite number gets here; the field is left out
        }
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("head", head != null ? head.toJSONObject() : new JSONObject());
            json.put("body", body != null ? body : new JSONObject());
        } catch (JSONException ignore) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
