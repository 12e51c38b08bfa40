/*
 * Forwards the projection library's connection callbacks to CastDeviceManager: a failed connect
 * and every disconnect end in CastDeviceManager.onDeviceDisconnected, while a successful connect
 * or a null wrapper on connect is only logged. The connected state is not set from here;
 * CastDeviceManager.onDeviceConnected is reached through the cast_connect reply handled in
 * CastDeviceMessageListener.
 */
package com.lanvenex.cast.transport;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.b.transport.DeviceConnectionListener;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

/**
 * 设备连接的状态
 */
public class CastDeviceConnectedListener implements DeviceConnectionListener {
    private static final String LOG_TAG = "CastDeviceConnectedListener";

    @Override
    public void onConnectResult(final DeviceWrapper deviceWrapper, TransmissionException e) {

        // With an error, this runs the same handling as onDeviceDisconnected below, which marks the
        // manager disconnected and restarts scanning; without an error it only logs.
        if (null != deviceWrapper) {
            if (null != e) {
                PLog.info(LOG_TAG, "onConnected:" + deviceWrapper.toString() + " fail:" + e.toString());
                onDeviceDisconnected(deviceWrapper);
            } else {
                PLog.info(LOG_TAG, "onConnected:" + deviceWrapper.toString() + " succeeded");
            }
        } else {
            PLog.info(LOG_TAG, "onConnected");
        }
    }

    @Override
    public void onDeviceDisconnected(DeviceWrapper deviceWrapper) {
        if (null != deviceWrapper) {
            PLog.info(LOG_TAG, "onDisconnected:" + deviceWrapper.toString());
            // The wrapper's device is cast to DeviceInfo, so a wrapper holding any other type
            // fails here with ClassCastException.
            CastDeviceManager.getInstance().onDeviceDisconnected((DeviceInfo) deviceWrapper.getDevice());
        } else {
            // A null wrapper still clears the connected flag and restarts scanning, since the
            // manager does not use the argument.
            CastDeviceManager.getInstance().onDeviceDisconnected(null);
            PLog.info(LOG_TAG, "onDisconnected");
        }
    }
}
