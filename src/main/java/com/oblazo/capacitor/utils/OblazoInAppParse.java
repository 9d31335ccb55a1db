package com.oblazo.capacitor.utils;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the in-app SDK's models into the JSON sent to the page.
 */
public class OblazoInAppParse {

    /**
     * @return The in-app's JSON, which {@code new InApp(context, json)} reads back.
     */
    public static JSONObject jsonFromInApp(InApp inApp) {
        // An in-app that cannot be serialized goes to the page as an empty object rather than
        // failing the call.
        try {
            return inApp.toJson();
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static JSONObject jsonFromErrorModel(ErrorModel error) {
        return error.toJson();
    }
}
