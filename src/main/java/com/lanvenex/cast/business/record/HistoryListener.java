/*
 * Declares the no-argument callback that HistoryManager calls after local history changes.
 */
package com.lanvenex.cast.business.record;

/**
 * 播放历史更新的监听器
 */
public interface HistoryListener {
    void onHistoryUpdate();
}
