/*
 * Static key-value access to one preferences store, sp_comm_storage, obtained through
 * SharedPreferencesProxy under a name derived from the package name. init must run first, since it
 * stores the application context that ensureInitialized and openPreferences use later. Every
 * getter and setter calls ensureInitialized, which reopens the store or editor when its weak
 * reference has been cleared. Writes use apply, and reads go straight to the store.
 */
package com.lanvenex.cast.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvenex.sharedpreference.PrefNameHelper;
import com.lanvenex.sharedpreference.SharedPreferencesProxy;

import java.lang.ref.WeakReference;

public class PreferenceUtils {
    // will be set after init
    private static WeakReference<SharedPreferences> prefsRef;
    /**
     * editorRef holds the editor only weakly, so the strong editor field keeps the editor last in
     * use reachable.
     */
    private static WeakReference<SharedPreferences.Editor> editorRef;
    private static SharedPreferences.Editor editor;
    private static Context appContext;

    public static void init(Context ctx) {
        if (ctx == null) {
            return;
        }

        appContext = ctx.getApplicationContext();
        // The passed ctx supplies the package name and the first store, while appContext keeps the
        // application context for later reopening.
        prefsRef = new WeakReference<SharedPreferences>(SharedPreferencesProxy.getSharedPreferences(ctx, PrefNameHelper.getPrefName(ctx.getPackageName()), "sp_comm_storage"));
        editorRef = new WeakReference<SharedPreferences.Editor>(prefsRef.get().edit());
    }

    public static void putString(String key, String value) {
        ensureInitialized();
        editorRef.get().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        ensureInitialized();
        editorRef.get().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        ensureInitialized();
        editorRef.get().putBoolean(key, value).apply();
    }

    public static SharedPreferences openPreferences(String prefsName) {
        // Opens another named store with the same package-based name mapping; appContext must
        // already have been set by init.
        return SharedPreferencesProxy.getSharedPreferences(appContext, PrefNameHelper.getPrefName(appContext.getPackageName()), prefsName);
    }

    private static void ensureInitialized() {
        // The store is reopened from appContext when none is held or it has been collected;
        // appContext is only ever set by init.
        if (prefsRef == null || prefsRef.get() == null) {
            // handle the null pointer.
            prefsRef = new WeakReference<SharedPreferences>(SharedPreferencesProxy.getSharedPreferences(appContext, PrefNameHelper.getPrefName(appContext.getPackageName()), "sp_comm_storage"));
        }
        // A fresh editor is made only when none is held yet; the editor field keeps it from being
        // collected before the put. Every put uses apply, which writes asynchronously.
        editor = editorRef.get();
        if (editor == null) {
            editor = prefsRef.get().edit();
            editorRef = new WeakReference<SharedPreferences.Editor>(editor);
        }
    }

    public static String getString(String key, String defValue) {
        ensureInitialized();
        return prefsRef.get().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        ensureInitialized();
        return prefsRef.get().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        ensureInitialized();
        return prefsRef.get().getBoolean(key, defValue);
    }
}
