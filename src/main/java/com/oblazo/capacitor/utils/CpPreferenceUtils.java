package com.oblazo.capacitor.utils;

import android.content.Context;

import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;

/**
 * Settings of the Capacitor plugins, stored beside the SDK's.
 */
public class CpPreferenceUtils {

    /**
     * Tests write the pushString key straight into the "com.oblazo.prefs" shared preferences, so
     * renaming a key here also breaks those tests.
     */
    private static final String PUSH_URL = "com.oblazo.prefs.cp.pushUrl";
    private static final String NATIVE_PUSH_URL = "com.oblazo.prefs.cp.nativePushUrl";
    private static final String PUSH_STRING = "com.oblazo.prefs.cp.pushString";

    /**
     * @return The default view the page asked for, relative to the app's local URL.
     */
    public static String getPushUrl(Context context) {
        return CorePreferenceUtils.getString(context, PUSH_URL);
    }

    public static void setPushUrl(Context context, String url) {
        CorePreferenceUtils.setString(context, PUSH_URL, url);
    }

    /**
     * @return The page that was open when the push listener registered.
     */
    public static String getNativePushUrl(Context context) {
        return CorePreferenceUtils.getString(context, NATIVE_PUSH_URL);
    }

    public static void setNativePushUrl(Context context, String url) {
        CorePreferenceUtils.setString(context, NATIVE_PUSH_URL, url);
    }

    /**
     * @return A push opened before the page registered its listener.
     */
    public static String getPushString(Context context) {
        return CorePreferenceUtils.getString(context, PUSH_STRING);
    }

    public static void setPushString(Context context, String push) {
        CorePreferenceUtils.setString(context, PUSH_STRING, push);
    }

    /**
     * Sets whether in-app app actions are only recorded, not launched (the in-app SDK's intent
     * action setting).
     */
    public static void setNoAction(Context context, boolean noAction) {
        // This writes the in-app SDK's own setting, not a key of this class. The SDK's click
        // handling reads it without going through here: when it is true a click is counted but
        // starts nothing.
        InAppPreferenceUtils.INSTANCE.setIntentActionDisabled(context, noAction);
    }

    /**
     * Reads the same SDK flag that setNoAction writes.
     */
    public static boolean isNotAction(Context context) {
        return InAppPreferenceUtils.INSTANCE.getIntentActionDisabled(context);
    }
}
