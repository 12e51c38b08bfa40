/*
 * Opens the "pref_httpdns" preferences through PreferenceUtils.
 */
package com.lanvenex.cast.base.network.httpdns.utils;

import android.content.SharedPreferences;

import com.lanvenex.cast.base.network.NetworkLog;
import com.lanvenex.cast.base.utils.PreferenceUtils;

/**
 * Preferences of the HTTP-DNS module (the server list fetched from the config service).
 */
public class HttpDnsPrefs {

    /** Null when the app's preferences are not set up yet. */
    public static SharedPreferences getPreferences() {
        try {
            return PreferenceUtils.openPreferences("pref_httpdns");
        } catch (RuntimeException e) {
            NetworkLog.warn("HttpDns_Prefs", "preferences not available", e);
            return null;
        }
    }
}
