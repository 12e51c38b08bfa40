package com.tencent.mtt.hippy.modules.nativemodules.deviceevent;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Stand-in for Hippy's DeviceEventModule, not the real library: routes Back to the page when the
 * page listens for it, and otherwise (no page script runs here) to the host's default handling.
 */
@HippyNativeModule(name = "DeviceEventModule")
public class DeviceEventModule extends HippyNativeModuleBase {
    private volatile boolean listenBackPress;
    private volatile InvokeDefaultBackPress pendingHandler;

    public DeviceEventModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "setListenBackPress")
    public void setListenBackPress(boolean listen) {
        listenBackPress = listen;
    }

    @HippyMethod(name = "invokeDefaultBackPressHandler")
    public void invokeDefaultBackPressHandler() {
        InvokeDefaultBackPress handler = pendingHandler;
        pendingHandler = null;
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(handler::callSuperOnBackPress);
        }
    }

    /**
     * True when the page was told of the Back press; false when the default handling ran.
     */
    public boolean onBackPressed(InvokeDefaultBackPress handler) {
        if (listenBackPress) {
            pendingHandler = handler;
            mContext.getModuleManager().getJavaScriptModule(EventDispatcher.class)
                    .receiveNativeEvent("hardwareBackPress", null);
            return true;
        }
        handler.callSuperOnBackPress();
        return false;
    }

    public interface InvokeDefaultBackPress {
        void callSuperOnBackPress();
    }
}
