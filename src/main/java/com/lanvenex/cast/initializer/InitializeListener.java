/*
 * Callback that fires once the permission task group has finished; register it through
 * InitManager.addListener.
 */
package com.lanvenex.cast.initializer;

public interface InitializeListener {
    /**
     * 初始化结束回调
     */
    void onInitializeFinished();
}
