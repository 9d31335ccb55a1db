/*
 * Bridges JavaScript calls to the static methods of OblazoCp, mostly by reading arguments from the
 * PluginCall and passing a callback whose success branch wraps the result in a JSObject under a
 * fixed key and resolves, while failure rejects with the error message. Push delivery works
 * differently: two static kept-alive calls, getPushCallback and notificationCall, are saved when
 * JavaScript registers, and oblazoInterface is set to this plugin so native code can forward
 * pushes and messages later. Redirect targets and a pending push are kept in CpPreferenceUtils: a
 * relative push URL, a full native URL and a stored push string. A message that arrives before its
 * listener is registered is not resolved to JavaScript.
 */
package com.oblazo.capacitor;

import android.util.Log;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.push.callbacks.DeviceCallback;
import com.oblazo.android.push.callbacks.EventCallback;
import com.oblazo.android.push.callbacks.InitCallBack;
import com.oblazo.android.push.callbacks.PushTokenCallback;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Device;
import com.oblazo.android.push.models.Permission;
import com.oblazo.android.push.models.Push;
import com.oblazo.android.push.models.PushErrorModel;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.push.utils.FirebaseUtils;
import com.oblazo.capacitor.implementations.OblazoCp;
import com.oblazo.capacitor.interfaces.OblazoFirebaseInterface;
import com.oblazo.capacitor.utils.CpPreferenceUtils;
import com.oblazo.capacitor.utils.OblazoParse;

import org.json.JSONException;
import org.json.JSONObject;

@CapacitorPlugin(name = "OblazoCp")
public class OblazoCpPlugin extends Plugin implements OblazoFirebaseInterface{

    /**
     * Response keys; JavaScript reads results under these same names, so renaming one changes the
     * shape every caller sees.
     */
    private final String DEVICE = "device";
    private final String TOPICS = "topics";
    private final String TOKEN = "token";
    private final String NOTIFICATION = "notification";
    private final String PUSH = "push";

    /**
     * Static, so they outlive a single plugin instance; each stays null until JavaScript registers
     * its listener, and a new registration replaces the earlier call.
     */
    public static PluginCall getPushCallback = null;
    public static PluginCall notificationCall  = null;

    /**
     * Set to this plugin whenever either listener registers; native receivers reach the plugin
     * through it, so it stays null until a listener exists.
     */
    public static OblazoFirebaseInterface oblazoInterface;


    /*
        Public methods
        ============================================================
     */

    @PluginMethod
    public void getPushPermissionStatus(final PluginCall call){
        // The call is passed on so OblazoCp resolves it with the status itself.
        OblazoCp.getPushPermissionStatus(getContext(), call);
    }

    /**
     * Only the context is passed on; this method sends nothing back through the call.
     */
    @PluginMethod
    public void requestPushPermission(final PluginCall call){
        OblazoCp.requestPushPermission(getContext());
    }


    /*
        INIT
        ======================================
     */
    @PluginMethod
    public void initialize(final PluginCall call){
        // The "config" object is passed on as is; initialization settings are read by
        // OblazoCp.
        JSObject data = call.getObject("config");
        // The outcome arrives through one of the three overrides below, and each one settles the
        // same call once.
        OblazoCp.initialize(getContext(), getActivity(), data, new InitCallBack(getContext()) {
            @Override
            public void onErrorInitialized(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }

            @Override
            public void onNewUserRegistered(Device device) {
                // A newly registered user resolves with only the device, without the permission
                // fields that onOblazoInitialized adds, so JavaScript must handle both response
                // shapes.
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onOblazoInitialized(Permission[] permissions, Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                // Index 0 is read as the push permission and index 1 as the location permission;
                // an array with fewer than two entries throws ArrayIndexOutOfBoundsException here.
                response.put("pushPermission", permissions[0].toString());
                response.put("locationPermission", permissions[1].toString());
                call.resolve(response);
            }
        });
    }

    /**
     * deviceGet, deviceEnable, deviceDisable, logIn and logOut all resolve with the same shape,
     * the device under the "device" key.
     */
    @PluginMethod
    public void deviceGet(final PluginCall call) {
        OblazoCp.deviceGet(getContext(), new DeviceCallback(getContext()) {
            @Override
            public void onSuccess(Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void deviceEnable(final PluginCall call) {
        // Resolves with the device as returned after the change, not as it was before.
        OblazoCp.deviceEnable(getContext(), new DeviceCallback(getContext()) {
            @Override
            public void onSuccess(Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void deviceDisable(final PluginCall call) {
        OblazoCp.deviceDisable(getContext(), new DeviceCallback(getContext()) {
            @Override
            public void onSuccess(Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void topicsList(final PluginCall call) {
        // The topic list is parsed into a JSON array under "topics" by OblazoParse.
        OblazoCp.topicsList(getContext(), new TopicsCallback() {
            @Override
            public void onSuccess(Topic[] topics) {
                JSObject response = new JSObject();
                response.put(TOPICS, OblazoParse.jsonArrayFromTopicArray(topics));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void topicsSubscribe(final PluginCall call) throws JSONException {
        JSArray topics = call.getArray("topics");
        // The JavaScript array is copied element by element into a String array of the same length
        // and order; for example ["news","sports"] becomes a two-element array with "news" at
        // index 0.
        String[] topicsToSubscribe = new String[topics.length()];
        for(int i = 0; i < topics.length(); i++){
            topicsToSubscribe[i] = topics.getString(i);
        }
        // The success branch resolves with the topics OblazoCp returns, not an echo of the names
        // sent.
        OblazoCp.topicsSubscribe(getContext(), topicsToSubscribe, new TopicsCallback() {
            @Override
            public void onSuccess(Topic[] topics) {
                JSObject response = new JSObject();
                response.put(TOPICS, OblazoParse.jsonArrayFromTopicArray(topics));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void topicsUnsubscribe(final PluginCall call) throws JSONException {
        JSArray topics = call.getArray("topics");
        // Built the same way as in topicsSubscribe, keeping the order of the JavaScript array.
        String[] topicsToUnsubscribe = new String[topics.length()];
        for(int i = 0; i < topics.length(); i++){
            topicsToUnsubscribe[i] = topics.getString(i);
        }
        OblazoCp.topicsUnsubscribe(getContext(), topicsToUnsubscribe, new TopicsCallback() {
            @Override
            public void onSuccess(Topic[] topics) {
                JSObject response = new JSObject();
                response.put(TOPICS, OblazoParse.jsonArrayFromTopicArray(topics));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void sendCustomEvent(final PluginCall call) throws JSONException {
        try {
            // The "customEvent" object is passed unchanged, and the call resolves with no data on
            // success.
            OblazoCp.sendCustomEvent(getContext(), call.getObject("customEvent"), new EventCallback(getContext()) {
                @Override
                public void onSuccess() {
                    call.resolve();
                }

                @Override
                public void onError(ErrorModel errorModel) {
                    call.reject(errorModel.getErrorMessage().getErrorMessage());
                }
            });
        } catch (JSONException e) {
            // customData that is not JSON text rejects the call instead of stopping the plugin thread
            call.reject(e.getLocalizedMessage());
        }
    }

    /**
     * RETURN_NONE, so JavaScript receives no result. Setting the relative URL also empties the
     * native URL, because both redirect paths check the native URL first and would otherwise
     * ignore the new value.
     */
    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void setDefaultViewUrl(PluginCall call) {
        try {
            String url = call.getString("defaultView");
            CpPreferenceUtils.setPushUrl(getContext(), url);
            CpPreferenceUtils.setNativePushUrl(getContext(), "");
        } catch (Exception e) {
            // A failure is only printed; the stored URLs may then be partly updated.
            e.printStackTrace();
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_NONE)
    public void clearViewUrl(PluginCall call) {
        // With both values empty, a push causes no redirect, and the next listener registration
        // captures the current page as the native URL (see the posted runnable below).
        CpPreferenceUtils.setPushUrl(getContext(), "");
        CpPreferenceUtils.setNativePushUrl(getContext(), "");
    }

    /**
     * RETURN_CALLBACK lets the call be resolved many times while it is kept alive.
     */
    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void onOblazoGetPush(final PluginCall call) throws JSONException {
        // Passing null marks this as a registration from JavaScript rather than a forwarded push.
        onOblazoGetPush(call, null);
    }

    @Override
    public void onOblazoGetPush(final PluginCall call, JSONObject pushNotification) throws JSONException {
        // A null push means the JavaScript side is registering its listener; a non-null push comes
        // from native code through oblazoInterface and goes to the call saved earlier.
        if(pushNotification != null){
            // A forwarded push that arrives while no listener is registered is not delivered here.
            if(getPushCallback != null) {
                // Without a bridge, no redirect happens, but the push is still resolved below.
                if(bridge != null) {
                    final String url = CpPreferenceUtils.getPushUrl(getContext());
                    final String urlNative = CpPreferenceUtils.getNativePushUrl(getContext());
                    if (urlNative != null && !urlNative.equals("")) {
                        // WebView work is posted to its own thread; the native URL is loaded only
                        // when the page is not already there, so a push on the same page causes no
                        // reload.
                        bridge.getWebView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!bridge.getWebView().getUrl().equals(urlNative)) {
                                    bridge.getWebView().loadUrl(urlNative);
                                }
                            }
                        });
                    } else if (url != null && !url.equals("")) {
                        bridge.getWebView().post(new Runnable() {
                            @Override
                            public void run() {

                                // The relative URL is joined to the bridge's local URL, so a local
                                // URL B and a stored "inbox" load B + "/inbox".
                                String buildUrl = bridge.getLocalUrl() + "/" + url;
                                bridge.getWebView().loadUrl(buildUrl);
                            }
                        });
                    }
                }

                JSObject response = new JSObject();
                response.put(PUSH, pushNotification);
                // Keep-alive is set before resolving so Capacitor keeps the call for the next push
                // instead of releasing it.
                getPushCallback.setKeepAlive(true);
                getPushCallback.resolve(response);
            }
        }else{
            // Replaces any earlier listener, so only the latest registration receives pushes.
            getPushCallback = call;
            oblazoInterface = this;

            // Posted because the WebView URL must be read on its own thread.
            bridge.getWebView().post(new Runnable() {
                @Override
                public void run() {
                    String url = CpPreferenceUtils.getPushUrl(getContext());
                    // When no relative URL is configured, the current page is saved as the native
                    // URL, so later pushes return to this page.
                    if(url == null || url.equals("") ){
                        CpPreferenceUtils.setNativePushUrl(getContext(), bridge.getWebView().getUrl());
                        Log.d("IndigigallCpPlugin", "set url to: " + bridge.getWebView().getUrl());
                    }
                    // A push stored in preferences is delivered once to the new listener and then
                    // cleared at the end, so a later registration does not get it again.
                    if(CpPreferenceUtils.getPushString(getContext()) != null && !CpPreferenceUtils.getPushString(getContext()).equals("")){
                        JSObject response = new JSObject();
                        Push push = new Push(getContext(), CpPreferenceUtils.getPushString(getContext()));
                        try {
                            // If parsing fails, the stack trace is printed and the call still
                            // resolves, but without the "push" key.
                            response.put(PUSH, OblazoParse.jsonFromPush(push));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getPushCallback.setKeepAlive(true);
                        getPushCallback.resolve(response);
                        CpPreferenceUtils.setPushString(getContext(), "");
                    }
                }
            });
            // Set synchronously because the posted runnable runs later, after this method has
            // returned.
            getPushCallback.setKeepAlive(true);
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void getPush(PluginCall call) throws JSONException {
        JSObject response = new JSObject();
        // Reads the push from the intent that launched the activity and resolves each time it is
        // called.
        response.put(PUSH, OblazoCp.getPush(getContext(), getActivity().getIntent()));
        call.resolve(response);
    }

    /*
        ====================================================================
        FIREBASE
        ====================================================================
     */

    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void onMessageReceived(PluginCall call) {
        // The call is only stored; each message forwarded by native code resolves it again.
        call.setKeepAlive(true);
        notificationCall = call;
        oblazoInterface = this;
    }

    @PluginMethod
    public void isPushSecure(final PluginCall call){
        // The call is handed on so OblazoCp can answer it.
        OblazoCp.isPushSecure(getContext(), call.getObject("notification"), call);
    }

    @PluginMethod
    public void oblazoPushRedirect(final PluginCall call) throws JSONException {
        // Redirecting happens only while a push is pending in preferences; the call resolves either
        // way.
        if(CpPreferenceUtils.getPushString(getContext()) != null && ! CpPreferenceUtils.getPushString(getContext()).equals("")) {
            // Without a bridge nothing is loaded, but the call still resolves.
            if(bridge != null) {
                final String url = CpPreferenceUtils.getPushUrl(getContext());
                final String urlNative = CpPreferenceUtils.getNativePushUrl(getContext());
                if (urlNative != null && !urlNative.equals("")) {
                    bridge.getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike the forwarding path in onOblazoGetPush, this loads the native
                            // URL without comparing it to the current page.
                            bridge.getWebView().loadUrl(urlNative);
                        }
                    });
                } else if (url != null && !url.equals("")) {
                    bridge.getWebView().post(new Runnable() {
                        @Override
                        public void run() {
                            String buildUrl = bridge.getLocalUrl() + "/" + url;
                            bridge.getWebView().loadUrl(buildUrl);
                        }
                    });
                }
            }
        }
        // The stored push string is not cleared here; onOblazoGetPush clears it when it delivers
        // the push.
        call.resolve();
    }

    @Override
    public void onMessageReceived(JSONObject pushNotification) {
        // A null message is ignored.
        if(pushNotification != null) {
            // With a JavaScript listener registered, the message goes to JavaScript; otherwise
            // FirebaseUtils shows it as a system notification.
            if (notificationCall != null) {
                try{
                    // Copying through the JSON text resolves with the message's own top-level
                    // fields; if that copy fails, the fallback nests the whole message under
                    // "notification".
                    JSObject notification = new JSObject(pushNotification.toString());
                    notificationCall.resolve(notification);
                }catch(JSONException e){
                    JSObject notification = new JSObject();
                    notification.put(NOTIFICATION, pushNotification);
                    notificationCall.resolve(notification);
                }
            } else {
                FirebaseUtils.INSTANCE.showNotification(getContext(), pushNotification);
            }
        }
    }

    /*
        ====================================================================
        TOKEN
        ====================================================================
     */
    @PluginMethod
    public void getToken(final PluginCall call) {
        // Resolves with the push token under "token".
        OblazoCp.getToken(getContext(), new PushTokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSObject response = new JSObject();
                response.put(TOKEN, token);
                call.resolve(response);
            }

            @Override
            public void onError(PushErrorModel errorModel) {
                // Token errors arrive as PushErrorModel rather than ErrorModel, but the message is
                // read from it the same way.
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void isOblazoPushNotification(final PluginCall call) throws JSONException {
        JSObject data = call.getObject("notification");
        // The check result, also for a missing notification, is sent back by OblazoCp through the
        // call passed in.
        OblazoCp.isOblazoPushNotification(getContext(), data, call);
    }

    /*
        LOGIN
        =====================================================================
     */
    @PluginMethod
    public void logIn(final PluginCall call){
        String externalCode = call.getString("externalCode");
        // The externalCode string is passed to OblazoCp as given, and the call resolves with the
        // updated device.
        OblazoCp.logIn(getContext(),externalCode, new DeviceCallback(getContext()) {
            @Override
            public void onSuccess(Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void logOut(final PluginCall call){
        // Resolves with the device that OblazoCp returns after logging out.
        OblazoCp.logOut(getContext(), new DeviceCallback(getContext()) {
            @Override
            public void onSuccess(Device device) {
                JSObject response = new JSObject();
                response.put(DEVICE, OblazoParse.jsonFromDevice(device));
                call.resolve(response);
            }

            @Override
            public void onFail(ErrorModel errorModel) {
                call.reject(errorModel.getErrorMessage().getErrorMessage());
            }
        });
    }
}
