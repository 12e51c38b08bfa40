/*
 * Base class for login routes. It tracks one pending LoginListener and turns login and cancel
 * outcomes into calls on it. startLogin and cancelLogin store the listener before calling the
 * subclass's doLogin or doCancel. Each outcome method passes its result to that listener and then
 * clears it, so one request gets at most one answer. A new request while one is pending only logs
 * a warning and replaces the listener, so only the newest caller hears the outcome.
 */
package com.lanvenex.cast.framework.core.login.handler;

import android.app.Activity;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.account.login.LoginServer;
import com.lanvenex.cast.framework.core.accountmanager.LoginListener;

public abstract class AbstractLoginHandler implements LoginServer.ResultCallback<LoginServer.LoginResponse>, LoginServer.CancelCallback<LoginServer.CancelResult> {
    private LoginListener pendingListener;

    protected abstract void doCancel();

    protected abstract void doLogin(Activity activity, ActivityResultRegistrar resultRegistrar);

    protected abstract boolean isAvailable();

    public void startLogin(Activity activity, LoginListener listener, ActivityResultRegistrar resultRegistrar) {
        if (this.pendingListener != null) {
            PLog.warn("AbstractLoginHandler", "already in login, start new login");
        }
        // An unavailable route fails at once with 1001 on the passed listener and leaves any
        // pending listener in place.
        if (!isAvailable()) {
            listener.onLoginFailed(1001);
            return;
        }
        this.pendingListener = listener;
        doLogin(activity, resultRegistrar);
    }

    /**
     * Subclasses call this for failures in the SDK step, before any server call. With no pending
     * listener it only logs.
     */
    protected void failLogin(int res) {
        PLog.error("AbstractLoginHandler", "onAuthFail:" + res);
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onLoginFailed(res);
            this.pendingListener = null;
        }
    }

    @Override // com.lanvenex.cast.framework.core.account.login.LoginServer.CancelCallback
    public void onCancelFailed(int res) {
        PLog.error("AbstractLoginHandler", "onCancelFailed:" + res);
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onCancelFailed(res);
            this.pendingListener = null;
        }
    }

    @Override // com.lanvenex.cast.framework.core.account.login.LoginServer.CancelCallback
    public void onCancelSuccess() {
        PLog.info("AbstractLoginHandler", "onCancelSuccess");
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onCancelSuccess();
            this.pendingListener = null;
        }
    }

    public void cancelLogin(LoginListener listener) {
        if (this.pendingListener != null) {
            PLog.warn("AbstractLoginHandler", "already in cancelLogin, start new cancelLogin");
        }
        this.pendingListener = listener;
        doCancel();
    }

    /**
     * Final, so subclasses cannot change how success is delivered; the listener receives only the
     * account from the response.
     */
    @Override // com.lanvenex.cast.framework.core.account.login.LoginServer.ResultCallback
    public final void onResponse(LoginServer.LoginResponse response) {
        PLog.debug("AbstractLoginHandler", "onResponse:" + response);
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onLoginSuccess(response.account);
            this.pendingListener = null;
        }
    }

    /**
     * Every transport error reaches the listener as 1005, whatever the throwable is.
     */
    @Override // com.lanvenex.cast.framework.core.account.login.LoginServer.ResultCallback
    public void onError(Throwable e) {
        PLog.error("AbstractLoginHandler", "onFail:" + e);
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onLoginFailed(1005);
            this.pendingListener = null;
        }
    }

    /**
     * Server codes reach the listener unchanged, for example the 1120 forwarded by the login
     * callbacks.
     */
    @Override // com.lanvenex.cast.framework.core.account.login.LoginServer.ResultCallback
    public void onErrorCode(int code) {
        PLog.error("AbstractLoginHandler", "onFail:" + code);
        LoginListener loginListener = this.pendingListener;
        if (loginListener != null) {
            loginListener.onLoginFailed(code);
            this.pendingListener = null;
        }
    }
}
