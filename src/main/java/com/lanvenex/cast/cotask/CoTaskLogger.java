/*
 * Static logging front for CoTask code: every call goes to the installed sink under the "CoTask"
 * tag, or else to standard output with a "[CoTask] " prefix.
 */
package com.lanvenex.cast.cotask;

public class CoTaskLogger {
    private static CoTaskLogSink logger;

    /**
     * Set log sink; null is ignored.
     *
     * @param logger debug log interface.
     */
    public static void setLogger(CoTaskLogSink logger) {
        // Ignoring null means that once a sink is installed, logging can never return to standard
        // output.
        if (logger != null) {
            CoTaskLogger.logger = logger;
        }
    }

    /**
     * Debug log
     *
     * @param msg debug log info.
     */
    public static void debug(String msg) {
        // Reading the field once into a local means the null check and the call use the same sink.
        CoTaskLogSink logger = CoTaskLogger.logger;
        if (logger != null) {
            logger.debug("CoTask", msg);
        } else {
            // The fallback prints debug, info and error the same way, so the level is lost.
            System.out.println("[CoTask] " + msg);
        }
    }

    /**
     * info log
     *
     * @param msg info log msg.
     */
    public static void info(String msg) {
        CoTaskLogSink logger = CoTaskLogger.logger;
        if (logger != null) {
            logger.info("CoTask", msg);
        } else {
            System.out.println("[CoTask] " + msg);
        }
    }

    /**
     * error log
     *
     * @param msg error log msg.
     */
    public static void error(String msg) {
        CoTaskLogSink logger = CoTaskLogger.logger;
        if (logger != null) {
            logger.error("CoTask", msg);
        } else {
            System.out.println("[CoTask] " + msg);
        }
    }
}
