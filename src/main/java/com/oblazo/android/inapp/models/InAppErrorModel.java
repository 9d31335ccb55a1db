package com.oblazo.android.inapp.models;

import com.oblazo.android.commons.models.ErrorMessage;
import com.oblazo.android.commons.models.ErrorModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error of the in-app module: an {@link InAppErrorCode} id, the text of an
 * {@link InAppErrorMessage} and, for form errors, the name of the field concerned.
 */
public class InAppErrorModel extends ErrorModel {

    //region PROPERTIES
    /**
     * Name of the field the error is about, or null when it is about no field.
     */
    private final String field;
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the name of the field the error is about.
     */
    private static final String JSON_FIELD = "field";
    //endregion

    //region CONSTRUCTORS
    /**
     * Constructor class
     *
     * @param code    Code of the error.
     * @param message Text of the error.
     */
    public InAppErrorModel(InAppErrorCode code, InAppErrorMessage message) {
        // A null field leaves the text unchanged and keeps "field" out of the JSON.
        this(code, message, null);
    }

    /**
     * Constructor class
     *
     * @param code    Code of the error.
     * @param message Text of the error.
     * @param field   Name of the field the error is about; null for none. When given, the error
     *                text is the message text followed by ": " and the field name.
     */
    public InAppErrorModel(InAppErrorCode code, InAppErrorMessage message, String field) {
        // buildText is static because Java allows no instance method call before super(). For
        // example, INAPP_FORM_REQUIRED_FIELD with "email" gives id 3008 and the text "A required
        // field is missing: email".
        super(code.getErrorId(), new ErrorMessage(buildText(message, field)));
        this.field = field;
    }

    /**
     * Constructor class, for an error that did not come from the in-app module (such as a failed
     * HTTP reply) and is handed on as an in-app error. It is about no field.
     *
     * @param errorId      Id of the error, such as an HTTP status.
     * @param errorMessage Text of the error.
     */
    public InAppErrorModel(int errorId, ErrorMessage errorMessage) {
        // The id and text are passed on unchanged, with no 3001 to 3009 range applied.
        super(errorId, errorMessage);
        this.field = null;
    }
    //endregion

    //region GETTERS
    /**
     * Get the name of the field the error is about.
     *
     * @return The field name, or null when the error is about no field.
     */
    public String getField() {
        return field;
    }
    //endregion

    //region CONVERTERS
    /**
     * Builds the text of the error.
     *
     * @param message Text of the error.
     * @param field   Name of the field, or null.
     * @return The message text, with ": " and the field name appended when a field is given.
     */
    private static String buildText(InAppErrorMessage message, String field) {
        String text = message.getErrorMessage();
        // Only null counts as no field. An empty name still appends, giving "A field is not valid:
        // ".
        return field != null ? text + ": " + field : text;
    }

    /**
     * The error as JSON text.
     *
     * @return {"errorId": ..., "errorMessage": ..., "field": ...}; "field" is left out when the
     * error is about no field.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        // "field" is added on top of the base JSON, only when a field was given.
        if (field != null) {
            try {
                json.put(JSON_FIELD, field);
            } catch (JSONException e) {
                // If the put fails, the JSON is returned without "field".
                e.printStackTrace();
            }
        }
        return json.toString();
    }
    //endregion
}
