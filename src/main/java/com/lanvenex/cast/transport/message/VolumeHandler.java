/*
 * Handles "volume" messages by copying the current and maximum volume into a VolumeInfo and
 * passing it to TVStatusManager.setPlayerInfo.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.model.VolumeInfo;

import org.json.JSONObject;

/**
 * 音量变化时的消息中转
 */
public class VolumeHandler implements TvMessageHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        VolumeInfo status = new VolumeInfo();
        // optInt turns missing keys into 0, which replaces the VolumeInfo defaults of 1 and 15.
        status.current = jsonObject.optInt("cur");
        status.maximum = jsonObject.optInt("max");
        TVStatusManager.getInstance().setPlayerInfo(status);
    }

    @Override
    public String getType() {
        return "volume";
    }
}
