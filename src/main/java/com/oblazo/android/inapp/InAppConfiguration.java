/*
 * Holds the in-app SDK's settings, which can only be built through Builder. Builder starts from
 * defaults: the constant in-app API URL, ERROR logging, and popups that stay open when clicked.
 * build copies the builder's values into final fields. Nothing takes effect until
 * updateConfiguration stores them, and the log level is only exposed through getLogLevel.
 */
package com.oblazo.android.inapp;

import android.content.Context;

import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;

/**
 * Settings of the in-app SDK, built with {@link Builder}.
 */
public class InAppConfiguration {

    private final String appKey;
    private final String urlInAppApi;
    private final LogLevel logLevel;
    private final boolean closePopupWhenClicked;

    private InAppConfiguration(Builder builder) {
        this.appKey = builder.appKey;
        this.urlInAppApi = builder.urlInAppApi;
        this.logLevel = builder.logLevel;
        this.closePopupWhenClicked = builder.closePopupWhenClicked;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /**
     * Saves the configuration, where the SDK's calls read it.
     *
     * @param context Android context.
     */
    public void updateConfiguration(Context context) {
        // This writes the same core preference that Oblazo.init writes, so whichever of the two
        // runs last decides the stored app key.
        CorePreferenceUtils.setAppKey(context, appKey);
        InAppPreferenceUtils.INSTANCE.setUrlInAppApi(context, urlInAppApi);
        InAppPreferenceUtils.INSTANCE.setClosePopupWhenClicked(context, closePopupWhenClicked);
    }

    /**
     * Fluent builder of an {@link InAppConfiguration}.
     */
    public static class Builder {
        private final String appKey;
        private String urlInAppApi = InAppConstants.URL_INAPP_API;
        private LogLevel logLevel = LogLevel.ERROR;
        private boolean closePopupWhenClicked;

        /**
         * @param appKey Key of the app in the SDK's server.
         */
        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder setUrlInAppApi(String urlInAppApi) {
            this.urlInAppApi = urlInAppApi;
            return this;
        }

        public Builder setLogDebug(LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setClosePopupWhenClicked(boolean closePopupWhenClicked) {
            this.closePopupWhenClicked = closePopupWhenClicked;
            return this;
        }

        /**
         * The constructor copies each value, so changing the builder after build leaves a built
         * configuration unchanged.
         */
        public InAppConfiguration build() {
            return new InAppConfiguration(this);
        }
    }
}
