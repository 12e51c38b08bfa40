/*
 * Eager singleton whose getters read GuidManager, NetworkEngine and CommInfoManager afresh on
 * every call; nothing is cached here, so each value reflects its source at the time of the call.
 */
package com.lanvenex.cast.biz.guid;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.PreferenceUtils;
import com.lanvenex.cast.config.info.CommInfoManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;

/**
 * The values the guid module is set up with, gathered from where the app keeps them: the guid and
 * its secret from GuidManager, the device id from the network engine, and the product (PR),
 * platform (PT) and channel from config.ini through CommInfoManager.
 */
public class GuidDataManager {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final GuidDataManager INSTANCE = new GuidDataManager();

    private GuidDataManager() {
    }

    public static GuidDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * The guid GuidManager holds. With fallbackToSaved, an empty answer falls back to the guid of
     * the last record GuidManager saved (preference "guid_info", fields separated by '|').
     */
    public String getGuid(Context context, boolean fallbackToSaved) {
        String guid = GuidManager.getInstance().getGuid();
        if (TextUtils.isEmpty(guid) && fallbackToSaved) {
            // The default is the empty string, which leads to an empty guid below.
            String saved = PreferenceUtils.getString("guid_info", "");
            // Takes the text before the first '|'. For example, a saved value of "abc|s|..." gives
            // "abc". A null value, a missing separator, or a separator at index 0 all yield "".
            // With fallbackToSaved false, GuidManager's value is returned even when it is empty.
            int end = saved != null ? saved.indexOf('|') : -1;
            guid = end > 0 ? saved.substring(0, end) : "";
        }
        return guid;
    }

    public String getSecret() {
        return GuidManager.getInstance().getSecret();
    }

    public String getDeviceId() {
        return NetworkEngine.getInstance().getDeviceId();
    }

    /**
     * The product id (PR) the guid is issued for.
     */
    public String getAppKey() {
        return CommInfoManager.getInstance().getPr();
    }

    /**
     * The platform type (PT); a change of it makes GuidManager request the guid again.
     */
    public String getVersion() {
        return CommInfoManager.getInstance().getPt();
    }

    /**
     * Returned as an int, straight from CommInfoManager.
     */
    public int getChannel() {
        return CommInfoManager.getInstance().getChannel();
    }
}
