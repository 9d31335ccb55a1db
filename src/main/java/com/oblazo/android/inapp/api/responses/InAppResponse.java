/*
 * Routes an in-app API reply to a single callback outcome: a 2xx status with a non-empty JSON
 * object goes to onSuccess, a 2xx with "{}" goes to onError as a missing campaign, and any other
 * status goes to onFail. A null callback means nothing is reported.
 */
package com.oblazo.android.inapp.api.responses;

import android.content.Context;

import com.oblazo.android.commons.api.responses.BaseResponse;
import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback;
import com.oblazo.android.inapp.models.InAppErrorCode;
import com.oblazo.android.inapp.models.InAppErrorMessage;

import org.json.JSONObject;

public class InAppResponse extends BaseResponse {

    //region CONSTRUCTOR
    /**
     * InApp response constructor
     *
     * @param context Context of the application.
     * @param callback Application callback for feedback.
     */
    public InAppResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

     public InAppResponse(Context context, InAppTopicListCallback callback) {
        super(context, callback);
    }
    //endregion

    //region PROCESS DATA
    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        // The checks below read this.statusCode, this.data and this.message rather than the
        // arguments, so the base call must come first.
        super.processData(statusCode, message, data);
        // Success covers 200 through 299: 204 passes, 300 fails.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            // Compares the serialized text, so any key, e.g. {"inAppId":5}, counts as data.
            if (this.data.toString().equals("{}")) {
                if (callback != null) {
                    callback.onError(InAppErrorCode.INAPP_CAMPAIGN_NOT_EXIST.getErrorId(), InAppErrorMessage.INAPP_CAMPAIGN_NOT_EXIST.getErrorMessage(), this.message);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(this.data);
                }
            }
        } else {
            if (callback != null) {
                callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode, this.message));
            }
        }
    }
    //endregion
}
