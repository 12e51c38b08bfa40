/*
 * Interface PLog logs through: PLog.init calls initLogger with the level, directories, name prefix
 * and file limits; the level methods get a tag and message plus the thread name, pid and thread
 * ids, with an empty function name and zero line from PLog; appenderFlush flushes, synchronously
 * when isSync is true.
 */
package com.lanvenex.cast.base.log.engine;

public interface LogEngine {
    void initLogger(int minLogLevel, int logLevel, boolean isDebug, String cacheDir, String logDir,
        String namePrefix, int logFileMaxSize, int logFileMaxCount);

    void logV(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid,
        String log);

    void logD(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid,
        String log);

    void logI(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid,
        String log);

    void logW(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid,
        String log);

    void logE(String tag, String threadName, String funcName, int line, int pid, long tid, long maintid,
        String log);

    void appenderFlush(boolean isSync);
}
