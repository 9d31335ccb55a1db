package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Layout of an {@link InApp}, kept as the JSON text it came in (a JSONObject is not
 * Serializable).
 */
public class InAppLayout implements Serializable {

    //region PROPERTIES
    /**
     * JSON text of the layout.
     */
    private final String json;
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param jsonObject JSON of the layout; null gives an empty layout "{}".
     */
    public InAppLayout(JSONObject jsonObject) {
        // InAppProperties.toString parses this text back into an object. It is always JSONObject
        // output or "{}", so it stays a valid JSON object.
        this.json = jsonObject != null ? jsonObject.toString() : "{}";
    }
    //endregion

    //region CONVERTERS
    /**
     * The layout as JSON text.
     *
     * @return The JSON text given to the constructor.
     */
    @Override
    public String toString() {
        return json;
    }
    //endregion
}
