package com.oblazo.capacitor.interfaces;

import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How native push handling reaches the plugin that the page registered its listeners on.
 */
public interface OblazoFirebaseInterface {

    /**
     * @param call             The listener's call when the page registers it, null when native
     *                         code hands a push on.
     * @param pushNotification The opened push, null when registering.
     */
    void onOblazoGetPush(PluginCall call, JSONObject pushNotification) throws JSONException;

    /**
     * @param pushNotification A message that has just arrived.
     */
    void onMessageReceived(JSONObject pushNotification);
}
