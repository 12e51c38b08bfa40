/*
 * Event of type 1002 that reports the name of one monitored interface call.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatAppMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A monitored interface call: "na" the interface name.
 */
public class AppMonitorEvent extends BaseEvent {
    /**
     * Must not be null; fillJson reads its name when the event is serialised.
     */
    private final StatAppMonitor monitor;

    public AppMonitorEvent(Context context, StatAppMonitor monitor) {
        super(context);
        this.monitor = monitor;
    }

    @Override
    int getEventType() {
        return 1002;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        // Read at serialisation time, not at construction.
        json.put("na", monitor.getInterfaceName());
    }
}
