package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for the X5 browser's CookieSyncManager (com.tencent.smtt.sdk), not the real library:
 * sync() writes the cookies of the stand-in CookieManager to storage.
 */
public class CookieSyncManager {

    private static CookieSyncManager instance;

    private CookieSyncManager() {
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (instance == null) {
            instance = new CookieSyncManager();
        }
        return instance;
    }

    /**
     * Throws like the real one when createInstance was never called.
     */
    public static synchronized CookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CookieSyncManager::createInstance() needs to be called before CookieSyncManager::getInstance()");
        }
        return instance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
