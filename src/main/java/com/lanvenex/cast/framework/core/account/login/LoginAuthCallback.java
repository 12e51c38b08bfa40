/*
 * Translates a login response for a ResultCallback. Code 0 forwards the whole response. Code 1120
 * first stores the response's vuserid in the shared static LoginServer.vuid and then reports the
 * code. A transport error, or any other code, leaves vuid null and makes no onResponse or
 * onErrorCode call.
 */
package com.lanvenex.cast.framework.core.account.login;

import com.lanvenex.cast.base.network.ResponseCallback;

class LoginAuthCallback implements ResponseCallback<LoginServer.LoginResponse> {
    final LoginServer.ResultCallback callback;
    final LoginServer manager;

    LoginAuthCallback(LoginServer manager, LoginServer.ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(LoginServer.LoginResponse response) {
        // Cleared first so an id kept from an earlier attempt does not outlive a new answer.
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
