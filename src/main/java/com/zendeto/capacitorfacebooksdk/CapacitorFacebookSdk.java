/*
 * Wraps the Facebook app-events logger: echo logs and returns its argument, and sendCustomEvent
 * logs a named event with a numeric value and three string parameters.
 */
package com.zendeto.capacitorfacebooksdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.getcapacitor.JSObject;

public class CapacitorFacebookSdk {

    public String echo(String value) {
        Log.i("Echo", value);
        return value;
    }

    /**
     * Reads currency, contentId and contentType into the parameter bundle and valueToSum as the
     * logged amount; a null params or a failed read throws, and the catch only logs, so callers
     * never see the failure.
     */
    public void sendCustomEvent(String eventName, JSObject params, Context context ) {

        Log.i("CapacitorFacebookSdk", "sendCustomEvent: " + eventName);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle bundle = new Bundle();
        try {
            bundle.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, params.getString("currency"));
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, params.getString("contentId"));
            bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, params.getString("contentType"));
            logger.logEvent(eventName, params.getDouble("valueToSum"), bundle);
            Log.i("CapacitorFacebookSdk", "sendCustomEvent: " + eventName + " success");
        } catch (Exception e) {
            Log.e("CapacitorFacebookSdk", "sendCustomEvent: " + eventName + " failed");
        }

    }
}
