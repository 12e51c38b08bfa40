package com.lanvenex.cast.config.remote;

/**
 * 配置变化监听器
 *
 */
public interface ConfigListener {

    /**
     * 某个配置发生了变化
     * 此方法的执行位置不确定，请自行切线程
     *
     * @param key   配置项的key
     * @param value 配置项反序列化后的值
     */
    void onConfigChanged(String key, Object value);

}
