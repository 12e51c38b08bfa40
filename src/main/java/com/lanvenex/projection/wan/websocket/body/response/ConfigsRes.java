/*
 * Reply body for a config request, carrying the heartbeat and ack settings in Config.
 */
package com.lanvenex.projection.wan.websocket.body.response;

import com.lanvenex.projection.wan.websocket.entity.Config;

public class ConfigsRes {

    /**
     * 请求类型，如：config
     */
    public String type;

    /**
     * 消息类型，如:return
     */
    public String category;

    /**
     * 心跳与ack配置
     */
    public Config config;

}
