/*
 * Describes a dependency on another plugin by name, version and supported host version range, and
 * writes it to JSON under snake_case keys for PluginConfig.toJson.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import com.lanvenex.common.MyLog;

import org.json.JSONObject;

public class PluginDepend {
    private static final String TAG = "PluginDepend";
    public String name;
    public int version;
    public int hostMinVersion;
    public int hostMaxVersion;
    public PluginDepend(String name){
        this.name = name;
    }
    public PluginDepend(){

    }

    /**
     * putOpt skips a null name, while the int fields are always written, as 0 when unset.
     */
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("version", version);
            jsonObject.putOpt("host_min_version", hostMinVersion);
            jsonObject.putOpt("host_max_version", hostMaxVersion);
        }catch (Exception e){
            MyLog.error(TAG, "toJsonString Exception = " + e.toString());
        }

        return jsonObject;
    }
}
