/*
 * A voice reply parsed from a transport message. cmd and msg come from the head, state and content
 * from the body, and the prompts from its "prompt" array. toJSONObject and toString render it for
 * callers and logs.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import com.lanvenex.transmissionsdk.api.model.TmReplyMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceReplyMessage {
    public static final String CMD_STATE = "voice_state";
    public static final String CMD_FEEDBACK = "voice_feedback";
    public static final String CMD_SPEECH = "voice_speech";

    public String cmd;
    public String msg;
    public int state;
    public String content;
    public String[] nextPrompt;

    /**
     * A null array gives an empty array, never null. Each entry is read with optString, using an
     * empty string as the fallback.
     */
    private static String[] toStringArray(JSONArray jsonArray) {
        if (jsonArray != null) {
            final int N = jsonArray.length();
            String[] strArray = new String[N];
            for (int i = 0; i < strArray.length; i++) {
                strArray[i] = jsonArray.optString(i, "");
            }
            return strArray;
        }
        return new String[0];
    }

    public static VoiceReplyMessage toVoiceReplyMessage(TmReplyMessage message) {
        VoiceReplyMessage rep = new VoiceReplyMessage();
        rep.cmd = message.head.cmd;
        rep.msg = message.head.msg;
        // optInt and optString fall back to 0 and an empty string when the body lacks these keys,
        // so state and content always get a value.
        rep.state = message.body.optInt("state");
        rep.content = message.body.optString("content");
        rep.nextPrompt = toStringArray(message.getJSONArray("prompt"));
        return rep;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("cmd", cmd);
            json.putOpt("msg", msg);
            // state is always written because it is an int. putOpt skips only null values, so
            // content is written even when it is an empty string.
            json.putOpt("state", state);
            json.putOpt("content", content);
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
        // msg and nextPrompt are left out of the string form.
        return "{cmd=" + cmd
                + " state=" + state
                + " content=" + content + "}";
    }
}
