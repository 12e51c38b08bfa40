/*
 * Pairs a plugin file's name with its MD5 checksum, compares and serialises the pair, and reads it
 * back from one plugin_files entry.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import android.text.TextUtils;

import com.lanvenex.common.MyLog;

import org.json.JSONObject;

public class PluginFile {
    private static final String TAG = "PluginFile";
    public String fileName;
    public String fileMD5;

    public PluginFile() {
    }

    /**
     * Two entries are equal when both name and MD5 match as strings; PluginConfig.equals relies on
     * this when it compares file lists.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || PluginFile.class != o.getClass()) return false;
        PluginFile file = (PluginFile) o;
        return TextUtils.equals(this.fileName, file.fileName) &&
                TextUtils.equals(this.fileMD5, file.fileMD5);
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("file_name", fileName);
            jsonObject.putOpt("file_md5", fileMD5);
        } catch (Exception e) {
            MyLog.error(TAG, "toJsonString Exception = " + e.toString());
        }

        return jsonObject;
    }

    /**
     * optString yields an empty string for a missing key, so an incomplete entry is then reported
     * by isEmpty.
     */
    public void fromJson(JSONObject jsonObject) {
        fileName = jsonObject.optString("file_name");
        fileMD5 = jsonObject.optString("file_md5");
    }
    public boolean isEmpty(){
        return TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileMD5);
    }
}
