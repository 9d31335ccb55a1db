package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Display properties of an {@link InApp}: where its HTML is, how long and how often it is shown,
 * the action of a click and its layout. JSON: {"contentUrl": "...", "showTime": 0,
 * "numberOfShows": 0, "numberOfClicks": 0, "dismissForever": false, "action": {...},
 * "layout": {...}}.
 */
public class InAppProperties implements Serializable {

    //region PROPERTIES
    /**
     * URL of the in-app's HTML; null when there is none.
     */
    private String contentUrl;
    /**
     * Time the in-app is shown.
     */
    private int showTime;
    /**
     * Maximum number of times the in-app is shown.
     */
    private int numberOfShows;
    /**
     * Maximum number of times the in-app is clicked.
     */
    private int numberOfClicks;
    /**
     * Whether the in-app can be dismissed forever.
     */
    private boolean dismissForever;
    /**
     * Action of a click on the in-app; null when there is none.
     */
    private InAppAction action;
    /**
     * Layout of the in-app; null when there is none.
     */
    private InAppLayout layout;
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the URL of the in-app's HTML.
     */
    private static final String CONTENT_URL = "contentUrl";
    /**
     * Field in json with the time the in-app is shown.
     */
    private static final String SHOW_TIME = "showTime";
    /**
     * Field in json with the maximum number of shows.
     */
    private static final String NUMBER_OF_SHOWS = "numberOfShows";
    /**
     * Field in json with the maximum number of clicks.
     */
    private static final String NUMBER_OF_CLICKS = "numberOfClicks";
    /**
     * Field in json that states if the in-app can be dismissed forever.
     */
    private static final String DISMISS_FOREVER = "dismissForever";
    /**
     * Field in json with the action of the in-app.
     */
    private static final String ACTION = "action";
    /**
     * Field in json with the layout of the in-app.
     */
    private static final String LAYOUT = "layout";
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param component A {@link JSONObject} or its JSON text; null or JSON null gives empty
     *                  properties. Every key is optional: ints default to 0, dismissForever to
     *                  false, the others to null. "action" and "layout" may each be an object or
     *                  its JSON text.
     * @throws JSONException When a text is not a JSON object or a key has the wrong type.
     */
    public InAppProperties(Object component) throws JSONException {
        // JSONObject.NULL is what json.get returns for a JSON null, so such a value gives empty
        // properties, as a Java null does.
        if (component != null && !JSONObject.NULL.equals(component)) {
            // Text that is not a JSON object throws here, before any field is set.
            JSONObject json = toJsonObject(component);
            // contentUrl stays null when the key is missing or JSON null.
            this.contentUrl = getContentUrlFromJson(json);
            // Each number is read only when the key is present and not JSON null; otherwise it
            // keeps its default of 0. A value that cannot be read as an int throws and rejects the
            // whole object.
            if (json.has(SHOW_TIME) && !json.isNull(SHOW_TIME)) this.showTime = json.getInt(SHOW_TIME);
            if (json.has(NUMBER_OF_SHOWS) && !json.isNull(NUMBER_OF_SHOWS))
                this.numberOfShows = json.getInt(NUMBER_OF_SHOWS);
            if (json.has(NUMBER_OF_CLICKS) && !json.isNull(NUMBER_OF_CLICKS))
                this.numberOfClicks = json.getInt(NUMBER_OF_CLICKS);
            if (json.has(DISMISS_FOREVER) && !json.isNull(DISMISS_FOREVER))
                this.dismissForever = json.getBoolean(DISMISS_FOREVER);
            // The raw value, object or text, goes to InAppAction unchanged. Layout is turned into
            // an object here instead.
            if (json.has(ACTION) && !json.isNull(ACTION)) this.action = new InAppAction(json.get(ACTION));
            // A layout given as text is parsed first, so text that is not a JSON object throws.
            if (json.has(LAYOUT) && !json.isNull(LAYOUT))
                this.layout = new InAppLayout(toJsonObject(json.get(LAYOUT)));
        }
    }
    //endregion

    //region JSON HELPERS
    /**
     * Get the content URL from the JSON of some properties.
     *
     * @param json JSON of the properties.
     * @return The URL, or null when the JSON is null or has none.
     * @throws JSONException If there is an error with the JSON
     */
    public static String getContentUrlFromJson(JSONObject json) throws JSONException {
        String url = null;
        if (json != null && json.has(CONTENT_URL) && !json.isNull(CONTENT_URL)) {
            url = json.getString(CONTENT_URL);
        }
        return url;
    }

    /**
     * Turns a JSONObject or its JSON text into a JSONObject.
     *
     * @param value A {@link JSONObject} or its JSON text.
     * @return The JSONObject.
     * @throws JSONException When the text is not a JSON object.
     */
    private static JSONObject toJsonObject(Object value) throws JSONException {
        // A String's toString is itself, so JSON text is parsed as is. Any other value, such as a
        // JSONArray, gives text that is not an object and throws.
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
    }
    //endregion

    //region GETTERS & SETTERS
    /**
     * Get the action of a click on the in-app.
     *
     * @return The action, or null when there is none.
     */
    public InAppAction getAction() {
        return action;
    }

    /**
     * Set the action of a click on the in-app.
     *
     * @param action The action.
     */
    public void setAction(InAppAction action) {
        this.action = action;
    }

    /**
     * Get the URL of the in-app's HTML.
     *
     * @return The URL, or null when there is none.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Set the URL of the in-app's HTML.
     *
     * @param contentUrl The URL.
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * Get the time the in-app is shown.
     *
     * @return The show time.
     */
    public int getShowTime() {
        return showTime;
    }

    /**
     * Set the time the in-app is shown.
     *
     * @param showTime The show time.
     */
    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    /**
     * Get the maximum number of times the in-app is shown.
     *
     * @return The number of shows.
     */
    public int getNumberOfShows() {
        return numberOfShows;
    }

    /**
     * Set the maximum number of times the in-app is shown.
     *
     * @param numberOfShows The number of shows.
     */
    public void setNumberOfShows(int numberOfShows) {
        this.numberOfShows = numberOfShows;
    }

    /**
     * Get the maximum number of times the in-app is clicked.
     *
     * @return The number of clicks.
     */
    public int getNumberOfClicks() {
        return numberOfClicks;
    }

    /**
     * Set the maximum number of times the in-app is clicked.
     *
     * @param numberOfClicks The number of clicks.
     */
    public void setNumberOfClicks(int numberOfClicks) {
        this.numberOfClicks = numberOfClicks;
    }

    /**
     * Get whether the in-app can be dismissed forever.
     *
     * @return true when it can be dismissed forever.
     */
    public boolean getDismissForever() {
        return dismissForever;
    }

    /**
     * Set whether the in-app can be dismissed forever.
     *
     * @param dismissForever true when it can be dismissed forever.
     */
    public void setDismissForever(boolean dismissForever) {
        this.dismissForever = dismissForever;
    }

    /**
     * Get the layout of the in-app.
     *
     * @return The layout, or null when there is none.
     */
    public InAppLayout getLayout() {
        return layout;
    }

    /**
     * Set the layout of the in-app.
     *
     * @param layout The layout.
     */
    public void setLayout(InAppLayout layout) {
        this.layout = layout;
    }
    //endregion

    //region CONVERTERS
    /**
     * The properties as JSON text, which the constructor parses back. "action" and "layout" are
     * written as nested objects; "contentUrl", "action" and "layout" are left out when null.
     *
     * @return The JSON text.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, which is how a null contentUrl is
            // left out. Parsed back, it is null again.
            json.put(CONTENT_URL, contentUrl);
            json.put(SHOW_TIME, showTime);
            json.put(NUMBER_OF_SHOWS, numberOfShows);
            json.put(NUMBER_OF_CLICKS, numberOfClicks);
            json.put(DISMISS_FOREVER, dismissForever);
            // Action and layout are skipped when null, so a round trip keeps them null.
            if (action != null) json.put(ACTION, action.toJson());
            // The layout text is parsed back into an object so it nests as JSON rather than as a
            // quoted string. The constructor then reads it with toJsonObject.
            if (layout != null) json.put(LAYOUT, new JSONObject(layout.toString()));
        } catch (JSONException e) {
            // A failure here leaves out the keys that were not yet put, so the JSON may be
            // partial.
            e.printStackTrace();
        }
        return json.toString();
    }
    //endregion
}
