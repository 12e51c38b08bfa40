package com.lanvenex.projection.b.transport;

import com.lanvenex.common.TransmissionException;
import com.lanvenex.projection.common.entity.DeviceWrapper;

/**
 * Notified of a connection's result (a null error is success) and of a device that disconnected.
 */
public interface DeviceConnectionListener {
    void onDeviceDisconnected(DeviceWrapper device);
    void onConnectResult(DeviceWrapper device, TransmissionException error);
}
