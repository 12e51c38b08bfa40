/*
 * Records when a timed custom event began, in a map that can be used from several threads.
 */
package com.tencent.odk.device;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the start time of timed custom events, by the key CustomEvent.buildKey gives.
 */
public class EventSender {
    private static final Map<String, Long> beginTimes = new ConcurrentHashMap<>();

    public static void cacheBeginEvent(Context context, String key) {
        // The time is wall-clock milliseconds. Beginning the same key again replaces the earlier
        // start time.
        beginTimes.put(key, System.currentTimeMillis());
    }
}
