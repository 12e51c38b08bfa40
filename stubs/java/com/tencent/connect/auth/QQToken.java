package com.tencent.connect.auth;

/**
 * Stand-in for the QQ Connect SDK's session token, not the real library: the app id and the
 * openid/access token of the current session.
 */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * The stand-in keeps the token; the expiry (seconds) is not checked.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
