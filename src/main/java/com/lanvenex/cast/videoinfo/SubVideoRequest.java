/*
 * Builds the single-video-info API call and parses its JSON reply into a VideoSectionList.
 * addParams sends the constructor values together with fixed hv, batch and format parameters.
 * parseBody returns null when the result is missing or failing, or when the data array is empty.
 * Otherwise it makes one VideoSection per data element, adding the optional extend_field type and
 * bottom tags.
 */
package com.lanvenex.cast.videoinfo;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.business.record.model.BottomTag;
import com.lanvenex.cast.business.video.model.VideoSection;
import com.lanvenex.cast.business.video.model.VideoSectionList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubVideoRequest extends ApiRequest<VideoSectionList> {
    /**
     * Maximum number of ids per request; SingleVideoInfoManager splits its lists into pages of
     * this size.
     */
    public static final int SUB_VIDEO_REQUEST_ITEM_MAX_NUM = 32;

    private String cid;
    private int scene;
    private String vids;
    private String subScene;
    private String extendField;
    private String reqFrom;

    public SubVideoRequest(String cid, String vids, int scene,
                           String subScene, String extendField, String reqFrom) {
        this.cid = cid;
        this.vids = vids;
        this.scene = scene;
        this.subScene = subScene;
        this.extendField = extendField;
        this.reqFrom = reqFrom;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        // hv=1, batch=1 and format=json are sent on every call; the other parameters are the
        // constructor values as given.
        params.put("hv", 1);
        params.put("cid", cid);
        params.put("vids", vids);
        params.put("batch", 1);
        params.put("format", "json");
        params.put("scene", scene);
        params.put("sub_scene", subScene);
        params.put("reqFrom", reqFrom);
        params.put("extend_field", extendField);
    }

    @Override
    protected String getEndpoint() {
        return "/i-tvbin/qtv_video/video_info/get_single_video_info";
    }

    @Override
    protected VideoSectionList parseBody(String data) {
        PLog.info("SubVideoRequest", "parse SubVideoData:" + data);
        VideoSectionList sectionList = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonData = new JSONObject(data);
                //parse result
                JSONObject jsonResult = jsonData.optJSONObject("result");
                // Unlike the cover request, a missing result object counts as a failure here.
                if (jsonResult == null || jsonResult.optInt("ret") != 0) {
                    PLog.error("SubVideoRequest", "result is empty or return fail");
                    return null;
                }
                //parse data
                JSONArray jsArrData = jsonData.optJSONArray("data");
                // An empty or missing data array returns null rather than an empty list.
                if (jsArrData == null || jsArrData.length() == 0) {
                    PLog.error("SubVideoRequest", "data is empty");
                    return null;
                }
                sectionList = new VideoSectionList();
                sectionList.sections = new ArrayList<>();
                for (int i = 0; i < jsArrData.length(); i++) {
                    VideoSection section = new VideoSection();
                    JSONObject object = jsArrData.optJSONObject(i);
                    section.vid = object.optString("vid");
                    section.picUrl = object.optString("pic_url");
                    section.title = object.optString("title");
                    JSONArray stBottomTags = object.optJSONArray("stBottomTags");
                    JSONObject extend_field = object.optJSONObject("extend_field");
                    // extendFields is created only when extend_field exists, and only its
                    // type.intval is copied into it.
                    if (extend_field != null) {
                        section.extendFields = new HashMap<>();
                        JSONObject typeObject = extend_field.optJSONObject("type");
                        if (typeObject != null) {
                            section.extendFields.put("type", typeObject.optInt("intval"));
                        }
                    }
                    // bottomTags stays unset when stBottomTags is missing or empty. Each tag's
                    // text, type and style are read from the strPicUrl, height and width keys.
                    if (stBottomTags != null && stBottomTags.length() > 0) {
                        section.bottomTags = new ArrayList<>();
                        for (int j = 0; j < stBottomTags.length(); j++) {
                            JSONObject tag = stBottomTags.optJSONObject(j);
                            BottomTag bottomTag = new BottomTag();
                            bottomTag.text = tag.optString("strPicUrl");
                            bottomTag.type = tag.optInt("height");
                            bottomTag.style = tag.optInt("width");
                            section.bottomTags.add(bottomTag);
                        }
                    }
                    sectionList.sections.add(section);
                }
            } catch (JSONException e) {
                // After a JSONException the method returns whatever sectionList holds at that
                // point, which may be null or partly filled.
                e.printStackTrace();
            }
        }
        PLog.info("SubVideoRequest", "parse SubVideoData end ============");
        return sectionList;
    }
}
