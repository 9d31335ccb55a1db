/*
 * Bridges plugin calls to the push SDK. It reads initialization options from JSON, asks for
 * notification and location permissions, builds a Configuration and starts Oblazo.INSTANCE. It
 * then exposes device, topic, login, event and token calls that forward to the SDK. Both
 * permission-request paths cast the given Context to Activity and use the same request code, and
 * onRequestPermissionsResult passes results back to the SDK. The push helpers turn intent extras
 * or JSON into a Push model and either return it as JSON or resolve the PluginCall directly.
 */
package com.oblazo.capacitor.implementations;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.oblazo.android.Oblazo;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.utils.PushServiceUtils;
import com.oblazo.android.push.utils.ServiceUtils;
import com.oblazo.capacitor.utils.OblazoParse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OblazoCp {

    /**
     * Below Android 13, POST_NOTIFICATIONS is not a runtime permission, so nothing is requested.
     * On 13 and later, context must be an Activity or the cast throws ClassCastException.
     */
    public static void requestPushPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            ActivityCompat.requestPermissions((Activity)context,
                    permissions.toArray(new String[permissions.size()]),
                    50001);
        }
    }

    /**
     * Resolves with a STATUS of "granted" or "denied". Before Android 13 the answer comes from
     * whether notifications are enabled for the app; from 13 on it comes from the runtime
     * permission. Any exception rejects with its message.
     */
    public static void getPushPermissionStatus(Context context, PluginCall call) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                if(NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    JSObject returnObj = new JSObject();
                    returnObj.put("STATUS", "granted");
                    call.resolve(returnObj);
                } else {
                    JSObject returnObj = new JSObject();
                    returnObj.put("STATUS", "denied");
                    call.resolve(returnObj);
                }
            } else {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)!= PackageManager.PERMISSION_GRANTED) {
                    JSObject returnObj = new JSObject();
                    returnObj.put("STATUS", "denied");
                    call.resolve(returnObj);
                } else {
                    JSObject returnObj = new JSObject();
                    returnObj.put("STATUS", "granted");
                    call.resolve(returnObj);
                }
            }
        } catch (Exception err) {
            call.reject(err.getLocalizedMessage());
        }
    }

    /**
     * Parsing stops at the first key whose value has the wrong type. The exception is printed, and
     * that key and every key read after it keep their defaults. For example, a string "yes" for
     * requestLocation leaves productName, the URLs and the later flags at their defaults, while
     * appKey and senderId, already read, stay set.
     */
    public static void initialize(Context context, Activity activity, JSONObject jsParams, InitCallBack callBack) {
        String appKey = null, senderId = null, urlDeviceApi = "https://device-api.oblazo.com/v1", urlInboxApi = "https://inbox-api.oblazo.com/v1", productName = null, productVersion = null;
        boolean autoRequestLocation = false, wifiFilter = false, alwaysLaunch = false, autoRequestNotification = true, avoidCypher = false;

        try {
            if (jsParams.length() > 0) {
                if (jsParams.has("appKey")) {
                    appKey =  jsParams.getString("appKey");
                }

                if (jsParams.has("senderId")) {
                    senderId =  jsParams.getString("senderId");
                }

                if (jsParams.has("requestLocation")) {
                    autoRequestLocation =  jsParams.getBoolean("requestLocation");
                }

                if (jsParams.has("productName")) {
                    productName =  jsParams.getString("productName");
                }

                if (jsParams.has("productVersion")) {
                    productVersion =  jsParams.getString("productVersion");
                }

                if (jsParams.has("wifiFilterEnabled")) {
                    wifiFilter =  jsParams.getBoolean("wifiFilterEnabled");
                }

                if (jsParams.has("urlDeviceApi")) {
                    urlDeviceApi =  jsParams.getString("urlDeviceApi");
                }

                if (jsParams.has("urlInboxApi")) {
                    urlInboxApi =  jsParams.getString("urlInboxApi");
                }

                if (jsParams.has("alwaysLaunchOnInit")) {
                    alwaysLaunch =  jsParams.getBoolean("alwaysLaunchOnInit");
                }

                if (jsParams.has("autoRequestPushPermission")) {
                    autoRequestNotification =  jsParams.getBoolean("autoRequestPushPermission");
                }

                if (jsParams.has("avoidCypher")) {
                    avoidCypher = jsParams.getBoolean("avoidCypher");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only permissions not yet granted are requested, all together in one request. For
        // example, on Android 14 with autoRequestPushPermission left at its default of true,
        // requestLocation true and neither permission granted, a single request asks for both.
        // Below Android 13, only location could be asked for.
        ArrayList<String> permissions = new ArrayList<>();
        if (autoRequestNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
        if(autoRequestLocation) {
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
        if(permissions.size() > 0) {
            ActivityCompat.requestPermissions((Activity)context, permissions.toArray(new String[permissions.size()]), 50001);
        }

        // Without both appKey and senderId, init is skipped and callBack is never invoked.
        if (appKey != null && senderId != null) {
            // The current activity's class name becomes the configuration's default activity.
            Configuration configuration = new Configuration.Builder(appKey, senderId)
                    .setDefaultActivity(activity.getClass().getName())
                    .setAutoRequestPermissionLocation(autoRequestLocation)
                    .setProductName(productName)
                    .setProductVersion(productVersion)
                    .wifiFilterEnabled(wifiFilter)
                    .setUrlDeviceApi(urlDeviceApi)
                    .setUrlInboxApi(urlInboxApi)
                    .setAlwaysLaunchOnInit(alwaysLaunch)
                    .setAutoRequestPushPermission(autoRequestNotification)
                    .setAvoidCypher(avoidCypher)
                    .build();

            Oblazo.INSTANCE.init(context, configuration, callBack);
        }
    }

    /**
     * The device and topic calls forward to Oblazo.INSTANCE unchanged.
     */
    public static void deviceGet(Context context, DeviceCallback callBack) {
        Oblazo.INSTANCE.deviceGet(context, callBack);
    }

    public static void deviceEnable(Context context, DeviceCallback callBack) {
        Oblazo.INSTANCE.deviceEnable(context, callBack);
    }

    public static void deviceDisable(Context context, DeviceCallback callBack) {
        Oblazo.INSTANCE.deviceDisable(context, callBack);
    }

    public static void topicsList(Context context, TopicsCallback callBack) {
        Oblazo.INSTANCE.topicsList(context, callBack);
    }

    public static void topicsSubscribe(Context context, String[] topics, TopicsCallback callBack) {
        Oblazo.INSTANCE.topicsSubscribe(context, topics, callBack);
    }

    public static void topicsUnsubscribe(Context context, String[] topics, TopicsCallback callBack) {
        Oblazo.INSTANCE.topicsUnsubscribe(context, topics, callBack);
    }

    /**
     * A missing "event" or "customData" key is passed on as null. customData is read as a string
     * and parsed into a JSONObject, so text that is not a JSON object throws JSONException to the
     * caller.
     */
    public static void sendCustomEvent(Context context, JSONObject event, EventCallback callBack) throws JSONException {
        String eventName = null;
        JSONObject customData = null;

        if (event.has("event")) {
            eventName = event.getString("event");
        }
        if (event.has("customData")) {
            customData = new JSONObject(event.getString("customData"));
        }

        Oblazo.INSTANCE.sendCustomEvent(context, eventName, customData, callBack);
    }

    /**
     * Returns null when there is no intent, no extras or no push extra. The push is built with the
     * context when one is given and without it otherwise, then converted to JSON by OblazoParse.
     */
    public static JSONObject getPush(Context context, Intent intent) throws JSONException {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("com.oblazo.android.EXTRA_PUSH")) {
                Push push = context != null
                        ? new Push(context, bundle.getString("com.oblazo.android.EXTRA_PUSH"))
                        : new Push(bundle.getString("com.oblazo.android.EXTRA_PUSH"));
                return OblazoParse.jsonFromPush(push);
            }
        }
        return null;
    }

    /**
     * Token retrieval goes through the push ServiceUtils rather than Oblazo.INSTANCE.
     */
    public static void getToken(Context context, PushTokenCallback callBack) {
        ServiceUtils.getPushToken(context, callBack);
    }

    /**
     * Resolves with "state" holding the result of isPushSecure, after marking the call keep-alive.
     * Any failure, including building the Push from the JSON, rejects with the message after a
     * fixed prefix.
     */
    public static void isPushSecure(Context context, JSONObject jsPush, PluginCall call) {
        try {
            Push push = new Push(jsPush);
            call.setKeepAlive(true);

            JSObject jsObject = new JSObject();
            jsObject.put("state", PushServiceUtils.INSTANCE.isPushSecure(context, push));

            call.resolve(jsObject);
        } catch (Exception e) {
            call.reject("Error isPushSecure:" + e.getLocalizedMessage());
        }
    }

    /**
     * Treats the extras as a push from this SDK when they yield a Push with an app key; the call
     * then resolves with no data, and otherwise it rejects. A JSONException from building the Push
     * goes to the caller instead of rejecting the call.
     */
    public static void isOblazoPushNotification(Context context, JSONObject extras, PluginCall call) throws JSONException {
        if (extras != null && new Push(context, extras).getAppKey() != null) {
            call.setKeepAlive(true);
            call.resolve();
        } else {
            call.reject("Not a Oblazo Push");
        }
    }

    /**
     * Login and logout forward the identifier and callback unchanged.
     */
    public static void logIn(Context context, String identifier, DeviceCallback callBack) {
        Oblazo.INSTANCE.logIn(context, identifier, callBack);
    }

    public static void logOut(Context context, DeviceCallback callBack) {
        Oblazo.INSTANCE.logOut(context, callBack);
    }

    /**
     * Passes results of permission requests, including those made with the request code used
     * above, to the SDK.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Oblazo.INSTANCE.onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }
}
