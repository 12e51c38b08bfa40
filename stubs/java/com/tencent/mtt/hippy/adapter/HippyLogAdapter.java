package com.tencent.mtt.hippy.adapter;

/**
 * Stand-in for Hippy's log adapter, not the real library.
 */
public interface HippyLogAdapter {
    void init(int level, String path);

    void log(String tag, String msg);

    void upload(callBack callBack);

    /**
     * Told how an upload of the engine's log ended.
     */
    interface callBack {
    }
}
