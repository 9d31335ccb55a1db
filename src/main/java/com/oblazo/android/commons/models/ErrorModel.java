package com.oblazo.android.commons.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An error of the SDK: its id (an {@link ErrorCode} or an HTTP status) and its message.
 */
public class ErrorModel implements Serializable {

    private static final String ERROR_ID = "errorId";
    private static final String ERROR_MESSAGE = "errorMessage";

    private final int errorId;
    private final ErrorMessage errorMessage;

    public ErrorModel(int errorId, ErrorMessage errorMessage) {
        this.errorId = errorId;
        this.errorMessage = errorMessage;
    }

    public int getErrorId() {
        return errorId;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return The error as {"errorId": ..., "errorMessage": ...}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(ERROR_ID, errorId);
            // errorMessage must not be null; ErrorUtils.showError never passes null. Example:
            // {"errorId": 404, "errorMessage": "Not Found"}.
            json.put(ERROR_MESSAGE, errorMessage.getErrorMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
