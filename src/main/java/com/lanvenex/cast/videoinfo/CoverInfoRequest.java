/*
 * Builds the cover-info API call for a set of cover ids and requested fields, and turns its JSON
 * reply into VideoInfo2 objects. addParams joins both lists with commas into the cid_list and
 * field_list parameters. parseBody walks the reply's data array and passes each element to
 * parseCoverInfo. parseCoverInfo fills the basic fields and tag lists from base_info and the
 * requested extra fields from other_info. Extra fields are read through ActionValue wrappers and
 * copied only when their value type is the string type.
 */
package com.lanvenex.cast.videoinfo;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.business.video.model.ActionValue;
import com.lanvenex.cast.business.video.model.OttTagImage;
import com.lanvenex.cast.business.video.model.SquareTag;
import com.lanvenex.cast.business.video.model.VideoInfo2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CoverInfoRequest extends ApiRequest<ArrayList<VideoInfo2>> {
    private List<String> cidList;
    private List<String> fieldList;

    CoverInfoRequest(List<String> cidList, List<String> fieldList) {
        this.cidList = cidList;
        this.fieldList = fieldList;
    }

    @Override
    protected void addParams(Map<String, Object> params) {
        params.put("format", "json");

        // Joins ids with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c". A
        // null list still sends cid_list, as an empty string.
        StringBuilder result = new StringBuilder();
        if (cidList != null) {
            for (int i = 0; i < cidList.size(); i++) {
                result.append(cidList.get(i));
                if (i < cidList.size() - 1) {
                    result.append(",");
                }
            }
        }
        params.put("cid_list", result.toString());

        // Joins the field names the same way, so ["episode_updated","second_title"] becomes
        // "episode_updated,second_title".
        StringBuilder result2 = new StringBuilder();
        if (fieldList != null) {
            for (int i = 0; i < fieldList.size(); i++) {
                result2.append(fieldList.get(i));
                if (i < fieldList.size() - 1) {
                    result2.append(",");
                }
            }
        }
        params.put("field_list", result2.toString());
    }

    /**
     * Maps one ott_tags entry; missing keys fall back to optString's empty string and optInt's 0.
     * It returns null only for a null object, and the caller skips null.
     */
    private OttTagImage parseOttTagImage(JSONObject data) {
        if (data == null) {
            return null;
        }
        OttTagImage ottTagImage = new OttTagImage();
        ottTagImage.strPicUrl = data.optString("picUrl");
        ottTagImage.tagImageTyp = data.optInt("tagPos");
        ottTagImage.height = data.optInt("height");
        ottTagImage.width = data.optInt("width");
        return ottTagImage;
    }

    /**
     * Maps one square_tags entry the same way as an ott tag but without a tag position.
     */
    private SquareTag parseSquareTag(JSONObject data) {
        if (data == null) {
            return null;
        }
        SquareTag squareTag = new SquareTag();
        squareTag.strPicUrl = data.optString("picUrl");
        squareTag.height = data.optInt("height");
        squareTag.width = data.optInt("width");
        return squareTag;
    }

    /**
     * Starts with the null value type, so a missing object yields a wrapper that fails every
     * VT_STRING check in parseCoverInfo. When the object is present, valueType overwrites that
     * initial type and each value falls back to 0, false or an empty string.
     */
    private static ActionValue parseActionValue(JSONObject jsonObject) {
        ActionValue actionValue = new ActionValue();
        actionValue.setIntVal(ActionValue.ValueType.VT_NULL.ordinal());
        if (jsonObject != null) {
            int intVal = jsonObject.optInt("valueType", 0);
            long longVal = jsonObject.optLong("intVal", 0);
            double doubleVal = jsonObject.optDouble("floatVal", 0);
            String strVal = jsonObject.optString("strVal");
            boolean boolVal = jsonObject.optBoolean("boolVal", false);
            actionValue.setIntVal(intVal);
            actionValue.setLongVal(longVal);
            actionValue.setBoolVal(boolVal);
            actionValue.setDoubleVal(doubleVal);
            actionValue.setStrVal(strVal);
        }

        return actionValue;
    }

    /**
     * Returns null when base_info is absent, even if other_info is present, so parseBody drops
     * such elements.
     */
    private VideoInfo2 parseCoverInfo(JSONObject coverData) {
        if (coverData == null) {
            return null;
        }
        VideoInfo2 videoInfo2 = null;
        JSONObject basicInfo = coverData.optJSONObject("base_info");
        if (basicInfo != null) {
            videoInfo2 = new VideoInfo2();
            videoInfo2.coverId = basicInfo.optString("cover_id");
            videoInfo2.title = basicInfo.optString("title");
            videoInfo2.type = basicInfo.optInt("type");
            videoInfo2.desc = basicInfo.optString("desc");
            videoInfo2.score = basicInfo.optInt("score");

            //  tags
            videoInfo2.ottTags = new ArrayList<OttTagImage>();
            // Once base_info exists, both tag lists are non-null and simply stay empty when their
            // array is missing. Entries that are not objects come back null from optJSONObject and
            // are skipped.
            JSONArray ottTagsData = basicInfo.optJSONArray("ott_tags");
            if (ottTagsData != null) {
                for (int i = 0; i < ottTagsData.length(); i++) {
                    JSONObject tagJSON = ottTagsData.optJSONObject(i);
                    OttTagImage tag = parseOttTagImage(tagJSON);
                    if (tag != null) {
                        videoInfo2.ottTags.add(tag);
                    }
                }
            }

            //  square tags
            videoInfo2.squareTags = new ArrayList<SquareTag>();
            JSONArray squareTagsJSON = basicInfo.optJSONArray("square_tags");
            if (squareTagsJSON != null) {
                for (int i = 0; i < squareTagsJSON.length(); i++) {
                    JSONObject squareTagJSON = squareTagsJSON.optJSONObject(i);
                    SquareTag tag = parseSquareTag(squareTagJSON);
                    if (tag != null) {
                        videoInfo2.squareTags.add(tag);
                    }
                }
            }
        }

        //  other info.
        if (videoInfo2 != null) {
            // other_info is read only after a VideoInfo2 has been built from base_info; each
            // requested field is a nested object parsed as an ActionValue.
            JSONObject otherInfo = coverData.optJSONObject("other_info");
            if (otherInfo != null) {
                ActionValue actionValue = parseActionValue(otherInfo.optJSONObject("episode_updated"));
                // Only string-typed values are copied. Any other type, or a missing key, leaves
                // the field unset.
                if (actionValue.getIntVal() == ActionValue.ValueType.VT_STRING.ordinal()) {
                    videoInfo2.episodeUpdated = actionValue.getStrVal();
                }

                // The remaining fields follow the same rule: parse the wrapper, then copy its
                // string only for VT_STRING.
                actionValue = parseActionValue(otherInfo.optJSONObject("new_pic_vt"));
                if (actionValue.getIntVal() == ActionValue.ValueType.VT_STRING.ordinal()) {
                    videoInfo2.newPicVt = actionValue.getStrVal();
                }

                actionValue = parseActionValue(otherInfo.optJSONObject("new_pic_hz"));
                if (actionValue.getIntVal() == ActionValue.ValueType.VT_STRING.ordinal()) {
                    videoInfo2.newPicHz = actionValue.getStrVal();
                }

                actionValue = parseActionValue(otherInfo.optJSONObject("publish_date"));
                if (actionValue.getIntVal() == ActionValue.ValueType.VT_STRING.ordinal()) {
                    videoInfo2.publishDate = actionValue.getStrVal();
                }

                actionValue = parseActionValue(otherInfo.optJSONObject("second_title"));
                if (actionValue.getIntVal() == ActionValue.ValueType.VT_STRING.ordinal()) {
                    videoInfo2.secondTitle = actionValue.getStrVal();
                }
            }
        }

        return videoInfo2;
    }

    @Override
    protected ArrayList<VideoInfo2> parseBody(String data) {
        ArrayList<VideoInfo2> coverInfo = null;
        // A null or empty body returns null without parsing.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject returnData = new JSONObject(data);
                // A result object with a non-zero ret rejects the whole reply, while a reply with
                // no result object is treated as success.
                if (returnData.has("result")) {
                    JSONObject jsResult = returnData.getJSONObject("result");
                    int ret = jsResult.optInt("ret");
                    if (ret != 0) {
                        return null;
                    }
                }

                // A successful reply therefore always yields a non-null list, which may be empty.
                // Only the error paths return null.
                coverInfo = new ArrayList<>();
                // If "data" is missing, optJSONArray returns null and an empty list is
                // returned.
                JSONArray coverArray = returnData.optJSONArray("data");
                if (coverArray != null && coverArray.length() > 0) {

                    for (int i = 0; i < coverArray.length(); i++) {
                        // getJSONObject throws when an element is not an object. That aborts the
                        // whole parse through the catch below and returns null, dropping covers
                        // already parsed.
                        JSONObject coverData = coverArray.getJSONObject(i);
                        VideoInfo2 data2 = parseCoverInfo(coverData);

                        if (data2 != null) {
                            coverInfo.add(data2);
                        }
                    }
                }
            } catch (JSONException e) {
                PLog.info("CoverInfoRequest", "parse.JSONException e=" + e.toString());
                return null;
            }
        }
        return coverInfo;
    }

    @Override
    protected String getEndpoint() {
        return "/i-tvbin/qtv_video/cover_infos/get_cover_infos";
    }
}
