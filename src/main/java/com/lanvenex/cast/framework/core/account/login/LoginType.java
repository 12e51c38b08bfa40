/*
 * Lists the login routes, each with a short name and a login version number. Only WX has a
 * non-zero version (2), and NONE has an empty name.
 */
package com.lanvenex.cast.framework.core.account.login;

public enum LoginType {
    NONE("", 0),
    QQ("qq", 0),
    WX("wx", 2),
    PHONE("ph", 0);
    
    private String mName;
    private int mLoginVersion;

    LoginType(String name, int login_version) {
        this.mName = name;
        this.mLoginVersion = login_version;
    }

    public String getName() {
        return this.mName;
    }

    public int getLoginVersion() {
        return this.mLoginVersion;
    }
}
