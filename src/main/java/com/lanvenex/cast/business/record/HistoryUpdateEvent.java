/*
 * Raises the native event under the name "HistoryUpdateEvent" through NativeEventBase's sendEvent.
 */
package com.lanvenex.cast.business.record;

import com.lanvenex.cast.framework.hippy.lifecycle.NativeEventBase;

/**
 * 当 播放历史 发生变化时通知hippy
 */
public class HistoryUpdateEvent extends NativeEventBase {

    @Override
    protected String getEventName() {
        return "HistoryUpdateEvent";
    }
}
