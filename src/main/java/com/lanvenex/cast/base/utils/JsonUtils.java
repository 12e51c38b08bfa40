/*
 * Converts objects to and from JSON with one lazily created, shared Gson instance. Null or empty
 * input gives null, and so does any conversion error, which is logged.
 */
package com.lanvenex.cast.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    private static volatile Gson gson;


    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            // Double-checked locking: because gson is volatile, other threads see a fully built
            // instance, and the lock stops two threads from each creating one.
            if (gson == null) {
                synchronized (JsonUtils.class) {
                    if (gson == null) {
                        gson = new Gson();
                    }
                }
            }

            return gson.toJson(obj);
        } catch (Exception e) {
            Logger.logError("JsonConverter", "can not convert object to String: " + obj + ", exception:" + e.getMessage());
        }
        return null;
    }


    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonString) || clazz == null) {
            return null;
        }

        try {

            if (gson == null) {
                synchronized (JsonUtils.class) {
                    if (gson == null) {
                        gson = new Gson();
                    }
                }
            }
            return gson.fromJson(jsonString, clazz);
        } catch (Exception e) {
            Logger.logError("JsonConverter", "can not convert String to object: " + jsonString + ", exception:" + e.getMessage());
        }
        return null;
    }

}
