/*
 * Native module exposed to scripts as "KTCastModule" that forwards each CastApi call to a
 * delegate. Each method first drops calls whose required argument is null or empty, then forwards
 * only if a delegate was given. A dropped call does nothing at all, so any Promise passed with it
 * is never resolved or rejected.
 */
package com.lanvenex.cast.framework.hippy.module.natives;

import android.text.TextUtils;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * HippyNativeModuleApiProxy exports to js.
 */
@HippyNativeModule(name = "KTCastModule")
public class HippyNativeModuleApiProxy extends HippyNativeModuleBase implements CastApi {

    /**
     * Set once in the constructor and may be null, so every method checks it before forwarding.
     */
    private CastApi delegate;

    public HippyNativeModuleApiProxy(HippyEngineContext context, CastApi api) {
        super(context);
        delegate = api;
    }

    @Override
    @HippyMethod(name = "call")
    public void call(final String funcName, Promise promise) {
        // TextUtils.isEmpty is true for both null and "", so either one makes the call a no-op.
        if (TextUtils.isEmpty(funcName)) {
            return;
        }
        if (delegate != null) {
            delegate.call(funcName, promise);
        }
    }

    @Override
    @HippyMethod(name = "get")
    public void get(final String key, Promise promise) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // get also needs a Promise, since the lookup can only answer through it; call forwards a
        // null Promise as it is.
        if (promise == null) {
            return;
        }
        if (delegate != null) {
            delegate.get(key, promise);
        }
    }

    @Override
    @HippyMethod(name = "set")
    public void set(final String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (delegate != null) {
            delegate.set(data);
        }
    }

    @Override
    @HippyMethod(name = "report")
    public void report(String eventId, String uiType, String content) {
        // Only eventId is required; uiType and content are passed on even when null or empty.
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        if (delegate != null) {
            delegate.report(eventId, uiType, content);
        }
    }

    @Override
    @HippyMethod(name = "open")
    public void open(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (delegate != null) {
            delegate.open(url);
        }
    }

    @Override
    @HippyMethod(name = "logE")
    public void logE(String str) {
        // The three log methods have no argument check, so null and empty strings reach the
        // delegate.
        if (delegate != null) {
            delegate.logE(str);
        }
    }

    @Override
    @HippyMethod(name = "logD")
    public void logD(String str) {
        if (delegate != null) {
            delegate.logD(str);
        }
    }

    @Override
    @HippyMethod(name = "log")
    public void log(String str) {
        if (delegate != null) {
            delegate.log(str);
        }
    }
}
