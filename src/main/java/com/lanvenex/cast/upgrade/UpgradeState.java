/*
 * Ordinal order matters: getUpgradeStatus reports it and startUpgrade compares it.
 */
package com.lanvenex.cast.upgrade;

public enum UpgradeState {
    NO_UPDATE,
    WAITING_DOWNLOAD,
    DOWNLOADING,
    WAITING_INSTALL,
}
