/*
 * Three network addresses of a device, sent under snake_case JSON keys. The request builders fill
 * wifi_mac from NetworkUtil.getBssid rather than from a MAC lookup.
 */
package com.lanvenex.projection.wan.websocket.entity;

import com.google.gson.annotations.SerializedName;

public class NetInfo {

    /**
     * 有线，如：mac地址
     */
    @SerializedName("wire_mac")
    public String wireMac;

    /**
     * 无线，如：mac地址
     */
    @SerializedName("wireless_mac")
    public String wirelessMac;

    /**
     * wifi，如：mac地址
     */
    @SerializedName("wifi_mac")
    public String wifiMac;

}
