/*
 * Converts the JSON bodies of LAN replies into Volume and VideoInfo objects. parseVideoInfo merges
 * into an existing VideoInfo, so some values carry over from one message to the next.
 */
package com.lanvenex.projection.device.lan;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.common.entity.ClarityInfo;
import com.lanvenex.projection.common.entity.VideoInfo;
import com.lanvenex.projection.common.entity.Volume;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectionParser {
    public static Volume parseVolume(JSONObject jSONObject) {
        Volume volume = new Volume();
        volume.value = jSONObject.optInt("cur");
        volume.max = jSONObject.optInt("max");
        // percent uses integer division and keeps its default when max is 0. For cur 7 and max 15
        // it is 700 / 15 = 46.
        if (volume.max != 0) {
            volume.percent = (volume.value * 100) / volume.max;
        }
        return volume;
    }

    public static VideoInfo parseVideoInfo(JSONObject jSONObject, VideoInfo videoInfo) {
        String clarityValue;
        JSONObject itemObject;
        try {
            if (videoInfo == null) {
                videoInfo = new VideoInfo();
            }
            // optString gives an empty string for a missing key, so cid and vid are always
            // overwritten. cidTitle is replaced only by a non-empty cidName, or else a non-empty
            // cid_title.
            videoInfo.cid = jSONObject.optString("cid");
            videoInfo.vid = jSONObject.optString("vid");
            String cidTitle = jSONObject.optString("cidName");
            if (TextUtils.isEmpty(cidTitle)) {
                cidTitle = jSONObject.optString("cid_title");
            }
            if (!TextUtils.isEmpty(cidTitle)) {
                videoInfo.cidTitle = cidTitle;
            }
            videoInfo.vidTitle = jSONObject.optString("vidName");
            if (TextUtils.isEmpty(videoInfo.vidTitle)) {
                videoInfo.vidTitle = jSONObject.optString("vid_title");
            }
            long position = jSONObject.optLong("pos");
            // optLong gives 0 for a missing key, so an absent pos or duration resets the field to
            // 0. Only negative values leave the old one in place.
            if (position >= 0) {
                videoInfo.offset = position;
            }
            long duration = jSONObject.optLong("duration");
            if (duration >= 0) {
                videoInfo.duration = duration;
            }
            videoInfo.status = jSONObject.optString("state");
            JSONObject defObject = jSONObject.optJSONObject("def");
            String clarityName = defObject.optString("name");
            clarityValue = defObject.optString("value");
            // clarity and clarityList are replaced on every parse. A clarity missing its name or
            // value stays an empty ClarityInfo, and such list items are skipped.
            videoInfo.clarity = new ClarityInfo();
            if (!TextUtils.isEmpty(clarityName) && !TextUtils.isEmpty(clarityValue)) {
                videoInfo.clarity.name = clarityName;
                videoInfo.clarity.value = clarityValue;
            }
            videoInfo.clarityList = new ArrayList<>();
            JSONArray defList = jSONObject.optJSONArray("defList");
            int length = defList.length();
            if (length > 0) {
                videoInfo.clarityList.clear();
                for (int i = 0; i < length; i++) {
                    itemObject = defList.getJSONObject(i);
                    clarityName = itemObject.optString("name");
                    String itemValue = itemObject.optString("value");
                    if (!TextUtils.isEmpty(clarityName) && !TextUtils.isEmpty(itemValue)) {
                        ClarityInfo clarityInfo = new ClarityInfo();
                        clarityInfo.name = clarityName;
                        clarityInfo.value = itemValue;
                        videoInfo.clarityList.add(clarityInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the parse at that point, for example when "def" or "defList" is
            // absent and the object read is null. Fields set before it keep their new values, and
            // the same object is returned.
            MyLog.error("ParseLanReplyData", "parseVideoInfo:" + e.getMessage());
        }
        return videoInfo;
    }
}
