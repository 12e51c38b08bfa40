/*
 * Holds one guid record: the guid, its secret, and the device id, pr, pt and channel it was issued
 * for, plus the layer or request it came from. toStorageString serializes the six identity fields
 * into the pipe-separated form GuidManager stores and parses back. source stays in memory only,
 * and equality and hashing cover the same six fields.
 */
package com.lanvenex.cast.framework.core.guid;

import android.text.TextUtils;

import com.lanvenex.cast.base.utils.HashCodeUtils;

class GuidInfo {
    String guid = "";
    String secret = "";
    String deviceId = "";
    String pr = "";
    String pt = "";
    int channelId = -1;
    String source;

    /**
     * Example: guid g, secret s, deviceId d, pr p, pt t and channel 3 give "g|s|d|p|t|3"; on
     * reading, GuidManager rejects any record that does not split into exactly six parts, so no
     * field may contain |.
     */
    public String toStorageString() {
        return guid + "|" + secret + "|" + deviceId + "|"
                + pr + "|" + pt + "|" + channelId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || GuidInfo.class != obj.getClass()) {
            return false;
        }
        GuidInfo other = (GuidInfo) obj;

        return TextUtils.equals(guid, other.guid)
                && TextUtils.equals(secret, other.secret)
                && TextUtils.equals(deviceId, other.deviceId)
                && TextUtils.equals(pr, other.pr)
                && TextUtils.equals(pt, other.pt)
                && channelId == other.channelId;
    }

    @Override
    public int hashCode() {
        return HashCodeUtils.combineHash(guid, secret, deviceId, pr, pt, channelId);
    }

    @Override
    public String toString() {
        return "GuidInfo{" +
                "guid='" + guid + '\'' +
                ", secret='" + (TextUtils.isEmpty(secret) ? "" : "***") + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", pr='" + pr + '\'' +
                ", pt='" + pt + '\'' +
                ", channelId=" + channelId +
                '}';
    }
}
