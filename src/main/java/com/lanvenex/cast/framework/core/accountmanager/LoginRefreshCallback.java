/*
 * Receives the outcome of AccountManager.refreshAuthToken and turns it into account state. A
 * success saves the refreshed account, a failure marks the login expired, and a timeout schedules
 * a limited retry. A cancel may open the login page.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import android.content.Context;
import android.content.Intent;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.account.login.LoginServer;

class LoginRefreshCallback implements LoginServer.LoginListener {

    final AccountManager manager;

    LoginRefreshCallback(AccountManager accountManager) {
        this.manager = accountManager;
    }

    @Override
    public void onSuccess(AccountInfo info) {
        PLog.info(AccountManager.TAG, "onRefreshSuccess");
        manager.refreshing = false;
        // Passing true lets listeners tell a refreshed account from a fresh login.
        manager.saveAccount(info, true);
    }

    @Override
    public void onFailure() {
        PLog.info(AccountManager.TAG, "onRefreshExpired");
        manager.refreshing = false;
        manager.markLoginExpired();
    }

    @Override
    public void onTimeout() {
        PLog.info(AccountManager.TAG, "onRefreshFailed");
        manager.refreshing = false;
        manager.retryRefresh();
    }

    @Override
    public void onCancel() {
        PLog.info(AccountManager.TAG, "onRefreshCancel");
        // Opens the cancel page only when it is enabled and has not already been shown since the
        // last logout.
        if (manager.cancelActivityShown || !manager.loginPageEnabled) {
            return;
        }
        manager.cancelActivityShown = true;
        Context context = AppContext.getContext();
        Intent intent = new Intent();
        // The activity is named by class string, so this package needs no compile-time reference
        // to it.
        intent.setClassName(context, "com.lanvenex.cast.activity.LoginBaseActivity");
        intent.setAction("accountcancel");
        // Needed because the activity is started from the application context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        PLog.info(AccountManager.TAG, "onAny");
        manager.refreshing = false;
        // Listeners hear onAccountRefreshed when the server reports that the refresh started.
        manager.notifyAccountRefreshed();
    }
}
