/*
 * A Runnable that, when run, reports a connect timeout to its callback for the device it was built
 * with; if the callback is null, it does nothing.
 */
package com.lanvenex.remotedevicehelp.sdk.core.voice;

import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public class ConnectTimeoutHelper implements Runnable {

    private ConnectTimeoutCallback mCallback;
    private DeviceInfo mDeviceInfo;

    public ConnectTimeoutHelper(DeviceInfo deviceInfo, ConnectTimeoutCallback connectTimeoutCallback) {
        mDeviceInfo = deviceInfo;
        mCallback = connectTimeoutCallback;

    }

    @Override
    public void run() {
        if (mCallback != null) {
            mCallback.onConnectTimeoutCallback(mDeviceInfo);
        }
    }

    interface ConnectTimeoutCallback {
        void onConnectTimeoutCallback(DeviceInfo deviceInfo);
    }
}
