/*
 * Callbacks for a device scan: lists of found or updated devices, the scan finishing or being
 * cancelled, and an int error code.
 */
package com.lanvenex.projection.a.callback;

import com.lanvenex.projection.common.entity.DeviceWrapper;

import java.util.List;

public interface DeviceScanListener {
    void onDevicesFound(List<DeviceWrapper> devices);
    void onDevicesUpdated(List<DeviceWrapper> devices);
    void onScanFinished();
    void onScanCancel();
    void onScanError(int error);
}
