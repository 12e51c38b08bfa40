package com.lanvenex.projection.wan.websocket.entity;

/**
 * @ClassName Ack
 * @Describe ack配置
 */
public class Ack {

    /**
     * ack上报周期
     */
    public int period;

    /**
     * 未确认包最多个数
     */
    public int window;

}
