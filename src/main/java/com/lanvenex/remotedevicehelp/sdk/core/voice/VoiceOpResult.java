/*
 * Holds the result of a voice operation as a type, code, message and optional prompt list. create
 * builds one from a locally chosen error code, and toVoiceOpResult fills one from a transport
 * reply. toJSONObject and toString render it for callers and logs.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceOpResult {
    public int type;
    public int code;
    public String msg;
    public String[] nextPrompt;

    public static VoiceOpResult create(int type, int errCode, String errMsg) {
        VoiceOpResult result = new VoiceOpResult();
        result.type = type;
        result.code = errCode;
        result.msg = errMsg;
        return result;
    }

    /**
     * A null array gives an empty array, never null. Each entry is read with optString, using an
     * empty string as the fallback.
     */
    private static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            final int N = jsonArray.length();
            String[] strArray = new String[N];
            for (int i = 0; i < N; i++) {
                strArray[i] = jsonArray.optString(i, "");
            }
            return strArray;
        }
        return new String[0];
    }

    public static VoiceOpResult toVoiceOpResult(int type, TmReplyMessage message) {
        VoiceOpResult rep = new VoiceOpResult();
        rep.type = type;
        // code and msg come from the reply head, and the prompts come from its "prompt" array.
        rep.code = message.head.code;
        rep.msg = message.head.msg;
        rep.nextPrompt = toStringArray(message.getJSONArray("prompt"));
        return rep;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", type);
            json.putOpt("code", code);
            json.putOpt("msg", msg);
            // putOpt skips null values, so a null msg leaves out its key. An empty or null prompt
            // list leaves out nextPrompt.
            if (nextPrompt != null && nextPrompt.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String prompt : nextPrompt) {
                    jsonArray.put(prompt);
                }
                json.putOpt("nextPrompt", jsonArray);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        // nextPrompt is left out of the string form.
        return "{type=" + type
                + " code=" + code
                + " msg=" + msg + "}";
    }
}
