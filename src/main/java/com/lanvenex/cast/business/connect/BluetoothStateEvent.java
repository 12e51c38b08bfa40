/*
 * Event sent to script as "BlueToothEvent", carrying the adapter state under "enable". The value
 * is pushed inside send, just before the base class dispatches it.
 */
package com.lanvenex.cast.business.connect;

import com.lanvenex.cast.framework.hippy.lifecycle.HippyMapEvent;

public class BluetoothStateEvent extends HippyMapEvent {
    private boolean enabled;

    public BluetoothStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void send() {
        pushBoolean("enable", enabled);
        super.send();
    }

    @Override
    protected String getEventName() {
        return "BlueToothEvent";
    }
}
