/*
 * Stores long and string values in the app's default SharedPreferences, which are opened lazily
 * once and then reused. Every key is rewritten as "ODK" + key + the current process name from
 * DeviceInfo2. Each process of the app therefore keeps its own copy, and reading the same key from
 * another process returns the default. Writes use commit, which saves to disk synchronously before
 * returning.
 */
package com.tencent.odk.client.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tencent.odk.device.DeviceInfo2;

public class PrefsStore {
	private static SharedPreferences prefs = null;
	
	/**
	 * Get value for SharedPreferences key
	 * 
	 * @param key
	 */
	public static long getLongPref(Context ctx, String key, long defaultValue) {
		final String newKey = "ODK" + key + DeviceInfo2.getProcessName(ctx);
		return getPrefs(ctx).getLong(newKey, defaultValue);
	}
	
	/**
	 * Synchronized so that concurrent first calls open the preferences only once; if opening
	 * throws, the error is logged and null is returned.
	 */
	synchronized static SharedPreferences getPrefs(Context ctx) {
		if (prefs == null) {
			try {	
				prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			} catch (Exception e) {
				OdkLog.errorWithThrowable("SharedPreferences", e);
			}
		}		
		return prefs;
	}

	/**
	 * Get value for SharedPreferences key
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public static String getStringPref(Context ctx, String key, String defaultValue) {
		final String newKey = "ODK" + key + DeviceInfo2.getProcessName(ctx);
		return getPrefs(ctx).getString(newKey, defaultValue);
	}
	
	/**
	 * Set long value for SharedPreferences key
	 * 
	 * @param key
	 * @param value
	 */
	public static void putLongPref(Context ctx, String key, long value) {
		final String newKey = "ODK" + key + DeviceInfo2.getProcessName(ctx);
		final SharedPreferences.Editor ed = getPrefs(ctx).edit();
		ed.putLong(newKey, value);
		ed.commit();
	}
	
	/**
	 * Set value for SharedPreferences key
	 * 
	 * @param key
	 * @param value
	 */
	public static void putStringPref(Context ctx, String key, String value) {
		String newKey = "ODK" + key + DeviceInfo2.getProcessName(ctx);
		SharedPreferences.Editor ed = getPrefs(ctx).edit();
		ed.putString(newKey, value);
		ed.commit();
	}
}
