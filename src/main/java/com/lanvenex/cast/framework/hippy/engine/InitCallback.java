package com.lanvenex.cast.framework.hippy.engine;

/**
 * hippy引擎初始化完成后回调
 *
 */
public interface InitCallback {
    /**
     * 初始化完成后的回调
     */
    public void onInitFinished();
}
