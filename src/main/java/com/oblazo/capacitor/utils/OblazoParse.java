/*
 * Converts the push SDK's Device, Topic and Push models to org.json values by handing each model
 * to its own toJson; only the topic conversion adds logic, wrapping the per-topic objects in one
 * array.
 */
package com.oblazo.capacitor.utils;

import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.Topic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the push SDK's models into the JSON sent to the page.
 */
public class OblazoParse {

    public static JSONObject jsonFromDevice(Device device) {
        return device.toJson();
    }

    /**
     * Keeps input order, so index i of the result is topics[i]; an empty array gives an empty
     * JSONArray.
     */
    public static JSONArray jsonArrayFromTopicArray(Topic[] topics) {
        JSONArray array = new JSONArray();
        for (Topic topic : topics) {
            array.put(topic.toJson());
        }
        return array;
    }

    public static JSONObject jsonFromPush(Push push) throws JSONException {
        return push.toJson();
    }
}
