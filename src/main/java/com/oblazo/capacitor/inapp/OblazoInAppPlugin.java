/*
 * Bridges the in-app messaging library to a Capacitor web layer. Each plugin method reads its
 * arguments from the PluginCall, hands them to InAppCp, and settles the call by resolving with a
 * JSObject or rejecting with a string. Fetch and shown-marking results are converted with
 * OblazoInAppParse. The event and dismiss methods resolve right after InAppCp returns unless a
 * JSONException is thrown. showPopUp turns every popup callback into an "action" result, and keeps
 * the call alive on clicks and form events so that later results can still reach the web side.
 */
package com.oblazo.capacitor.inapp;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.capacitor.implementations.InAppCp;
import com.oblazo.capacitor.inapp.callbacks.CpShowInAppCallback;
import com.oblazo.capacitor.utils.OblazoInAppParse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web side reaches the plugin methods under the name "InAppCp".
 */
@CapacitorPlugin(name = "InAppCp")
public class OblazoInAppPlugin extends Plugin {

    private final String IN_APP = "inApp";
    private final String IN_APP_SCHEMA = "inAppSchemaCode";
    private final String TOPICS = "topics";
    private final String PARAMS = "params";
    /**
     * The web side reads the package name under exactly this key, spelled "packageNam".
     */
    private final String PKN = "packageNam";
    private final String FORM = "form";

    @PluginMethod
    public void getPackageName(PluginCall call) {
        JSObject pkn = new JSObject();
        pkn.put(PKN, this.getContext().getPackageName());
        call.resolve(pkn);
    }

    @PluginMethod
    public void inAppGet(final PluginCall call) {
        // Capacitor's getString returns null when the key is absent, and that null is passed on to
        // InAppCp unchanged.
        String code = call.getString(IN_APP_SCHEMA);
        InAppCp.inAppGet(getContext(), code, new InAppCallback(getContext()) {
            @Override
            public void onSuccess(InApp inApp) {
                JSObject ret = new JSObject();
                ret.put(IN_APP, OblazoInAppParse.jsonFromInApp(inApp));
                call.resolve(ret);
            }

            @Override
            public void onFail(ErrorModel error) {
                // The base class handling runs first; the rejection then carries only the nested
                // message text, not the whole error model.
                super.onFail(error);
                call.reject(error.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void inAppWasShown(final PluginCall call) throws JSONException {
        // ret is created before the callback so the anonymous class can capture it and fill it
        // when the result arrives.
        JSObject ret = new JSObject();

        InAppCp.inAppWasShown(getContext(), call.getObject(PARAMS), new InAppCallback(getContext()) {
            @Override
            public void onSuccess(InApp inApp) {
                ret.put(IN_APP, OblazoInAppParse.jsonFromInApp(inApp));
                call.resolve(ret);
            }

            // Only the description reaches the web side; the numeric code and the message are
            // dropped.
            @Override
            public void onError(int code, String description, String message) {
                call.reject(description);
            }

            @Override
            public void onFail(ErrorModel error) {
                super.onFail(error);
                call.reject(error.getErrorMessage().getErrorMessage());
            }
        });
    }

    @PluginMethod
    public void addNewInAppClick(final PluginCall call) {

        try {
            // resolve is reached only if InAppCp accepts the object; a JSONException skips it and
            // rejects with the parse message instead.
            InAppCp.addNewInAppClick(getContext(), call.getObject(IN_APP));
            call.resolve();
        } catch (JSONException err) {
            call.reject(err.getLocalizedMessage());
        }
    }

    @PluginMethod
    public void eventPrintInAppRequest(final PluginCall call) {

        try {
            InAppCp.eventPrintInAppRequest(getContext(), call.getObject(IN_APP));
            call.resolve();
        } catch (JSONException err) {
            call.reject(err.getLocalizedMessage());
        }
    }


    @PluginMethod
    public void eventClickInAppRequest(final PluginCall call) {

        try {
            InAppCp.eventClickInAppRequest(getContext(), call.getObject(IN_APP));
            call.resolve();
        } catch (JSONException err) {
            call.reject(err.getLocalizedMessage());
        }
    }

    @PluginMethod
    public void addNewInAppToDismissForever(final PluginCall call) {

        try {
            InAppCp.addNewInAppToDismissForever(getContext(), call.getObject(IN_APP));
            call.resolve();
        } catch (JSONException err) {
            call.reject(err.getLocalizedMessage());
        }

    }

    @PluginMethod
    public void showPopUp(PluginCall call) throws JSONException {
        // A single ret object is shared by every callback below, so keys accumulate: after
        // didClicked and then didFormSubmit, the second result still carries the inApp and
        // actionValue keys from the first.
        JSObject ret = new JSObject();

        CpShowInAppCallback show = new CpShowInAppCallback() {
            // onLoad and onSuccess leave the call pending, so the web side waits for a later
            // callback.
            @Override
            public void onLoad(String message, WebView view) {
            }

            @Override
            public void onSuccess(InApp inApp) {
            }

            @Override
            public void onFail(String message, WebView view, String error) {
                call.reject(error);
            }

            @Override
            public void onShowTimeFinished(String message, WebView view, int inAppId) {
                ret.put("action", "onShowTimeFinished");
                call.resolve(ret);
            }

            @Override
            public void didDismissed() {
                ret.put("action", "didDismissed");
                call.resolve(ret);
            }

            @Override
            public void didClicked(@NonNull InApp inApp, @NonNull InAppAction actionValue) {
                // The base class handling runs before the click is reported to the web side.
                super.didClicked(inApp, actionValue);
                ret.put("action", "didClicked");
                // If inApp.toJson throws, only the stack trace is printed, and the result is still
                // resolved without a fresh inApp entry.
                try {
                    ret.put(IN_APP, inApp.toJson());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ret.put("actionValue", actionValue.toJson());
                // Keeping the call alive before resolving lets the same call resolve again for
                // further clicks or form events on the open popup.
                call.setKeepAlive(true);
                call.resolve(ret);
            }

            @Override
            public void didClosed() {
                // For this callback the web side receives "didCancel", not "didClosed".
                ret.put("action", "didCancel");
                call.resolve(ret);
            }

            @Override
            public void didExpired(@NonNull InApp inApp, @NonNull InAppErrorModel error) {
                ret.put("action", "didExpired");
                call.resolve(ret);
            }

            @Override
            public void didClickOut(@NonNull InApp inApp, @NonNull InAppErrorModel error) {
                ret.put("action", "didClickOut");
                call.resolve(ret);
            }

            @Override
            public void didShowManyTimes(@NonNull InApp inApp, @NonNull InAppErrorModel error) {
                ret.put("action", "didShowManyTimes");
                call.resolve(ret);
            }

            @Override
            public void didDismissForever(@NonNull InApp inApp, @NonNull InAppErrorModel error) {
                ret.put("action", "didDismissForever");
                call.resolve(ret);
            }

            @Override
            public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) {
                ret.put("action", "didFormError");
                call.setKeepAlive(true);
                call.resolve(ret);
            }

            @Override
            public void didFormSubmit(InApp inApp) {
                ret.put("action", "didFormSubmit");
                call.setKeepAlive(true);
                call.resolve(ret);
            }

        };

        // InAppCp gets the raw in-app object, the current activity and the callback; this method
        // settles the call only through the callbacks above.
        InAppCp.showPopUp(getContext(), call.getObject(IN_APP), getActivity(), show);
    }

    @PluginMethod
    public void topicList(final PluginCall call) throws JSONException {
        JSObject ret = new JSObject();

        InAppCp.topicsList(getContext(), new BaseCallback() {
            @Override
            public void onSuccess(JSONObject topics) {
                ret.put(TOPICS, topics);
                call.resolve(ret);
            }

            @Override
            public void onFail(ErrorModel error) {
                // Unlike inAppGet, the rejection text is the whole error model serialised as JSON.
                call.reject(OblazoInAppParse.jsonFromErrorModel(error).toString());
            }
        });
    }

    @PluginMethod
    public void topicsSubscribe(final PluginCall call) throws JSONException {
        JSObject ret = new JSObject();

        JSArray jsTopics = call.getArray(TOPICS);
        // Topics are copied into the array by index, so ["news","promo"] becomes a String array of
        // length 2 with the same order.
        String[] topics = new String[jsTopics.length()];
        for (int i = 0; i < jsTopics.length(); i++) {
            // getString can throw JSONException, which the method declares and lets propagate.
            topics[i] = jsTopics.getString(i);
        }
        InAppCp.topicsSubscribe(getContext(), topics, new InAppTopicCallback() {
            @Override
            public void onSuccess(String s) {
                // The success string from the library is returned as-is under the "topics" key.
                ret.put(TOPICS, s);
                call.resolve(ret);
            }

            @Override
            public void onError(InAppErrorModel inAppErrorModel) {
                call.reject(OblazoInAppParse.jsonFromErrorModel(inAppErrorModel).toString());
            }
        });
    }

    @PluginMethod
    public void topicsUnsubscribe(final PluginCall call) throws JSONException {

        JSObject ret = new JSObject();
        // The same array copy as in topicsSubscribe, so both methods accept the same input shape.
        JSArray jsTopics = call.getArray(TOPICS);
        String[] topics = new String[jsTopics.length()];
        for (int i = 0; i < jsTopics.length(); i++) {
            topics[i] = jsTopics.getString(i);
        }
        InAppCp.topicsUnsubscribe(getContext(), topics, new InAppTopicCallback() {
            @Override
            public void onSuccess(String s) {
                ret.put(TOPICS, s);
                call.resolve(ret);
            }

            @Override
            public void onError(InAppErrorModel inAppErrorModel) {
                // The rejection text is the error model serialised as JSON, matching
                // topicsSubscribe.
                call.reject(OblazoInAppParse.jsonFromErrorModel(inAppErrorModel).toString());
            }
        });
    }

    @PluginMethod
    public void formSubmit(final PluginCall call) throws JSONException {

        JSArray jsForm = call.getArray(FORM);
        // Only the first element is read as the in-app object; on an empty array org.json throws
        // JSONException, which escapes the method.
        JSONObject jsInApp = jsForm.getJSONObject(0);

        // The whole form array and the call itself go to InAppCp, and this method never resolves
        // or rejects the call on its own.
        InAppCp.formSubmit(getContext(), jsInApp, jsForm, call);


    }

}
