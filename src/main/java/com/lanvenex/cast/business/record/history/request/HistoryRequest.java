/*
 * Makes one POST to the view history endpoint, carrying the request type, page and items given at
 * construction. sendRequest turns these into form fields through CloudDataWrapper.buildParams and
 * posts them. addParams adds fixed protocol fields and the TV ticket key. parseBody reads the
 * reply into a VideoListResult with its result codes, total, timestamp and parsed items.
 */
package com.lanvenex.cast.business.record.history.request;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.business.record.cloud.operate.CloudRequestType;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.business.ticket.TvTicketTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRequest extends ApiRequest<VideoListResult> {

    private CloudRequestType requestType;
    private ArrayList<VideoInfo> videos;
    private int page;

    public HistoryRequest(CloudRequestType requestType, int page, ArrayList<VideoInfo> videos) {
        this.requestType = requestType;
        this.videos = videos;
        this.page = page;
    }

    @Override
    protected void addParams(Map<String, Object> properties) {
        properties.put("tv_cgi_ver", 2.0);
        properties.put("Q-AS", "IS_AUTO%3D1");
        properties.put("hv", 1);
        // tvskey comes from TvTicketTool for the app context.
        properties.put("tvskey", TvTicketTool.getTvsKey(AppContext.getContext()));
    }

    @Override
    protected String getEndpoint() {
        return "/v3/video/view_history";
    }

    /**
     * Must run before enqueue, since it sets the form parameters the request sends.
     */
    void sendRequest() {
        Map<String, String> paramMap = CloudDataWrapper.buildParams(videos, requestType, page);
        // buildParams always returns a map of five entries, so this branch posts whenever it is
        // reached through buildParams.
        if (paramMap != null && !paramMap.isEmpty()) {
            FormBody.Builder requestBody = new FormBody.Builder();
            Iterator<Map.Entry<String, String>> iterator = paramMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                requestBody.add(entry.getKey(), entry.getValue());
            }
            post(requestBody.build());
        }
    }

    @Override
    protected VideoListResult parseBody(String body) {
        PLog.info("CloudHistoryRequest", "onResponse:" + body);
        // null is returned for an empty body, and also when either the result or the data object
        // is missing.
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        VideoListResult response = new VideoListResult();
        try {
            JSONObject objects = new JSONObject(body);
            JSONObject result = objects.optJSONObject("result");
            JSONObject data = objects.optJSONObject("data");
            if (result == null || data == null) {
                return null;
            }
            response.ret = result.optInt("ret");
            response.errcode = result.optInt("errcode");
            // errmsg is read from the msg key.
            response.errmsg = result.optString("msg");
            // A non-zero ret returns at once with only ret, errcode and errmsg set; total,
            // timestamp and videoList keep their defaults.
            if (response.ret != 0) {
                PLog.info("CloudHistoryRequest", "onResponse errcode : " + response.errcode + "errmsg : " + response.errmsg);
                return response;
            }
            response.total = data.optInt("total");
            response.timestamp = data.optString("timestamp");
            // Without a viewInfo array, videoList is not set. Elements that are not objects are
            // skipped, because parseVideoInfo returns null for them.
            JSONArray viewInfo = data.optJSONArray("viewInfo");
            if (viewInfo != null) {
                ArrayList<VideoInfo> videos = new ArrayList<>();
                for (int i = 0; i < viewInfo.length(); i++) {
                    JSONObject obj = viewInfo.optJSONObject(i);
                    VideoInfo video = CloudDataWrapper.parseVideoInfo(obj);
                    if (video != null) {
                        videos.add(video);
                    }
                }
                response.videoList = videos;
            }
        } catch (JSONException e) {
            PLog.info("CloudHistoryRequest", "onResponse but parse failed:" + e);
        }
        return response;
    }
}
