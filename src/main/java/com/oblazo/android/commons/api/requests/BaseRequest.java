package com.oblazo.android.commons.api.requests;

import android.content.Context;

import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for API requests: holds path variables, headers, body and extra query parameters,
 * and turns them into the strings the transport layer asks for. Several PARAM_ constants share one
 * wire name, such as "channel", "eventType", "customData" and "externalCode", so they are
 * interchangeable in a JSON body.
 */
public class BaseRequest {

    //region PROPERTIES
    /**
     * Tag for logs
     */
    private static final String TAG = "[IND]api.BaseRequest";
    /**
     * ACTION_ID identifier.
     */
    protected static final String PARAM_ACTION_ID = "actionId";
    /**
     * PARAM_APPLICATION_ID identifier.
     */
    protected static final String PARAM_APPLICATION_ID = "applicationId";
    /**
     * PARAM_APPLICATION_CHANNEL identifier.
     */
    protected static final String PARAM_APPLICATION_CHANNEL = "channel";
    /**
     * PARAM_APP_KEY identifier on the params.
     */
    protected static final String PARAM_APP_KEY = "appKey";
    /**
     * CAMPAIGN_ID identifier.
     */
    protected static final String PARAM_CAMPAIGN_ID = "campaignId";
    /**
     * CJ_CURRENT_STATE_ID identifier.
     */
    protected static final String PARAM_CJ_CURRENT_STATE_ID = "cjCurrentStateId";
    /**
     * CLICKED_BUTTON identifier.
     */
    protected static final String PARAM_CLICKED_BUTTON = "clickedButton";
    /**
     * PARAM_CUSTOMER_CHANNEL identifier.
     */
    protected static final String PARAM_CUSTOMER_CHANNEL = "channel";
    /**
     * PARAM_CUSTOMER_EVENT_CUSTOM_DATA identifier.
     */
    protected static final String PARAM_CUSTOMER_EVENT_CUSTOM_DATA = "customData";
    /**
     * PARAM_CUSTOMER_EVENT_EXTERNAL_CODE identifier.
     */
    protected static final String PARAM_CUSTOMER_EVENT_EXTERNAL_CODE = "externalCode";
    /**
     * PARAM_CUSTOMER_EVENT_TYPE identifier.
     */
    protected static final String PARAM_CUSTOMER_EVENT_TYPE = "eventType";
    /**
     * PARAM_CUSTOMER_FIELDS identifier.
     */
    protected static final String PARAM_CUSTOMER_FIELDS = "fields";
    /**
     * PARAM_CUSTOMER_FIELD_NAMES identifier.
     */
    protected static final String PARAM_CUSTOMER_FIELD_NAMES = "fieldNames";
    /**
     * PARAM_CUSTOMER_ID identifier.
     */
    protected static final String PARAM_CUSTOMER_ID = "customerId";
    /**
     * LINK identifier.
     */
    protected static final String PARAM_CUSTOMER_LINK = "link";
    /**
     * PARAM_DEVICE_ID identifier.
     */
    protected static final String PARAM_DEVICE_ID = "deviceId";
    /**
     * PARAM_DEVICE_SECURED_DATA identifier.
     */
    protected static final String PARAM_DEVICE_SECURED_DATA = "securedData";
    /**
     * PARAM_DEVICE_SECURED_KEY identifier.
     */
    protected static final String PARAM_DEVICE_SECURED_KEY = "securedKey";
    /**
     * ENABLED identifier.
     */
    protected static final String PARAM_ENABLED = "enabled";
    /**
     * EVENT_CUSTOM_DATA identifier.
     */
    protected static final String PARAM_EVENT_CUSTOM_DATA = "customData";
    /**
     * PARAM_EVENT_TYPE identifier.
     */
    protected static final String PARAM_EVENT_TYPE = "eventType";
    /**
     * EVENT_NETWORK_CONNECTED identifier.
     */
    protected static final String PARAM_EVENT_NETWORK_CONNECTED = "wifiConnected";
    /**
     * EVENT_NETWORK_SSID identifier.
     */
    protected static final String PARAM_EVENT_NETWORK_SSID = "wifiSSID";
    /**
     * INAPP_CLICKED_BUTTON identifier.
     */
    protected static final String PARAM_INAPP_CLICKED_BUTTON = "clickedButton";
    /**
     * INAPP_EVENT_TYPE identifier.
     */
    protected static final String PARAM_INAPP_EVENT_TYPE = "eventType";
    /**
     * INAPP_EXTERNAL_CODE identifier.
     */
    protected static final String PARAM_INAPP_EXTERNAL_CODE = "externalCode";
    /**
     * INAPP_FORM identifier.
     */
    protected static final String PARAM_INAPP_FORM = "form";
    /**
     * IN_APP_ID identifier.
     */
    protected static final String PARAM_INAPP_ID = "inAppId";
    /**
     * PARAM_INAPP_LAST_VERSION_ID identifier.
     */
    protected static final String PARAM_INAPP_LAST_VERSION_ID = "lastVersionId";
    /**
     * LIMIT identifier.
     */
    protected static final String PARAM_INAPP_LIMIT = "limit";
    /**
     * PAGE identifier.
     */
    protected static final String PARAM_INAPP_PAGE = "page";
    /**
     * INAPP_PROPERTIES_VERSION identifier.
     */
    protected static final String PARAM_INAPP_PROPERTIES_VERSION = "version";
    /**
     * PARAM_INAPP_TOPIC_CODES identifier.
     */
    protected static final String PARAM_INAPP_TOPIC_CODES = "topicCodes";
    /**
     * PARAM_INBOX_DATE_FROM identifier.
     */
    protected static final String PARAM_INBOX_DATE_FROM = "dateFrom";
    /**
     * PARAM_INBOX_DATE_TO identifier.
     */
    protected static final String PARAM_INBOX_DATE_TO = "dateTo";
    /**
     * PARAM_INBOX_EVENT_EXTERNAL_CODE identifier.
     */
    protected static final String PARAM_INBOX_EVENT_EXTERNAL_CODE = "externalCode";
    /**
     * PARAM_INBOX_EVENT_SENDING_ID identifier.
     */
    protected static final String PARAM_INBOX_EVENT_SENDING_ID = "sendingId";
    /**
     * PARAM_INBOX_EXTERNAL_ID identifier.
     */
    protected static final String PARAM_INBOX_EXTERNAL_ID = "externalId";
    /**
     * PARAM_INBOX_PAGE identifier.
     */
    protected static final String PARAM_INBOX_PAGE = "page";
    /**
     * PARAM_INBOX_PAGE_SIZE identifier.
     */
    protected static final String PARAM_INBOX_PAGE_SIZE = "pageSize";
    /**
     * PARAM_INBOX_STATUS identifier.
     */
    protected static final String PARAM_INBOX_STATUS = "status";
    /**
     * JOURNEY_EXECUTION identifier.
     */
    protected static final String PARAM_JOURNEY_EXECUTION = "journeyExecution";
    /**
     * JOURNEY_STATE_ID identifier.
     */
    protected static final String PARAM_JOURNEY_STATE_ID = "journeyStateId";
    /**
     * LATITUDE identifier.
     */
    protected static final String PARAM_LATITUDE = "latitude";
    /**
     * LONGITUDE identifier.
     */
    protected static final String PARAM_LONGITUDE = "longitude";
    /**
     * PARAM_PERMISSION_TYPE identifier.
     */
    protected static final String PARAM_PERMISSION_TYPE = "permissionType";
    /**
     * PARAM_PLATFORM identifier.
     */
    protected static final String PARAM_PLATFORM = "platform";
    /**
     * PARAM_PUSH_ID identifier.
     */
    protected static final String PARAM_PUSH_ID = "pushId";

    /**
     * PARAM_SENDER_IDS identifier.
     */
    protected static final String PARAM_SENDER_IDS = "sendingIds";
    /**
     * IS_PUSH_SECURE identifier.
     */
    protected static final String PARAM_IS_PUSH_SECURE = "isPushSecure";
    /**
     * TOPICS identifier.
     */
    protected static final String PARAM_TOPICS = "topics";
    /**
     * Path of the request.
     */
    protected Map<String, String> path = new HashMap<>();
    /**
     * Body of the request.
     */
    protected JSONObject body;

    /**
     * Headers of the request.
     */
    protected Map<String, String> headers = new HashMap<>();

    /**
     * String with package name.
     */
    protected String packageName;

    /**
     * Application context.
     */
    protected Context context;

    /**
     * App key.
     */
    protected String appKey;

    /**
     * Parameters of the request.
     */
    protected String params;
    //endregion

    //region SETTERS & GETTERS
    /**
     * Constructor class.
     *
     * @param context Application context.
     */
    protected BaseRequest(Context context) {
        this.context = context;
        // The context is dereferenced at once, so a null context throws NullPointerException here
        // rather than later.
        this.packageName = this.context.getPackageName();
        // The app key is read once at construction; a key stored after this request is built is
        // not picked up by getParams.
        this.appKey = CorePreferenceUtils.getAppKey(this.context);
    }

    /**
     * Method that returns the first header with a value.
     *
     * @return Returns an array of strings with name and value.
     */
    public String[] addHeaders() {
        // Returns only one header pair even when several are set. HashMap has no fixed order, so
        // with two or more non-null headers which one comes back is not predictable.
        Log log = new Log(TAG, context);
        // Stays null when there are no headers or every value is null, so callers must handle a
        // null array.
        String[] headerStringArray = null;
        try {
            if (this.headers != null) {
                for (String header : this.headers.keySet()) {
                    String value = this.headers.get(header);
                    if (value != null) {
                        headerStringArray = new String[]{header, value};
                        // Stopping at the first non-null value is what limits the result to a
                        // single header.
                        break;
                    }
                }

            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), "addHeaders" + e.getLocalizedMessage()));
        }

        return headerStringArray;
    }

    /**
     * Returns the AppKey of the request.
     *
     * @return String with the appKey.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Method that returns the body of the request.
     *
     * @return Returns the body of the request as a String.
     */
    public String getBody() {
        Log log = new Log(TAG, context);
        // An empty string is the result both for a missing body and for any failure, so callers
        // cannot tell the two apart.
        String json = "";
        try {
            if (this.body == null) {
                return json;
            }
            try {
                // Pretty-printed with an indent of 4 spaces; the compact form is the fallback when
                // indenting throws.
                json = this.body.toString(4);
            } catch (JSONException e) {
                json = this.body.toString();
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), "getBody: " + e.getLocalizedMessage()));
            json = "";
        }
        return json;
    }

    /**
     * Android Context.
     *
     * @return An Android context.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the PackageName associated with the request.
     *
     * @return String with the packageName.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Method to return parameters for the request.
     *
     * @return Parameters for the request as a String.
     */
    public String getParams() {
        // The app key always comes first, so extra params are joined with "&". With appKey "abc"
        // and params "page=1" the result is "?appKey=abc&page=1". A null app key gives the literal
        // text "null".
        String params = "?" + PARAM_APP_KEY + "=" + appKey;
        if (this.params != null) {
            // Extra params are appended as given, with no encoding, so they must already be a
            // valid query fragment without a leading "?" or "&".
            params += "&" + this.params;
        }
        return params;
    }

    /**
     * Method to return the path of the request.
     *
     * @param path String path for the request.
     * @return Returns the path of the request as a String.
     */
    public String getPath(String path) {
        // Replaces every literal occurrence of each key in the template with its value. A key that
        // is a substring of another key can break the longer one, and with HashMap ordering the
        // outcome depends on which key is processed first.
        Log log = new Log(TAG, context);
        try {
            if (this.path != null) {
                for (String variable : this.path.keySet()) {
                    if (this.path.get(variable) != null) {
                        // Entries with null values are skipped, so their placeholders stay in the
                        // path unchanged.
                        path = path.replace(variable, this.path.get(variable));
                    }
                }
            }
        } catch (Exception e) {
            log.e(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), "getPath: " + e.getLocalizedMessage()));
            // Any exception, including a null template, yields an empty path rather than a partial
            // one.
            path = "";
        }
        return path;
    }
    //endregion
}
