/*
 * Describes the phone-side client as public fields: platform, app, hardware, resolution,
 * identifiers and the signed-in user. Gson maps these fields to JSON keys, and @SerializedName
 * gives snake_case keys to camelCase fields, so appVersion becomes app_version.
 */
package com.lanvenex.projection.common.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 手机客户端系统信息
 */
public class PhoneInfo implements Serializable {

    //	产品英文名
    public String platform;

    //	客户端名称（英文）
    public String name;

    //	app 版本
    @SerializedName("app_version")
    public String appVersion;

    //	QUA
    public String qua;

    //	应用名
    @SerializedName("app_name")
    public String appName;

    //	手机型号
    @SerializedName("product_model")
    public String productModel;

    //	手机品牌
    @SerializedName("product_brand")
    public String productBrand;

    //	设备名
    @SerializedName("product_device")
    public String productDevice;

    //	分辨率(示例:1920x1080)
    public String resolution;

    public String state;

    //	Guid
    public String guid;

    public String mac;

    //	wifi Mac地址
    @SerializedName("wifi_mac")
    public String wifiMac;

    // 用户信息
    public UserDetailInfo user;

    @Override
    public String toString() {
        // A fresh Gson renders the whole object, including the nested user, as JSON; Gson skips
        // null fields by default, so unset values are absent from the output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
