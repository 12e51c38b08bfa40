/*
 * Forwards CyberLink debug messages and warnings under the tag "CyberLink" to the given Logger.
 */
package com.lanvenex.projection.dlna;

import com.lanvenex.common.Logger;
import com.lanvenex.common.MyLog;

import org.cybergarage.util.Debug;

final class LogAdapter extends Debug.Printer {
    final Logger onLogListener;
    LogAdapter(Logger onLogListener){
        this.onLogListener = onLogListener;
    }

    /**
     * Without a Logger the line goes through MyLog.
     */
    @Override
    public void message(String msg) {
        if (onLogListener != null) {
            onLogListener.debug("CyberLink", msg);
        } else {
            MyLog.debug("CyberLink", msg);
        }
    }

    @Override
    public void warning(String msg, Throwable e) {
        // The throwable is appended after a space. With a null throwable the message is logged
        // alone.
        String line = e != null ? msg + " " + e : msg;
        if (onLogListener != null) {
            onLogListener.warn("CyberLink", line);
        } else {
            MyLog.warning("CyberLink", line);
        }
    }
}
