package com.lanvenex.projection.wan.websocket.entity;

/**
 * @ClassName Config
 * @Describe 心跳与ack的配置
 */
public class Config {

    /**
     * Either part is null when the server leaves it out of the reply.
     */
    public Heartbeat heartbeat;

    public Ack ack;

}
