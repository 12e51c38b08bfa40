// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message from a device, parsed from the wire JSON {"head":{"cmd","id","from","code","msg"},
 * "body":{...}}. head and body are never null on a built reply.
 */
public class TmReplyMessage {
    public TmMessageHead head;
    public JSONObject body;

    public TmReplyMessage() {
        head = new TmMessageHead();
        body = new JSONObject();
    }

    /**
     * Returns null when the text is not a JSON object.
     */
    public static TmReplyMessage build(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            TmReplyMessage reply = new TmReplyMessage();
            reply.head = TmMessageHead.fromJSONObject(json.optJSONObject("head"));
            JSONObject body = json.optJSONObject("body");
            if (body != null) {
                reply.body = body;
            }
            return reply;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The body array under name, or null when there is none.
     */
    public JSONArray getJSONArray(String name) {
        return body.optJSONArray(name);
    }

    public int getInt(String name, int defaultValue) {
        return body.optInt(name, defaultValue);
    }

    /**
     * The body string under name, or "" when there is none.
     */
    public String getString(String name) {
        return body.optString(name);
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject h = head.toJSONObject();
            h.put("code", head.code);
            h.putOpt("msg", head.msg);
            json.put("head", h);
            json.put("body", body);
        } catch (JSONException ignore) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
