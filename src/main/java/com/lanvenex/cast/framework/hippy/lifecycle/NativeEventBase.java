/*
 * Base for native-to-JS events whose payload is passed in on each call, either a HippyMap or
 * MetaData, instead of being the object itself. Each payload is sent under the subclass's event
 * name through JsCallManager, which turns a null HippyMap into an empty map but passes MetaData
 * unchanged.
 */
package com.lanvenex.cast.framework.hippy.lifecycle;

import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;

/**
 * 原生事件通知基类
 *
 */
public abstract class NativeEventBase {

    /**
     * 发送Native到Js事件，根据event名称进行消息通知
     */
    public void sendEvent(HippyMap event) {
        JsCallManager.getInstance().sendEvent(getEventName(), event);
    }

    public void sendEvent(MetaData metaData) {
        JsCallManager.getInstance().sendEvent(getEventName(), metaData);
    }

    /**
     * 方法名称，在js中定义对应名称的事件监听
     * 只用于通知，不允许重复
     */
    protected abstract String getEventName();

}
