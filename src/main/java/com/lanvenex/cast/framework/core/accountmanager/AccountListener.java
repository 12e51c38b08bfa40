/*
 * Callbacks that AccountManager sends to every registered listener when the account or auth state
 * changes.
 */
package com.lanvenex.cast.framework.core.accountmanager;

public interface AccountListener {

    void onAuthInfoChanged(String authInfo);

    void onAccountUpdated(boolean vuserRefreshed);

    void onLoginExpired();

    void onAccountRefreshed();

    void onLogout();
}
