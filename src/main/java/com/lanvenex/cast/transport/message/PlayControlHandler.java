/*
 * Turns a "play_control" message into a PlayerStatus and hands it to
 * TVStatusManager.updatePlayState. parseStatus is protected so that subclasses such as
 * PosSyncHandler can reuse the same field mapping and change only what happens to the result. When
 * the def or defList objects are absent, the handler logs an error and keeps the OptionList
 * defaults.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.model.NameValue;
import com.lanvenex.cast.transport.model.PlayerStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放状态同步
 */
public class PlayControlHandler implements TvMessageHandler {

    @Override
    public void handle(JSONObject jsonObject) {
        PlayerStatus status = parseStatus(jsonObject);
        TVStatusManager.getInstance().updatePlayState(status);
    }

    /**
     * Builds a new PlayerStatus on every call, so nothing carries over between messages; missing
     * scalar keys fall back to empty strings or 0 through optString and optInt.
     */
    protected PlayerStatus parseStatus(JSONObject jsonObject) {
        PlayerStatus status = new PlayerStatus();
        status.status = jsonObject.optString("state");
        // isPlay is set to 1 for every parsed message, whatever the state string says.
        status.isPlay = 1;
        status.videoInfo.vidTitle = jsonObject.optString("vid_title");
        status.videoInfo.vid = jsonObject.optString("vid");
        status.videoInfo.cidTitle = jsonObject.optString("cid_title");
        status.videoInfo.cid = jsonObject.optString("cid");
        // pos and duration are read as int and widened into the long curPos and maxPos fields.
        status.videoInfo.curPos = jsonObject.optInt("pos");
        status.videoInfo.maxPos = jsonObject.optInt("duration");
        status.videoInfo.startTime = jsonObject.optInt("start_time");
        status.videoInfo.endTime = jsonObject.optInt("end_time");

        JSONObject def = jsonObject.optJSONObject("def");
        if (def != null) {
            status.videoInfo.definition.current.name = def.optString("name");
            status.videoInfo.definition.current.value = def.optString("value");
        } else {
            PLog.error("TvMessagePlayStatus", "can't find def");
        }

        JSONArray defList = jsonObject.optJSONArray("defList");
        if (defList != null) {
            // Options keep the array's order, so a defList holding entries named a and b gives
            // options a then b.
            status.videoInfo.definition.options.clear();
            for (int i = 0; i < defList.length(); ++i) {
                // Each element is expected to be a JSON object, and its name and value fall back
                // to empty strings when missing.
                JSONObject jo = defList.optJSONObject(i);
                NameValue nv = new NameValue();
                nv.name = jo.optString("name");
                nv.value = jo.optString("value");
                status.videoInfo.definition.options.add(nv);
            }
        } else {
            PLog.error("TvMessagePlayStatus", "can't find defList");
        }
        return status;
    }

    @Override
    public String getType() {
        return "play_control";
    }
}
