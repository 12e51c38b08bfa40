/*
 * A HippyMap that is itself the event payload, sent to JS through JsCallManager under the event
 * name its subclass supplies.
 */
package com.lanvenex.cast.framework.hippy.lifecycle;

import com.tencent.mtt.hippy.common.HippyMap;

/**
 * {@link HippyMap}的Event基类
 *
 */
public abstract class HippyMapEvent extends HippyMap {
    /**
     * 发送Native到Js事件，根据event名称进行消息通知
     */
    public void send() {
        JsCallManager.getInstance().sendEvent(getEventName(), this);
    }

    /**
     * 方法名称，在js中定义对应名称的事件监听
     * 只用于通知，不允许重复
     */
    protected abstract String getEventName();
}
