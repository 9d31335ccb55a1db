package com.oblazo.android.inapp.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.Utils.InAppUtils;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;

/**
 * The bridge of an in-app page drawn by InAppUtils.drawInApp: a click carries out its action.
 */
public class WebAppInterface {

    private final Context context;
    private final InApp inApp;
    private final ShowInAppCallback show;

    public WebAppInterface(Context context, InApp inApp, ShowInAppCallback show) {
        this.context = context;
        this.inApp = inApp;
        this.show = show;
    }

    /**
     * @param action {"action": the action's JSON}, as InAppConstants.SCRIPT sends it.
     */
    @JavascriptInterface
    public void onClick(String action) {
        // Called from the page's script on a WebView background thread, not the UI thread. Any
        // non-null text from inAppWasTapped, or a JSON parse message, reaches show.onFail as
        // GENERAL_ERROR; a null text reports nothing.
        String error;
        try {
            error = InAppUtils.INSTANCE.inAppWasTapped(context, inApp, action);
        } catch (JSONException e) {
            error = e.getLocalizedMessage();
        }
        if (error != null) {
            show.onFail(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), error));
        }
    }
}
