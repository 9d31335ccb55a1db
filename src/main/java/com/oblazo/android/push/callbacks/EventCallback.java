package com.oblazo.android.push.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorModel;

import org.json.JSONObject;

/**
 * Receives the outcome of sending an event.
 */
public abstract class EventCallback extends BaseCallback {

    protected Context context;

    public EventCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The reply body is dropped; subclasses only learn that the event succeeded.
        onSuccess();
    }

    @Override
    public void onFail(ErrorModel error) {
        // Forwards the base failure to onError, so subclasses implement only the two abstract
        // methods.
        onError(error);
    }

    /**
     * The server recorded the event.
     */
    public abstract void onSuccess();

    /**
     * @param error Why the event was not recorded.
     */
    public abstract void onError(ErrorModel error);
}
