/*
 * Lenient JSON getters. Each returns the named value, or a fixed default (false, 0, 0 or null)
 * when JSONException is thrown because the key is absent or the value cannot be converted.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Only JSONException is caught, so passing a null object still throws NullPointerException.
     */
    public static boolean getBoolean(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getBoolean(name);
        } catch (JSONException e) {
            return false;
        }
    }

    public static int getInt(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getInt(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static long getLong(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getLong(name);
        } catch (JSONException e) {
            return 0;
        }
    }

    public static String getString(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getString(name);
        } catch (JSONException e) {
            return null;
        }
    }


}
