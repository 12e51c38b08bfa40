/*
 * Immutable snapshot of the app's user: id, type, app version, timestamp and the usi flag, read
 * only through getters.
 */
package com.tencent.odk.client.repository.vo;

/**
 * The app's user as stored by StatEngine.insertUser.
 */
public class UserInfo {
    private final String uid;
    private final int userType;
    private final String appVersion;
    private final long timestamp;
    private final boolean usi;

    public UserInfo(String uid, int userType, String appVersion, long timestamp, boolean usi) {
        this.uid = uid;
        this.userType = userType;
        this.appVersion = appVersion;
        this.timestamp = timestamp;
        this.usi = usi;
    }

    public String getUid() {
        return uid;
    }

    public int getUserType() {
        return userType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isUsi() {
        return usi;
    }
}
