/*
 * Holds one topic read from a JSON object and writes it back under the same three keys.
 */
package com.oblazo.android.push.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A topic a device can subscribe to.
 */
public class Topic implements Serializable {

    private static final String CODE = "code";
    private static final String NAME = "name";
    private static final String SUBSCRIBED = "subscribed";

    private final String code;
    private final String name;
    private final boolean subscribed;

    /**
     * @param json {"code", "name", "subscribed"}.
     */
    public Topic(JSONObject json) {
        // Unlike Device, there is no isNull check: optString never returns null and gives an empty
        // string for a missing key, so code and name are never null and toJson always writes them.
        this.code = json.optString(CODE);
        this.name = json.optString(NAME);
        // A missing or non-boolean value counts as not subscribed.
        this.subscribed = json.optBoolean(SUBSCRIBED);
    }

    public String getCode() {
        return code;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * @return The topic as JSON.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(CODE, code);
            json.put(NAME, name);
            json.put(SUBSCRIBED, subscribed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
