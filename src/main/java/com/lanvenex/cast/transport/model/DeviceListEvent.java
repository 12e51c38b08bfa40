/*
 * Wraps a device list with an event name so it can be sent as a Hippy map.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

public class DeviceListEvent {
    public CastGetDeviceListBean params;
    public String event;

    public DeviceListEvent() {
        params = new CastGetDeviceListBean();
        event = "";
    }

    /**
     * Nests the device list map under "params" beside the event string.
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("event", event);
        map.pushMap("params", params.toHippyMap());
        return map;
    }
}
