/*
 * Sends a position command, named by getCommand ("seek_to" here), with the position taken from
 * params. Subclasses keep this execute and change only the action name and the command.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class CurPosAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        // A missing or non-numeric "pos" reads as -1 and is rejected along with negatives; 0 seeks
        // to the start.
        int pos = params.optInt("pos", -1);
        if (pos >= 0) {
            TmMessage control = new TmMessage();
            control.head.cmd = getCommand();
            control.head.from = "cast";
            control.put("pos", pos);
            sender.send(control);
        } else {
            PLog.error("HippyProgressAction", "can't get pos:" + pos);
        }
    }

    @Override
    public String getName() {
        return "cur_pos";
    }

    /**
     * Subclasses override this to reuse execute's position check and message shape under another
     * head command.
     */
    protected String getCommand() {
        return "seek_to";
    }
}
