package com.lanvenex.cast.framework.core.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.security.InvalidParameterException;

/**
 * Immutable upgrade settings that can be sent through a Parcel.
 */
public class UpgradeConfig implements Parcelable {

    /**
     * intervalTime for next check
     */
    private final int checkIntervalMillis;

    /**
     * stop time for next check
     */
    private final int retryIntervalMillis;

    /**
     * this value who represents whether upgrade file should be auto downloaded
     */
    private final boolean autoDownload;

    /**
     * max apk size
     */
    private final int maxApkSize;


    /**
     * is this file silent install
     */
    private final boolean silentInstall;

    /**
     * The read order must match writeToParcel exactly, since Parcel fields carry no names.
     */
    private UpgradeConfig(Parcel in) {
        this.checkIntervalMillis = in.readInt();
        this.retryIntervalMillis = in.readInt();
        // Booleans are stored as a byte, where any nonzero value means true.
        this.autoDownload = in.readByte() != 0;
        this.maxApkSize = in.readInt();
        this.silentInstall = in.readByte() != 0;
    }

    /**
     * Fields are copied from the builder, so later builder changes do not affect this config.
     */
    private UpgradeConfig(UpgradeConfigBuilder builder) {
        if (builder == null) {
            throw new InvalidParameterException("builder can not be null");
        }
        this.checkIntervalMillis = builder.checkIntervalMillis;
        this.retryIntervalMillis = builder.retryIntervalMillis;
        this.autoDownload = builder.autoDownload;
        this.maxApkSize = builder.maxApkSize;
        this.silentInstall = builder.silentInstall;
    }

    /**
     * interval time to check for update again
     */
    public int getRetryIntervalMillis() {
        return this.retryIntervalMillis;
    }

    /**
     * get apk max size
     */
    public int getMaxApkSize() {
        return this.maxApkSize;
    }

    /**
     * check once after elapsed time
     */
    public int getCheckIntervalMillis() {
        return this.checkIntervalMillis;
    }

    public boolean isSilentInstall() {
        return this.silentInstall;
    }


    /**
     * automatically start downloader on check result got
     */
    public boolean isAutoDownload() {
        return this.autoDownload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the format that the Parcel constructor reads, so change both
        // together.
        dest.writeInt(this.checkIntervalMillis);
        dest.writeInt(this.retryIntervalMillis);
        dest.writeByte(this.autoDownload ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxApkSize);
        dest.writeByte(this.silentInstall ? (byte) 1 : (byte) 0);
    }


    public static final Creator<UpgradeConfig> CREATOR = new UpgradeConfigCreator();
    /**
     * Built once from the builder defaults: 3h check, 24h retry, auto download on, 60 MB limit,
     * silent install off.
     */
    public static final UpgradeConfig DEFAULT = new UpgradeConfigBuilder().build();

    public static class UpgradeConfigBuilder {
        /**
         * 3 * 60 * 60 * 1000 = 10,800,000 ms, and the int limit allows at most about 24.8 days.
         */
        private int checkIntervalMillis = 3 * 60 * 60 * 1000; // default 3 * 60min
        /**
         * 86,400,000 ms, which fits in an int.
         */
        private int retryIntervalMillis = 24 * 60 * 60 * 1000; // default 24h

        public UpgradeConfigBuilder setSilentInstall(boolean silentInstall) {
            this.silentInstall = silentInstall;
            return this;
        }

        private boolean autoDownload = true; // default enable auto download
        /**
         * 60 * 1024 * 1024 = 62,914,560 bytes.
         */
        private int maxApkSize = 60 * 1024 * 1024;// default max 60M
        private boolean silentInstall = false;
        /**
         * config whether to auto download apk while getting upgrade info
         */
        public UpgradeConfigBuilder setAutoDownload(boolean autoDownload) {
            this.autoDownload = autoDownload;
            return this;

        }

        public UpgradeConfig build() {
            return new UpgradeConfig(this);
        }
    }

    /**
     * The Parcel constructor is private, so this nested class is the only way to unparcel.
     */
    public static class UpgradeConfigCreator implements Creator {
        @Override
        public UpgradeConfig createFromParcel(Parcel in) {
            return new UpgradeConfig(in);
        }

        @Override
        public UpgradeConfig[] newArray(int size) {
            return new UpgradeConfig[size];
        }
    }
}
