/*
 * Applies the "jump_head" setting item by passing its integer value to
 * TVStatusManager.setSessionState.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.transport.TVStatusManager;

import org.json.JSONObject;

/**
 * 跳过片头片尾
 */
public class JumpHeadSettingHandler implements SettingItemHandler {
    @Override
    public void handle(JSONObject jsonObject) {
        // optInt yields 0 when the key is absent or not numeric.
        TVStatusManager.getInstance().setSessionState(jsonObject.optInt("jump_head"));
    }

    @Override
    public String getKey() {
        return "jump_head";
    }
}
