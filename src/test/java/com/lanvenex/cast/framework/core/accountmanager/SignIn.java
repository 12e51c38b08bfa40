/*
 * Completes a login for tests by handing an account straight to onLoginSuccess of a
 * LoginListenerWrapper built around the AccountManager singleton, with no login server involved.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;

/**
 * Test support: stands for a login the login server answered, through the manager's own success
 * path (the account is stored and the account listeners hear onAccountUpdated).
 */
public final class SignIn {
    private SignIn() {
    }

    public static void as(AccountInfo account) {
        new LoginListenerWrapper(AccountManager.getInstance(), null).onLoginSuccess(account);
    }
}
