/*
 * Operations on the cloud copy of the view history: add or delete one item or a list, clear
 * everything, and fetch a page of records. Where a callback is taken, results arrive through it.
 */
package com.lanvenex.cast.business.record.history;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.model.VideoListResult;

import java.util.List;

public interface HistoryCloudApi {
    void deleteRecord(VideoInfo videoInfo, ResponseCallback<VideoListResult> callback);
    void putRecord(VideoInfo videoInfo, ResponseCallback<VideoListResult> callback);
    void clearRecords();
    void getAllRecords(ResponseCallback<VideoListResult> callback, int page);
    void putRecordBatch(List<VideoInfo> list, ResponseCallback<VideoListResult> callback);
}
