/*
 * Wraps an optional c.c.a.b.a_2 callback: the one-argument calls log and the ten-argument call
 * flushes the log, and each of these is forwarded to the wrapped callback when it is not null.
 * Both six-argument calls answer null without consulting it. Every boolean answer is true,
 * whatever the wrapped callback returns.
 */
package com.lanvenex.cast.framework.core.crash;

import com.lanvenex.cast.base.log.PLog;

final class CrashCallbackDelegate implements c.c.a.b.a_2 {
    /**
     * May be null; every forwarding call checks it first, so a missing callback only skips
     * forwarding.
     */
    final c.c.a.b.a_2 delegate;

    CrashCallbackDelegate(c.c.a.b.a_2 callback) {
        delegate = callback;
    }

    @Override
    public boolean a(boolean isCrashHandled) {
        PLog.info("RqdInitializer", "crash! onCrashHandleEnd");
        if (delegate != null) {
            delegate.a(isCrashHandled);
        }
        return true;
    }

    @Override
    public void b(boolean isCrashHandled) {
        PLog.info("RqdInitializer", "crash! onCrashHandleStart");
        if (delegate != null) {
            delegate.b(isCrashHandled);
        }
    }

    @Override
    public boolean a(boolean isNativeToJava, String crashType, String errorMessage, String extraMessage, int pid, long timeMs, String operation, String module, String extra, String stackMessage) {
        if (delegate != null) {
            delegate.a(isNativeToJava, crashType, errorMessage, extraMessage, pid, timeMs, operation, module, extra, stackMessage);
        }
        // 主动触发日志刷新
        PLog.flush(true);
        return true;
    }

    @Override
    public String a(boolean isNativeToJava, String crashType, String errorMessage, String extraMessage, int pid, long timeMs) {
        // Gives no value and does not forward, so the wrapped callback's version of this call is
        // never reached.
        return null;
    }

    @Override
    public byte[] b(boolean isNativeToJava, String crashType, String errorMessage, String extraMessage, int pid, long timeMs) {
        return null;
    }
}
