/*
 * Starts a cloud record request for a request type and sends its reply to a callback. Only history
 * operate types are handled: a HistoryRequest is created, sendRequest sets its form body, and then
 * the request is enqueued with the callback.
 */
package com.lanvenex.cast.business.record.history.request;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.business.record.cloud.operate.CloudOperateType;
import com.lanvenex.cast.business.record.cloud.operate.CloudRequestType;
import com.lanvenex.cast.business.record.model.RecordBundle;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.model.VideoListResult;
import com.lanvenex.cast.business.record.utils.RecordCommonUtils;

import java.util.ArrayList;

public class CloudRequestFactory {

    public static void sendCloudRequest(ArrayList<VideoInfo> videos, CloudRequestType requestType, int page, ResponseCallback<VideoListResult> callback) {
        sendCloudRequestTask(RecordCommonUtils.wrapRecords(videos), requestType, page, callback, false, false);
    }

    public static void sendCloudRequestTask(ArrayList<RecordBundle> videos, CloudRequestType requestType, int page, ResponseCallback<VideoListResult> callback, boolean isStar, boolean isFollow) {
        ApiRequest<VideoListResult> request = null;
        if (requestType.getOperateType() == CloudOperateType.CLOUD_REQUEST_HISTORY) {
            request = new HistoryRequest(requestType, page, RecordCommonUtils.unwrapRecords(videos, VideoInfo.class));
            ((HistoryRequest) request).sendRequest();
        } else {
            // Other types are only logged. No request is made and the callback is never called, so
            // a caller waiting on it gets no reply.
            PLog.warn("CloudRequestFactory", "sendCloudRequestTask requestType is unrecognised:" + requestType);
        }
        if (request != null) {
            request.enqueue(callback);
        }
    }
}
