/*
 * Immutable holder of one game account string.
 */
package com.tencent.odk;

/**
 * A game user, reported through StatEngine.reportGameUser; the account is required.
 */
public class StatGameUser {
    private String account;

    public StatGameUser(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
