/*
 * Reports the stages of an upgrade package download: start, fractional progress, success, a ready
 * file path marked silent or not, or an error code.
 */
package com.lanvenex.cast.framework.core.upgrade.listener;

import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

/**
 * listener for upgrade download
 */
public interface UpgradeDownloadListener {

    void onProgress(float progress);

    void onSuccess(UpgradeItem upgrade);

    void onReady(UpgradeItem upgrade, String path, boolean isSilentDownload);

    void onError(int errorCode, String errorMsg);

    void onStart();


}
