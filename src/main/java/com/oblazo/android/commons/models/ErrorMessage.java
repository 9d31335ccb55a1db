package com.oblazo.android.commons.models;

import java.io.Serializable;

/**
 * Text of an error. The constants are the SDK's own messages; a reply from the server carries
 * its own text.
 */
public final class ErrorMessage implements Serializable {

    /**
     * Shared instances. The class has no equals, so two messages with the same text are not equal.
     */
    public static final ErrorMessage GENERAL_ERROR = new ErrorMessage("General error");
    public static final ErrorMessage APPKEY_BAD_REQUEST = new ErrorMessage("The app key is missing");
    public static final ErrorMessage PUSH_TOKEN_ERROR = new ErrorMessage("The push token is not available");

    private final String errorMessage;

    public ErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
