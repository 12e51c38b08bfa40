/*
 * Base for cast command messages: the constructor marks the inherited head as coming from "cast",
 * and toString builds an envelope with a head object and a body made from a Gson dump of the
 * message.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CastBaseMessage extends TmMessage {
    public CastBaseMessage() {
        super();
        head.from = "cast";
    }

    @Override
    public String toString() {
        String result = "{}";

        Gson gson = new Gson();
        // Gson walks the fields of the runtime subclass, so fields such as key or videoInfo end up
        // inside body.
        String jsonretr = gson.toJson(this);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonhead = new JSONObject();
            if(head != null) {
                jsonhead.put("cmd", head.cmd);
                jsonhead.put("id", head.id);
                jsonhead.put("from", head.from);
            }

            jsonObject.put("head", jsonhead);
            if (!TextUtils.isEmpty(jsonretr)) {
                JSONObject jsonbody = new JSONObject(jsonretr);
                jsonObject.put("body", jsonbody);
            }
            result = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finally {
            if (TextUtils.isEmpty(result)) {
                result = "{}";
            }
        }

        return result;
    }
}
