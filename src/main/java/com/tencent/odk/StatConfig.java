/*
 * Process-wide settings of the stats SDK held in static fields. Changeable values are volatile, so
 * a setter on one thread is seen by sender threads without locking. Fixed limits are constants
 * read through getters. The two report URLs are looked up through system properties on every call.
 */
package com.tencent.odk;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Settings of the SDK, shared by the whole process. The app sets them through StatUtil before the
 * first event; the SDK reads them as it goes.
 */
public class StatConfig {

    /**
     * The report addresses; the system properties odk.stat.report.url and odk.boss.report.url
     * point them elsewhere (read on every call).
     */
    private static final String STAT_REPORT_URL = "http://stats.example/mstat/report/";
    private static final String BOSS_REPORT_URL = "http://boss.stats.example/report/";

    /**
     * These string setters turn null into "", so readers never see null.
     */
    private static volatile String appKey = "";
    private static volatile String installChannel = "";
    private static volatile String customUserId = "";
    /**
     * Events are held until the next app start unless the app picks another strategy.
     */
    private static volatile OdkStatReportStrategy reportStrategy = OdkStatReportStrategy.APP_LAUNCH;
    private static volatile boolean debugEnable = false;
    private static volatile boolean autoExceptionCaught = true;
    private static volatile boolean enableConcurrentProcess = false;
    private static final boolean ENABLE_AUTO_STAT_ACTIVITY = true;
    private static final boolean ENABLE_STATISTICS_EVENT_REPORT = true;
    /**
     * Upper bound on stored events; the setter takes any int without a range check.
     */
    private static volatile int maxStoreEventCount = 10000;
    private static volatile int maxSendRetryCount = 3;
    /**
     * Fixed limits: at most 30 events per batch request and 3 sending threads.
     */
    private static final int MAX_BATCH_REPORT_COUNT = 30;
    private static final int SEND_THREAD_POOL_SIZE = 3;
    /**
     * Share of users (out of 10000) whose SDK upload statistics are reported.
     */
    private static final int STATISTICS_SCALE = 500;
    /**
     * Batch cycle 60 s, statistics cycle 600 s (10 minutes), session timeout 30 s, all in
     * milliseconds.
     */
    private static final long BATCH_SEND_CYCLE = 60 * 1000L;
    private static final long STATISTICS_CYCLE = 10 * 60 * 1000L;
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 1000L;

    private static ExecutorService sendDataThreadPool;
    private static ExecutorService dbOperatorThreadPool;
    private static ScheduledExecutorService checkOperatorExecutor;

    public static String getStatReportUrl() {
        // Read on each call, so setting the property takes effect on the next report without a
        // restart.
        return System.getProperty("odk.stat.report.url", STAT_REPORT_URL);
    }

    public static String getBossReportUrl() {
        return System.getProperty("odk.boss.report.url", BOSS_REPORT_URL);
    }

    /**
     * A null pool makes ThreadPools build its own.
     */
    public static ExecutorService getSendDataThreadPool() {
        return sendDataThreadPool;
    }

    public static ExecutorService getDbOperatorThreadPool() {
        return dbOperatorThreadPool;
    }

    public static ScheduledExecutorService getCheckOperatorExecutor() {
        return checkOperatorExecutor;
    }

    public static int getSendThreadPoolSize() {
        return SEND_THREAD_POOL_SIZE;
    }

    public static int getMaxBatchReportCount() {
        return MAX_BATCH_REPORT_COUNT;
    }

    public static int getMaxStoreEventCount() {
        return maxStoreEventCount;
    }

    public static void setMaxStoreEventCount(int count) {
        maxStoreEventCount = count;
    }

    public static int getStatisticsScale() {
        return STATISTICS_SCALE;
    }

    public static long getBatchSendCycle() {
        return BATCH_SEND_CYCLE;
    }

    public static long getStatisticsCycle() {
        return STATISTICS_CYCLE;
    }

    public static long getSessionTimoutMillis() {
        return SESSION_TIMEOUT_MILLIS;
    }

    /**
     * The context argument is ignored; the value is process-wide.
     */
    public static OdkStatReportStrategy getReportStrategy(Context context) {
        return reportStrategy;
    }

    public static void setReportStrategy(Context context, OdkStatReportStrategy strategy) {
        // A null strategy is ignored and the previous one kept.
        if (strategy != null) {
            reportStrategy = strategy;
        }
    }

    public static String getInstallchannel(Context context) {
        return installChannel;
    }

    public static void setInstallChannel(String channel) {
        installChannel = channel == null ? "" : channel;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    public static String getCustomUserId() {
        return customUserId;
    }

    /**
     * The context argument is not used here.
     */
    public static void setCustomUserId(Context context, String userId) {
        customUserId = userId == null ? "" : userId;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isAutoExceptionCaught() {
        return autoExceptionCaught;
    }

    public static void setAutoExceptionCaught(boolean enable) {
        autoExceptionCaught = enable;
    }

    public static void setEnableConcurrentProcess(boolean enable) {
        enableConcurrentProcess = enable;
    }

    public static void setMaxSendRetryCount(int count) {
        maxSendRetryCount = count;
    }

    public static boolean isEnableAutoStatActivity() {
        return ENABLE_AUTO_STAT_ACTIVITY;
    }

    public static boolean isEnableStatisticsEventReport() {
        return ENABLE_STATISTICS_EVENT_REPORT;
    }
}
