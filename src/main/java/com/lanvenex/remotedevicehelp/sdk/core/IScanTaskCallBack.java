/*
 * Callback for a device scan: start, finish, cancel and error events, plus each device found or
 * lost.
 */
package com.lanvenex.remotedevicehelp.sdk.core;

import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public interface IScanTaskCallBack {
    void onScanError(int reason);
    void onDeviceFound(DeviceInfo device);
    void onDeviceLost(DeviceInfo device);
    void onScanStarted();
    void onScanFinished();
    void onScanCancel();
}
