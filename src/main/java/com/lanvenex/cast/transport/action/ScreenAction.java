/*
 * Sends a "setting" message with item "screen" that carries the caller's params unchanged under
 * "params", without checking any of their fields.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class ScreenAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        {
            TmMessage control = new TmMessage();
            control.head.cmd = "setting";
            control.head.from = "cast";
            control.put("item", "screen");
            control.put("params", params);
            sender.send(control);
        }
    }

    @Override
    public String getName() {
        return "screen";
    }
}
