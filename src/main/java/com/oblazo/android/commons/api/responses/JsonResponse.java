package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * Turns a JSON API reply into a callback: a 2xx reply is a success, any other a failure.
 */
public class JsonResponse extends BaseResponse {

    public JsonResponse(Context context, BaseCallback callback) {
        super(context, callback);
    }

    @Override
    public void processData(int statusCode, String message, JSONObject data) {
        super.processData(statusCode, message, data);
        // A null callback means nobody waits for the reply.
        if (callback == null) {
            return;
        }
        // Status 0 (no reply) and 3xx are failures too. A null message becomes the general error
        // text.
        if (this.statusCode >= 200 && this.statusCode < 300) {
            callback.onSuccess(this.data);
        } else {
            callback.onFail(ErrorUtils.INSTANCE.showError(this.statusCode, this.message));
        }
    }
}
