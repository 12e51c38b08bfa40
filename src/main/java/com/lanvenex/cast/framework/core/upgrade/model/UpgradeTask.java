/*
 * Mutable record of one upgrade attempt that starts in WAITING with a random UUID string as its
 * fixed id; the other public fields are left for callers to assign.
 */
package com.lanvenex.cast.framework.core.upgrade.model;

import com.lanvenex.cast.framework.core.upgrade.UpgradeStatus;

import java.util.UUID;

public class UpgradeTask {
    public UpgradeStatus status = UpgradeStatus.WAITING;
    public final String taskId;
    public UpgradeItem upgradeItem;
    public String errorMessage;
    public boolean silent;

    public UpgradeTask() {
        taskId = UUID.randomUUID().toString();
    }
}
