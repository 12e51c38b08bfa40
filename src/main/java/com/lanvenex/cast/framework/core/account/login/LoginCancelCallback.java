/*
 * Turns the server's answer to a cancel request into CancelCallback calls. A ret of 0 becomes
 * onCancelSuccess. Any other ret, and any transport error, both report failure code -30500. The
 * listener therefore gets the same number on both failure paths and cannot tell them apart.
 */
package com.lanvenex.cast.framework.core.account.login;

import com.lanvenex.cast.base.network.ResponseCallback;

class LoginCancelCallback implements ResponseCallback<LoginServer.CancelResult> {
    final LoginServer.CancelCallback listener;
    final LoginServer manager;

    LoginCancelCallback(LoginServer manager, LoginServer.CancelCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onResponse(LoginServer.CancelResult result) {
        if (result.ret == 0) {
            if (this.listener != null) {
                this.listener.onCancelSuccess();
                return;
            }
            return;
        }
        if (this.listener != null) {
            this.listener.onCancelFailed(-30500);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (this.listener != null) {
            this.listener.onCancelFailed(-30500);
        }
    }
}
