/*
 * Static conversions from transport models to projection models: a discovered device to a TvInfo,
 * and a player status string to the projection's status name.
 */
package com.lanvenex.projection.b.convert;

import android.text.TextUtils;

import com.lanvenex.projection.common.entity.DeviceWrapper;
import com.lanvenex.projection.common.entity.TvInfo;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

@SuppressWarnings("WeakerAccess")
public class ModelConverter {

    public static TvInfo toTvInfo(DeviceWrapper deviceWrapper){
        // Only wrappers with search type 1 convert; any other type returns null. The wrapper
        // itself must be non-null.
        if(deviceWrapper.getSearchType() == 1){
            DeviceInfo deviceInfo = (DeviceInfo) deviceWrapper.getDevice();
            if(deviceInfo == null){
                return null;
            }
            TvInfo tvInfo = new TvInfo();
            tvInfo.guid = deviceInfo.guid;
            tvInfo.name = deviceInfo.name;
            tvInfo.qua = deviceInfo.qua;
            // The state is always set to "online", because a device being converted has just been
            // found.
            tvInfo.state = "online";
            return tvInfo;
        }
        return null;
    }

    /**
     * Maps incoming status words to projection names. For example, "cache" becomes "start_buffer",
     * "forbidden" becomes "no_auth" and "ad" becomes "ad_play", while "play" stays "play". An
     * unknown word, an empty string or null returns null.
     */
    public static String mapStatus(String statusArgsString) {
        if(TextUtils.isEmpty(statusArgsString)){
            return null;
        }
        if(statusArgsString.equals("play")){
            return "play";
        }
        if(statusArgsString.equals("pause")){
            return "pause";
        }
        if(statusArgsString.equals("exit")){
            return "exit";
        }
        if(statusArgsString.equals("cache")){
            return "start_buffer";
        }
        if(statusArgsString.equals("forbidden")){
            return "no_auth";
        }
        if(statusArgsString.equals("error")){
            return "error";
        }
        if(statusArgsString.equals("ad")){
            return "ad_play";
        }
        return null;
    }
}
