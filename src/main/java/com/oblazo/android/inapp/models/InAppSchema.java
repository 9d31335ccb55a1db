package com.oblazo.android.inapp.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schema of an {@link InApp}: the code that identifies its placement and the size it is drawn
 * at. JSON: {"code": "...", "width": 0, "height": 0}.
 */
public class InAppSchema implements Serializable {

    //region PROPERTIES
    /**
     * Code of the schema; null when the JSON has none.
     */
    private String code;
    /**
     * Width of the in-app.
     */
    private int width;
    /**
     * Height of the in-app.
     */
    private int height;
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the code of the schema.
     */
    private static final String CODE = "code";
    /**
     * Field in json with the width of the schema.
     */
    private static final String WIDTH = "width";
    /**
     * Field in json with the height of the schema.
     */
    private static final String HEIGHT = "height";
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param component A {@link JSONObject} or its JSON text; null or JSON null gives an empty
     *                  schema. Every key is optional.
     * @throws JSONException When the text is not a JSON object or a key has the wrong type.
     */
    public InAppSchema(Object component) throws JSONException {
        if (component != null && !JSONObject.NULL.equals(component)) {
            // Same conversion as in InAppProperties: text must be a JSON object or this throws.
            JSONObject json = component instanceof JSONObject ? (JSONObject) component : new JSONObject(component.toString());
            // Missing or JSON null keys keep the defaults: code null, width and height 0.
            if (json.has(CODE) && !json.isNull(CODE)) this.code = json.getString(CODE);
            // A width or height that cannot be read as an int throws, so no schema is built.
            if (json.has(WIDTH) && !json.isNull(WIDTH)) this.width = json.getInt(WIDTH);
            if (json.has(HEIGHT) && !json.isNull(HEIGHT)) this.height = json.getInt(HEIGHT);
        }
    }
    //endregion

    //region GETTERS & SETTERS
    /**
     * Get the code of the schema.
     *
     * @return The code, or null when there is none.
     */
    public String getCode() {
        return code;
    }

    /**
     * Set the code of the schema.
     *
     * @param code The code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Get the width of the in-app.
     *
     * @return The width.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set the width of the in-app.
     *
     * @param width The width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Get the height of the in-app.
     *
     * @return The height.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set the height of the in-app.
     *
     * @param height The height.
     */
    public void setHeight(int height) {
        this.height = height;
    }
    //endregion

    //region CONVERTERS
    /**
     * The schema as JSON text, which the constructor parses back.
     *
     * @return {"code": ..., "width": ..., "height": ...}; "code" is left out when it is null.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // put with a null code removes the key, so a null code stays out of the JSON and is
            // null again when parsed back.
            json.put(CODE, code);
            // Width and height are always written, so a parsed-back schema has the same sizes, 0
            // included.
            json.put(WIDTH, width);
            json.put(HEIGHT, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    //endregion
}
