/*
 * Maps a login reply onto a ResultCallback. Code 0 passes the response through. Code 1120 saves
 * the account's vuserid in the static LoginServer.vuid before calling onErrorCode. Errors clear
 * vuid and go to onError, and any other code only leaves vuid cleared.
 */
package com.lanvenex.cast.framework.core.account.login;

import com.lanvenex.cast.base.network.ResponseCallback;

class LoginCallback implements ResponseCallback<LoginServer.LoginResponse> {
    final LoginServer.ResultCallback callback;
    final LoginServer manager;

    LoginCallback(LoginServer manager, LoginServer.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(LoginServer.LoginResponse response) {
        // Reset on every reply, so vuid holds a value only right after a 1120 answer.
        LoginServer.vuid = null;
        if (response.code == 0) {
            if (this.callback != null) {
                this.callback.onResponse(response);
            }
        } else if (response.code == 1120 && this.callback != null) {
            LoginServer.vuid = response.account.vuserid;
            this.callback.onErrorCode(response.code);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        LoginServer.vuid = null;
        if (this.callback != null) {
            this.callback.onError(throwable);
        }
    }
}
