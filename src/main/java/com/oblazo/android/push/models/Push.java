package com.oblazo.android.push.models;

import android.content.Context;
import android.util.Log;

import com.oblazo.android.commons.models.CoreAction;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message of the SDK, from the FCM data or from the JSON the SDK stored. A push that
 * carries no appKey is not this SDK's.
 */
public class Push implements Serializable {

    private static final String TAG = "[IND]Push";

    //region JSON FIELDS
    private static final String ID = "id";
    private static final String APP_KEY = "appKey";
    private static final String TITLE = "title";
    private static final String BODY = "body";
    private static final String IMAGE = "image";
    private static final String DATA = "data";
    private static final String ACTION = "action";
    private static final String SECURED = "secured";
    //endregion

    //region PROPERTIES
    private int id;
    private String appKey;
    private String title;
    private String body;
    private String image;
    private String data;
    private CoreAction action;
    private boolean secured;
    //endregion

    //region CONSTRUCTORS
    /**
     * @param context Android context.
     * @param json    JSON text of the push; text that does not parse gives an empty push.
     */
    public Push(Context context, String json) {
        // Text that is null or does not parse gives an empty object, so the push has id 0 and no
        // appKey.
        this(context, parse(json));
    }

    public Push(String json) {
        this(null, json);
    }

    public Push(JSONObject json) {
        this(null, json);
    }

    /**
     * @param context Android context.
     * @param json    The push; FCM data values may all be text ("1", "true", action as JSON text).
     */
    public Push(Context context, JSONObject json) {
        // optInt also reads numeric text such as "12"; a missing or non-numeric id gives 0.
        this.id = json.optInt(ID);
        this.appKey = text(json, APP_KEY);
        this.title = text(json, TITLE);
        this.body = text(json, BODY);
        this.image = text(json, IMAGE);
        this.data = text(json, DATA);
        // Reads true or the text "true"; anything else, including "1", is false.
        this.secured = json.optBoolean(SECURED);
        try {
            // The action may be an object or, from FCM data, its JSON text; CoreAction gets either
            // one as is. A missing or null action leaves action null.
            if (!json.isNull(ACTION)) this.action = new CoreAction(json.get(ACTION));
        } catch (JSONException e) {
            // A bad action is logged and dropped; the fields read above stay set.
            Log.e(TAG, "action: " + e.getLocalizedMessage());
        }
    }
    //endregion

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "not a push: " + json);
            return new JSONObject();
        }
    }

    private static String text(JSONObject json, String key) {
        // Same rule as in Device: a missing key or JSON null gives null, and any other value gives
        // its text.
        return json.isNull(key) ? null : json.optString(key);
    }

    //region GETTERS
    public int getId() {
        return id;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public CoreAction getAction() {
        return action;
    }

    public boolean isSecured() {
        return secured;
    }
    //endregion

    /**
     * @return The push as JSON.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID, id);
        // Null text fields are removed by put, so they are absent from the JSON rather than null.
        json.put(APP_KEY, appKey);
        json.put(TITLE, title);
        json.put(BODY, body);
        json.put(IMAGE, image);
        json.put(DATA, data);
        json.put(SECURED, secured);
        if (action != null) json.put(ACTION, action.toJson());
        return json;
    }
}
