/*
 * A plain device record whose four string fields are copied into a Hippy map under the same names.
 */
package com.lanvenex.cast.transport.model;

import com.tencent.mtt.hippy.common.HippyMap;

/**
 * 设备信息
 */
public class DeviceBean {
    /**
     * The fields start as empty strings, so toHippyMap never pushes null for a value that was
     * never set.
     */
    public String ip = "";
    public String name = "";
    public String guid = "";
    public String port = "";

    /**
     * 转换成HippyMap
     */
    public HippyMap toHippyMap() {
        HippyMap map = new HippyMap();
        map.pushString("ip", ip);
        map.pushString("name", name);
        map.pushString("guid", guid);
        map.pushString("port", port);
        return map;
    }
}
