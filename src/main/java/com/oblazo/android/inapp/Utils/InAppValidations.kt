package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log

/**
 * Checks before an in-app request.
 */
object InAppValidations {

    private const val TAG = "[IND]InAppValidations"

    /**
     * [PUBLIC] A request needs a stored app key; without one APPKEY_BAD_REQUEST is logged.
     */
    fun isValidFormatRequest(context: Context): Boolean {
        // Both null and "" fail. A false answer has already been logged, so callers simply return.
        if (CorePreferenceUtils.getAppKey(context).isNullOrEmpty()) {
            Log(TAG, context).e(ErrorMessage.APPKEY_BAD_REQUEST.errorMessage).writeLog()
            return false
        }
        return true
    }
}
