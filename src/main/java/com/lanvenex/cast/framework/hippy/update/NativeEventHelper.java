/*
 * Contract HippyRequestProducer receives for host services. UpdateHelper implements it, turning
 * buildPath into an HTTP post and onUpdate into a verified download that reports to an
 * UpdateCallback.
 */
package com.lanvenex.cast.framework.hippy.update;

import android.content.Context;

import com.lanvenex.cast.framework.hippy.update.producer.HippyRequestProducer;

public interface NativeEventHelper {
    String buildPath(String rootPath, String moduleName, String versionName);

    String getModuleName();

    void onUpdate(Context context, ModuleUpdateInfo moduleUpdateInfo, String moduleName, HippyRequestProducer.UpdateCallback listener);

    String getVersionName();
}
