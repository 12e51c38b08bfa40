package com.lanvenex.projection.dlna;

import com.lanvenex.common.Logger;

import org.cybergarage.util.Debug;

/**
 * Wraps the Logger as a cyberlink Debug printer.
 */
final class LogAdapter extends Debug.Printer {
    final Logger onLogListener;
    LogAdapter(Logger onLogListener){
        this.onLogListener = onLogListener;
    }
}
