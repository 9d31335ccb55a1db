/*
 * Bridges clicks reported by JavaScript inside an in-app message's WebView. The constructor
 * captures the message, its popup and an optional callback. onClick parses the payload into an
 * action and takes one of two routes. For app-type actions while the plugin's isNotAction
 * preference holds, it records the click itself and informs the callback. Otherwise it delegates
 * to InAppUtils. Every failure ends in the callback's onFail with the message id.
 */
package com.oblazo.capacitor.inapp.interfaces;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.PopupWindow;

import com.oblazo.android.commons.models.CoreAction;
import com.oblazo.android.inapp.Utils.EventUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppAction;
import com.oblazo.capacitor.inapp.callbacks.CpShowInAppCallback;
import com.oblazo.capacitor.utils.CpPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCpInAppInterface {
    Context context;
    InApp inApp;
    PopupWindow popupWindow;
    /**
     * May be null; every callback use below checks for it before calling.
     */
    CpShowInAppCallback show;

    public WebCpInAppInterface(Context context, InApp inApp, PopupWindow popupWindow, CpShowInAppCallback show) {
        this.context = context;
        this.inApp = inApp;
        this.popupWindow = popupWindow;
        this.show = show;
    }

    /**
     * The WebView calls this from JavaScript with a JSON string whose "action" member holds the
     * action URI; a missing member makes getString throw, which lands in the catch and is reported
     * through onFail.
     */
    @JavascriptInterface
    public void onClick(String string) {
        if (string != null) {
            try {
                JSONObject action = new JSONObject(string);
                String uri = action.getString("action");
                InAppAction inAppAction = new InAppAction(uri);
                Intent intent = inAppAction.getIntent(context);
                boolean appBridge = inAppAction.getType() == CoreAction.Type.APP;
                // Both conditions must hold; a non-app action, or an app action with the
                // preference off, goes to the generic click handling instead.
                if (CpPreferenceUtils.isNotAction(context) && appBridge) {
                    inApp.getProperties().setAction(inAppAction);
                    ShowInAppUtils.INSTANCE.addNewInAppClick(context, inApp);
                    EventUtils.INSTANCE.sendEventClick(context, inApp);
                    if (show != null) {
                        show.didClicked(popupWindow, inApp, inAppAction);
                        // Both didClicked overloads fire on this route, whereas the delegated
                        // route fires only the popup overload on success.
                        show.didClicked(inApp, inAppAction);
                    }
                } else {
                    if (InAppUtils.INSTANCE.inAppWasClicked(context, inApp, inAppAction, intent, appBridge)) {
                        if (show != null) {
                            show.didClicked(popupWindow, inApp, inAppAction);
                        }
                    } else {
                        if (show != null) {
                            show.onFail(String.valueOf(inApp.getInAppId()), null, "WebCDVInAppInterface inAppWasClicked error");
                        }
                    }
                }
            } catch (JSONException e) {
                if (show != null) {
                    show.onFail(String.valueOf(inApp.getInAppId()), null, e.getLocalizedMessage());
                }
            }
        } else {
            if (show != null) {
                show.onFail(String.valueOf(inApp.getInAppId()), null, "WebCDVInAppInterface no action");
            }
        }
    }
}
