/*
 * Base callback that turns the API's JSON reply into an InApp for subclasses. The inherited
 * onSuccess(JSONObject) builds the InApp and forwards it to the abstract onSuccess(InApp). A JSON
 * parse error goes to onFail as GENERAL_ERROR, and the default onFail only logs it under TAG.
 */
package com.oblazo.android.inapp.callbacks;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;
import com.oblazo.android.commons.models.ErrorCode;
import com.oblazo.android.commons.models.ErrorModel;
import com.oblazo.android.commons.utils.ErrorUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.inapp.models.InApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives an in-app from the in-app API; a failure is logged unless overridden.
 */
public abstract class InAppCallback extends BaseCallback {

    private static final String TAG = "[IND]InAppCallback";

    /**
     * Used both to build the InApp and to write the failure log.
     */
    protected Context context;

    public InAppCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // Only building the InApp can throw here; its message becomes a GENERAL_ERROR passed to
        // onFail, so an overriding subclass receives it too.
        try {
            onSuccess(new InApp(context, json));
        } catch (JSONException e) {
            onFail(ErrorUtils.INSTANCE.showError(ErrorCode.GENERAL_ERROR.getErrorId(), e.getLocalizedMessage()));
        }
    }

    /**
     * @param inApp The in-app.
     */
    public abstract void onSuccess(InApp inApp);

    @Override
    public void onFail(ErrorModel error) {
        // Logs only and does not call onError, so a subclass must override this to see failures.
        new Log(TAG, context).e(error);
    }
}
