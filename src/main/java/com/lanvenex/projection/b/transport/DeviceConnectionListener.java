package com.lanvenex.projection.b.transport;

import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.common.entity.DeviceWrapper;

/**
 * Notified when a connection to a device succeeds or fails.
 */
public interface DeviceConnectionListener {
    void onDeviceConnected(DeviceWrapper connectedDevice);
    void onDeviceError(DeviceWrapper device, TransmissionException error);
}
