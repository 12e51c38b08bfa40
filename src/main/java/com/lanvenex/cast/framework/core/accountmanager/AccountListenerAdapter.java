/*
 * Gives every AccountListener callback an empty body, so a subclass only needs to override the
 * events it cares about.
 */
package com.lanvenex.cast.framework.core.accountmanager;

public class AccountListenerAdapter implements AccountListener {
    @Override
    public void onAuthInfoChanged(String authInfo) {
    }

    @Override
    public void onAccountUpdated(boolean vuserRefreshed) {
    }

    @Override
    public void onLoginExpired() {
    }

    @Override
    public void onAccountRefreshed() {
    }

    @Override
    public void onLogout() {
    }
}
