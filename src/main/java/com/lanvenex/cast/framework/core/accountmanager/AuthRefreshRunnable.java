/*
 * Runs each periodic refresh. A run resets the retry counter, asks AccountManager for one token
 * refresh, and reposts itself after the configured interval, until AccountManager removes it from
 * the handler.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import com.lanvenex.cast.base.log.PLog;

class AuthRefreshRunnable implements Runnable {

    final AccountManager manager;

    AuthRefreshRunnable(AccountManager accountManager) {
        this.manager = accountManager;
    }

    @Override
    public void run() {
        PLog.info(AccountManager.TAG, "mAuthRefreshRunnable");
        manager.refreshRetryCount = 0;
        manager.refreshAuthToken();
        manager.handler.postDelayed(manager.authRefreshRunnable, manager.config.getRefreshInterval());
    }
}
