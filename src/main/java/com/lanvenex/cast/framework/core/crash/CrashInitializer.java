/*
 * Sets up native crash handling. The native library loads when the class initialises. init then
 * hands app identifiers, a fixed e settings object and a wrapped callback to d, followed by a tomb
 * directory and a final guarded call.
 */
package com.lanvenex.cast.framework.core.crash;

import android.content.Context;
import android.text.TextUtils;

import c.c.a.b.d;
import c.c.a.b.e;

import com.lanvenex.cast.framework.core.storage.StoragePaths;

public class CrashInitializer {

    static {
        // Runs once, on first use of the class; if the library cannot be loaded, the error
        // surfaces at that first use, including a call to init.
        System.loadLibrary("Bugly-rqd");
    }

    public static void init(Context context,
                            String appId,
                            String appChannel,
                            String appVersion,
                            c.c.a.b.a_2 callback) {
        // 设置版本号和渠道号
        if (!TextUtils.isEmpty(appVersion)) {
            d.b(context, appVersion);
        }
        if (!TextUtils.isEmpty(appChannel)) {
            d.a(context, appChannel);
        }
        if (!TextUtils.isEmpty(appId)) {
            d.a(appId);
        }

        // 配置上报策略
        e strategy = new e();
        strategy.c(true);
        strategy.e(true);
        strategy.c(1024 * 1024);
        strategy.d(1024 * 1024);
        strategy.f(20);
        strategy.g(3);
        strategy.h(10);
        strategy.b(StoragePaths.getCrashLogDir(context));

        // callback may be null, since CrashCallbackDelegate checks before forwarding.
        d.a(context, new CrashCallbackDelegate(callback), null, true, strategy);

        d.a(context, StoragePaths.getTombDir(context), true);


        try {
            c.c.a.a.a_2.a(context);
        } catch (Throwable ignored) {
            // ignored;
        }
    }

}
