/*
 * Callback that receives a log message with its priority, thread value and throwable.
 */
package com.tencent.odk.event.dispatch;

public interface LogCallback {
    void log(int priority, int thread, String msg, Throwable th);
}
