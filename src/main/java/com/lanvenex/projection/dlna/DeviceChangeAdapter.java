package com.lanvenex.projection.dlna;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;

/**
 * Registered on the controller by DlnaDeviceManager. Add and remove events are received here and
 * cause no action.
 */
class DeviceChangeAdapter implements DeviceChangeListener {
    final DlnaDeviceManager owner;

    DeviceChangeAdapter(DlnaDeviceManager owner) {
        this.owner = owner;
    }

    public void deviceRemoved(Device device) {
    }

    public void deviceAdded(Device dev) {
    }
}
