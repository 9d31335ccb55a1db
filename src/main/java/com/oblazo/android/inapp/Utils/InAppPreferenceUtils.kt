package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.InAppConstants

/**
 * Stored settings of the in-app SDK.
 */
object InAppPreferenceUtils {

    /**
     * Keys in the core preferences. The booleans below are stored as the text "true" or "false".
     */
    private const val URL_INAPP_API = "com.oblazo.prefs.urlInAppApi"
    private const val CLOSE_POPUP_WHEN_CLICKED = "com.oblazo.prefs.closePopupWhenClicked"
    private const val INTENT_ACTION_DISABLED = "com.oblazo.prefs.intentActionDisabled"

    /**
     * [PUBLIC] URL of the in-app API, the default one when none is stored.
     */
    fun getUrlInAppApi(context: Context): String =
        CorePreferenceUtils.getString(context, URL_INAPP_API) ?: InAppConstants.URL_INAPP_API

    /**
     * A URL stored here replaces InAppConstants.URL_INAPP_API for every later in-app request.
     */
    fun setUrlInAppApi(context: Context, url: String?) = CorePreferenceUtils.setString(context, URL_INAPP_API, url)

    /**
     * Nothing stored reads as false, since a null string's toBoolean() is false; only "true" in
     * any case reads as true.
     */
    fun getClosePopupWhenClicked(context: Context): Boolean =
        CorePreferenceUtils.getString(context, CLOSE_POPUP_WHEN_CLICKED).toBoolean()

    fun setClosePopupWhenClicked(context: Context, close: Boolean) =
        CorePreferenceUtils.setString(context, CLOSE_POPUP_WHEN_CLICKED, close.toString())

    /**
     * [PUBLIC] Whether an in-app's app action is only recorded, not launched.
     */
    fun getIntentActionDisabled(context: Context): Boolean =
        CorePreferenceUtils.getString(context, INTENT_ACTION_DISABLED).toBoolean()

    fun setIntentActionDisabled(context: Context, disabled: Boolean) =
        CorePreferenceUtils.setString(context, INTENT_ACTION_DISABLED, disabled.toString())
}
