/*
 * Default LogEngine that sends each level call to the matching android.util.Log method using only
 * the tag and message; thread, process, function and line arguments are ignored, and nothing is
 * written to files.
 */
package com.lanvenex.cast.base.log.engine;

import android.util.Log;

public class ConsoleLogger implements LogEngine {

    /**
     * Nothing to set up; filtering by level happens earlier in PLog, and the directory and
     * file-size arguments have no effect here.
     */
    @Override
    public void initLogger(int minLogLevel, int logLevel, boolean isDebug, String cacheDir, String logDir,
        String namePrefix, int logFileMaxSize, int logFileMaxCount) {

    }

    @Override
    public void logV(String tag, String threadName, String funcName, int line, int pid, long tid,
        long maintid, String log) {
        Log.v(tag, log);
    }

    @Override
    public void logD(String tag, String threadName, String funcName, int line, int pid, long tid,
        long maintid, String log) {
        Log.d(tag, log);
    }

    @Override public void logI(String tag, String threadName, String funcName, int line, int pid, long tid,
        long maintid, String log) {
        Log.i(tag, log);
    }

    @Override public void logW(String tag, String threadName, String funcName, int line, int pid, long tid,
        long maintid, String log) {
        Log.w(tag, log);
    }

    @Override public void logE(String tag, String threadName, String funcName, int line, int pid, long tid,
        long maintid, String log) {
        Log.e(tag, log);
    }

    /**
     * No buffer exists, so there is nothing to flush.
     */
    @Override public void appenderFlush(boolean isSync) {

    }
}
