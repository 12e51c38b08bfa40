package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the X5 browser SDK's QbSdk (com.tencent.smtt), not the real library.
 * There is no X5 core to load: the environment always runs on the system WebView, so the view
 * init reports false (no X5 core), as the real SDK does when it falls back.
 */
public class QbSdk {

    private static final Map<String, Object> settings = new HashMap<>();

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    public static synchronized void initTbsSettings(Map<String, Object> map) {
        if (map != null) {
            // The map is only stored, and nothing in this stub reads it back, unlike the X5 SDK,
            // which applies these settings when it initialises its core.
            settings.putAll(map);
        }
    }

    /**
     * Reports on the main thread, after the caller returns, like the real asynchronous init.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
