package com.oblazo.android.inapp.models;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Filters of an {@link InApp}, kept as the JSON text they came in (a JSONObject is not
 * Serializable).
 */
public class InAppFilters implements Serializable {

    //region PROPERTIES
    /**
     * JSON text of the filters.
     */
    private final String json;
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param context    Android context; may be null. It is not used nor kept, since a Context is
     *                   not Serializable.
     * @param jsonObject JSON of the filters; null gives empty filters "{}".
     */
    public InAppFilters(Context context, JSONObject jsonObject) {
        // The JSON is stored as text so the class stays Serializable. It is the compact output of
        // JSONObject.toString, and new JSONObject(toString()) parses it back.
        this.json = jsonObject != null ? jsonObject.toString() : "{}";
    }
    //endregion

    //region CONVERTERS
    /**
     * The filters as JSON text.
     *
     * @return The JSON text given to the constructor.
     */
    @Override
    public String toString() {
        return json;
    }
    //endregion
}
