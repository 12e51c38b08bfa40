package com.tencent.mtt.hippy;

/**
 * Stand-in for Hippy's engine listener, not the real library: told on the main thread whether
 * the engine started.
 */
public interface HippyEngineEventListener {
    void onEngineInitialized(boolean success);
}
