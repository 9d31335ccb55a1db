/*
 * Holds a device record read from the server's JSON object and writes it back as JSON under the
 * same key constants. The constructor reads each text key through text(), so a missing or
 * JSON-null key gives a null field, and toJson() puts the same seven keys back, dropping any that
 * are null.
 */
package com.oblazo.android.push.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A device as the SDK's server keeps it.
 */
public class Device implements Serializable {

    //region JSON FIELDS
    public static final String DEVICE_ID = "deviceId";
    public static final String ENABLED = "enabled";
    public static final String PLATFORM = "platform";
    public static final String PUSH_TOKEN = "pushToken";
    public static final String EXTERNAL_CODE = "externalCode";
    public static final String PRODUCT_NAME = "productName";
    public static final String PRODUCT_VERSION = "productVersion";
    //endregion

    //region PROPERTIES
    private String deviceId;
    private boolean enabled;
    private String platform;
    private String pushToken;
    private String externalCode;
    private String productName;
    private String productVersion;
    //endregion

    /**
     * @param json The device's JSON; missing keys stay null (enabled false).
     */
    public Device(JSONObject json) {
        this.deviceId = text(json, DEVICE_ID);
        // optBoolean gives false when the key is missing or holds no boolean, and it also accepts
        // the text "true" or "false".
        this.enabled = json.optBoolean(ENABLED);
        this.platform = text(json, PLATFORM);
        this.pushToken = text(json, PUSH_TOKEN);
        this.externalCode = text(json, EXTERNAL_CODE);
        this.productName = text(json, PRODUCT_NAME);
        this.productVersion = text(json, PRODUCT_VERSION);
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both become Java null; any other
     * value becomes text, e.g. the number 5 gives "5".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    //region GETTERS
    public String getDeviceId() {
        return deviceId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getExternalCode() {
        return externalCode;
    }
    //endregion

    /**
     * @return The device as JSON; null fields are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(DEVICE_ID, deviceId);
            // enabled is a primitive, so this key is always written, false included.
            json.put(ENABLED, enabled);
            json.put(PLATFORM, platform);
            json.put(PUSH_TOKEN, pushToken);
            json.put(EXTERNAL_CODE, externalCode);
            json.put(PRODUCT_NAME, productName);
            json.put(PRODUCT_VERSION, productVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
