// Stand-in for the maker's transmission SDK (com.lanvenex.transmissionsdk), not the real library.
package com.lanvenex.transmissionsdk.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "head" object of a wire message: {"cmd","id","from"} going out; replies also carry
 * "code" (0 is success) and "msg".
 */
public class TmMessageHead {
    public String cmd;
    public int id;
    public String from;
    public int code;
    public String msg;

    JSONObject toJSONObject() {
        JSONObject head = new JSONObject();
        try {
            head.putOpt("cmd", cmd);
            head.put("id", id);
            head.putOpt("from", from);
        } catch (JSONException ignore) {
        }
        return head;
    }

    static TmMessageHead fromJSONObject(JSONObject json) {
        TmMessageHead head = new TmMessageHead();
        if (json != null) {
            head.cmd = json.optString("cmd", null);
            head.id = json.optInt("id");
            head.from = json.optString("from", null);
            head.code = json.optInt("code");
            head.msg = json.optString("msg", null);
        }
        return head;
    }
}
