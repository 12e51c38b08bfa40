/*
 * WAN scan callback that passes each found device to DeviceManager.addDevice, the same path LAN
 * discoveries take.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.projection.common.entity.DeviceWrapper;

class DeviceStatusListener implements WanDeviceScanner.ScanCallback {
    final DeviceManager manager;

    DeviceStatusListener(DeviceManager manager){
        this.manager = manager;
    }

    @Override
    public void onDeviceFound(DeviceWrapper deviceWrapper) {
        manager.addDevice(deviceWrapper);
    }
}
