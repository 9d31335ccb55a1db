package com.oblazo.android.commons.models;

/**
 * Ids of the SDK's own errors; a failed HTTP reply uses its status as error id.
 */
public enum ErrorCode {
    /**
     * The same id as HTTP 500, so an error id of 500 doesn't show which of the two it came from.
     */
    GENERAL_ERROR(500),
    PUSH_TOKEN_ERROR(1001);

    private final int errorId;

    ErrorCode(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }
}
