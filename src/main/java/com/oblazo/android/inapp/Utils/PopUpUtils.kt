package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.inapp.models.InApp

/**
 * Popup helpers.
 */
object PopUpUtils {

    /**
     * [PUBLIC] Marks the stored in-app as dismissed forever: it is not shown again.
     */
    fun addNewInAppToDismissForever(context: Context, inApp: InApp) = ShowInAppUtils.update(context, inApp) {
        // inAppWasGot refuses on wasDismissed; dismissForever is kept on the properties beside it.
        it.getProperties().setDismissForever(true)
        it.getInAppShow().setWasDismissed(true)
    }
}
