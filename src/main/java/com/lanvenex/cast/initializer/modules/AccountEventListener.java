/*
 * Reacts to two account-manager callbacks: new auth info is passed unchanged to the shared
 * NetworkEngine as its user agent, and an expired login is broadcast as an AccountEvent named
 * onLoginExpired. Each handler writes a log line first and then acts, keeping no state of its own.
 */
package com.lanvenex.cast.initializer.modules;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.business.account.AccountEvent;
import com.lanvenex.cast.framework.core.accountmanager.AccountListenerAdapter;

class AccountEventListener extends AccountListenerAdapter {
    private static final String LOG_TAG = "AccountInitializer";

    AccountEventListener(AccountInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onAuthInfoChanged(String authInfo) {
        PLog.info(LOG_TAG, "onCookieUpdate");
        NetworkEngine.getInstance().setUserAgent(authInfo);
    }

    @Override
    public void onLoginExpired() {
        PLog.info(LOG_TAG, "onAccountExpired");
        new AccountEvent("onLoginExpired").send();
    }

    final AccountInitializer initializer;
}
