package com.lanvenex.projection.dlna;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Registered on the controller by DlnaDeviceManager, which it tells of each added and removed
 * device.
 */
class DeviceChangeAdapter implements DeviceChangeListener {
    final DlnaDeviceManager owner;

    DeviceChangeAdapter(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    public void deviceRemoved(Device device) {
        owner.onDeviceRemoved(device);
    }

    public void deviceAdded(Device dev) {
        owner.onDeviceAdded(dev);
    }
}
