/*
 * Applies the "res" setting item. The current resolution from "cur" and the choices from the "res"
 * array go into a ResolutionSetting, which reaches TVStatusManager.setMediaInfo only when both are
 * present.
 */
package com.lanvenex.cast.transport.message;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.model.ResolutionSetting;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 清晰度
 */
public class ResSettingHandler implements SettingItemHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        ResolutionSetting status = new ResolutionSetting();
        status.current = jsonObject.optString("cur");
        JSONArray array = jsonObject.optJSONArray("res");
        // A missing or empty array ends handling here; it is logged under the same tag as the
        // later check.
        if (array == null || array.length() <= 0) {
            PLog.error("ResSettingHandle", "can't find JSONArray");
            return;
        }
        for (int i = 0; i < array.length(); ++i) {
            status.resolutions.add(array.optString(i));
        }

        // A missing cur with two resolutions, for example, is logged as size:2, and the method
        // returns without updating the manager.
        if (TextUtils.isEmpty(status.current) || status.resolutions.isEmpty()) {
            PLog.error("ResSettingHandle", "can't find res，" + status.current + " size:" + status.resolutions.size());
            return;
        }

        TVStatusManager.getInstance().setMediaInfo(status);
    }

    @Override
    public String getKey() {
        return "res";
    }
}
