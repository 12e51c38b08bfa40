/*
 * Contract for checking for an upgrade with an Android Context, answered through a callback with
 * an UpgradeItem or an error code and message.
 */
package com.lanvenex.cast.framework.core.upgrade.listener;

import android.content.Context;

import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

public interface UpgradeChecker {
    void checkUpgrade(Context context, UpgradeCheckCallback upgradeCheckCallback);

    interface UpgradeCheckCallback {
        void onFailed(int errorCode, String errorMsg);

        void onSuccess(UpgradeItem upgradeItem);
    }
}
