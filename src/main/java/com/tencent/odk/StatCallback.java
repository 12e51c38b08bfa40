/*
 * Single-method notice that buffered events are done.
 */
package com.tencent.odk;

/**
 * Told once the events held in memory have all been sent or stored (StatEngine.commitEvents).
 */
public interface StatCallback {
    void onEventsCleared();
}
