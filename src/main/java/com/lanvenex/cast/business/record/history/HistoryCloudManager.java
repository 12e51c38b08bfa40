/*
 * Sends view history changes to the cloud in pages of 50 records. putRecord and deleteRecord wrap
 * one item in a list, and the batch methods start at page 0. processRecordByPage sends one slice
 * with a PutBatchCallback, which asks for the next page after each successful reply, so pages go
 * out one at a time in order. Clear and fetch requests carry no item list.
 */
package com.lanvenex.cast.business.record.history;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.cloud.operate.CloudRequestType;
import com.lanvenex.cast.business.record.history.request.CloudRequestFactory;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.model.VideoListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryCloudManager implements HistoryCloudApi {
    @Override
    public void putRecord(VideoInfo video, ResponseCallback<VideoListResult> callback) {
        if (video == null) {
            return;
        }
        putRecordBatch(Collections.singletonList(video), callback);
    }

    @Override
    public void putRecordBatch(List<VideoInfo> list, ResponseCallback<VideoListResult> callback) {
        if (list == null || list.isEmpty()) {
            return;
        }
        addRecordByPage(0, list, callback);
    }

    public void deleteRecordBatch(List<VideoInfo> list, ResponseCallback<VideoListResult> callback) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Deletes go through a DeleteBatchCallback around the caller's callback, so its logging
        // and login check run once, when the last page or a failing page replies.
        processRecordByPage(0, list, new DeleteBatchCallback(this, callback), CloudRequestType.CLOUD_REQUEST_HISTORY_DEL);
    }

    public void addRecordByPage(int page, List<VideoInfo> records, ResponseCallback<VideoListResult> callback) {
        processRecordByPage(page, records, callback, CloudRequestType.CLOUD_REQUEST_HISTORY_ADD);
    }

    @Override
    public void deleteRecord(VideoInfo video, ResponseCallback<VideoListResult> callback) {
        if (video == null) {
            return;
        }
        deleteRecordBatch(Collections.singletonList(video), callback);
    }

    @Override
    public void clearRecords() {
        CloudRequestFactory.sendCloudRequest(null, CloudRequestType.CLOUD_REQUEST_HISTORY_CLEAN, 0, new CleanRecordCallback(this));
    }

    @Override
    public void getAllRecords(ResponseCallback<VideoListResult> callback, int page) {
        CloudRequestFactory.sendCloudRequest(null, CloudRequestType.CLOUD_REQUEST_HISTORY_GETALL, page, callback);
    }

    final void processRecordByPage(int page, List<VideoInfo> records, ResponseCallback<VideoListResult> callback, CloudRequestType requestType) {
        // A null callback ends the call here with nothing sent, so putRecord and putRecordBatch
        // need a callback to do anything.
        if (records == null || records.isEmpty() || callback == null) {
            return;
        }
        PLog.info("HistoryCloudManager", "processRecordByPage by page, pageid = " + page);
        // The slice is copied because subList is a view of records. With 120 records, page 0 sends
        // 0..50 (120 > 50), page 1 sends 50..100 (120 > 100), and page 2 sends 100..120 (120 <=
        // 150) and is the last.
        if (records.size() > (page + 1) * 50) {
            CloudRequestFactory.sendCloudRequest(new ArrayList<>(records.subList(page * 50, (page + 1) * 50)), requestType, 0, new PutBatchCallback(this, callback, records, page, requestType));
        } else {
            CloudRequestFactory.sendCloudRequest(new ArrayList<>(records.subList(page * 50, records.size())), requestType, 0, new PutBatchCallback(this, callback, records, page, requestType));
        }
    }
}
