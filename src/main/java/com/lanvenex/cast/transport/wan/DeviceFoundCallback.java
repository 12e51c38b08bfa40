/*
 * Scan listener that the projection library calls with discovered devices. It keeps only devices
 * whose business map holds a "cast" entry with a positive version, passing them to
 * DeviceManager.addDevice. Every other callback is left empty.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.a.callback.DeviceScanListener;
import com.lanvenex.transmissionsdk.api.model.Business;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class DeviceFoundCallback implements DeviceScanListener {
    final DeviceManager manager;

    DeviceFoundCallback(DeviceManager manager) {
        this.manager = manager;
    }

    /**
     * Updates are ignored, so devices enter the list only through onDevicesFound.
     */
    @Override
    public void onDevicesUpdated(List<DeviceWrapper> list) {

    }

    @Override
    public void onDevicesFound(List<DeviceWrapper> devices) {
        // The list is copied under this object's lock before iterating, so the loop works on its
        // own snapshot.
        List<DeviceWrapper> tmp = new LinkedList<>();
        synchronized (this) {
            tmp.addAll(devices);
        }
        for (DeviceWrapper deviceWrapper : tmp) {
            // Assumes each wrapper holds a DeviceInfo; any other device type throws
            // ClassCastException here.
            Map<String, Business> businessMap = ((DeviceInfo) deviceWrapper.getDevice()).getBusiness();
            PLog.info("DeviceManager", "onDeviceFound:" + deviceWrapper.getDevice().toString());
            if (businessMap != null && businessMap.size() > 0) {
                Business business = businessMap.get("cast");
                // Example: {"cast": version 2} is added; version 0, or a map without "cast", is
                // logged and skipped.
                if (business != null && business.version > 0) {
                    manager.addDevice(deviceWrapper);
                    continue;
                }
                PLog.info("DeviceManager", "onDeviceFound,can't find cast,this is not my device");
            } else {
                PLog.info("DeviceManager", "onDeviceFound,can't business");
            }
        }
    }

    @Override
    public void onScanCancel() {

    }

    @Override
    public void onScanError(int code) {

    }

    @Override
    public void onScanFinished() {

    }
}
