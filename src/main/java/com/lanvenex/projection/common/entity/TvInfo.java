/*
 * Holds a receiving TV's guid, name, QUA, online state and tag list as serializable public fields.
 * ONLINE and OFFLINE give the string values used for state.
 */
package com.lanvenex.projection.common.entity;

import com.lanvenex.projection.wan.websocket.entity.Tag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * TV接收端信息
 */
public class TvInfo implements Serializable {

    public static final String ONLINE = "online";

    public static final String OFFLINE = "offline";

    //	Guid
    public String guid;

    //	设备名
    public String name;

    //	QUA
    public String qua;

    //	在线状态,online：在线，offline：离线
    public String state;

    //	设备类型
    public ArrayList<Tag> tags;
}
