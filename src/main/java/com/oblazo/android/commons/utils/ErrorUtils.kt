package com.oblazo.android.commons.utils

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import org.json.JSONObject

/**
 * Builds the SDK's [ErrorModel]s.
 */
object ErrorUtils {

    /**
     * @param errorId An [com.oblazo.android.commons.models.ErrorCode] id or an HTTP status.
     * @param message Text of the error; the general error text when null.
     */
    fun showError(errorId: Int, message: String?): ErrorModel {
        // The id is kept as given. Only the text falls back to the general error.
        return ErrorModel(errorId, if (message != null) ErrorMessage(message) else ErrorMessage.GENERAL_ERROR)
    }

    /**
     * A callback for requests whose reply nobody waits for: a failure is logged under [tag].
     */
    fun logFailures(tag: String, context: Context): BaseCallback = object : BaseCallback() {
        // A success is ignored.
        override fun onSuccess(json: JSONObject) {}

        override fun onFail(error: ErrorModel) {
            Log(tag, context).e(error)
        }
    }
}
