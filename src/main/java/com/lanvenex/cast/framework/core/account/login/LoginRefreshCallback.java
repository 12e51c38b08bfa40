/*
 * Applies a token refresh result to an existing AccountInfo and reports the outcome to a
 * LoginListener, which always receives onStart first. On ret 0 it copies the access token, vuserid
 * and vusession into the account and clears expired. It calls onSuccess only when something
 * changed. Ret 104 records the account's vuserid in LoginServer.vuid and then calls onTimeout; ret
 * -1 calls onCancel, and any other value calls onFailure.
 */
package com.lanvenex.cast.framework.core.account.login;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ResponseCallback;

class LoginRefreshCallback implements ResponseCallback<LoginServer.RefreshResult> {
    final AccountInfo accountInfo;
    final LoginServer.LoginListener listener;
    final LoginServer manager;

    LoginRefreshCallback(LoginServer manager, LoginServer.LoginListener listener, AccountInfo accountInfo) {
        this.manager = manager;
        this.listener = listener;
        this.accountInfo = accountInfo;
    }

    @Override
    public void onResponse(LoginServer.RefreshResult result) {
        PLog.info("LoginServer", "onResponse: " + result);
        if (this.listener != null) {
            this.listener.onStart();
        }
        if (result.ret == 0) {
            if (this.accountInfo != null) {
                // Example: if expired is false and all three values equal the stored ones, nothing
                // is written and no call follows onStart. If only vusession differs, all three
                // values are rewritten and onSuccess fires with the same account object.
                if (this.accountInfo.expired || !TextUtils.equals(this.accountInfo.accessToken, result.accessToken) || !TextUtils.equals(this.accountInfo.vuserid, result.vuserid) || !TextUtils.equals(this.accountInfo.vusession, result.vusession)) {
                    this.accountInfo.accessToken = result.accessToken;
                    this.accountInfo.vuserid = result.vuserid;
                    this.accountInfo.vusession = result.vusession;
                    this.accountInfo.expired = false;
                    if (this.listener != null) {
                        this.listener.onSuccess(this.accountInfo);
                        return;
                    }
                    return;
                }
                return;
            }
            PLog.error("LoginServer", "auth refresh success, but accountinfo missing");
        } else if (result.ret == 104) {
            if (this.listener != null) {
                LoginServer.vuid = this.accountInfo.vuserid;
                this.listener.onTimeout();
            }
        } else if (result.ret == -1) {
            if (this.listener != null) {
                this.listener.onCancel();
            }
        } else if (this.listener != null) {
            this.listener.onFailure();
        }
    }

    /**
     * A transport error produces onStart then onCancel, the same pair that ret -1 gives.
     */
    @Override
    public void onError(Throwable throwable) {
        PLog.error("LoginServer", "LoginRefreshRequest onFail:" + throwable);
        if (this.listener != null) {
            this.listener.onStart();
            this.listener.onCancel();
        }
    }
}
