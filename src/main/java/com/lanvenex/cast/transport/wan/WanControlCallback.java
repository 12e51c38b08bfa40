/*
 * Response callback for a WAN control request that only logs: the result code on success, or null
 * when the response is null, and the error data on failure.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.common.MyLog;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.response.CommonRes;
import app.request.RespErrorData;

class WanControlCallback implements IResponseCallback<CommonRes> {
    final TvListCallback owner;

    WanControlCallback(TvListCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(CommonRes commonRes, boolean b) {
        MyLog.info("WanDeviceScan", "ControlReq onSuccess:" + (commonRes == null ? null : commonRes.result.code));
    }

    @Override
    public void onFailure(RespErrorData respErrorData) {
        MyLog.info("WanDeviceScan", "ControlReq onFailure:" + respErrorData);
    }
}
