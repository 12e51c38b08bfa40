/*
 * Callback pair through which downloadApk reports either the saved APK path or an error code and
 * message.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

/**
 * Result of UpgradeManager.downloadApk. Failure codes are those of DownloadSoInterface.
 */
public interface DownloadCallBack {

    void onDownloadSuccess(String apkFilePath);

    void onDownloadFailed(int errCode, String msg);
}
