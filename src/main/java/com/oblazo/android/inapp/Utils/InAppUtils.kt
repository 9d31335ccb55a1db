package com.oblazo.android.inapp.Utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorMessage
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Shared helpers for drawing in-app HTML, recording clicks and persisting in-app state. Holds no
 * state of its own.
 */
object InAppUtils {

    private const val TAG = "[IND]InAppUtils"
    private const val OBLAZO_INTERFACE = "InAppOblazoInterface"

    /**
     * [PRIVATE] Cleans InApp content database.
     * @param context app [Context]
     */
    fun clearDatabase(context: Context) {
        // Opens a fresh database handle for this one call and closes it afterwards, so nothing
        // stays open between calls.
        val inAppDatabase = InAppDatabase(context).open()
        inAppDatabase.mInAppDao?.deleteInAppDatabase()
        inAppDatabase.close()
    }

    /**
     * [PRIVATE] Converts json to json array.
     */
    fun convertToJSONArray(jsonString: String?): JSONArray {
        // Starts empty so that null, empty or unparsable input all return an empty array rather
        // than throwing.
        var jsonArray = JSONArray()
        try {
            //Convert
            if (jsonString != null && jsonString != "") {
                // A string that is valid JSON but not an array, such as "{}", throws here and also
                // falls back to the empty array.
                jsonArray = JSONArray(jsonString)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonArray
    }

    /**
     * [PRIVATE] Draw html in WebView on the WebView's thread.
     * @param context app [Context]
     * @param inApp This InApp object
     * @param webView This WebView object
     * @param html The html content
     * @param show Callback handed to the javascript interface
    */
    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    fun drawInApp(context: Context,
                          inApp: InApp,
                          webView: WebView,
                          html: String,
                          show: ShowInAppCallback
    ) {
        // Posted to the view's queue so that the settings and load run on the thread that owns the
        // WebView, whatever thread calls this.
        webView.post {
            try {
                var content = html
                webView.settings.javaScriptEnabled = true
                webView.isHorizontalScrollBarEnabled = false
                webView.isVerticalScrollBarEnabled = false
                webView.settings.useWideViewPort = true
                webView.settings.loadWithOverviewMode = true
                // Each "{{key}}" placeholder in the HTML is replaced case-sensitively with its
                // value. For example, customData {name=Ana} turns "Hi {{name}}" into "Hi Ana".
                // Placeholders with no matching key stay as they are.
                inApp.customData?.let {
                    for ((key, value) in it) {
                        content = content.replace("{{$key}}", value, false)
                    }
                }
                // Registered before loading, so the page's script can reach the interface under
                // OBLAZO_INTERFACE as soon as it runs.
                webView.addJavascriptInterface(WebAppInterface(context, inApp, show), OBLAZO_INTERFACE)
                // InAppConstants.SCRIPT is appended after the substituted content, so it runs
                // after the page body.
                webView.loadDataWithBaseURL(null, content + InAppConstants.SCRIPT, "text/html; charset=utf-8", "utf8", null)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage} description: ${e.localizedMessage}")
            } finally {
                // The print event is sent from finally, so it fires even when setup or loading
                // threw.
                EventUtils.sendEventPrint(context, inApp)
            }
        }
    }

    @Deprecated(message = "Use ShowInAppUtils.inAppValidations")
    fun inAppWasShown(context: Context, inApp: InApp, callback: InAppWasShownCallback?) {
        // When the request format is invalid, only an error is logged and the callback is never
        // called.
        if (InAppValidations.isValidFormatRequest(context)) {
            InAppFilterUtils.inAppWasGot(context,
                    inApp.getSchema().getCode(),
                    null,
                    null,
                    false,
                    false,
                    InAppWasShownAdapter(callback),
                    null
            )
        } else {
            ErrorMessage.APPKEY_BAD_REQUEST.errorMessage?.let {
                Log.e(TAG, it)
            }
        }
    }

    /**
     * [PRIVATE] Call this method when InApp is clicked.
     * @param context app [Context]
     * @param inApp This InApp object
     * @param intent [Intent] optional
     */
    @Deprecated("Old inAppWasClicked", replaceWith = ReplaceWith("inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean)"))
    fun inAppWasClicked(context: Context, inApp: InApp, intent: Intent?): Boolean {
        // The action is treated as an app action only when its type is CoreAction.Type.APP.
        return inAppWasClicked(
                context,
                inApp,
                inApp.getProperties().getAction(),
                intent,
                inApp.getProperties().getAction().getType() == CoreAction.Type.APP
        )
    }

    /**
     * [PRIVATE] Call this method when InApp is clicked.
     *
     * @param context app [Context]
     * @param inApp This InApp object
     * @param intent [Intent] optional
     */
    fun inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean): Boolean {
        // An explicitly passed intent takes priority. The action's own intent is used only when
        // none is given.
        var currentIntentAction = intent
        if (currentIntentAction == null) {
            currentIntentAction = action?.getIntent(context)
        }
        try {
            // App actions start the statistics intent rather than the action intent, and only when
            // intent actions are not disabled in preferences.
            if (isAppAction) {
                if (!InAppPreferenceUtils.getIntentActionDisabled(context)) {
                    val intentStatistics = InAppSendStatistics.getIntent(
                            context,
                            isAppAction,
                            currentIntentAction,
                            "content",
                            inApp,
                            action
                    )
                    if (intentStatistics != null) {
                        // NEW_TASK replaces any existing flags. It is needed because the context
                        // may not be an Activity.
                        intentStatistics.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(intentStatistics)
                    }
                }
            } else if (action?.getType() != CoreAction.Type.NOACTION) {
                startIntentAction(context, currentIntentAction)
            }
            // The click event and the stored click count are recorded for every branch, unless an
            // exception is thrown earlier.
            EventUtils.sendEventClick(context, inApp)
            ShowInAppUtils.addNewInAppClick(context, inApp)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including in the event or click recording, is reported as false instead
            // of being thrown.
            return false
        }
    }

    /**
     * [PRIVATE] Start a [Intent].
     *
     * @param context app [Context]
     * @param intentAction The [Intent]
     */
    private fun startIntentAction(context: Context, intentAction: Intent?) {
        // Launch failures, for example no Activity matching the deeplink, are logged and swallowed
        // here. They are therefore not counted as a failed click by the caller.
        val log = com.oblazo.android.commons.utils.Log(TAG, context)
        try {
            if (intentAction != null) {
                context.startActivity(intentAction)
            }
        } catch (e: Exception) {
            log.e("deeplink incorrect: " + e.localizedMessage).writeLog()
        }
    }

    /**
     * Runs the action described in [actionString] for [inApp].
     * Returns an error message, or null when the click was handled.
     */
    @Throws(JSONException::class)
    fun inAppWasTapped(context: Context, inApp: InApp, actionString:String?):String?{
        var errorMessage: String? = null
        if (actionString!=null){
            // Expects JSON of the form {"action": ...}. A missing "action" key or malformed JSON
            // throws JSONException to the caller.
            val action = InAppAction(JSONObject(actionString).get("action"))
            val isInAppTapped = inAppWasClicked(
                    context,
                    inApp,
                    action,
                    action.getIntent(context),
                    action.getType() == CoreAction.Type.APP
            )
            // The error text returned to the caller stays null on success.
            if (!isInAppTapped){
                errorMessage = "inAppWasClicked error ${inApp.getInAppId()}"
            }
        }else{
            errorMessage = "inAppWasClicked no action ${inApp.getInAppId()}"
        }
        return errorMessage
    }

    /**
     * Obtain external code secure with the application key and the external code
     * @param context app [Context]
     * @param code Client external code (ej. user id on client system)
     */
    public fun setExternalCode(context: Context, code: String?): String? {
        // Returns the HMAC-SHA256 of code, keyed with the stored application key.
        return DeviceUtils.hMac(context, "HmacSHA256", CorePreferenceUtils.getAppKey(context), code)
    }
}
