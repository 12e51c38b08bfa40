/*
 * Turns a definition-switch request into a play-control message with state "switch_def", carrying
 * the chosen definition's name and value from params, and hands it to the sender. Null params or a
 * null sender are logged and nothing is sent.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayControlMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionPlayDef;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;

import org.json.JSONObject;

public class CurDefAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        if (params == null) {
            PLog.error("HippyCurDefAction", "value is empty");
            return;
        }

        if (sender == null) {
            PLog.error("PlayControlAction", "sendPhoneMsg is null");
            return;
        }

        {
            CastPlayControlMessage msg = new CastPlayControlMessage();
            msg.state = "switch_def";
            msg.videoInfo = new ProjectionVideoInfo();
            msg.videoInfo.def = new ProjectionPlayDef();
            // optString gives an empty string, not null, when "name" or "value" is absent, so the
            // message is still sent with empty fields.
            msg.videoInfo.def.name = params.optString("name");
            msg.videoInfo.def.value = params.optString("value");
            sender.send(msg);
        }
    }

    @Override
    public String getName() {
        return "cur_def";
    }
}
