package com.oblazo.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.oblazo.android.commons.api.ApiClient
import com.oblazo.android.commons.api.requests.JsonRequest
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.push.Configuration
import com.oblazo.android.commons.api.responses.JsonResponse
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.EventCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entry point of the push SDK: registers the device with the SDK's server and runs the device,
 * topic and event calls against the stored configuration.
 */
object Oblazo {

    private const val TAG = "[IND]Oblazo"
    private const val DEVICE = "/device"
    /**
     * JsonRequest fills {deviceId} with the stored device id, so these paths only reach a device
     * after an id has been stored.
     */
    private const val DEVICE_ID = "/device/{deviceId}"
    private const val TOPICS = "/device/{deviceId}/topics"
    private const val EVENT_CUSTOM = "/event/custom"
    private const val EVENT_PERMISSION = "/event/permission"
    private const val PLATFORM = "android"

    /**
     * [PUBLIC] Stores the configuration and registers the device, or finds the one registered
     * before (a device the server no longer knows is registered anew).
     * @param context app [Context]
     * @param configuration The SDK's [Configuration]
     * @param callback Receives the device and the {push, location} permissions
     */
    fun init(context: Context, configuration: Configuration, callback: InitCallBack) {
        // Stored before any request, because send reads the base URL from the preferences and not
        // from the configuration.
        CorePreferenceUtils.setAppKey(context, configuration.appKey)
        CorePreferenceUtils.setUrlDeviceApi(context, configuration.urlDeviceApi)
        // A null default activity leaves any value stored earlier in place.
        configuration.defaultActivity?.let { CorePreferenceUtils.setDefaultActivity(context, it) }
        val permissions = arrayOf(
            Permission(Permission.PUSH, isPushGranted(context)),
            Permission(Permission.LOCATION, isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION))
        )
        // With no stored id the GET path would have no device in it, so the device is registered
        // directly.
        if (CorePreferenceUtils.getDeviceId(context) == null) {
            register(context, configuration, permissions, callback)
            return
        }
        send(context, "GET", DEVICE_ID, null, null, object : DeviceCallback(context) {
            override fun onSuccess(device: Device) = callback.onOblazoInitialized(permissions, device)

            override fun onFail(error: ErrorModel) {
                // A 404 means the server no longer knows the stored id, so a new device is
                // registered. Other errors keep the stored id and reach the caller.
                if (error.errorId == 404) register(context, configuration, permissions, callback)
                else callback.onErrorInitialized(error)
            }
        })
    }

    private fun register(context: Context, configuration: Configuration, permissions: Array<Permission>, callback: InitCallBack) {
        // The push token is the one stored by onNewToken. JSONObject leaves out a key whose value
        // is null, so the key is absent when no token has arrived yet.
        val body = JSONObject()
            .put(Device.ENABLED, true)
            .put(Device.PLATFORM, PLATFORM)
            .put(Device.PUSH_TOKEN, CorePreferenceUtils.getPushToken(context))
            .put(Device.PRODUCT_NAME, configuration.productName)
            .put(Device.PRODUCT_VERSION, configuration.productVersion)
        send(context, "POST", DEVICE, body, null, object : DeviceCallback(context) {
            override fun onSuccess(device: Device) {
                // Stored before the callbacks, so SDK calls made from them already find the id.
                CorePreferenceUtils.setDeviceId(context, device.deviceId)
                callback.onOblazoInitialized(permissions, device)
                // Runs only for a new registration, and always after onOblazoInitialized.
                callback.onNewUserRegistered(device)
            }

            override fun onFail(error: ErrorModel) = callback.onErrorInitialized(error)
        })
    }

    fun deviceGet(context: Context, callback: DeviceCallback) =
        send(context, "GET", DEVICE_ID, null, null, callback)

    fun deviceEnable(context: Context, callback: DeviceCallback) =
        send(context, "PUT", DEVICE_ID, JSONObject().put(Device.ENABLED, true), null, callback)

    fun deviceDisable(context: Context, callback: DeviceCallback) =
        send(context, "PUT", DEVICE_ID, JSONObject().put(Device.ENABLED, false), null, callback)

    fun topicsList(context: Context, callback: TopicsCallback) =
        send(context, "GET", TOPICS, null, null, callback)

    fun topicsSubscribe(context: Context, topics: Array<String>, callback: TopicsCallback) =
        send(context, "POST", TOPICS, JSONObject().put("topics", JSONArray(topics)), null, callback)

    /**
     * DELETE carries no body here, so the codes go in the query. Each code is URL-encoded and then
     * joined, e.g. ["a b", "c"] gives "topicCodes=a+b,c".
     */
    fun topicsUnsubscribe(context: Context, topics: Array<String>, callback: TopicsCallback) =
        send(context, "DELETE", TOPICS, null,
            "topicCodes=" + topics.joinToString(",") { URLEncoder.encode(it, "UTF-8") }, callback)

    /**
     * [PUBLIC] Sends a custom event of the device.
     * @param eventName Type of the event
     * @param customData Data of the event
     */
    fun sendCustomEvent(context: Context, eventName: String?, customData: JSONObject?, callback: EventCallback) =
        send(context, "POST", EVENT_CUSTOM, JSONObject()
            .put("deviceId", CorePreferenceUtils.getDeviceId(context))
            .put("eventType", eventName)
            .put("customData", customData), null, callback)

    /**
     * [PUBLIC] Links the device to a user of the app.
     * @param externalCode The user's code in the app's own system
     */
    fun logIn(context: Context, externalCode: String?, callback: DeviceCallback) =
        send(context, "PUT", DEVICE_ID, JSONObject().put(Device.EXTERNAL_CODE, externalCode ?: JSONObject.NULL), null, callback)

    /**
     * [PUBLIC] Unlinks the device from its user.
     */
    fun logOut(context: Context, callback: DeviceCallback) =
        send(context, "PUT", DEVICE_ID, JSONObject().put(Device.EXTERNAL_CODE, JSONObject.NULL), null, callback)

    /**
     * [PUBLIC] Stores a new push token and hands it to the registered device.
     */
    fun onNewToken(context: Context, token: String) {
        // Always stored first. Before registration it can't be sent, and register then reads it
        // from here.
        CorePreferenceUtils.setPushToken(context, token)
        if (CorePreferenceUtils.getDeviceId(context) != null) {
            // No caller waits for this reply, so a failure is only logged.
            send(context, "PUT", DEVICE_ID, JSONObject().put(Device.PUSH_TOKEN, token), null, ErrorUtils.logFailures(TAG, context))
        }
    }

    /**
     * [PUBLIC] Sends the result of a notifications or location permission request to the server.
     */
    fun onRequestPermissionsResult(context: Context, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A cancelled request can return a shorter grantResults array. A missing entry counts as
        // not granted.
        for (i in permissions.indices) {
            val type = when (permissions[i]) {
                Manifest.permission.POST_NOTIFICATIONS -> Permission.PUSH
                Manifest.permission.ACCESS_FINE_LOCATION -> Permission.LOCATION
                else -> continue
            }
            val body = JSONObject()
                .put("deviceId", CorePreferenceUtils.getDeviceId(context))
                .put("permissionType", type)
                .put("enabled", i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED)
            // One event is sent for each notifications or location entry. Other permissions are
            // skipped.
            send(context, "POST", EVENT_PERMISSION, body, null, ErrorUtils.logFailures(TAG, context))
        }
    }

    /**
     * Whether notifications may be shown: the runtime permission from API 33 on, the
     * app's notification setting before.
     */
    private fun isPushGranted(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) isGranted(context, Manifest.permission.POST_NOTIFICATIONS)
        else NotificationManagerCompat.from(context).areNotificationsEnabled()

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun send(context: Context, method: String, path: String, body: JSONObject?, params: String?, callback: BaseCallback) {
        ApiClient.send(method, CorePreferenceUtils.getUrlDeviceApi(context), path,
            JsonRequest(context, body, params), JsonResponse(context, callback))
    }
}
