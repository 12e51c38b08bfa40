/*
 * Hippy native event named "ReceiveTVMsgEvent" for delivering messages received from the TV;
 * sendEvent only delegates to NativeEventBase.
 */
package com.lanvenex.cast.transport;

import com.lanvenex.cast.framework.hippy.lifecycle.NativeEventBase;
import com.tencent.mtt.hippy.common.HippyMap;

/**
 * 接收电视端发来的消息
 */
public class ReceiveTvMsgEvent extends NativeEventBase {
    @Override
    public void sendEvent(HippyMap params) {
        super.sendEvent(params);
    }

    @Override
    protected String getEventName() {
        return "ReceiveTVMsgEvent";
    }
}
