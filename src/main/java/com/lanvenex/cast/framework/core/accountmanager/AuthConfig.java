/*
 * Holds the login settings that AccountManager reads when it schedules token refreshes and
 * retries. Every field is private and set once in the constructor from an AuthConfigBuilder, and
 * the builder provides defaults.
 */
package com.lanvenex.cast.framework.core.accountmanager;

public class AuthConfig {

    /**
     * Built only from the builder defaults; AccountManager uses it until initWithConfig gets a
     * non-null config.
     */
    public static final AuthConfig DEFAULT = new AuthConfigBuilder().build();
    private String clientId;
    private String clientSecret;
    private String accessToken;
    private String refreshToken;
    private String openId;
    private String appId;
    private long refreshInterval;
    private int maxRetryCount;
    private long retryDelay;

    /**
     * Copies each builder field, so later changes to the builder do not reach a config that was
     * already built.
     */
    public AuthConfig(AuthConfigBuilder builder) {
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.accessToken = builder.accessToken;
        this.refreshToken = builder.refreshToken;
        this.openId = builder.openId;
        this.appId = builder.appId;
        this.refreshInterval = builder.refreshInterval;
        this.retryDelay = builder.retryDelay;
        this.maxRetryCount = builder.maxRetryCount;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    public long getRetryDelay() {
        return retryDelay;
    }

    public static class AuthConfigBuilder {

        private String clientId = "";
        private String clientSecret = "";
        private String accessToken = "";
        private String refreshToken = "";
        private String openId = "";
        /**
         * Has no initializer, so appId stays null unless setAppId is called.
         */
        private String appId;
        /**
         * Milliseconds passed to Handler.postDelayed, so 6000000 gives a periodic refresh every
         * 100 minutes; the builder has no setter for it.
         */
        private long refreshInterval = 6000000;
        /**
         * Read by retryRefresh, which with this default posts at most five retries per periodic
         * tick.
         */
        private int maxRetryCount = 5;
        /**
         * Wait between refresh retries, in milliseconds: 120000 is two minutes.
         */
        private long retryDelay = 120000;

        public AuthConfigBuilder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public AuthConfigBuilder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public AuthConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public AuthConfigBuilder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public AuthConfigBuilder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public AuthConfigBuilder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
