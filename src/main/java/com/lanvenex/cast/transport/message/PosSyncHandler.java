/*
 * Handles "pos_sync" messages using PlayControlHandler's parsing, but forces the status to "play"
 * and sends it through TVStatusManager.dispatchTvStatus instead of updatePlayState.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.model.PlayerStatus;

import org.json.JSONObject;

public class PosSyncHandler extends PlayControlHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        PlayerStatus status = parseStatus(jsonObject);
        // Overwrites whatever state the message carried, so a position sync always reports play.
        status.status = "play";
        TVStatusManager.getInstance().dispatchTvStatus(status);
    }

    @Override
    public String getType() {
        return "pos_sync";
    }
}
