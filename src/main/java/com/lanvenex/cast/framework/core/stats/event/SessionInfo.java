/*
 * Per-event snapshot of network, login, time and app-session values, built by
 * StatsManager.buildSessionInfo and copied into the event map by fillProperties.
 */
package com.lanvenex.cast.framework.core.stats.event;

import java.util.Properties;

/**
 * 会话相关
 *
 */
class SessionInfo implements PropertyWriter {
    String ethMac = "";
    String wifiMac = "";
    String netType = "";
    String openId = "";
    String ktLogin = ""; // 登录类型
    String mainLogin = "";
    String ktUserId = ""; // qq和phone登录用户的id

    String vuserId = ""; // 手机登入账号的userID

    String vuSession = ""; // 手机登入账号的会话的sessionID

    String time = "";
    String appSession = "";
    /**
     * Starts at -1 here; buildSessionInfo replaces it with the session counter, so the first event
     * after resetSession gets 0.
     */
    long appSessionSequence = -1; // 会话内的发包序号, 每次新会话从0开始

    /**
     * 构造Properties对象
     * @param out 目标Properties对象
     */
    public void fillProperties(Properties out) {
        if (out == null) {
            return;
        }

        out.put("eth_mac", ethMac);
        out.put("wifi_mac", wifiMac);
        out.put("net_type", netType);
        out.put("openid", openId);
        out.put("kt_login", ktLogin);
        out.put("mainLogin", mainLogin);
        out.put("kt_userid", ktUserId);
        out.put("vuserid", vuserId);
        out.put("vusession", vuSession);
        out.put("time", time);
        out.put("app_session", appSession);
        // Stored as a boxed Long, not a String, so Properties.getProperty returns null for this
        // key; read it with get.
        out.put("app_session_sequence", appSessionSequence);
    }
}
