/*
 * Static helpers for a device fingerprint.
 */
package com.lanvenex.cast.framework.core.device;

import android.content.Context;

import com.lanvenex.cast.base.utils.DeviceInfoUtils;
import com.lanvenex.cast.base.utils.DigestUtils;

/**
 * Device identity helpers.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * SHA-1 of the given device id with the Android id and the serial, so one device always gives
     * the same 40-character hex hash.
     */
    public static String getDeviceHash(Context context, String deviceId) {
        // The three parts are joined with '|' before hashing, so deviceId "a" gives the input
        // "a|<androidId>|<serial>"; a null part becomes the text "null" through string
        // concatenation.
        return DigestUtils.sha1(deviceId + "|" + DeviceInfoUtils.getAndroidId(context) + "|"
                + DeviceInfoUtils.getDeviceSerial());
    }
}
