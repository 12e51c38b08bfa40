/*
 * Holds the app-level values sent with every stats event and flattens them into a Properties map.
 * StatsManager.initialize converts it once per call and reuses the resulting map as the common
 * properties of each event it builds.
 */
package com.lanvenex.cast.framework.core.stats.event;

import java.util.Properties;

/**
 * App相关的数据
 *
 */
public class AppInfo {
    /**
     * app包名
     */
    public String apkName = "";
    /**
     * 版本号
     */
    public String version = "";

    /**
     * 内部版本号
     */
    public String versionBuild = "";

    /**
     * 版本序号
     */
    public String versionCode = "";

    public String pr = "";

    public String pt = "";

    public String channelId = "";

    public String omgId = "";

    /**
     * 业务ID
     */
    public String omgBizId = "";

    /**
     * qua
     */
    public String qua = "";

    /**
     * 每台设备的唯一识别码
     */
    public String guid = "";

    /**
     * 热启动渠道
     */
    public String pullFrom = "";

    /**
     * 授权账号ID
     */
    public String licenseAccount = "";

    /**
     * 授权账号用户ID
     */
    public String licenseUserId = "";

    /**
     * 构造Properties对象
     * @return 返回Properties对象
     */
    public Properties toProperties() {
        // A new map is built on every call, so changing fields later does not alter maps already
        // returned.
        Properties properties = new Properties();
        // Each field goes in under a fixed key. Properties is a Hashtable, so a public field set
        // to null makes put throw a NullPointerException; every field must stay non-null.
        properties.put("apk_name", apkName);
        properties.put("version", version);
        properties.put("version_build", versionBuild);
        properties.put("version_code", versionCode);
        properties.put("pr", pr);
        properties.put("pt", pt);
        properties.put("channel_id", channelId);
        properties.put("omg_id", omgId);
        properties.put("omg_biz_id", omgBizId);
        properties.put("qua", qua);
        properties.put("guid", guid);
        properties.put("pull_from", pullFrom);
        properties.put("license_account", licenseAccount);
        properties.put("license_user_id", licenseUserId);
        return properties;
    }
}
