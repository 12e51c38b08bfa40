/*
 * Deferred runnable posted by DeviceManager.onDeviceDisconnected; when run, it reports the
 * captured device to CastDeviceManager as disconnected.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.cast.transport.CastDeviceManager;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

class DeviceRemovalTask implements Runnable {
    final DeviceManager manager;
    final DeviceInfo info;

    DeviceRemovalTask(DeviceManager manager, DeviceInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        CastDeviceManager.getInstance().onDeviceDisconnected(info);
    }
}
