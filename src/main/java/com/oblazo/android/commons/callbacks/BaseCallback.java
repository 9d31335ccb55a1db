package com.oblazo.android.commons.callbacks;

import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * Receives the outcome of an API request: the reply's JSON on success, an {@link ErrorModel}
 * otherwise.
 */
public abstract class BaseCallback {

    /**
     * Called with the JSON of a successful reply.
     *
     * @param json Reply data.
     */
    public abstract void onSuccess(JSONObject json);

    /**
     * Called when the request failed.
     *
     * @param error The error.
     */
    public abstract void onFail(ErrorModel error);

    /**
     * Called for a reply that arrived but carries no usable result; reported through
     * {@link #onFail(ErrorModel)} unless overridden.
     *
     * @param errorId      Error id.
     * @param errorMessage Error message.
     * @param message      Message of the reply.
     */
    public void onError(int errorId, String errorMessage, String message) {
        // The reply's own message is dropped. Only the id and the error message reach onFail.
        onFail(ErrorUtils.INSTANCE.showError(errorId, errorMessage));
    }
}
