/*
 * Applies the "screen" setting item by passing its string value to TVStatusManager.setSessionId.
 */
package com.lanvenex.cast.transport.message;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.TVStatusManager;

import org.json.JSONObject;

/**
 * 画面尺寸
 */
public class ScreenSettingHandler implements SettingItemHandler {
    @Override
    public void handle(JSONObject jsonObject) {
        String s = jsonObject.optString("screen");
        // TextUtils.isEmpty catches both a missing key and an empty value, so the manager is never
        // called with blank text.
        if (TextUtils.isEmpty(s)) {
            PLog.error("ScreenSettingHandle", "can't find screen");
            return;
        }

        TVStatusManager.getInstance().setSessionId(s);
    }

    @Override
    public String getKey() {
        return "screen";
    }
}
