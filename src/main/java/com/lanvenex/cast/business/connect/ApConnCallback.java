/*
 * Receives the reply to the access-point provisioning request that DeviceConnector queues, and
 * only logs it. Neither outcome reaches the connector or its listener, so success or timeout is
 * decided by DeviceConnector's detector and timer.
 */
package com.lanvenex.cast.business.connect;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;

class ApConnCallback implements ResponseCallback<String> {
    final DeviceConnector connector;

    ApConnCallback(DeviceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onResponse(String response) {
        PLog.info(TAG, "ApConnRequest onResponse:" + response);
    }

    @Override
    public void onError(Throwable error) {
        PLog.error(TAG, "ApConnRequest failed:" + error);
    }


    private static final String TAG = "DeviceConnector";
}
