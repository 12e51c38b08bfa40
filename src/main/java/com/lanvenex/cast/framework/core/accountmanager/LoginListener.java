/*
 * Callbacks a caller passes to AccountManager's login, cancel and logout calls to learn their
 * outcome.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;

public interface LoginListener {

    void onLoginSuccess(AccountInfo info);

    void onLoginFailed(int errorCode);

    void onCancelSuccess();

    void onCancelFailed(int errorCode);

    void onLogout();

}
