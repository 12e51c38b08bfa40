/*
 * Delivers the outcome of an HTTPS control request to the manager's error listener, read at
 * callback time, and tags it with the manager's current device.
 */
package com.lanvenex.projection.wan.player;

import app.request.RespErrorData;

import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.wan.https.IResponseCallback;
import com.lanvenex.projection.wan.https.body.response.CommonRes;

/**
 * 控制协议响应回调
 */
class ControlResponseHandler implements IResponseCallback<CommonRes> {

    final WanPlayerManager manager;

    ControlResponseHandler(WanPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(CommonRes response, boolean fromCache) {
        // Both outcomes go to the same listener method; a success passes the response with a null
        // exception.
        if (manager.projectionHandler != null) {
            manager.projectionHandler.onTransmissionFailed(manager.device, response, null);
        }
    }

    @Override
    public void onFailure(RespErrorData error) {
        if (manager.projectionHandler != null) {
            // A failure is wrapped in a TransmissionException built from the error's code and
            // message.
            manager.projectionHandler.onTransmissionFailed(manager.device, error,
                new TransmissionException(error.errCode, error.errMsg));
        }
    }

}
