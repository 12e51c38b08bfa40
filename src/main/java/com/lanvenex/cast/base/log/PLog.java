/*
 * Static logging facade shared by the whole process. init stores the logger and upload configs,
 * gives the configured engine its level, directories and file limits, and registers FlushReceiver
 * for the flush broadcast. Each level method compares its level with the configured one and either
 * writes through the engine, adding the cached thread name, pid and thread ids, or falls back to
 * android.util.Log and returns -1. Until init runs, config is null, so every call takes the
 * fallback and flush does nothing.
 */
package com.lanvenex.cast.base.log;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Log;

import com.lanvenex.cast.base.log.engine.LogEngine;
import com.lanvenex.cast.base.log.upload.UploadConfig;

public class PLog {
    /**
     * Process and main-thread ids are read once and cached; -1 means not read yet.
     */
    private static int pid = -1;
    private static long mainThreadId = -1;
    /**
     * Per-thread caches filled on each thread's first log call, so a thread renamed afterwards
     * keeps logging under its first name.
     */
    private static final ThreadLocal<String> threadName = new ThreadLocal<>();
    private static final ThreadLocal<Long> threadId = new ThreadLocal<>();

    static {
        // Failure to load the native library is only logged, so class initialization still
        // succeeds.
        try {
            System.loadLibrary("marsxlog");
        } catch (UnsatisfiedLinkError e) {
            Log.d("PLog", "can not load library marxlog, something wrong happened:" + e);
        }
    }

    private static UploadConfig uploadConfig;

    /**
     * Package-private so FlushReceiver flushes the same engine; set only by init.
     */
    static LogEngine engine;

    private static LoggerConfig config;

    public static UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    private static long getMainThreadId() {
        if (mainThreadId == -1) {
            mainThreadId = Looper.getMainLooper().getThread().getId();
        }
        return mainThreadId;
    }

    private static int getPid() {
        if (pid == -1) {
            pid = android.os.Process.myPid();
        }
        return pid;
    }

    private static long getThreadId() {
        if (threadId.get() == null) {
            threadId.set(Thread.currentThread().getId());
        }
        return threadId.get();
    }

    private static String getThreadName() {
        if (threadName.get() == null) {
            threadName.set(Thread.currentThread().getName());
        }
        return threadName.get();
    }

    /**
     * 初始化日志
     * @param context 上下文
     * @param loggerConfig log配置
     * @param uploadConfigIn log 上传配置
     */
    public static void init(Context context, LoggerConfig loggerConfig, UploadConfig uploadConfigIn) {
        Log.d("PLog", "init Logger with loggerConfig:" + loggerConfig + ", uploadConfig:" + uploadConfigIn);
        if (context == null) {
            throw new IllegalArgumentException("can not init log with empty context.");
        }
        if (loggerConfig == null || uploadConfigIn == null) {
            throw new IllegalArgumentException("can not init log with empty config.");
        }
        // Each init call replaces both configs and registers one more FlushReceiver.
        config = loggerConfig;
        uploadConfig = uploadConfigIn;
        engine = loggerConfig.logger;
        // The second level argument is always 0 and the file name prefix always "log"; the size
        // was already clamped by the builder.
        engine.initLogger(loggerConfig.logLevel, 0, loggerConfig.debug, loggerConfig.cachePath,
            loggerConfig.fileDirPath, "log", loggerConfig.logFileMaxSize, loggerConfig.logFileMaxCount);

        // 初始化刷盘广播
        IntentFilter filter = new IntentFilter("com.lanvenex.cast.broadcast.plog.flush");
        // The permission argument limits the receiver to broadcasts from senders holding it;
        // DailyLogUploader sends this action before collecting files.
        context.registerReceiver(new FlushReceiver(), filter, "com.lanvenex.cast.permission.MULTI_PROCESS_COMMUNITATION", null);
    }

    /**
     * 打印error日志
     * @param tag 日志的tag
     * @param log 日志主体
     * @return 0 表示写入了日志文件，否则表示没有写入日志文件 (-1表示当前日志级别不符合）
     */
    public static int error(String tag, String log) {
        // Example: with a configured level of 3, error (4) passes, is written by the engine and
        // returns 0; before init it goes to Log.e and returns -1.
        if (!isLevelEnabled(4)) {
            Log.e(tag, log);
            return -1;
        } else {
            engine.logE(tag, getThreadName(), "", 0, getPid(), getThreadId(), getMainThreadId(), log);
            return 0;
        }
    }

    /**
     * 打印info日志
     * @param tag 日志的tag
     * @param log 日志主体
     * @return 0 表示写入了日志文件，否则表示没有写入日志文件 (-1表示当前日志级别不符合）
     */
    public static int info(String tag, String log) {
        if (!isLevelEnabled(2)) {
            Log.i(tag, log);
            return -1;
        } else {
            engine.logI(tag, getThreadName(), "", 0, getPid(), getThreadId(), getMainThreadId(), log);
            return 0;
        }
    }

    /**
     * 打印verbose 日志
     * @param tag 日志的tag
     * @param log 日志主体
     * @return 0 表示写入了日志文件，否则表示没有写入日志文件 (-1表示当前日志级别不符合）
     */
    public static int verbose(String tag, String log) {
        if (!isLevelEnabled(0)) {
            Log.w(tag, log);
            return -1;
        } else {
            engine.logV(tag, getThreadName(), "", 0, getPid(), getThreadId(), getMainThreadId(), log);
            return 0;
        }
    }

    /**
     * 打印warn日志
     * @param tag 日志的tag
     * @param log 日志主体
     * @return 0 表示写入了日志文件，否则表示没有写入日志文件 (-1表示当前日志级别不符合）
     */
    public static int warn(String tag, String log) {
        if (!isLevelEnabled(3)) {
            Log.w(tag, log);
            return -1;
        } else {
            engine.logW(tag, getThreadName(), "", 0, getPid(), getThreadId(), getMainThreadId(), log);
            return 0;
        }
    }

    /**
     * 刷盘
     * @param sync 是否同步刷盘
     */
    public static void flush(boolean sync) {
        // engine is null until init, so an early flush is skipped rather than throwing.
        if (engine != null) {
            engine.appenderFlush(sync);
        }
    }

    // 日志级别：0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private static boolean isLevelEnabled(int level) {
        // Example: level 2 enables info (2), warn (3) and error (4), while verbose (0) and debug
        // (1) fall back to android.util.Log.
        return null != config && config.logLevel <= level;
    }

    /**
     * 打印debug 日志
     * @param tag 日志的tag
     * @param log 日志主体
     * @return 0 表示写入了日志文件，否则表示没有写入日志文件 (-1表示当前日志级别不符合）
     */
    public static int debug(String tag, String log) {
        if (!isLevelEnabled(1)) {
            Log.d(tag, log);
            return -1;
        } else {
            engine.logD(tag, getThreadName(), "", 0, getPid(), getThreadId(), getMainThreadId(), log);
            return 0;
        }
    }

    /**
     * 打印调用栈
     * @param tag 日志的tag
     * @param log 日志主体
     * @param tr 调用栈信息
     * @return 0表示写入了日志文件，否则表示没有写入日志文件
     */
    public static int errorWithThrowable(String tag, String log, Throwable tr) {
        // The stack trace goes on its own line after the message and shares error's level check
        // and return value.
        return error(tag, log + "\n" + android.util.Log.getStackTraceString(tr));
    }
}
