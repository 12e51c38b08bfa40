/*
 * Builds the form fields and JSON body of a view history cloud request, and turns reply JSON into
 * VideoInfo objects. buildParams wraps the items as RecordBundle values and calls
 * buildRecordParams, which adds account and device fields plus the reqjson text from
 * buildRequestJson. buildRequestJson unwraps the items again and calls buildHistoryJson for
 * history request types. parseVideoInfo, helped by trimScore and the two tag parsers, reads one
 * viewInfo element of a reply.
 */
package com.lanvenex.cast.business.record.history.request;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.business.record.cloud.operate.CloudOperateType;
import com.lanvenex.cast.business.record.cloud.operate.CloudRequestType;
import com.lanvenex.cast.business.record.model.RecordBundle;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.utils.RecordCommonUtils;
import com.lanvenex.cast.business.video.model.OttTagImage;
import com.lanvenex.cast.business.video.model.SquareTag;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDataWrapper {
    public static String buildHistoryJson(ArrayList<VideoInfo> videos, CloudRequestType requestType, int pageId) {
        JSONObject jsonObject = new JSONObject();
        try {
            // cmd comes from the request type. The other top-level fields are fixed, apart from
            // appVer and pageid.
            jsonObject.put("cmd", requestType.getHistoryCmd());
            jsonObject.put("ostype", 8);
            jsonObject.put("appVer", PackageUtils.getAppVersionName(AppContext.getContext()));
            jsonObject.put("pageid", pageId);
            // pageid is the page passed in, which is 0 on the add, delete and clean paths.
            jsonObject.put("pagenum", 300);
            jsonObject.put("timeStamp", 0);
            jsonObject.put("all", 1);
            // When videos is null, the viewInfo key is left out.
            if (videos != null) {
                JSONArray arrayObject = new JSONArray();
                for (VideoInfo videoInfo : videos) {
                    JSONObject valuesObject = new JSONObject();
                    valuesObject.put("columnid", videoInfo.columnid);
                    valuesObject.put("cid", videoInfo.c_cover_id);
                    valuesObject.put("vid", videoInfo.v_vid);
                    valuesObject.put("pid", videoInfo.pid);
                    valuesObject.put("strTime", videoInfo.v_time);
                    // viewTime is written as a string, while strTime carries v_time as it is.
                    valuesObject.put("viewTime", String.valueOf(videoInfo.viewTime));
                    valuesObject.put("iHD", videoInfo.iHD);
                    arrayObject.put(valuesObject);
                }
                jsonObject.put("viewInfo", arrayObject);
            }
        } catch (JSONException e) {
            PLog.error("CloudDataWrapper", "historyReqToJson JSONException : " + e.getMessage());
        }
        return jsonObject.toString();
    }

    public static String buildRequestJson(ArrayList<RecordBundle> records, CloudRequestType requestType, int pageId, boolean isStar, boolean isFollow) {
        String json = "";
        // Only history operate types build a body; any other type yields the empty string.
        if (requestType.getOperateType() == CloudOperateType.CLOUD_REQUEST_HISTORY) {
            ArrayList<VideoInfo> historyItems = RecordCommonUtils.unwrapRecords(records, VideoInfo.class);
            json = buildHistoryJson(historyItems, requestType, pageId);
        }
        PLog.debug("CloudDataWrapper", "reqToJson = " + json);
        return json;
    }

    public static ArrayList<SquareTag> parseSquareTags(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        ArrayList<SquareTag> result = new ArrayList<>();
        // A missing square_imgtag array gives an empty list; null comes back only for a null
        // object.
        JSONArray jsonArray = jsonObj.optJSONArray("square_imgtag");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SquareTag tag = new SquareTag();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Each element is read as an object; width and height default to 0 and the picture
                // URL to an empty string.
                tag.width = jsonObject.optInt("width");
                tag.height = jsonObject.optInt("height");
                tag.strPicUrl = jsonObject.optString("param");
                result.add(tag);
            }
        }
        return result;
    }

    public static ArrayList<OttTagImage> parseOttTags(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        ArrayList<OttTagImage> result = new ArrayList<>();
        JSONArray jsonArray = jsonObj.optJSONArray("ott_imgtag");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                OttTagImage imgTag = new OttTagImage();
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                imgTag.tagImageTyp = jsonObject.optInt("position");
                imgTag.width = jsonObject.optInt("width");
                imgTag.height = jsonObject.optInt("height");
                imgTag.strPicUrl = jsonObject.optString("picUrl");
                result.add(imgTag);
            }
        }
        return result;
    }

    /**
     * Makes a score show one digit after the dot by cutting, not rounding. For example, 8 becomes
     * 8.0, 8.56 (dot at 1, and 1 < 2) becomes 8.5, and 8.5 stays the same. A trailing dot, as in
     * 8., is left alone, and null or empty input is returned unchanged.
     */
    public static String trimScore(String score) {
        if (!TextUtils.isEmpty(score)) {
            int dotIndex = score.indexOf(".");
            if (dotIndex < 0) {
                score = score + ".0";
            } else if (dotIndex < score.length() - 2) {
                score = score.substring(0, dotIndex + 2);
            }
        }
        return score;
    }

    /**
     * Missing string keys come back as empty strings and missing numbers as 0, so a partial object
     * still gives a VideoInfo. Only a null object yields null.
     */
    public static VideoInfo parseVideoInfo(JSONObject jsonOnj) {
        if (jsonOnj == null) {
            return null;
        }
        String cover_id = jsonOnj.optString("c_cover_id");
        String vid = jsonOnj.optString("v_vid");
        VideoInfo info = new VideoInfo(cover_id, vid);
        info.columnid = jsonOnj.optString("columnid");
        info.c_title = jsonOnj.optString("c_title");
        info.c_second_title = jsonOnj.optString("c_second_title");
        info.tv_imgtag = jsonOnj.optString("tv_imgtag");
        info.c_ep_num = jsonOnj.optString("c_ep_num");
        info.c_publish_date = jsonOnj.optString("c_publish_date");
        info.c_pic3_url = jsonOnj.optString("c_pic3_url");
        info.c_pic_url = jsonOnj.optString("c_pic_url");
        info.c_type = jsonOnj.optString("c_type");
        info.v_title = jsonOnj.optString("v_title");
        info.v_imgtag = jsonOnj.optString("v_imgtag");
        info.v_tl = jsonOnj.optString("v_tl");
        info.v_time = jsonOnj.optString("v_time");
        info.viewTime = jsonOnj.optInt("viewTime");
        info.c_episode = jsonOnj.optString("c_episode");
        info.c_timelong = jsonOnj.optString("c_timelong");
        info.matchid = jsonOnj.optString("matchid");
        info.competitionid = jsonOnj.optString("competitionid");
        info.cateid = jsonOnj.optString("cateid");
        info.episode_updated = jsonOnj.optString("episode_updated");
        info.pid = jsonOnj.optString("pid");
        info.score = trimScore(jsonOnj.optString("score"));
        info.squareTags = parseSquareTags(jsonOnj);
        info.ottTags = parseOttTags(jsonOnj);
        info.head_time = jsonOnj.optInt("head_time");
        info.tail_time = jsonOnj.optInt("tail_time");
        info.drm = jsonOnj.optInt("drm");
        info.positive_trailer = jsonOnj.optInt("positive_trailer");
        return info;
    }

    /**
     * isStar and isFollow are only passed on to buildRequestJson. The map always holds five
     * entries, and reqjson may be empty for a non-history type.
     */
    public static Map<String, String> buildRecordParams(ArrayList<RecordBundle> videos, CloudRequestType requestType, int pageId, boolean isStar, boolean isFollow) {
        Map<String, String> param = new HashMap<>();
        param.put("oauth_consumer_key", AccountManager.getInstance().getAppId());
        param.put("pf", "qzone");
        param.put("platform", String.valueOf(8));
        param.put("guid", GuidManager.getInstance().getGuid());
        String reqJson = buildRequestJson(videos, requestType, pageId, isStar, isFollow);
        param.put("reqjson", reqJson);
        return param;
    }

    public static Map<String, String> buildParams(ArrayList<VideoInfo> videos, CloudRequestType requestType, int pageId) {
        // Both flags are false on this path.
        return buildRecordParams(RecordCommonUtils.wrapRecords(videos), requestType, pageId, false, false);
    }
}
