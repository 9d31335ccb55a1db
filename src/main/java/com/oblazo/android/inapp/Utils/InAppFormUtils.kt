package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppForm
import org.json.JSONObject

/**
 * Checks the values submitted in an in-app form against the form's definition. Holds no state of
 * its own.
 */
object InAppFormUtils {

    /**
     * Plain email pattern, the same as android.util.Patterns.EMAIL_ADDRESS: something@something.tld.
     */
    private val EMAIL_PATTERN = Regex(
        "[a-zA-Z0-9+._%\\-]{1,256}" +
            "@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+"
    )

    /**
     * Checks every field of [form] against [values].
     *
     * A value that is missing, JSON null or blank text is an INAPP_FORM_REQUIRED_FIELD error when
     * the field is required, and is skipped otherwise. A present value of type "email" must be an
     * email address and one of type "number" must be a number, else it is an
     * INAPP_FORM_INVALID_FIELD error. Each error carries the field name.
     *
     * @param form Definition of the form.
     * @param values Submitted values, keyed by field name.
     * @return The errors in the order of the fields; an empty list when the values are valid.
     */
    fun checkFieldsForm(form: InAppForm, values: JSONObject): java.util.ArrayList<InAppErrorModel> {
        val errors = java.util.ArrayList<InAppErrorModel>()
        for (formField in form.fields) {
            val name: String = formField.name
            val raw: Any? = values.opt(name)
            // A missing key and JSON null both count as no value. Other values are compared as
            // text, so the number 0 is "0" and not blank.
            val text: String? = if (raw == null || raw == JSONObject.NULL) null else raw.toString()
            // Blank means empty or whitespace only: "  " on a required field is a required-field
            // error.
            if (text == null || text.isBlank()) {
                if (formField.isRequired) {
                    errors.add(
                        InAppErrorModel(
                            InAppErrorCode.INAPP_FORM_REQUIRED_FIELD,
                            InAppErrorMessage.INAPP_FORM_REQUIRED_FIELD,
                            name
                        )
                    )
                }
                // An empty value is never type-checked, so an optional email field may be left
                // blank.
                continue
            }
            val valid = when (formField.type) {
                InAppForm.Field.TYPE_EMAIL -> isEmail(text)
                // raw is passed as well so that a JSON number is judged by its value and text by
                // parsing.
                InAppForm.Field.TYPE_NUMBER -> isNumber(raw, text)
                else -> true
            }
            if (!valid) {
                errors.add(
                    InAppErrorModel(
                        InAppErrorCode.INAPP_FORM_INVALID_FIELD,
                        InAppErrorMessage.INAPP_FORM_INVALID_FIELD,
                        name
                    )
                )
            }
        }
        return errors
    }

    /**
     * [PRIVATE] Whether [text], without surrounding spaces, is an email address.
     */
    private fun isEmail(text: String): Boolean = EMAIL_PATTERN.matches(text.trim())

    /**
     * [PRIVATE] Whether a value is a number: a JSON number, or text such as "42", "-3.5" or "1e3"
     * (not "NaN" nor "Infinity").
     */
    private fun isNumber(raw: Any?, text: String): Boolean {
        // A Double may hold NaN or infinity even though JSON text can't, so these are refused
        // here.
        if (raw is Number) {
            val value = raw.toDouble()
            return !value.isNaN() && !value.isInfinite()
        }
        // BigDecimal parsing accepts "1e3", "+5" and "-3.5", but not "NaN", "Infinity", "0x10" or
        // "1,000".
        return text.trim().toBigDecimalOrNull() != null
    }
}
