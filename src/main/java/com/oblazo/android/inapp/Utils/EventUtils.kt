/*
 * Posts in-app events and the customer's form fields to the in-app API. Failures are only logged
 * under TAG, and nothing is returned to the caller. The print, click and form calls share
 * sendEvent, which builds one body with the device, in-app id, version and event type. Only click
 * adds clickedButton, and only form fills "form". Every request goes through send.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.api.ApiClient
import com.oblazo.android.commons.api.requests.JsonRequest
import com.oblazo.android.commons.api.responses.JsonResponse
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.models.InApp
import org.json.JSONObject

/**
 * Sends the in-app events (print, click, form) and the customer's form fields.
 */
object EventUtils {

    private const val TAG = "[IND]EventUtils"
    private const val EVENT = "/inapp/event"
    private const val CUSTOMER_FIELD = "/customer/field"

    fun sendEventPrint(context: Context, inApp: InApp) = sendEvent(context, inApp, "print", null)

    /**
     * [PUBLIC] The clicked button is the actionId of the in-app's action.
     */
    fun sendEventClick(context: Context, inApp: InApp) = sendEvent(context, inApp, "click", null)

    /**
     * The submitted values travel under the body's "form" key.
     */
    fun sendEventForm(context: Context, inApp: InApp, values: JSONObject) = sendEvent(context, inApp, "form", values)

    /**
     * [PUBLIC] Sends form values to the customer's fields.
     */
    fun sendEventFormToCustomer(context: Context, fields: JSONObject) =
        send(context, CUSTOMER_FIELD, JSONObject().put("deviceId", CorePreferenceUtils.getDeviceId(context)).put("fields", fields))

    private fun sendEvent(context: Context, inApp: InApp, eventType: String, form: JSONObject?) {
        // org.json drops a key put with a null value, so print and click bodies carry no "form"
        // key, and a missing device id leaves out "deviceId".
        val body = JSONObject()
            .put("deviceId", CorePreferenceUtils.getDeviceId(context))
            .put("inAppId", inApp.getInAppId())
            .put("version", inApp.getVersion())
            .put("eventType", eventType)
            .put("form", form)
        // clickedButton is added only when the in-app has properties with an action; otherwise the
        // click is sent without it.
        if (eventType == "click") {
            inApp.getProperties()?.getAction()?.let { body.put("clickedButton", it.getActionId()) }
        }
        send(context, EVENT, body)
    }

    private fun send(context: Context, path: String, body: JSONObject) {
        // Always a POST with no query; the response handler only logs failures.
        ApiClient.send("POST", InAppPreferenceUtils.getUrlInAppApi(context), path, JsonRequest(context, body, null),
            JsonResponse(context, ErrorUtils.logFailures(TAG, context)))
    }
}
