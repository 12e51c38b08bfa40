/*
 * Answers two Hippy JS calls routed by @JsApiMethod to the "HistoryManager" module. One looks up a
 * single play record by cid and vid; the other returns one page of the filtered history list. Both
 * read from the HistoryManager singleton and wrap the result in a MetaData bean whose toJson
 * serializes it through JsonUtils.
 */
package com.lanvenex.cast.business.record;

import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.JsonUtils;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;

import java.util.List;

import org.json.JSONObject;

public class HistoryHandler {
    @JsApiMethod(receiveModule = "HistoryManager", receiveFunction = "getHistoryByVideoInfo")
    public VideoBean getHistoryByVideoInfo(JSONObject jsonObject, HippyMap promise) {
        // optString yields an empty string for a missing key, so an absent cid or vid reaches
        // getRecord as "" rather than null.
        String cid = jsonObject.optString("cid");
        String vid = jsonObject.optString("vid");
        PLog.info("HistoryHandler", "getHistoryByVideoInfo, cid:" + cid + ", vid:" + vid);
        VideoInfo videoInfo = HistoryManager.getInstance().getRecord(cid, vid);
        // The record is null when neither cache nor store holds it, and VideoBean then serializes
        // that null.
        return new VideoBean(videoInfo);
    }

    @JsApiMethod(receiveModule = "HistoryManager", receiveFunction = "listHistory")
    public VideoPage listHistory(JSONObject jsonObject, HippyMap promise) {
        // Missing paging fields read as 0, so pageSize 0 yields an empty page that still carries
        // totalCount.
        // Pages count from 1; a missing or lower page number means the first page.
        int pageNumber = Math.max(jsonObject.optInt("pageNumber"), 1);
        int pageSize = jsonObject.optInt("pageSize");
        List<VideoInfo> historyList = HistoryManager.getInstance().getHistoryList();
        VideoPage videoPage = new VideoPage();
        // A null history list skips this block, so the page comes back with totalCount 0 and a
        // null list.
        if (historyList != null) {
            PLog.info("HistoryHandler", "listHistory, pageNumber:" + pageNumber + ", pageSize:" + pageSize
                    + ", historyList size:" + historyList.size());
            // A list shorter than one page is returned whole as page 1, whatever page was asked
            // for. For example, 3 records with pageSize 10 and pageNumber 2 give items 0 to 3.
            if (historyList.size() < pageSize) {
                pageSize = historyList.size();
                pageNumber = 1;
            }
            videoPage.totalCount = historyList.size();
            // 最后一页可能不满，截取范围不能超过列表长度
            int fromIndex = Math.min((pageNumber - 1) * pageSize, historyList.size());
            // Example: 25 records, pageSize 10 and pageNumber 3 give indices 20 to 25; pageNumber
            // 4 gives 25 to 25, an empty page.
            int toIndex = Math.min(pageNumber * pageSize, historyList.size());
            videoPage.list = historyList.subList(fromIndex, toIndex);
        }
        return videoPage;
    }

    @androidx.annotation.Keep
    private static class VideoBean implements MetaData {
        private VideoInfo videoInfo;

        VideoBean(VideoInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public String toJson() {
            return JsonUtils.toJson(videoInfo);
        }
    }

    @androidx.annotation.Keep
    private static class VideoPage implements MetaData {
        /**
         * Holds the size of the whole filtered history, not the size of this page.
         */
        private int totalCount;
        private List list;

        @Override
        public String toJson() {
            return JsonUtils.toJson(this);
        }
    }

}
