package com.oblazo.android.commons.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.oblazo.android.commons.utils.CorePreferenceUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a tap on a push or an in-app does: open the app, open a URL, or nothing.
 * JSON: {"type": "app" | "url" | "noaction", "url": "..."}.
 */
public class CoreAction implements Serializable {

    /**
     * Kinds of action.
     */
    public enum Type {
        APP("app"),
        URL("url"),
        NOACTION("noaction");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * @return The type named by the value, NOACTION for an unknown or missing one.
         */
        public static Type fromValue(String value) {
            for (Type type : values()) {
                // Matching ignores case. A null value matches nothing and gives NOACTION.
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return NOACTION;
        }
    }

    private static final String TYPE = "type";
    private static final String URL = "url";

    /**
     * Stays NOACTION for a null component or an unknown type.
     */
    private Type type = Type.NOACTION;
    private String url;

    /**
     * @param component A {@link JSONObject} or its JSON text; null is no action.
     * @throws JSONException When the text is not a JSON object.
     */
    public CoreAction(Object component) throws JSONException {
        if (component != null) {
            // Any other object is parsed from its toString and throws JSONException if that is not
            // a JSON object.
            JSONObject json = component instanceof JSONObject ? (JSONObject) component : new JSONObject(component.toString());
            this.type = Type.fromValue(json.optString(TYPE));
            // The URL is read only when the key is present; otherwise it stays null.
            if (json.has(URL)) this.url = json.getString(URL);
        }
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * @param context Android context.
     * @return The intent that carries out the action: the app's default activity for APP, a view
     * of the URL for URL, null for NOACTION or a URL action without URL.
     */
    public Intent getIntent(Context context) {
        // A URL action without a URL falls through and returns null.
        if (type == Type.URL && url != null) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        if (type == Type.APP) {
            Intent intent = getAppIntent(context);
            // For APP the URL, when present, becomes the intent's data and is passed on to the
            // opened activity.
            if (intent != null && url != null) {
                intent.setData(Uri.parse(url));
            }
            return intent;
        }
        return null;
    }

    /**
     * @param context Android context.
     * @return An intent for the app's stored default activity, its launcher activity when none is
     * stored (null when it has none).
     */
    public static Intent getAppIntent(Context context) {
        String activity = CorePreferenceUtils.getDefaultActivity(context);
        // A stored default activity takes precedence over the launcher activity. Its class name is
        // not checked here.
        return activity != null
                ? new Intent().setClassName(context, activity)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * @return The action as JSON.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, type.getValue());
            // A null URL leaves the key out of the JSON.
            json.put(URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
