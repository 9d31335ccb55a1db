package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.utils.CorePreferenceUtils;

import org.json.JSONObject;

/**
 * A request of the SDK's JSON API: the stored device id fills {deviceId} in the path, the body is
 * sent as JSON and params are appended after the app key.
 */
public class JsonRequest extends BaseRequest {

    /**
     * Path variable of the stored device id.
     */
    public static final String DEVICE_ID = "{deviceId}";

    /**
     * @param context Application context.
     * @param body    JSON body, or null.
     * @param params  Extra query parameters, already encoded, or null.
     */
    public JsonRequest(Context context, JSONObject body, String params) {
        super(context);
        // Read once, when the request is built. It is null before the device is registered.
        this.path.put(DEVICE_ID, CorePreferenceUtils.getDeviceId(context));
        this.headers.put("Content-Type", "application/json; charset=utf-8");
        this.body = body;
        // Sent as given. The caller encodes the values.
        this.params = params;
    }

    /**
     * Sets a path variable.
     *
     * @param variable Placeholder in the path, such as "{code}".
     * @param value    Its value.
     * @return This request.
     */
    public JsonRequest setPath(String variable, String value) {
        // Replaces any value set before, including the stored device id.
        this.path.put(variable, value);
        return this;
    }
}
