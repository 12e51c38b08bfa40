/*
 * Runnable that clears the helper's pending flag, then invalidates the helper's view group.
 */
package com.lanvenex.aiagent.base.ui.widget;

class InvalidateTask implements Runnable {
    final SafeInvalidateHelper owner;

    InvalidateTask(SafeInvalidateHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.invalidatePending = false;
        owner.viewGroup.invalidate();
    }
}
