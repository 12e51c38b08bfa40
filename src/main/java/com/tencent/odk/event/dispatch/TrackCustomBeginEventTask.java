/*
 * Marks the start of a custom event by building a key from the id, params and properties and
 * caching it with EventSender; no event is created or tracked here. checkCanReport and the size
 * limit are applied only by TrackCustomEndEventTask, when it builds the event.
 */
package com.tencent.odk.event.dispatch;

import com.tencent.odk.client.service.event.CustomEvent;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.EventSender;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.Properties;

class TrackCustomBeginEventTask implements Runnable {
    final StatEngine owner;
    final String eventId;
    final String[] params;
    final Properties properties;

    TrackCustomBeginEventTask(StatEngine owner, String eventId, String[] params, Properties properties) {
        this.owner = owner;
        this.eventId = eventId;
        this.params = params;
        this.properties = properties;
    }

    @Override
    public void run() {
        if (!owner.started.get()) return;
        try {
            // The key depends on all three inputs, so a begin call with different params or
            // properties produces a different key.
            String key = CustomEvent.buildKey(eventId, params, properties);
            EventSender.cacheBeginEvent(StatEngine.appContext, key);
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("trackCustomBeginEvent", e);
            ExceptionReportManager.getInstance(StatEngine.appContext).reportException(e, 8001, "trackCustomBeginEvent " + eventId + " " + e.toString());
        }
    }
}
