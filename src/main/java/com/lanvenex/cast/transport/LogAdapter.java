package com.lanvenex.cast.transport;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.common.Logger;

/**
 * Maps the projection SDK's Logger onto PLog. Debug maps to info, and every method returns 0.
 */
class LogAdapter implements Logger {
    /**
     * Held but never read here.
     */
    final TransportProxy owner;

    LogAdapter(TransportProxy owner) {
        this.owner = owner;
    }

    @Override
    public int v(String tag, String message) {
        PLog.verbose(tag, message);
        return 0;
    }

    @Override
    public int d(String tag, String message) {
        PLog.info(tag, message);
        return 0;
    }

    @Override
    public int i(String tag, String message) {
        PLog.info(tag, message);
        return 0;
    }

    @Override
    public int w(String tag, String message) {
        PLog.warn(tag, message);
        return 0;
    }

    @Override
    public int e(String tag, String message) {
        PLog.error(tag, message);
        return 0;
    }
}
