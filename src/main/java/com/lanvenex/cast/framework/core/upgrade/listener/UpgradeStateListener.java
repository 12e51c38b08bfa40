/*
 * Reports the overall course of an upgrade: its start, an error code with message, or a status
 * with file path and UpgradeItem.
 */
package com.lanvenex.cast.framework.core.upgrade.listener;

import com.lanvenex.cast.framework.core.upgrade.model.UpgradeItem;

/**
 * listener when upgrade has result
 */
public interface UpgradeStateListener {

    void onUpgradeError(int errorCode, String errorMsg);

    void onResult(int status, String path, UpgradeItem upgrade);

    void onUpgradeStart();
}
