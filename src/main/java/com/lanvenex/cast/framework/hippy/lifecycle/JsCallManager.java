/*
 * Singleton that delivers named events from native code to JS through the current engine context's
 * EventDispatcher module. The engine manager must be injected with setEngineManager first. Until
 * then, or while the manager has no current engine context, each event is logged as an error and
 * dropped.
 */
package com.lanvenex.cast.framework.hippy.lifecycle;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.HippyEngineManager;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

/**
 * 本地调用到JS的管理类
 * 事件分发：通过{@link EventDispatcher}来分发事件
 *
 */
public class JsCallManager {
    private static final String TAG = "Hippy_JsCallManager";

    /**
     * volatile with the double-checked locking in getInstance means at most one instance is
     * created and a fully built instance is seen across threads.
     */
    private volatile static JsCallManager instance;

    private HippyEngineManager engineManager;

    public static JsCallManager getInstance() {
        if (instance == null) {
            synchronized (JsCallManager.class) {
                if (instance == null) {
                    instance = new JsCallManager();
                }
            }
        }
        return instance;
    }

    private JsCallManager() {
    }

    /**
     * 注入hippy引擎
     */
    public void setEngineManager(HippyEngineManager engineManager) {
        this.engineManager = engineManager;
    }

    /**
     * 发送事件
     *
     * @param eventName 事件名称
     * @param event     事件参数
     */
    void sendEvent(String eventName, HippyMap event) {
        // An empty or null name returns silently with no log.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // A null payload is replaced by an empty HippyMap, so JS still receives the event.
        if (event == null) {
            event = new HippyMap();
        }
        // 事件分发
        if (engineManager != null && engineManager.getCurrentEngineContext() != null) {
            engineManager.getCurrentEngineContext().getModuleManager().
                    getJavaScriptModule(EventDispatcher.class).receiveNativeEvent(eventName, event);
        } else {
            PLog.error(TAG, "can not send event without engine context");
        }
    }

    /**
     * Unlike the HippyMap overload, a null MetaData is passed on as is rather than replaced.
     */
    void sendEvent(String eventName, MetaData metaData) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // 事件分发
        if (engineManager != null && engineManager.getCurrentEngineContext() != null) {
            engineManager.getCurrentEngineContext().getModuleManager().
                    getJavaScriptModule(EventDispatcher.class).receiveNativeEvent(eventName, metaData);
        } else {
            PLog.error(TAG, "can not send event without engine context");
        }
    }
}
