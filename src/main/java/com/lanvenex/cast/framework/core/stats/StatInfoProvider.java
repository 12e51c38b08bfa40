/*
 * Declares getters for a channel ID, app version and user ID string.
 */
package com.lanvenex.cast.framework.core.stats;

public interface StatInfoProvider {

    String getChannelId();

    String getAppVersion();

    String getUserId();
}
