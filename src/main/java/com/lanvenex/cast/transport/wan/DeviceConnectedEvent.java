/*
 * Hippy native event named "DeviceConnectedEvent"; it adds only its name to NativeEventBase.
 */
package com.lanvenex.cast.transport.wan;

import com.lanvenex.cast.framework.hippy.lifecycle.NativeEventBase;

/**
 * 设备连接成功事件
 */
public class DeviceConnectedEvent extends NativeEventBase {
    @Override
    protected String getEventName() {
        return "DeviceConnectedEvent";
    }
}
