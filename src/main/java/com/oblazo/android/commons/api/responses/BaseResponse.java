package com.oblazo.android.commons.api.responses;

import android.content.Context;

import com.oblazo.android.commons.callbacks.BaseCallback;

import org.json.JSONObject;

/**
 * Holds an API reply (status, message and JSON) and the callback it is for. Subclasses decide
 * which callback method the reply reaches.
 */
public class BaseResponse {

    //region PROPERTIES
    /**
     * Application context.
     */
    protected Context context;
    /**
     * Callback that receives the result.
     */
    protected BaseCallback callback;
    /**
     * HTTP status of the reply, 0 when no reply arrived.
     */
    protected int statusCode;
    /**
     * Message of the reply.
     */
    protected String message;
    /**
     * JSON of the reply, an empty object when the reply had none.
     */
    protected JSONObject data;
    //endregion

    //region CONSTRUCTOR
    /**
     * @param context  Context of the application.
     * @param callback Callback that receives the result.
     */
    public BaseResponse(Context context, BaseCallback callback) {
        // The callback may be null. JsonResponse then drops the reply.
        this.context = context;
        this.callback = callback;
    }
    //endregion

    //region PROCESS DATA
    /**
     * Stores the reply.
     *
     * @param statusCode HTTP status.
     * @param message    Message of the reply.
     * @param data       JSON of the reply.
     */
    public void processData(int statusCode, String message, JSONObject data) {
        // The base class only stores the reply. Subclasses call this first and then read these
        // fields.
        this.statusCode = statusCode;
        this.message = message;
        this.data = data;
    }
    //endregion
}
