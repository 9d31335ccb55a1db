/*
 * Bridges plugin calls to the in-app messaging SDK on Android: each static method unpacks JSON or
 * JSObject parameters, builds an InAppConfiguration or an InApp model where needed, and hands off
 * to the SDK's utility singletons. inAppWasShown and showPopUp read optional keys one by one and
 * keep defaults for missing ones. Both store the noAction flag through CpPreferenceUtils, and
 * addNewInAppClick later reads that stored flag to decide how a click on an app-type action is
 * handled. The click, print, dismiss and form methods each rebuild an InApp from the JSON passed
 * back from the web layer.
 */
package com.oblazo.capacitor.implementations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.CoreAction;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.inapp.InAppConfiguration;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.Utils.InAppFormUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.PopUpUtils;
import com.oblazo.android.inapp.Utils.ServiceUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppForm;
import com.oblazo.capacitor.inapp.CpInAppOblazo;
import com.oblazo.capacitor.inapp.callbacks.CpShowInAppCallback;
import com.oblazo.capacitor.utils.CpPreferenceUtils;
import com.oblazo.capacitor.utils.OblazoInAppParse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppCp {

    /**
     * Key under which formSubmit returns the parsed in-app to the web layer.
     */
    private static final String IN_APP = "inApp";

    /**
     * Forwards the schema code and callback to InAppOblazo unchanged.
     */
    public static void inAppGet(Context context, String inAppSchemaCode, InAppCallback callBack) {
        InAppOblazo.inAppGet(context, inAppSchemaCode, callBack);
    }

    /**
     * Missing keys keep their defaults: a null schema code, an empty app key and the built-in API
     * address. A key that is present but has the wrong type makes getString or getBoolean throw
     * JSONException before anything is shown. Debug logging is always set here, which showPopUp
     * does not do.
     */
    public static void inAppWasShown(Context context, JSObject jsParams, InAppCallback callBack) throws JSONException {
        String inAppSchemaCode = null, domainInApp = "https://device-api.oblazo.com/v2/", appKey = "";

        if (jsParams.has("inAppSchemaCode")) {
            inAppSchemaCode =  jsParams.getString("inAppSchemaCode");
        }

        if (jsParams.has("appKey")) {
            appKey =  jsParams.getString("appKey");
        }

        if (jsParams.has("domainInApp")) {
            domainInApp =  jsParams.getString("domainInApp");
        }

        // The flag is stored as given and kept for later calls that do not give it.
        if (jsParams.has("noAction")) {
            CpPreferenceUtils.setNoAction(context, jsParams.getBoolean("noAction"));
        }

        InAppConfiguration.Builder builder = new InAppConfiguration.Builder(appKey);
        builder.setUrlInAppApi(domainInApp);
        builder.setLogDebug(LogLevel.DEBUG);
        InAppConfiguration inAppConfiguration = builder.build();

        InAppOblazo.showCustomInApp(context, inAppConfiguration, inAppSchemaCode, callBack);
    }

    /**
     * The click path depends on the action type and the stored noAction preference. For an APP
     * action while CpPreferenceUtils.isNotAction returns true, only the click event is sent and
     * the click recorded, and the built intent is not passed on. Every other action goes to
     * InAppUtils.inAppWasClicked with the intent. An in-app without properties or without an
     * action does nothing.
     */
    public static void addNewInAppClick(Context context, JSONObject jsInApp) throws JSONException {
        InApp inApp = new InApp(context, jsInApp);

        if(inApp.getProperties() != null && inApp.getProperties().getAction() != null){
            Intent action = inApp.getProperties().getAction().getIntent(context);
            boolean isAppAction = inApp.getProperties().getAction().getType() == CoreAction.Type.APP;

            if(isAppAction && CpPreferenceUtils.isNotAction(context)) {
                EventUtils.INSTANCE.sendEventClick(context, inApp);
                ShowInAppUtils.INSTANCE.addNewInAppClick(context, inApp);
            } else {
                InAppUtils.INSTANCE.inAppWasClicked(context, inApp, inApp.getProperties().getAction(), action, isAppAction);
            }
        }
    }

    /**
     * Rebuilds the in-app from JSON and hands it to PopUpUtils, which keeps it from being shown
     * again.
     */
    public static void addNewInAppToDismissForever(Context context, JSONObject jsInApp) throws JSONException {
        InApp inApp = new InApp(context, jsInApp);
        PopUpUtils.INSTANCE.addNewInAppToDismissForever(context, inApp);
    }

    /**
     * Reads optional keys with defaults. Nothing is shown, and callBack is never called, unless
     * inAppSchemaCode was given.
     */
    public static void showPopUp(Context context, JSONObject jsParams, Activity activity, CpShowInAppCallback callBack) throws JSONException {
        String inAppSchemaCode = null, domainInApp = "https://device-api.oblazo.com/v2", appKey = "";
        ImageButton closeButton = null;
        boolean closeIconDisabled = false, closePopupWhenClicked = false;

        if (jsParams.has("inAppSchemaCode")) {
            inAppSchemaCode =  jsParams.getString("inAppSchemaCode");
        }

        if (jsParams.has("appKey")) {
            appKey =  jsParams.getString("appKey");
        }

        if (jsParams.has("domainInApp")) {
            domainInApp =  jsParams.getString("domainInApp");
        }

        // The drawable is looked up by name in the app's own package, and getIdentifier returns 0
        // when no drawable has that name. A custom button is built only when this key is present;
        // otherwise closeButton stays null.
        if (jsParams.has("imageCloseButtonName")) {
            String imageCloseButtonName =  jsParams.getString("imageCloseButtonName");
            closeButton = new ImageButton(context);
            closeButton.setBackgroundColor(Color.TRANSPARENT);
            closeButton.setImageResource(context.getResources().getIdentifier(imageCloseButtonName, "drawable", context.getPackageName()));
        }

        if (jsParams.has("closeIconDisabled")) {
            closeIconDisabled =  jsParams.getBoolean("closeIconDisabled");
        }

        if (jsParams.has("closePopupWhenClicked")) {
            closePopupWhenClicked =  jsParams.getBoolean("closePopupWhenClicked");
        }

        if (jsParams.has("noAction")) {
            CpPreferenceUtils.setNoAction(context, jsParams.getBoolean("noAction"));
        }

        if (inAppSchemaCode != null) {
            // The popup is attached to the root view of the activity's content view, so activity
            // must be a live activity whose content has been set.
            View view = activity.findViewById(android.R.id.content).getRootView();

            InAppConfiguration.Builder builder = new InAppConfiguration.Builder(appKey);
            builder.setUrlInAppApi(domainInApp);
            builder.setClosePopupWhenClicked(closePopupWhenClicked);
            InAppConfiguration configuration = builder.build();
            // The configuration is registered with the services and applied to the context before
            // the popup is requested, so CpInAppOblazo.showPopUp runs with this configuration in
            // place.
            ServiceUtils.INSTANCE.registerServices(context, configuration);
            configuration.updateConfiguration(context);
            CpInAppOblazo.showPopUp(configuration, context, view, inAppSchemaCode, closeButton, closeIconDisabled, callBack);
        }

    }

    /**
     * Sends a print event for an in-app rebuilt from the web layer's JSON.
     */
    public static void eventPrintInAppRequest(Context context, JSONObject jsInApp) throws JSONException {
        InApp inApp = new InApp(context, jsInApp);
        EventUtils.INSTANCE.sendEventPrint(context, inApp);
    }

    /**
     * Sends only the click event, without running the in-app's action, unlike addNewInAppClick.
     */
    public static void eventClickInAppRequest(Context context, JSONObject jsInApp) throws JSONException {
        InApp inApp = new InApp(context, jsInApp);
        EventUtils.INSTANCE.sendEventClick(context, inApp);
    }

    /**
     * The topic calls forward to InAppOblazo unchanged.
     */
    public static void topicsList(Context context, BaseCallback callBack) {
        InAppOblazo.topicsList(context, callBack);
    }

    public static void topicsSubscribe(Context context, String[] topics, InAppTopicCallback callBack) {
        InAppOblazo.topicsSubscribe(context, topics, callBack);
    }

    public static void topicsUnsubscribe(Context context, String[] topics, InAppTopicCallback callBack) {
        InAppOblazo.topicsUnsubscribe(context, topics, callBack);
    }

    /**
     * Positions 1, 2 and 3 of jsonData hold the form definition, the entered values and the
     * customer data as JSON strings. An array too short for these positions makes get throw
     * JSONException. A non-string entry at a position is treated as absent.
     */
    public static void formSubmit(Context context, JSONObject inAppJSON, JSONArray jsonData, PluginCall call) throws JSONException {
        ArrayList<InAppErrorModel> errors;
        InApp inApp = new InApp(context, inAppJSON);
        String jsFormValues = null;
        InAppForm form = null;
        String customerData = null;

        if (jsonData.get(1) != null && jsonData.get(1) instanceof String) {
            form = new InAppForm(new JSONObject(jsonData.getString(1)));
        }

        if (jsonData.get(2) != null && jsonData.get(2) instanceof String) {
            jsFormValues =  jsonData.getString(2);
        }

        if (jsonData.get(3) != null && jsonData.get(3) instanceof String) {
            customerData =  jsonData.getString(3);
        }

        // The call is resolved or rejected only when both a form and its values are present.
        // Otherwise the PluginCall is left pending.
        if (form != null && jsFormValues != null) {
            // If checkFieldsForm returns two errors, the call is rejected with the list's string
            // form and no form event is sent. With no errors, the form event is sent and the call
            // resolves with the parsed in-app under "inApp".
            errors = InAppFormUtils.INSTANCE.checkFieldsForm(form, new JSONObject(jsFormValues));
            if (errors.isEmpty()) {
                EventUtils.INSTANCE.sendEventForm(context, inApp, new JSONObject(jsFormValues));

                JSObject response = new JSObject();
                response.put(IN_APP, OblazoInAppParse.jsonFromInApp(inApp));
                call.resolve(response);
            } else {
                call.reject(String.valueOf(errors));
            }

        }
        // Customer data is sent independently of the form check, but only when it parses to a
        // non-empty object; "{}" sends nothing.
        if (customerData != null) {
            JSONObject jsonEventData = new JSONObject(customerData);
            if (jsonEventData.length() > 0) {
                EventUtils.INSTANCE.sendEventFormToCustomer(context, jsonEventData);
            }
        }
    }
}
