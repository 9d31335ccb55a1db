package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.push.models.Device;

import org.json.JSONObject;

/**
 * Receives a device from the SDK's server.
 */
public abstract class DeviceCallback extends BaseCallback {

    protected Context context;

    public DeviceCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The whole reply is read as the device, with no wrapper key around it.
        onSuccess(new Device(json));
    }

    /**
     * @param device The device as the server returned it.
     */
    public abstract void onSuccess(Device device);
}
