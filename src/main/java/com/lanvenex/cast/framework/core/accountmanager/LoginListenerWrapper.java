/*
 * Sits between a login handler and the caller's LoginListener. AccountManager can thus store a
 * successful login before the caller hears of it, and each callback goes on to the delegate when
 * one was given.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import android.text.TextUtils;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;

class LoginListenerWrapper implements LoginListener {

    final LoginListener delegate;
    final AccountManager accountManager;

    LoginListenerWrapper(AccountManager accountManager, LoginListener delegate) {
        this.accountManager = accountManager;
        this.delegate = delegate;
    }

    @Override
    public void onLoginSuccess(AccountInfo info) {
        // Only an account with both vuserid and vusession set is stored. The delegate still gets
        // the success call, even when info is null or incomplete.
        if (info != null && !TextUtils.isEmpty(info.getVuserid()) && !TextUtils.isEmpty(info.getVusession())) {
            accountManager.saveAccountToManager(info);
        }
        if (delegate != null) {
            delegate.onLoginSuccess(info);
        }
    }

    @Override
    public void onLoginFailed(int errorCode) {
        // AccountManager is told of the failure before the caller.
        accountManager.onLoginErrorCode(errorCode);
        if (delegate != null) {
            delegate.onLoginFailed(errorCode);
        }
    }

    @Override
    public void onCancelSuccess() {
        if (delegate != null) {
            delegate.onCancelSuccess();
        }
    }

    @Override
    public void onCancelFailed(int errorCode) {
        if (delegate != null) {
            delegate.onCancelFailed(errorCode);
        }
    }

    @Override
    public void onLogout() {
        if (delegate != null) {
            delegate.onLogout();
        }
    }
}
