// Stand-in for the Adobe Experience SDK (not served by any registry here): only the members MainActivity calls.
package com.adobe.marketing.mobile;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps what the app set: registered extensions, app id and whether a
 * lifecycle session runs. start calls its callback at once.
 */
public final class MobileCore {

    private static final List<String> EXTENSIONS = new ArrayList<>();
    private static String appId;
    private static boolean lifecycleRunning;

    private MobileCore() {
    }

    /**
     * Records a registered extension (called by the extensions' registerExtension).
     */
    public static void register(String extension) {
        EXTENSIONS.add(extension);
    }

    public static void setApplication(Application app) {
    }

    public static void setLogLevel(LoggingMode mode) {
    }

    public static void start(AdobeCallback callback) {
        callback.call(null);
    }

    public static void configureWithAppID(String id) {
        appId = id;
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        lifecycleRunning = true;
    }

    public static void lifecyclePause() {
        lifecycleRunning = false;
    }

    public static List<String> getRegisteredExtensions() {
        return new ArrayList<>(EXTENSIONS);
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isLifecycleRunning() {
        return lifecycleRunning;
    }
}
