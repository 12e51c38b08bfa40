/*
 * Lifecycle event sent to JS under the name "LifecycleEvent". Just before sending, it puts the
 * lifecycle's name into its own map under the key "event", so lifecycle must be non-null when
 * send() is called.
 */
package com.lanvenex.cast.framework.hippy.lifecycle;

import com.lanvenex.cast.framework.hippy.constant.ActivityLifeCycle;

/**
 * 生命周期事件
 *
 */
public class LifecycleEvent extends HippyMapEvent {
    private ActivityLifeCycle lifecycle;

    public LifecycleEvent(ActivityLifeCycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void send() {
        pushString("event", lifecycle.getName());
        super.send();
    }

    @Override
    protected String getEventName() {
        return "LifecycleEvent";
    }
}
