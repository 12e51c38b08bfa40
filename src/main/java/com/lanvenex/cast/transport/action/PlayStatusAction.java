/*
 * Relays a player status string from params as the state of a play-control message with an empty
 * video info.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayControlMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;

import org.json.JSONObject;

public class PlayStatusAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        {
            CastPlayControlMessage msg = new CastPlayControlMessage();
            // A missing "status" key gives an empty string, and that empty string is still sent as
            // the state.
            msg.state = params.optString("status");
            msg.videoInfo = new ProjectionVideoInfo();

            // The message is built before the sender check, so a null sender only logs, and the
            // message is dropped.
            if (sender != null) {
                sender.send(msg);
            } else {
                PLog.error("HippyPlayStatus", "sendPhoneMsg is null" );
            }
        }
    }

    @Override
    public String getName() {
        return "play_status";
    }
}
