package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction

/**
 * Builds the intent of an in-app's app action.
 */
object InAppSendStatistics {

    /**
     * [PUBLIC] The action's intent carrying the in-app ([InApp.EXTRA_INAPP]) and the action
     * ([InApp.EXTRA_INAPP_ACTION]) as JSON text; null when there is no intent.
     * @param isAppAction Whether the action opens the app
     * @param source What was tapped, such as "content"
     */
    fun getIntent(context: Context, isAppAction: Boolean, intent: Intent?, source: String, inApp: InApp, action: InAppAction?): Intent? {
        // Only app actions get an intent. The extras are put on the given intent itself, which is
        // returned; a null action puts a null extra.
        if (intent == null || !isAppAction) return null
        return intent.putExtra(InApp.EXTRA_INAPP, inApp.toString())
            .putExtra(InApp.EXTRA_INAPP_ACTION, action?.toString())
    }
}
