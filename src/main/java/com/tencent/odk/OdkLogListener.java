/*
 * Sink for the SDK's log output, one method per level, plus variants carrying a Throwable for
 * warnings and errors.
 */
package com.tencent.odk;

/**
 * Receives a copy of every SDK log line, set through OdkLog.setLogger.
 */
public interface OdkLogListener {
    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void warnWithThrowable(String tag, String msg, Throwable tr);

    void error(String tag, String msg);

    void errorWithThrowable(String tag, String msg, Throwable tr);
}
