/*
 * Adapts a network response callback to the upgrade checker's callback. A parsed UpgradeItem goes
 * to onSuccess, and a failure goes to onFailed with code 102 and the throwable's message. When the
 * checker callback is null, both outcomes are no-ops.
 */
package com.lanvenex.cast.upgrade;

import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.framework.core.upgrade.listener.UpgradeChecker;
import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

class UpgradeCheckCallback implements ResponseCallback<UpgradeItem> {

    final UpgradeCheckProxy proxy;
    final UpgradeChecker.UpgradeCheckCallback callback;

    UpgradeCheckCallback(UpgradeCheckProxy proxy, UpgradeChecker.UpgradeCheckCallback callback) {
        this.proxy = proxy;
        this.callback = callback;
    }

    @Override
    public void onResponse(UpgradeItem response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    @Override
    public void onError(Throwable error) {
        if (callback != null) {
            callback.onFailed(102, error.getMessage());
        }
    }
}
