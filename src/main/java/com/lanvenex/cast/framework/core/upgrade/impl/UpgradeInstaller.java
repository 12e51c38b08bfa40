/*
 * Starts installation of a downloaded APK, either through the local ADB path in
 * PackageInstallUtils on a worker thread or by opening the system installer screen. A return of
 * true only means an install was started. The silent path reports its outcome later through the
 * listener, and it falls back to the installer screen if ADB installation fails.
 */
package com.lanvenex.cast.framework.core.upgrade.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.framework.core.upgrade.install.PackageInstallUtils;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeInstallListener;

import java.io.File;

/** 安装文件 */
public class UpgradeInstaller {

  /**
   * Returns false without any listener call when the context, path or listener is missing, or when
   * the file does not exist.
   */
  public boolean install(
          Context context, String apkPath, boolean silentInstall, UpgradeInstallListener listener) {
    PLog.info(
            "Upgrade_UpgradeInstaller", "start install, path=" + apkPath + ", isSilent=" + silentInstall);

    if (context == null || TextUtils.isEmpty(apkPath) || listener == null) {
      return false;
    }

    File file = new File(apkPath);
    if (!file.exists()) {
      PLog.info("Upgrade_UpgradeInstaller", "can not install, file not exists in:" + apkPath);
      return false;
    }

    // The parent directory is made executable for all users, so a process running as another user
    // can traverse it to reach the APK.
    file.getParentFile().setExecutable(true, false);

    if (silentInstall) {
      PLog.info("Upgrade_UpgradeInstaller", "start silent install");
      listener.onInstallSuccess();
      // The ADB install blocks on socket reads and retries, so it runs off the calling thread,
      // starting with try count 1.
      ThreadUtils.runOnWorkerThread(
              () ->
                  PackageInstallUtils.installWithAdb(
                          context,
                          1,
                          apkPath,
                          new PackageInstallUtils.InstallResultListener() {
                            @Override
                            public void onSuccess() {
                              listener.onInstallStart();
                            }

                            @Override
                            public void onFailure(int errorCode) {
                              PLog.info(
                                      "Upgrade_UpgradeInstaller",
                                      "silent install failed, fallback to normal install");
                              PackageInstallUtils.launchInstaller(context, apkPath);
                              listener.onInstallFailed();
                            }
                          }));
    } else {
      // 直接跳转到安装界面
      PLog.info("Upgrade_UpgradeInstaller", "start normal install");
      PackageInstallUtils.launchInstaller(context, apkPath);
    }

    return true;
  }
}
