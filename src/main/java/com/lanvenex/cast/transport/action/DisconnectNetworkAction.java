/*
 * Asks the peer to drop its network through a "setting" message with item "disconnect_network",
 * then marks the device as disconnected locally.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.transport.wan.DeviceManager;
import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class DisconnectNetworkAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        {
            TmMessage control = new TmMessage();
            control.head.cmd = "setting";
            control.head.from = "cast";
            control.put("item", "disconnect_network");
            sender.send(control);
        }
        // Runs after send whatever send returns, so local state is cleared even if the message did
        // not go out.
        DeviceManager.getInstance().onDeviceDisconnected();
    }

    @Override
    public String getName() {
        return "disconnect_network";
    }
}
