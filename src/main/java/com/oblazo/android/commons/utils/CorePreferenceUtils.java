/*
 * Keeps the SDK's settings as strings in one private SharedPreferences file, always opened through
 * the application context so that every caller reaches the same file whatever Context it passes.
 * Each setting has its own key, built from the file name plus a suffix. Getters return null for a
 * setting never stored, and setters go through setString, so passing null clears a setting.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings, in the preferences file "com.oblazo.prefs".
 */
public class CorePreferenceUtils {

    private static final String PREFERENCES = "com.oblazo.prefs";
    private static final String APP_KEY = PREFERENCES + ".appKey";
    private static final String DEVICE_ID = PREFERENCES + ".deviceId";
    private static final String URL_DEVICE_API = PREFERENCES + ".urlDeviceApi";
    private static final String PUSH_TOKEN = PREFERENCES + ".pushToken";
    private static final String DEFAULT_ACTIVITY = PREFERENCES + ".defaultActivity";

    /**
     * getApplicationContext means an Activity, a Service or the Application all read and write the
     * same preferences.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Reads a stored value.
     */
    public static String getString(Context context, String key) {
        // A missing key reads as null; Oblazo.init takes a null device id as meaning that no
        // device is registered yet.
        return preferences(context).getString(key, null);
    }

    /**
     * Stores a value; null removes it.
     */
    public static void setString(Context context, String key, String value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getAppKey(Context context) {
        return getString(context, APP_KEY);
    }

    public static void setAppKey(Context context, String appKey) {
        setString(context, APP_KEY, appKey);
    }

    public static String getDeviceId(Context context) {
        return getString(context, DEVICE_ID);
    }

    /**
     * JsonRequest reads this id to fill {deviceId} in every request path; Oblazo stores it only
     * after a successful registration.
     */
    public static void setDeviceId(Context context, String deviceId) {
        setString(context, DEVICE_ID, deviceId);
    }

    public static String getUrlDeviceApi(Context context) {
        return getString(context, URL_DEVICE_API);
    }

    public static void setUrlDeviceApi(Context context, String url) {
        setString(context, URL_DEVICE_API, url);
    }

    public static String getPushToken(Context context) {
        return getString(context, PUSH_TOKEN);
    }

    public static void setPushToken(Context context, String token) {
        setString(context, PUSH_TOKEN, token);
    }

    public static String getDefaultActivity(Context context) {
        return getString(context, DEFAULT_ACTIVITY);
    }

    public static void setDefaultActivity(Context context, String activity) {
        setString(context, DEFAULT_ACTIVITY, activity);
    }
}
