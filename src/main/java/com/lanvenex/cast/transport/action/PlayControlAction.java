/*
 * Base for actions that send only a bare play-control state. execute builds a message with the
 * state from getState and an empty video info, and subclasses supply just the name and the state.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayControlMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;

import org.json.JSONObject;

public abstract class PlayControlAction implements ActionHandler {

    @Override
    public void execute(JSONObject params, MessageSender sender) {
        if (sender == null) {
            PLog.error("PlayControlAction", "sendPhoneMsg is null");
            return;
        }
        {
            CastPlayControlMessage msg = new CastPlayControlMessage();
            msg.state = getState();
            msg.videoInfo = new ProjectionVideoInfo();
            sender.send(msg);
        }
    }

    /**
     * Value written to the message's state field, for example "stop" in ExitPlayAction.
     */
    protected abstract String getState();
}
