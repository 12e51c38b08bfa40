/*
 * Holds the logging settings PLog.init reads: LoggerConfigBuilder starts from defaults
 * (ConsoleLogger engine, 1280K files, six files, level 0), clamps the file size and refuses to
 * build without both directories. The fields are package-private and read directly by PLog, which
 * passes them to the engine's initLogger and uses logLevel to decide which calls reach the engine.
 */
package com.lanvenex.cast.base.log;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.engine.LogEngine;
import com.lanvenex.cast.base.log.engine.ConsoleLogger;

public class LoggerConfig {
    int logLevel;
    LogEngine logger;
    String fileDirPath;
    String cachePath;
    boolean debug;
    int logFileMaxSize;
    int logFileMaxCount;

    @Override
    public String toString() {
        // Printed by PLog.init when it logs the configuration it received.
        return "LoggerConfig{"
            + "logger=" + logger
            + ", fileDirPath='" + fileDirPath + '\''
            + ", cachePath='" + cachePath + '\''
            + ", isDebug=" + debug
            + ", logFileMaxSize=" + logFileMaxSize
            + ", logFileMaxCount=" + logFileMaxCount
            + ", logLevel=" + logLevel
            + '}';
    }

    /**
     * Only build() calls this, so both paths are already non-empty; level 0 is PLog's lowest
     * (verbose), so with debug set isLevelEnabled passes every call.
     */
    private LoggerConfig(LoggerConfigBuilder builder) {
        logger = builder.logger;
        fileDirPath = builder.fileDirPath;
        cachePath = builder.cachePath;
        debug = builder.debug;
        logFileMaxSize = builder.logFileMaxSize;
        logFileMaxCount = builder.logFileMaxCount;
        // debug版本输出全部级别的日志
        logLevel = debug ? 0 : builder.logLevel;
    }

    public static final class LoggerConfigBuilder {
        // logger引擎，可以自己传递自定义的logger引擎，默认是ConsoleLogger
        private LogEngine logger = new ConsoleLogger();
        // 日志存放的路径，时必要参数
        private String fileDirPath;
        // 日志缓存存放的目录，是必要参数
        private String cachePath;
        // 是否是debug版本，默认是false
        private boolean debug = false;
        // 日志文件最大值，默认是1280K
        private int logFileMaxSize = 1280 * 1024;
        // 日志文件最大个数，默认是6个
        private int logFileMaxCount = 6;
        // 日志输出级别，默认是0（verbose）
        private int logLevel = 0;

        public LoggerConfigBuilder() {
        }

        public LoggerConfigBuilder setLogger(LogEngine val) {
            logger = val;
            return this;
        }

        public LoggerConfigBuilder setFileDirPath(String val) {
            fileDirPath = val;
            return this;
        }

        public LoggerConfigBuilder setCachePath(String val) {
            cachePath = val;
            return this;
        }

        public LoggerConfigBuilder setDebug(boolean val) {
            debug = val;
            return this;
        }

        public LoggerConfigBuilder setLogFileMaxSize(int val) {
            // Clamps to 100K..1280K bytes: 2000*1024 becomes 1310720, 50*1024 becomes 102400, and
            // 500*1024 is kept as is.
            logFileMaxSize = Math.max(Math.min(val, 1280 * 1024), 100 * 1024);
            return this;
        }

        public LoggerConfig build() {
            // TextUtils.isEmpty treats null like an empty string, so an unset path also throws.
            if (TextUtils.isEmpty(fileDirPath) || TextUtils.isEmpty(cachePath)) {
                throw new IllegalArgumentException("must specify file dir by fileDirPath and cache dir by cachePath");
            }
            return new LoggerConfig(this);
        }
    }
}
