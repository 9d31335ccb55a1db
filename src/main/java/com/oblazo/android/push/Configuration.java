/*
 * Holds the push SDK's settings in final fields, filled once from a Builder. The Builder takes the
 * app key and sender id in its constructor and every other setting through chained setters that
 * return the builder itself. build() then copies the builder's current values into a new
 * Configuration through the private constructor, the only way to create one. Later setter calls on
 * the same builder leave configurations already built unchanged.
 */
package com.oblazo.android.push;

/**
 * Settings of the push SDK, built with {@link Builder} and handed to Oblazo.init.
 */
public class Configuration {

    private final String appKey;
    private final String senderId;
    private final String defaultActivity;
    private final String productName;
    private final String productVersion;
    private final String urlDeviceApi;
    private final String urlInboxApi;
    private final boolean autoRequestPermissionLocation;
    private final boolean wifiFilterEnabled;
    private final boolean alwaysLaunchOnInit;
    private final boolean autoRequestPushPermission;
    private final boolean avoidCypher;

    /**
     * Private, so a Configuration can only come from Builder.build(), and each field takes the
     * value the builder holds at that moment.
     */
    private Configuration(Builder builder) {
        this.appKey = builder.appKey;
        this.senderId = builder.senderId;
        this.defaultActivity = builder.defaultActivity;
        this.productName = builder.productName;
        this.productVersion = builder.productVersion;
        this.urlDeviceApi = builder.urlDeviceApi;
        this.urlInboxApi = builder.urlInboxApi;
        this.autoRequestPermissionLocation = builder.autoRequestPermissionLocation;
        this.wifiFilterEnabled = builder.wifiFilterEnabled;
        this.alwaysLaunchOnInit = builder.alwaysLaunchOnInit;
        this.autoRequestPushPermission = builder.autoRequestPushPermission;
        this.avoidCypher = builder.avoidCypher;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDefaultActivity() {
        return defaultActivity;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUrlDeviceApi() {
        return urlDeviceApi;
    }

    /**
     * Fluent builder of a {@link Configuration}.
     */
    public static class Builder {
        /**
         * Set only in the constructor, so every configuration built from this builder carries the
         * key and sender id given there, null included if null was passed.
         */
        private final String appKey;
        private final String senderId;
        private String defaultActivity;
        private String productName;
        private String productVersion;
        private String urlDeviceApi;
        private String urlInboxApi;
        private boolean autoRequestPermissionLocation;
        private boolean wifiFilterEnabled;
        private boolean alwaysLaunchOnInit;
        /**
         * The only setting that starts on: it stays true unless
         * setAutoRequestPushPermission(false) is called, while the other booleans start false and
         * the optional strings start null.
         */
        private boolean autoRequestPushPermission = true;
        private boolean avoidCypher;

        /**
         * @param appKey   Key of the app in the SDK's server.
         * @param senderId Firebase sender id.
         */
        public Builder(String appKey, String senderId) {
            this.appKey = appKey;
            this.senderId = senderId;
        }

        public Builder setDefaultActivity(String defaultActivity) {
            this.defaultActivity = defaultActivity;
            return this;
        }

        public Builder setAutoRequestPermissionLocation(boolean autoRequestPermissionLocation) {
            this.autoRequestPermissionLocation = autoRequestPermissionLocation;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductVersion(String productVersion) {
            this.productVersion = productVersion;
            return this;
        }

        /**
         * Unlike the other setters this one has no set prefix, but it still returns the builder
         * for chaining.
         */
        public Builder wifiFilterEnabled(boolean wifiFilterEnabled) {
            this.wifiFilterEnabled = wifiFilterEnabled;
            return this;
        }

        public Builder setUrlDeviceApi(String urlDeviceApi) {
            this.urlDeviceApi = urlDeviceApi;
            return this;
        }

        public Builder setUrlInboxApi(String urlInboxApi) {
            this.urlInboxApi = urlInboxApi;
            return this;
        }

        public Builder setAlwaysLaunchOnInit(boolean alwaysLaunchOnInit) {
            this.alwaysLaunchOnInit = alwaysLaunchOnInit;
            return this;
        }

        public Builder setAutoRequestPushPermission(boolean autoRequestPushPermission) {
            this.autoRequestPushPermission = autoRequestPushPermission;
            return this;
        }

        public Builder setAvoidCypher(boolean avoidCypher) {
            this.avoidCypher = avoidCypher;
            return this;
        }

        /**
         * Can be called more than once, and each call gives a new object: build(), then
         * setProductName("b"), then build() yields two configurations whose product names differ.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
