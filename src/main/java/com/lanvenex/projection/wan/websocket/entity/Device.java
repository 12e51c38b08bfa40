/*
 * Describes a device inside Source, Dest and the request bodies, including its login user, network
 * addresses and tags.
 */
package com.lanvenex.projection.wan.websocket.entity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @ClassName Device
 * @Describe Source,Dest的组成类
 */
public class Device {

    /**
     * 设备标识
     */
    public String id;

    /**
     * 设备类型
     */
    public String type;

    /**
     * 设备状态
     */
    public String state;

    public UserInfo user;

    public NetInfo network;
    public CopyOnWriteArrayList<Tag> tags;

}
