/*
 * Pairs a device's SDK info with a connected flag and its latest update info.
 */
package com.lanvenex.cast.transport.model;

import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

public class DeviceConnection {
    public DeviceInfo deviceInfo;
    public boolean connected;
    public DeviceUpdateInfo updateInfo;

    /**
     * deviceInfo stays null until assigned; updateInfo starts as an empty object.
     */
    public DeviceConnection() {
        connected = false;
        updateInfo = new DeviceUpdateInfo();
    }
}
