package com.lanvenex.cast.cotask;

/**
 * CoTask debug info
 */
public interface CoTaskLogSink {
    /**
     * Debug info
     *
     * @param tag debug TAG
     * @param msg debug info
     */
    void debug(String tag, String msg);

    /**
     * info
     *
     * @param tag debug tag
     * @param msg info
     */
    void info(String tag, String msg);

    /**
     * error info
     *
     * @param tag  debug tag
     * @param emsg error info
     */
    void error(String tag, String emsg);
}
