/*
 * Holds fixed limits that other engine parts read through getters. It also passes the report
 * strategy through from StatConfig and keeps one process-wide map of sampling rules.
 */
package com.tencent.odk.device;

import android.content.Context;

import com.tencent.odk.OdkStatReportStrategy;
import com.tencent.odk.StatConfig;
import com.tencent.odk.client.repository.vo.SamplingRule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Limits the engine works within: event size, stored events in flight, timings, and the sampling
 * rules by event id.
 */
public class ReportLimits {
    /**
     * Delay of the buffer check that spills cached events to storage while offline.
     */
    private static final long BUFFER_CHECK_DELAY_MS = 30 * 1000L;
    /**
     * Largest event, as JSON bytes, that is tracked.
     */
    private static final int MAX_EVENT_BYTES = 32 * 1024;
    /**
     * Most stored events in flight at once.
     */
    private static final int MAX_SEND_COUNT = 500;
    /**
     * A database operation slower than this (ms) is reported.
     */
    private static final long SLOW_THRESHOLD_MS = 3 * 1000L;

    /**
     * Shared by every caller. getSamplingRules returns this map itself, so rules put into it by
     * one part are seen by all parts until init clears them.
     */
    private static final Map<String, SamplingRule> samplingRules = new ConcurrentHashMap<>();

    /**
     * Starts each engine with no sampling rules: every event is reported.
     */
    public static void init(Context context) {
        // Clearing here keeps rules from an earlier engine start from carrying over.
        samplingRules.clear();
    }

    public static OdkStatReportStrategy getReportStrategy(Context context) {
        return StatConfig.getReportStrategy(context);
    }

    public static Map<String, SamplingRule> getSamplingRules(Context context) {
        return samplingRules;
    }

    public static long getBufferCheckDelay() {
        return BUFFER_CHECK_DELAY_MS;
    }

    public static int getMaxEventBytes() {
        return MAX_EVENT_BYTES;
    }

    public static int getMaxSendCount() {
        return MAX_SEND_COUNT;
    }

    public static long getSlowThresholdMs() {
        return SLOW_THRESHOLD_MS;
    }
}
