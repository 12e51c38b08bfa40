/*
 * Engine adapter that looks up the current EngineConfig on every call instead of holding a
 * listener, so a config registered later is still used. When there is no config or no listener,
 * the report is dropped without notice.
 */
package com.lanvenex.cast.framework.hippy.monitor;

import com.lanvenex.cast.framework.hippy.CustomConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineConfig;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;
import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;

/**
 * Hands the engine's uncaught exceptions and messages to the config's exception listener.
 */
public class ExceptionHandler implements HippyExceptionHandlerAdapter {

    private static CustomConfig listener() {
        EngineConfig config = EngineRegistry.getConfig();
        return config != null ? config.getExceptionListener() : null;
    }

    @Override
    public void handleJsException(HippyJsException exception) {
        CustomConfig listener = listener();
        if (listener != null) {
            listener.onJsException(exception);
        }
    }

    @Override
    public void handleNativeException(Exception exception, boolean haveCaught) {
        // haveCaught is not passed on, so caught and uncaught native exceptions reach onException
        // alike.
        CustomConfig listener = listener();
        if (listener != null) {
            listener.onException(exception);
        }
    }

    @Override
    public void handleBackgroundTracing(String details) {
        // Tracing details go to onMessage, not to an error callback.
        CustomConfig listener = listener();
        if (listener != null) {
            listener.onMessage(details);
        }
    }
}
