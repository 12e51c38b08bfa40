/*
 * Holds the settings GuidManager reads: where to cache the guid, which auth endpoint to call,
 * whether guids come from the app itself or an upgrade service, and fallback guid and secret
 * values. Values are collected on the nested Builder and copied field by field into a GuidConfig
 * by build(). None are validated, so any value left unset stays null, or false for the license
 * flag. The rebind rules and license flag feed GuidUpdater's decision on whether to re-request a
 * guid.
 */
package com.lanvenex.cast.framework.core.guid;

import java.util.List;

public class GuidConfig {
    private String guidCachePath;

    private String authUrl;
    private boolean licenseChange;
    private String sourceName;
    private RequestStrategy requestStrategy;
    private List<RebindRule> rebindRules;
    private String guid;
    private String secret;
    private String deviceInfo;

    /**
     * Copies every builder field as it is; the rebind rule list is shared by reference, not
     * copied.
     */
    public GuidConfig(Builder builder) {
        this.guidCachePath = builder.guidCachePath;
        this.authUrl = builder.authUrl;
        this.licenseChange = builder.licenseChange;
        this.sourceName = builder.sourceName;
        this.requestStrategy = builder.requestStrategy;
        this.rebindRules = builder.rebindRules;
        this.guid = builder.guid;
        this.secret = builder.secret;
        this.deviceInfo = builder.deviceInfo;
    }

    /**
     * A guid the app already holds; GuidManager falls back to it when no layer has one.
     */
    public String getGuid() {
        return guid;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Hash of the device; names the guid cache file when no cache path is set.
     */
    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * May be empty; GuidManager then derives a path from the device info.
     */
    public String getGuidCachePath() {
        return guidCachePath;
    }

    public String getSourceName() {
        return sourceName;
    }

    /**
     * Null means no rebind rules, and GuidUpdater then never reports a rebind.
     */
    public List<RebindRule> getRebindRules() {
        return rebindRules;
    }

    /**
     * GuidManager substitutes a built-in endpoint when this is null or empty.
     */
    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * A null strategy is treated like SELF, since only SERVICE switches GuidManager to the upgrade
     * service.
     */
    public RequestStrategy getRequestStrategy() {
        return requestStrategy;
    }

    /**
     * When set, a changed platform type is requested as a rebind rather than as a changed app key.
     */
    public boolean isLicenseChange() {
        return licenseChange;
    }

    @Override
    public String toString() {
        // Prints only the strategy, license flag, rebind rules and cache path.
        return "GuidConfig{" +
                "mRequestStrategy=" + requestStrategy +
                ", mIsLicenseChange=" + licenseChange +
                ", mRebindRules=" + rebindRules +
                ", mGuidCachePath='" + guidCachePath + '\'' +
                '}';
    }

    /**
     * One rebind rule, matched by GuidUpdater.isRebindNeeded against the previous and current
     * platform type and channel.
     */
    public static class RebindRule {
        /**
         * Current platform type the rule applies to.
         */
        public String target;
        /**
         * Previous channel ids that qualify; null accepts any previous channel, and an empty array
         * accepts none.
         */
        public int[] fromIds;
        /**
         * Previous platform type the rule applies to.
         */
        public String name;
        /**
         * Current channel ids that trigger the rebind; null accepts any current channel.
         */
        public int[] toIds;
    }

    public enum RequestStrategy {
        /**
         * The app requests the guid itself.
         */
        SELF("self"),
        /**
         * The guid is provided by the system's upgrade service.
         */
        SERVICE("service");

        private String strategy;

        RequestStrategy(String strategy) {
            this.strategy = strategy;
        }

        public String getStrategy() {
            return strategy;
        }
    }

    /**
     * Collects settings before build(); each setter returns the builder for chaining, and a later
     * call overwrites an earlier one.
     */
    public static final class Builder {
        private String guidCachePath;
        private String authUrl;
        private boolean licenseChange;
        private String sourceName;
        private RequestStrategy requestStrategy;
        private List<RebindRule> rebindRules;
        private String guid;
        private String secret;
        private String deviceInfo;

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setDeviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder setRequestStrategy(RequestStrategy strategy) {
            this.requestStrategy = strategy;
            return this;
        }

        public Builder setSourceName(String sourceName) {
            this.sourceName = sourceName;
            return this;
        }

        public Builder setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
            return this;
        }

        public Builder setLicenseChange(boolean licenseChange) {
            this.licenseChange = licenseChange;
            return this;
        }

        public Builder setGuidCachePath(String guidCachePath) {
            this.guidCachePath = guidCachePath;
            return this;
        }

        public GuidConfig build() {
            return new GuidConfig(this);
        }
    }
}
