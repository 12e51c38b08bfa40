/*
 * Sends a "volume" message that carries the level from params' "value" field as "cell". Negative
 * levels are logged and not sent.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class VolumeAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        // optInt returns 0 when "value" is missing or not numeric, so such input sends volume 0
        // instead of being rejected.
        int cell = params.optInt("value");
        if (cell >= 0) {
            TmMessage volume = new TmMessage();
            volume.head.cmd = "volume";
            volume.head.from = "cast";
            volume.put("cell", cell);
            sender.send(volume);
        } else {
            PLog.error("HippyProgressAction", "can't get pos:" + cell);
        }
    }

    @Override
    public String getName() {
        return "volume";
    }
}
