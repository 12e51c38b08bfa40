/*
 * Returns the app guid when present. Otherwise it falls back to a UUID stored under a preference
 * key; it generates and saves one only when none is stored, so later calls return the same
 * fallback id.
 */
package com.lanvenex.cast.transport.wan;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.projection.b.session.SpHelper;

import java.util.UUID;

/**
 * 获取设备Id
 */
public class WanDeviceId {
    public static String getDeviceId() {
        String id = GuidManager.getInstance().getGuid();
        if (TextUtils.isEmpty(id)) {
            id = SpHelper.getString("devcei_uuid");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SpHelper.putString("devcei_uuid", id);
            }
        }
        MyLog.info("WanDeviceId", "getId:" + id);
        return (id);
    }
}
