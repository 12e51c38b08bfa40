package com.tencent.mtt.hippy.uimanager;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.tencent.mtt.hippy.HippyInstanceContext;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;

/**
 * Stand-in for Hippy's view event, not the real library: sends a component's event to the page
 * of the view's engine.
 */
public class HippyViewEvent {
    private final String eventName;

    public HippyViewEvent(String eventName) {
        this.eventName = eventName;
    }

    public void send(View view, Object params) {
        Context context = view.getContext();
        while (!(context instanceof HippyInstanceContext) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof HippyInstanceContext && ((HippyInstanceContext) context).getEngineContext() != null) {
            ((HippyInstanceContext) context).getEngineContext().getModuleManager()
                    .getJavaScriptModule(EventDispatcher.class).receiveUIComponentEvent(view.getId(), eventName, params);
        }
    }
}
