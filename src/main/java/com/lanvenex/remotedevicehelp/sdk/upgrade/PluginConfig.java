/*
 * Holds one plugin's metadata (name, versions, supported host version range, type, files and
 * dependencies) and converts it to and from JSON with snake_case keys. fromJson parses a string
 * and fills the fields. It accepts the result only when host_min_version is positive and at least
 * one file entry exists. toJson builds the reverse object and is also used to log what was parsed.
 * The single-file getters and isEmptyPluginFile read pluginFiles, which fromJson fills from the
 * plugin_files array.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginConfig {
    private static final String TAG = "PluginConfig";
    /**
     * Values for type; fromJson stores 0 when the key is missing, and 0 matches none of these.
     */
    public static final int TYPE_DEX = 1;
    public static final int TYPE_APK = 2;
    public static final int TYPE_SO = 3;
    public static final int TYPE_SO_RES = 4;
    public String name;
    public int versionCode = 0;
    public String versionName;
    public List<PluginFile> pluginFiles;
    public int hostMinVersion = 0;
    public int hostMaxVersion;
    public int type;
    public List<PluginDepend> pluginDependList;

    public PluginConfig() {
    }

    /**
     * Compares name and versionName as strings and the file lists with List.equals, so order
     * matters and each PluginFile is compared by name and MD5. It also compares the version code,
     * the host range and type. A config whose pluginFiles is null equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PluginConfig.class != o.getClass()) return false;
        PluginConfig that = (PluginConfig) o;
        return TextUtils.equals(this.name, that.name) &&
                TextUtils.equals(this.versionName, that.versionName) &&
                ((this.pluginFiles != null) && this.pluginFiles.equals(that.pluginFiles)) &&
                this.versionCode == that.versionCode &&
                this.hostMinVersion == that.hostMinVersion &&
                this.hostMaxVersion == that.hostMaxVersion &&
                this.type == that.type;
    }

    /**
     * putOpt skips null values, so a null name or versionName leaves its key out, and the two
     * arrays are written only when non-empty. Any exception is logged, and the object built so far
     * is returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("version_code", versionCode);
            jsonObject.putOpt("version_name", versionName);
            if (pluginFiles != null && !pluginFiles.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < pluginFiles.size(); i++) {
                    jsonArray.put(i, pluginFiles.get(i).toJson());
                }
                jsonObject.putOpt("plugin_files", jsonArray);
            }
            jsonObject.putOpt("host_min_version", hostMinVersion);
            jsonObject.putOpt("host_max_version", hostMaxVersion);
            jsonObject.putOpt("type", type);
            if (pluginDependList != null && !pluginDependList.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < pluginDependList.size(); i++) {
                    jsonArray.put(i, pluginDependList.get(i).toJson());
                }
                jsonObject.putOpt("plugin_depend", jsonArray);
            }
        } catch (Exception e) {
            MyLog.error(TAG, "toJsonString Exception = " + e.toString());
        }

        return jsonObject;
    }

    /**
     * optString gives "" and optInt the given default for missing keys, so absent fields become
     * empty or 0 instead of failing. Only malformed JSON or a non-object entry in plugin_files
     * throws, and that returns false.
     */
    public boolean fromJson(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            name = jsonObject.optString("name");
            versionCode = jsonObject.optInt("version_code", 0);
            versionName = jsonObject.optString("version_name");
            hostMinVersion = jsonObject.optInt("host_min_version", 0);
            hostMaxVersion = jsonObject.optInt("host_max_version", 0);
            type = jsonObject.optInt("type", 0);
            JSONArray jsonArray = null;
            jsonArray = jsonObject.optJSONArray("plugin_files");
            if (jsonArray != null && jsonArray.length() > 0) {
                pluginFiles = new ArrayList<PluginFile>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObjectDepend = jsonArray.getJSONObject(i);
                    PluginFile file = new PluginFile();
                    file.fromJson(jsonObjectDepend);
                    pluginFiles.add(file);
                }
            }else{
                MyLog.error(TAG, "fromJson fail,can't get plugin file");
            }
            // Logs the parsed fields by serialising them again.
            MyLog.info(TAG, "fromJson:" + toJson().toString());
            // For example, host_min_version 5 with one file entry returns true, while a missing
            // host_min_version reads as 0 and returns false even when files are present.
            if ((hostMinVersion > 0) && (pluginFiles != null) && (pluginFiles.size() > 0)) {
                return true;
            } else {
                MyLog.error(TAG, "fromJson fail,check error");
                return false;
            }
        } catch (JSONException e) {
            MyLog.error(TAG, "fromJson Exception = " + e.toString());
            return false;
        }
    }
    /**
     * Returns the first entry's name, or null when there are no files; later entries are not read.
     */
    public String getSinglePluginFileName(){
        if((pluginFiles != null) && !pluginFiles.isEmpty()){
            return pluginFiles.get(0).fileName;
        }
        return null;
    }
    /**
     * Same as above, for the MD5 of the first entry.
     */
    public String getSinglePluginFileMd5(){
        if((pluginFiles != null) && !pluginFiles.isEmpty()){
            return pluginFiles.get(0).fileMD5;
        }
        return null;
    }
    /**
     * True when the list is null or empty, or when any entry lacks a name or an MD5; for example,
     * two files where the second has an empty MD5 return true.
     */
    public boolean isEmptyPluginFile(){
        if((pluginFiles == null) || pluginFiles.isEmpty()){
            return true;
        }
        Iterator<PluginFile> iterator = pluginFiles.iterator();
        while (iterator.hasNext()){
            PluginFile file = iterator.next();
            if(file.isEmpty()){
                return true;
            }
        }
        return false;
    }
}
