/*
 * Static entry point that forwards app calls to the shared StatEngine.
 */
package com.tencent.odk;

import android.content.Context;

import com.tencent.odk.event.dispatch.StatEngine;

import java.util.Properties;

/**
 * Entry point of the SDK for the app. The first call creates the engine.
 */
public class StatService {

    /**
     * Tracks a custom event with key-value properties and no duration.
     */
    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        // Goes through the engine's end-event path with null arguments, so the event carries
        // properties but no argument list.
        StatEngine.getInstance(context).trackCustomEndEvent(context, eventId, null, properties);
    }
}
