package com.oblazo.android.inapp.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Definition of a form shown in an {@link InApp}: its fields, each with a name, a type and
 * whether it is required. JSON: {"fields": [{"name": "email", "type": "email", "required": true},
 * ...]}.
 */
public class InAppForm implements Serializable {

    //region PROPERTIES
    /**
     * Fields of the form, in the order of the definition.
     */
    private final List<Field> fields;
    //endregion

    //region JSON FIELDS
    /**
     * Field in json with the list of fields of the form.
     */
    private static final String FIELDS = "fields";
    /**
     * Field in json with the name of a field.
     */
    private static final String NAME = "name";
    /**
     * Field in json with the type of a field.
     */
    private static final String TYPE = "type";
    /**
     * Field in json that states if a field is required.
     */
    private static final String REQUIRED = "required";
    //endregion

    //region CONSTRUCTOR
    /**
     * Constructor class
     *
     * @param definition JSON of the form. A definition without "fields" has no fields. Each field
     *                   needs a "name"; "type" defaults to "text" and "required" to false.
     * @throws JSONException When "fields" is not an array, an entry is not an object or has no
     *                       name.
     */
    public InAppForm(JSONObject definition) throws JSONException {
        // Fields are collected first, so a bad entry throws before any form exists.
        List<Field> list = new ArrayList<>();
        // A missing or JSON null "fields" both give a form with no fields.
        if (definition != null && definition.has(FIELDS) && !definition.isNull(FIELDS)) {
            JSONArray array = definition.getJSONArray(FIELDS);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws for an entry that is not an object, so one bad entry
                // rejects the whole form.
                JSONObject item = array.getJSONObject(i);
                String name = item.getString(NAME);
                // isNull is true for both a missing and a JSON null "type", so both fall back to
                // "text".
                String type = item.isNull(TYPE) ? Field.TYPE_TEXT : item.optString(TYPE, Field.TYPE_TEXT);
                // A blank type such as "  " also falls back to "text".
                if (type.trim().isEmpty()) type = Field.TYPE_TEXT;
                boolean required = item.optBoolean(REQUIRED, false);
                // Locale.ROOT keeps the lowercasing the same on every device locale, so "EMAIL"
                // always becomes "email" and compares equal to TYPE_EMAIL.
                list.add(new Field(name, type.trim().toLowerCase(Locale.ROOT), required));
            }
        }
        // The list is unmodifiable, so getFields can hand it out without callers changing the
        // form.
        this.fields = Collections.unmodifiableList(list);
    }
    //endregion

    //region GETTERS
    /**
     * Get the fields of the form.
     *
     * @return The fields, in the order of the definition; an unmodifiable list, empty when there
     * are none.
     */
    public List<Field> getFields() {
        return fields;
    }
    //endregion

    /**
     * A field of an {@link InAppForm}.
     */
    public static class Field implements Serializable {

        /**
         * Type of a free text field, the default.
         */
        public static final String TYPE_TEXT = "text";
        /**
         * Type of a field that holds an email address.
         */
        public static final String TYPE_EMAIL = "email";
        /**
         * Type of a field that holds a number.
         */
        public static final String TYPE_NUMBER = "number";

        /**
         * Name of the field, the key of its value in the submitted data.
         */
        private final String name;
        /**
         * Type of the field, in lower case: "text", "email" or "number".
         */
        private final String type;
        /**
         * Whether the field must have a value.
         */
        private final boolean required;

        /**
         * Constructor class
         *
         * @param name     Name of the field.
         * @param type     Type of the field.
         * @param required Whether the field must have a value.
         */
        public Field(String name, String type, boolean required) {
            this.name = name;
            this.type = type;
            this.required = required;
        }

        /**
         * Get the name of the field.
         *
         * @return The name.
         */
        public String getName() {
            return name;
        }

        /**
         * Get the type of the field.
         *
         * @return "text", "email" or "number" (another type of the definition is kept, in lower
         * case, and is checked as text).
         */
        public String getType() {
            return type;
        }

        /**
         * Get whether the field must have a value.
         *
         * @return true when the field is required.
         */
        public boolean isRequired() {
            return required;
        }
    }
}
