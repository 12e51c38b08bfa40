/*
 * Runs one upgrade check through the check proxy held by UpgradeManager2 and reports the outcome
 * to an optional UpgradeStateListener. The listener first gets onUpgradeStart. It then gets either
 * onUpgradeError, for a missing proxy, a thrown exception or a proxy failure, or onResult once the
 * returned item has been validated. Validation failures that leave nothing usable to download also
 * wipe the upgrade directory.
 */
package com.lanvenex.cast.framework.core.upgrade.impl;

import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.framework.core.storage.StoragePaths;
import com.lanvenex.cast.framework.core.upgrade.UpgradeManager2;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeStateListener;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

public class UpgradeChecker {

  /**
   * A null context returns without any listener call, so onUpgradeStart is never sent in that
   * case.
   */
  public void check(Context context, UpgradeStateListener listener) {
    if (context == null) {
      return;
    }
    if (listener != null) {
      listener.onUpgradeStart();
    }

    // The fully qualified name is needed because the proxy interface has the same simple name as
    // this class.
    com.lanvenex.cast.framework.core.upgrade.listener.UpgradeChecker checkProxy = UpgradeManager2.getInstance().getChecker();
    if (checkProxy == null) {
      reportError(listener, 101, "check prox not set!");
      return;
    }

    try {
      checkProxy.checkUpgrade(
              context,
              new com.lanvenex.cast.framework.core.upgrade.listener.UpgradeChecker.UpgradeCheckCallback() {
                @Override
                public void onSuccess(UpgradeItem updateItem) {
                  validateItem(context, listener, updateItem);
                }

                @Override
                public void onFailed(int retCode, String msg) {
                  reportError(listener, retCode, msg);
                }
              });
    } catch (Exception e) {
      // Only exceptions thrown while checkUpgrade itself is executing are caught here and reported
      // as 103.
      reportError(listener, 103, e.getMessage());
    }
  }

  /**
   * onResult is always sent, with code 0 and a null message when the item passes. For example,
   * retCode 3 gives code 104 and the message "...retCode is: 3". A 104 leaves the upgrade
   * directory alone, while 105 and 106 clear it.
   */
  private void validateItem(Context context, UpgradeStateListener listener, UpgradeItem item) {
    int errorCode = 0;
    String errorMessage = null;
    if (item.getRetCode() != 0) {
      errorCode = 104;
      errorMessage = "request return ok, but retCode is: " + item.getRetCode();
    } else if (TextUtils.isEmpty(item.getApkUrl())) {
      errorCode = 105;
      errorMessage = "new version url is empty";
      clearUpgradeDir(context);
    } else if (TextUtils.isEmpty(item.getApkMd5())) {
      errorCode = 106;
      errorMessage = "new version md5 is empty";
      clearUpgradeDir(context);
    }
    if (listener != null) {
      listener.onResult(errorCode, errorMessage, item);
    }
  }

  private void reportError(UpgradeStateListener listener, int errorCode, String errorMessage) {
    if (listener != null) {
      listener.onUpgradeError(errorCode, errorMessage);
    }
  }

  private void clearUpgradeDir(Context context) {
    String dirPath = StoragePaths.getUpgradeDir(context);
    if (!TextUtils.isEmpty(dirPath)) {
      AppFileUtils.forceDeleteSafely(dirPath);
    }
  }
}
