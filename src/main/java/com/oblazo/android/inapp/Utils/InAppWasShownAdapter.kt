/*
 * Adapts the filter result of a stored in-app to a nullable InAppWasShownCallback. didFound goes
 * to onSuccess, and the four refusals go to onError with the in-app and the filter's error. A null
 * callback drops every result.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Hands the filter result of a stored in-app to an [InAppWasShownCallback].
 */
class InAppWasShownAdapter(private val callback: InAppWasShownCallback?) : GetInAppCallback {

    /**
     * Nothing is reported when no copy is stored, so the wrapped callback is not called at all.
     */
    override fun notFound() {}

    override fun didFound(inApp: InApp) {
        callback?.onSuccess(inApp)
    }

    override fun didExpired(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didDismissForever(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didShowManyTimes(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didClickOut(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }
}
