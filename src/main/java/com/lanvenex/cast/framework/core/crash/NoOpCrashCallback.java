/*
 * Implements c.c.a.b.a_2 with no behaviour: both boolean calls answer false, the byte[] call an
 * empty array, the String call null, and the void call does nothing. If it is wrapped by
 * CrashCallbackDelegate, its false answers are replaced by true.
 */
package com.lanvenex.cast.framework.core.crash;

public class NoOpCrashCallback implements c.c.a.b.a_2 {
    @Override
    public boolean a(boolean isCrashHandled) {
        return false;
    }

    @Override
    public void b(boolean isCrashHandled) {

    }

    @Override
    public byte[] b(boolean isNativeToJava, String crashType, String errorMessage, String extraMessage, int pid, long timestamp) {
        return new byte[0];
    }

    @Override
    public String a(boolean isNativeToJava, String crashType, String errorMessage, String extraMessage, int pid, long timestamp) {
        return null;
    }

    @Override
    public boolean a(boolean isNativeToJava, String type, String errorCode, String message, int line, long timestamp, String operation, String module, String extra, String stackMessage) {
        return false;
    }
}
