/*
 * Immutable description of one available upgrade: version name, code and build, description text,
 * package URL, checksum and size, plus a return code, message and next request time. Instances
 * come from UpgradeItemBuilder, whose chained setters leave unset fields at Java defaults (null or
 * 0), or from a Parcel through CREATOR. writeToParcel and the Parcel constructor must list the
 * fields in the same order and with the same types, because a Parcel carries no field names.
 * isForceUpgrade derives its answer from the numeric upgrade type alone.
 */
package com.lanvenex.cast.framework.core.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UpgradeItem implements Parcelable {

    /**
     * versionName of this version
     */
    private final String versionName;

    /**
     * versionCode of this version
     */
    private final int versionCode;

    /**
     * build id
     */
    private final String versionBuild;

    /**
     * version desc
     */
    private final String versionDesc;

    /**
     * upgrade type, 1:strong
     */
    private final int upgradeType;

    /**
     * apk url
     */
    private final String apkUrl;

    /**
     * apk MD5
     */
    private final String apkMd5;

    /**
     * apk size
     */
    private final int apkSize;
    /**
     * The return code and the message below are copied unchecked from the builder or Parcel; a
     * builder that never sets them leaves 0 and null.
     */
    private final int retCode;
    private final String retMsg;
    /**
     * Stored as a plain int with no unit or range check here; an unset builder field gives 0.
     */
    private final int nextReqTime;

    public String getApkMd5() {
        return this.apkMd5;
    }

    /**
     * Size exactly as supplied by the builder or Parcel, held in an int; this class does not
     * compare it with any limit.
     */
    public int getApkSize() {
        return this.apkSize;
    }

    /**
     * 0 means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read without its
     * write shifts every later value, so an int read would consume bytes written for a String.
     */
    private UpgradeItem(Parcel in) {
        this.versionName = in.readString();
        this.versionCode = in.readInt();
        this.versionBuild = in.readString();
        this.versionDesc = in.readString();
        this.upgradeType = in.readInt();
        this.apkUrl = in.readString();
        this.apkMd5 = in.readString();
        this.apkSize = in.readInt();
        this.retCode = in.readInt();
        this.retMsg = in.readString();
        this.nextReqTime = in.readInt();
    }

    public String getApkUrl() {
        return this.apkUrl;
    }

    public int getNextReqTime() {
        return this.nextReqTime;
    }

    public int getRetCode() {
        return this.retCode;
    }

    /**
     * get current version code
     *
     */
    public int getVersionCode() {
        return this.versionCode;
    }

    public String getVersionDesc() {
        return this.versionDesc;
    }

    /**
     * get version Name
     *
     */
    public String getVersionName() {
        return this.versionName;
    }

    /**
     * shall this version be forced to install
     *
     */
    public boolean isForceUpgrade() {
        // Only an upgradeType of exactly 1 counts as forced; 0 from an unset builder, or any other
        // value such as 2, gives false.
        return this.upgradeType == 1;
    }

    @Override
    public String toString() {
        // Prints every field, URL and checksum included; a null String field appears as the text
        // null.
        return "UpgradeItem{"
                + "versionName='" + versionName +
                '\''
                + ", versionCode=" + versionCode +
                ", versionBuild='" + versionBuild +
                '\''
                + ", versionDesc='" + versionDesc +
                '\''
                + ", upgradeType=" + upgradeType +
                ", apkUrl='" + apkUrl +
                '\''
                + ", apkMD5='" + apkMd5 +
                '\''
                + ", apkSize=" + apkSize +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg +
                '\''
                + ", nextReqTime=" + nextReqTime +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format the Parcel constructor reads back; writeString accepts
        // null, so unset Strings come back as null after the round trip.
        dest.writeString(this.versionName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionBuild);
        dest.writeString(this.versionDesc);
        dest.writeInt(this.upgradeType);
        dest.writeString(this.apkUrl);
        dest.writeString(this.apkMd5);
        dest.writeInt(this.apkSize);
        dest.writeInt(this.retCode);
        dest.writeString(this.retMsg);
        dest.writeInt(this.nextReqTime);
    }

    /**
     * Parcelable requires this public static CREATOR so the platform can rebuild an UpgradeItem
     * from a Parcel.
     */
    public static final Creator<UpgradeItem> CREATOR = new UpgradeItemCreator();

    /**
     * Copies each builder field one to one with no validation; a null builder throws
     * NullPointerException at the first field read.
     */
    public UpgradeItem(UpgradeItemBuilder builder) {
        this.versionName = builder.versionName;
        this.versionCode = builder.versionCode;
        this.versionBuild = builder.versionBuild;
        this.versionDesc = builder.versionDesc;
        this.upgradeType = builder.upgradeType;
        this.apkUrl = builder.apkUrl;
        this.apkMd5 = builder.apkMd5;
        this.apkSize = builder.apkSize;
        this.retCode = builder.retCode;
        this.retMsg = builder.retMsg;
        this.nextReqTime = builder.nextReqTime;
    }

    /**
     * Mutable holder whose setters return this for chaining. Each build call copies the current
     * values, so one builder can produce several items and later setter calls leave already built
     * items unchanged.
     */
    public static class UpgradeItemBuilder {
        /**
         * versionName of this version
         */
        private String versionName;
        /**
         * versionCode of this version
         */
        private int versionCode;
        /**
         * build id
         */
        private String versionBuild;
        /**
         * version desc
         */
        private String versionDesc;

        /**
         * upgrade type, 1:strong
         */
        private int upgradeType;
        /**
         * apk url
         */
        private String apkUrl;

        /**
         * apkMd5
         */
        private String apkMd5;

        /**
         * apk size
         */
        private int apkSize;
        private int retCode;
        private String retMsg;
        private int nextReqTime;

        public UpgradeItemBuilder setApkMd5(String apkMd5) {
            this.apkMd5 = apkMd5;
            return this;
        }

        public UpgradeItemBuilder setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
            return this;
        }

        public UpgradeItemBuilder setRetCode(int retCode) {
            this.retCode = retCode;
            return this;
        }

        public UpgradeItemBuilder setVersionBuild(String versionBuild) {
            this.versionBuild = versionBuild;
            return this;
        }

        public UpgradeItemBuilder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public UpgradeItemBuilder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        public UpgradeItemBuilder setApkSize(int apkSize) {
            this.apkSize = apkSize;
            return this;
        }

        public UpgradeItemBuilder setNextReqTime(int nextReqTime) {
            this.nextReqTime = nextReqTime;
            return this;

        }

        public UpgradeItemBuilder setRetMsg(String retMsg) {
            this.retMsg = retMsg;
            return this;
        }

        public UpgradeItemBuilder setUpgradeType(int upgradeType) {
            this.upgradeType = upgradeType;
            return this;
        }

        public UpgradeItemBuilder setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
            return this;
        }

        public UpgradeItem build() {
            return new UpgradeItem(this);
        }

    }

    /**
     * createFromParcel delegates to the private Parcel constructor; newArray only allocates a
     * typed array of the given size filled with nulls.
     */
    public static class UpgradeItemCreator implements Creator<UpgradeItem> {
        @Override
        public UpgradeItem createFromParcel(Parcel source) {
            return new UpgradeItem(source);
        }

        @Override
        public UpgradeItem[] newArray(int size) {
            return new UpgradeItem[size];
        }
    }


}
