/*
 * Sends the in-app API calls through ApiClient to the URL stored by InAppPreferenceUtils, or its
 * default when none is stored. inAppGet fetches an in-app by schema code. showCustomInApp first
 * saves the configuration, then asks InAppFilterUtils about the stored copy. A copy that may be
 * shown is answered with the showing counted, and a missing one is fetched through inAppGet and
 * stored as shown once. Refused copies go to the callback's onError. The topic calls list,
 * subscribe and unsubscribe, and topicCallback adapts their replies to InAppTopicCallback. Without
 * a stored app key, inAppGet and showCustomInApp return without calling the callback.
 */
package com.oblazo.android.inapp;

import android.content.Context;

import com.oblazo.android.commons.api.ApiClient;
import com.oblazo.android.commons.api.requests.JsonRequest;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils;
import com.oblazo.android.inapp.Utils.InAppValidations;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.api.responses.InAppResponse;
import com.oblazo.android.inapp.callbacks.GetInAppCallback;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicCallback;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the in-app SDK: fetches in-apps by schema code and runs the topic calls of the
 * in-app API.
 */
public class InAppOblazo {

    private static final String INAPP = "/inapp/{code}";
    private static final String TOPICS = "/device/{deviceId}/topics";
    /**
     * Token inside INAPP that inAppGet hands to setPath together with the schema code.
     */
    private static final String CODE = "{code}";

    /**
     * Saves the configuration the in-app calls use.
     */
    public static void setConfiguration(Context context, InAppConfiguration configuration) {
        // The configuration object stores itself; this method only passes the context through.
        configuration.updateConfiguration(context);
    }

    /**
     * Fetches the in-app of a schema code; a code no campaign has reaches the callback's onError
     * as INAPP_CAMPAIGN_NOT_EXIST.
     */
    public static void inAppGet(Context context, String code, InAppCallback callback) {
        // Without an app key the method returns here and the callback is never called, so a caller
        // waiting on it hears nothing.
        if (!InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            return;
        }
        // The deviceId query is added only when an id is stored, and it is URL-encoded as UTF-8 so
        // characters such as '&' or '=' cannot split the query. With no stored id the query is
        // null.
        String deviceId = CorePreferenceUtils.getDeviceId(context);
        JsonRequest request = new JsonRequest(context, null,
                deviceId != null ? "deviceId=" + URLEncoder.encode(deviceId, StandardCharsets.UTF_8) : null)
                .setPath(CODE, code);
        // InAppResponse parses the reply and hands it to the callback, whose onSuccess(JSONObject)
        // builds the InApp.
        ApiClient.send("GET", url(context), INAPP, request, new InAppResponse(context, callback));
    }

    /**
     * Answers the in-app of a schema code if its stored copy may be shown (counting the showing),
     * or fetches and stores it when none is stored. A stored copy that may not be shown reaches
     * the callback's onError.
     */
    public static void showCustomInApp(Context context, InAppConfiguration configuration, String code, InAppCallback callback) {
        // This runs before the app-key check, so the configuration is saved even when the call
        // then returns early.
        setConfiguration(context, configuration);
        if (!InAppValidations.INSTANCE.isValidFormatRequest(context)) {
            return;
        }
        // countShow is true, so a showable stored copy has its showing counted and saved before
        // didFound runs; no views or show callback are passed.
        InAppFilterUtils.INSTANCE.inAppWasGot(context, code, null, null, false, true, new GetInAppCallback() {
            @Override
            public void notFound() {
                // Nothing is stored under this code, so it is fetched from the API instead.
                inAppGet(context, code, new InAppCallback(context) {
                    @Override
                    public void onSuccess(InApp inApp) {
                        // addNewInApp stores the fetch as shown once, replacing an older stored
                        // version. With numberOfShows 3, the fetch counts 1 and the next two calls
                        // count 2 and 3. The fourth call reaches didShowManyTimes because 3 >= 3.
                        callback.onSuccess(ShowInAppUtils.INSTANCE.addNewInApp(context, inApp));
                    }

                    @Override
                    public void onFail(ErrorModel error) {
                        callback.onFail(error);
                    }

                    @Override
                    public void onError(int errorId, String errorMessage, String message) {
                        callback.onError(errorId, errorMessage, message);
                    }
                });
            }

            @Override
            public void didFound(InApp inApp) {
                // The count was already raised by inAppWasGot, so the copy is passed on as is.
                callback.onSuccess(inApp);
            }

            @Override
            public void didExpired(InApp inApp, InAppErrorModel error) {
                refused(callback, error);
            }

            @Override
            public void didDismissForever(InApp inApp, InAppErrorModel error) {
                refused(callback, error);
            }

            @Override
            public void didShowManyTimes(InApp inApp, InAppErrorModel error) {
                refused(callback, error);
            }

            @Override
            public void didClickOut(InApp inApp, InAppErrorModel error) {
                refused(callback, error);
            }
        }, null);
    }

    /**
     * All four refusals end here, passing the filter's error id and message text with a null third
     * argument.
     */
    private static void refused(InAppCallback callback, InAppErrorModel error) {
        callback.onError(error.getErrorId(), error.getErrorMessage().getErrorMessage(), null);
    }

    /**
     * Lists the device's topics.
     */
    public static void topicsList(Context context, BaseCallback callback) {
        // GET with no body or query; the reply JSON reaches the BaseCallback unchanged.
        ApiClient.send("GET", url(context), TOPICS, new JsonRequest(context, null, null), new InAppResponse(context, callback));
    }

    public static void topicsSubscribe(Context context, String[] topics, InAppTopicCallback callback) {
        JSONObject body = new JSONObject();
        try {
            // Sends the body {"topics": [...]}; the reply goes through topicCallback.
            body.put("topics", new JSONArray(topics));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.send("POST", url(context), TOPICS, new JsonRequest(context, body, null),
                new InAppResponse(context, topicCallback(callback)));
    }

    public static void topicsUnsubscribe(Context context, String[] topics, InAppTopicCallback callback) {
        StringBuilder codes = new StringBuilder();
        // Each topic is encoded and the results are joined by commas, so {"news", "a b"} gives
        // "news,a+b". An empty array sends "topicCodes=".
        for (String topic : topics) {
            codes.append(codes.length() > 0 ? "," : "").append(URLEncoder.encode(topic, StandardCharsets.UTF_8));
        }
        ApiClient.send("DELETE", url(context), TOPICS, new JsonRequest(context, null, "topicCodes=" + codes),
                new InAppResponse(context, topicCallback(callback)));
    }

    /**
     * On success the reply JSON is passed as text; on failure its id and message are wrapped in an
     * InAppErrorModel.
     */
    private static BaseCallback topicCallback(InAppTopicCallback callback) {
        return new BaseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                callback.onSuccess(json.toString());
            }

            @Override
            public void onFail(ErrorModel error) {
                callback.onError(new InAppErrorModel(error.getErrorId(), error.getErrorMessage()));
            }
        };
    }

    private static String url(Context context) {
        return InAppPreferenceUtils.INSTANCE.getUrlInAppApi(context);
    }
}
