/*
 * Hippy native event named "DeviceSearchEvent"; DeviceManager.notifyHippy sends the device list
 * through it.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.cast.framework.hippy.lifecycle.NativeEventBase;

/**
 * 设备搜索事件
 */
public class DeviceSearchEvent extends NativeEventBase {
    @Override
    protected String getEventName() {
        return "DeviceSearchEvent";
    }
}
