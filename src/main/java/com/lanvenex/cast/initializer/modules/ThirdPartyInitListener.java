package com.lanvenex.cast.initializer.modules;

import com.lanvenex.cast.framework.core.crash.NoOpCrashCallback;
import com.lanvenex.cast.logupload.LogUploadManager;

/**
 * Crash callback that only overrides the crash-saving callback (the 10-argument a, "onPreInit");
 * every other callback keeps the no-op behaviour of NoOpCrashCallback.
 */
class ThirdPartyInitListener extends NoOpCrashCallback {
    ThirdPartyInitListener(ThridPartyInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public boolean a(boolean isMainProcess, String channe, String appvesion,
                             String gu1id, int source, long uin, String type, String osVersion, String model, String brand) {
        // Called when a crash is saved: records a log upload of type 101 (retries reset) that the
        // next start sends.
        LogUploadManager.resetUploadState();
        return super.a(isMainProcess, channe, appvesion, gu1id, source, uin, type, osVersion, model, brand);
    }

    final ThridPartyInitializer initializer;
}
