/*
 * Sends the projection library's Logger calls to PLog under the same tag. Debug messages go out at
 * info level, and every method returns 0.
 */
package com.lanvenex.cast.transport;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.common.Logger;

class LogAdapter implements Logger {
    final TransportProxy owner;

    LogAdapter(TransportProxy owner) {
        this.owner = owner;
    }

    @Override
    public int verbose(String tag, String message) {
        PLog.verbose(tag, message);
        return 0;
    }

    @Override
    public int debug(String tag, String message) {
        PLog.info(tag, message);
        return 0;
    }

    @Override
    public int info(String tag, String message) {
        PLog.info(tag, message);
        return 0;
    }

    @Override
    public int warn(String tag, String message) {
        PLog.warn(tag, message);
        return 0;
    }

    @Override
    public int error(String tag, String message) {
        PLog.error(tag, message);
        return 0;
    }
}
