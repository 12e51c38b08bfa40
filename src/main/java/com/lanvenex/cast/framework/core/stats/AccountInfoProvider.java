/*
 * Read-only string getters; the interface gives callers no promise about null or empty values when
 * no one is logged in.
 */
package com.lanvenex.cast.framework.core.stats;

/**
 * Supplies the logged-in account's values used by statistics.
 */
public interface AccountInfoProvider {

    String getMainLogin();

    String getOpenId();

    /**
     * The login type's name, as LoginType.getName gives it.
     */
    String getLoginType();

    String getVuserId();

    String getUserId();

    String getVuSession();
}
