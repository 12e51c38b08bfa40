/*
 * Callback contract for engine errors and messages; only onEngineInitFailed has a default, so
 * implementers must provide the other three methods.
 */
package com.lanvenex.cast.framework.hippy;

import com.tencent.mtt.hippy.common.HippyJsException;

/**
 * App hooks for engine failures and messages: the engine config holds one as its custom config
 * and one as its exception listener.
 */
public interface CustomConfig {
    /**
     * The page host could not start the engine; ignored unless overridden.
     */
    default void onEngineInitFailed(String message) {
    }

    /**
     * ExceptionHandler routes the engine's JS, native and tracing reports to these three methods.
     */
    void onJsException(HippyJsException jsException);

    void onException(Exception exception);

    void onMessage(String msg);
}
