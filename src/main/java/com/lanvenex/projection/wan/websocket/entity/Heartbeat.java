package com.lanvenex.projection.wan.websocket.entity;

import com.google.gson.annotations.SerializedName;

/**
 * @ClassName Heartbeat
 * @Describe Config的组成类
 */
public class Heartbeat {

    /**
     * 心跳周期
     */
    public int period;

    /**
     * 心跳超时次数
     */
    @SerializedName("fail_num")
    public int failNum;
    
}
