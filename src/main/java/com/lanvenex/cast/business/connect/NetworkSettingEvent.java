/*
 * Event named "NetworkSettingEvent" that tells script a provisioning attempt started or ended.
 * send writes the phase string under "event" and a nested "params" map whose "result" holds the
 * type's success or failure code, then lets the base class dispatch it.
 */
package com.lanvenex.cast.business.connect;

import com.lanvenex.cast.framework.hippy.lifecycle.HippyMapEvent;
import com.tencent.mtt.hippy.common.HippyMap;

public class NetworkSettingEvent extends HippyMapEvent {
    private String event;
    private boolean success;
    private HippyMap params;
    private ConnectType type;

    public NetworkSettingEvent(String event, ConnectType type) {
        this.event = event;
        this.type = type;
        this.params = new HippyMap();
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void send() {
        pushString("event", event);
        // The code comes from the type: success gives 0 for every type, and failure gives -1, 1 or
        // 2 depending on the type.
        putParam("result", success ? type.getSuccessCode() : type.getFailCode());
        pushMap("params", params);
        super.send();
    }

    private void putParam(String key, Object value) {
        params.pushObject(key, value);
    }

    @Override
    protected String getEventName() {
        return "NetworkSettingEvent";
    }
}
