/*
 * Tells a caller when installing an upgrade starts, succeeds or fails.
 */
package com.lanvenex.cast.framework.core.upgrade.listener;

public interface UpgradeInstallListener {
    void onInstallStart();

    void onInstallSuccess();

    void onInstallFailed();
}
