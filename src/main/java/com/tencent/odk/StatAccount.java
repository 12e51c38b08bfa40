/*
 * Holds one account string and offers only a check that it is present.
 */
package com.tencent.odk;

import android.text.TextUtils;

/**
 * An account passed to StatEngine.reportAccount.
 */
public class StatAccount {
    private String account;

    public StatAccount(String account) {
        this.account = account;
    }

    /**
     * Rejects an account without an id.
     */
    public void validate() {
        // TextUtils.isEmpty covers both null and "", so both throw here.
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("account can not be null or empty");
        }
    }
}
