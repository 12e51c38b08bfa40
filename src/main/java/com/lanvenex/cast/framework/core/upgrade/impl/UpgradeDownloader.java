/*
 * Fetches and checks the upgrade APK for an UpgradeItem. startDownload builds a file path inside
 * the upgrade directory, reuses an existing file if it passes verifyApkFile, checks free space,
 * then hands the URL to the FileDownloader proxy from UpgradeManager2. When the proxy completes,
 * onDownloadFinished runs the same verification and either reports onReady with the path or
 * deletes the file and reports the error code. The third argument of onReady is true for a reused
 * file and false for a fresh download.
 */
package com.lanvenex.cast.framework.core.upgrade.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.DigestUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.framework.core.storage.StoragePaths;
import com.lanvenex.cast.framework.core.upgrade.UpgradeManager2;
import com.lanvenex.cast.framework.core.upgrade.listener.FileDownloader;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeDownloadListener;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

import java.io.File;
import java.io.IOException;

/** 升级APK下载执行 */
public class UpgradeDownloader {

  /**
   * Every callback invocation is guarded, so a null callback is allowed. A missing upgrade
   * directory returns with only a log entry and no callback at all.
   */
  public void startDownload(
          Context context, UpgradeItem item, int defaultApkSize, UpgradeDownloadListener callback) {
    String dirPath = StoragePaths.getUpgradeDir(context);
    if (TextUtils.isEmpty(dirPath)) {
      PLog.error("Upgrade_UpgradeDownloader", "can not find upgrade dir");
      return;
    }

    AppFileUtils.ensureDirectory(dirPath);

    // The file name embeds the version name, so each version gets its own file; for example,
    // version "2.3.1" gives video_upgrade_2.3.1.apk.
    String apkPath = dirPath + File.separator + "video_upgrade_" + item.getVersionName() + ".apk";
    File apkFile = new File(apkPath);
    // The version name comes from the item, so it may contain separators or "..". This check
    // rejects, with code 217, any name whose resolved file does not sit directly in the upgrade
    // directory.
    if (!isDirectChild(dirPath, apkFile)) {
      PLog.error("Upgrade_UpgradeDownloader", "invalid apk path: " + apkPath);
      if (callback != null) {
        callback.onError(217, "invalid apk path");
      }
      return;
    }
    // A file left from an earlier run is kept only if it passes every verification step. Otherwise
    // it is deleted, so the download writes to an empty path.
    if (apkFile.exists()) {
      int verifyResult = verifyApkFile(context, item, apkPath);
      if (verifyResult == 0) {
        PLog.info("Upgrade_UpgradeDownloader", "apk file already exits");
        if (callback != null) {
          callback.onReady(item, apkPath, true);
        }
        return;
      } else {
        AppFileUtils.forceDeleteSafely(apkPath);
      }
    }

    // A missing or non-positive size in the item falls back to defaultApkSize, and three times
    // that size must be free; for example, 40,000,000 bytes requires 120,000,000.
    int requiredSize = item.getApkSize();
    if (requiredSize <= 0) {
      requiredSize = defaultApkSize;
    }

    if (!AppFileUtils.hasEnoughSpace(dirPath, requiredSize * 3)) {
      PLog.error("Upgrade_UpgradeDownloader", "storage not enough to download apk");
      if (callback != null) {
        callback.onSuccess(item);
      }
      return;
    }

    FileDownloader fileDownloader = UpgradeManager2.getInstance().getDownloader();
    if (fileDownloader == null) {
      if (callback != null) {
        callback.onError(202, "download proxy not set");
      }
      return;
    }

    // onStart is sent only after all preconditions pass, so none of the errors above ever follows
    // an onStart.
    if (callback != null) {
      callback.onStart();
    }

    final long startTime = System.currentTimeMillis();
    PLog.info(
            "Upgrade_UpgradeDownloader",
            "start download, url="
                    + item.getApkUrl()
                    + ", apkPath="
                    + apkPath);
    fileDownloader.download(
            item.getApkUrl(),
            apkPath,
            new FileDownloader.DownloadListener() {
              @Override
              public void onProgress(long current, long total) {
                if (callback != null) {
                  float progress = 0;
                  if (total != 0) {
                    // Progress is a percentage; for example, 512 of 2048 bytes gives 25.0, and a
                    // total of 0 reports 0 instead of dividing by zero.
                    progress = current * 100.0F / total;
                  }
                  callback.onProgress(progress);
                }
              }

              @Override
              public void onComplete() {
                PLog.info(
                        "Upgrade_UpgradeDownloader",
                        "onComplete, time cost:" + (System.currentTimeMillis() - startTime));
                // Completion from the proxy is not taken on its own: a missing file becomes error
                // 216, and a present file still goes through verification.
                File apkFile = new File(apkPath);
                if (apkFile.exists()) {
                  onDownloadFinished(context, item, callback, apkPath);
                } else {
                  PLog.info(
                          "Upgrade_UpgradeDownloader", "download finished, but can not find apk file");
                  if (callback != null) {
                    callback.onError(
                            216,
                            "download finished, but file not found in " + apkPath);
                  }
                }
              }

              @Override
              public void onError(int errorCode, String errorMessage) {
                // Code 205 from the proxy is passed on as onSuccess(item); every other code goes
                // to onError unchanged.
                if (callback != null && errorCode == 205) {
                  callback.onSuccess(item);
                } else if (callback != null) {
                  callback.onError(errorCode, errorMessage);
                }
              }
            });
  }

  /**
   * Compares canonical paths, so symbolic links and ".." segments are resolved before the parent
   * is checked. Any IOException while resolving counts as not a direct child.
   */
  private static boolean isDirectChild(String dirPath, File file) {
    try {
      String base = new File(dirPath).getCanonicalPath();
      File parent = file.getCanonicalFile().getParentFile();
      return parent != null && parent.getPath().equals(base);
    } catch (IOException e) {
      return false;
    }
  }

  private void onDownloadFinished(
          Context context, UpgradeItem item, UpgradeDownloadListener callback, String apkPath) {
    int errorCode = verifyApkFile(context, item, apkPath);
    if (errorCode == 0) {
      if (callback != null) {
        callback.onReady(item, apkPath, false);
      }
    } else {
      if (callback != null) {
        callback.onError(errorCode, null);
      }
      // 删除校验失败的APK
      AppFileUtils.forceDeleteSafely(apkPath);
    }
  }

  /**
   * Returns 0 when the file passes, or else the code of the first failing step. The codes are 212
   * for an md5 mismatch, 210 for no PackageManager, 211 for an unreadable archive, 213 for another
   * package name, 214 for another versionCode, and 215 when the signature check in PackageUtils
   * fails.
   */
  private int verifyApkFile(Context context, UpgradeItem item, String apkPath) {
    // 1. 检查md5是否一致
    String md5 = DigestUtils.md5ByPath(apkPath);
    // An empty md5 on either side counts as a mismatch. The comparison ignores case, so an
    // upper-case hex digest in the item matches a lower-case computed one.
    if (TextUtils.isEmpty(item.getApkMd5())
            || TextUtils.isEmpty(md5)
            || !md5.equalsIgnoreCase(item.getApkMd5())) {
      PLog.error(
              "Upgrade_UpgradeDownloader",
              "check apk, md5 not match, md5:" + md5 + ", new version md5:" + item.getApkMd5());
      return 212;
    }

    PackageManager pm = context.getPackageManager();
    if (pm == null) {
      return 210;
    }

    // 2. 检查APK
    PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
    if (packageInfo == null || packageInfo.applicationInfo == null) {
      return 211;
    }

    if (!TextUtils.equals(packageInfo.packageName, context.getPackageName())) {
      PLog.error(
              "Upgrade_UpgradeDownloader",
              "check apk, packageName not match, packageName:"
                      + packageInfo.packageName
                      + ", new version packageName:"
                      + context.getPackageName());
      return 213;
    }

    if (packageInfo.versionCode != item.getVersionCode()) {
      PLog.error(
              "Upgrade_UpgradeDownloader",
              "check apk, version not match, version:"
                      + packageInfo.versionName
                      + "-"
                      + packageInfo.versionCode
                      + ", new version:"
                      + item.getVersionName()
                      + "-"
                      + item.getVersionCode());
      return 214;
    }

    if (!PackageUtils.verifyApkSignature(context, packageInfo)) {
      PLog.error("Upgrade_UpgradeDownloader", "check apk, signature not match");
      return 215;
    }

    return 0;
  }
}
