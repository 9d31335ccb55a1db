package com.oblazo.android.commons.utils

import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel

/**
 * Builds the SDK's [ErrorModel]s.
 */
object ErrorUtils {

    /**
     * @param errorId An [com.oblazo.android.commons.models.ErrorCode] id or an HTTP status.
     * @param message Text of the error; the general error text when null.
     */
    fun showError(errorId: Int, message: String?): ErrorModel {
        return ErrorModel(errorId, if (message != null) ErrorMessage(message) else ErrorMessage.GENERAL_ERROR)
    }
}
