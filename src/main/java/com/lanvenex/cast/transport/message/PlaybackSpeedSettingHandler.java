/*
 * Applies the "playback_speed" setting item. It reads the current speed from "cur" and the offered
 * speeds from "list" into a PlaybackSpeedSetting, and passes that to
 * TVStatusManager.setConnectionInfo only when both are present.
 */
package com.lanvenex.cast.transport.message;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.model.PlaybackSpeedSetting;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放速度
 */
public class PlaybackSpeedSettingHandler implements SettingItemHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        PlaybackSpeedSetting status = new PlaybackSpeedSetting();
        status.current = jsonObject.optString("cur");
        JSONArray array = jsonObject.optJSONArray("list");
        // An absent or empty list is logged, and the method returns before anything reaches the
        // status manager.
        if (array == null || array.length() <= 0) {
            PLog.error("ResSettingHandle", "can't find JSONArray");
            return;
        }
        for (int i = 0; i < array.length(); ++i) {
            status.speeds.add(array.optString(i));
        }

        // Both a current value and at least one option are required, so a missing cur with a
        // one-item list is logged as size:1 and dropped.
        if (TextUtils.isEmpty(status.current) || status.speeds.isEmpty()) {
            PLog.error("ResSettingHandle", "can't find res，" + status.current + " size:" + status.speeds.size());
            return;
        }

        TVStatusManager.getInstance().setConnectionInfo(status);
    }

    @Override
    public String getKey() {
        return "playback_speed";
    }
}
