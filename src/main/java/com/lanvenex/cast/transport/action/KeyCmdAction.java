/*
 * Forwards a key command by using the incoming params object itself as the body of a "key_cmd"
 * message, so the receiver gets the caller's JSON as it is.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class KeyCmdAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        {
            TmMessage keyCommand = new TmMessage();
            keyCommand.head.cmd = "key_cmd";
            keyCommand.head.from = "cast";
            keyCommand.body = params;
            sender.send(keyCommand);
        }
    }

    @Override
    public String getName() {
        return "key_cmd";
    }
}
