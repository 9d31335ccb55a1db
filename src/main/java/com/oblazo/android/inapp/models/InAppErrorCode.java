package com.oblazo.android.inapp.models;

/**
 * Ids of the in-app module's own errors. They start at 3001, so they do not clash with the
 * commons {@link com.oblazo.android.commons.models.ErrorCode} ids nor with HTTP statuses.
 */
public enum InAppErrorCode {
    /**
     * The requested in-app campaign does not exist.
     */
    INAPP_CAMPAIGN_NOT_EXIST(3001),
    /**
     * No WebView (or view) was given to show the in-app.
     */
    INAPP_UNASSIGNED_WEBVIEW(3002),
    /**
     * The in-app has no HTML to show.
     */
    INAPP_UNASSIGNED_HTML(3003),
    /**
     * The in-app has expired.
     */
    INAPP_EXPIRED(3004),
    /**
     * The in-app was dismissed forever.
     */
    INAPP_DISMISS_FOREVER(3005),
    /**
     * The in-app was shown its maximum number of times.
     */
    INAPP_SHOW_MANY_TIMES(3006),
    /**
     * The in-app was clicked its maximum number of times.
     */
    INAPP_CLICK_OUT(3007),
    /**
     * A required field of an in-app form is missing.
     */
    INAPP_FORM_REQUIRED_FIELD(3008),
    /**
     * A field of an in-app form is not valid.
     */
    INAPP_FORM_INVALID_FIELD(3009);

    /**
     * Numeric id of the error.
     */
    private final int errorId;

    /**
     * Constructor class
     *
     * @param errorId Numeric id of the error.
     */
    InAppErrorCode(int errorId) {
        // InAppErrorModel passes on this id, not the constant name. Renumbering a constant changes
        // the error id that callers receive.
        this.errorId = errorId;
    }

    /**
     * Get the numeric id of the error.
     *
     * @return The error id, such as 3001.
     */
    public int getErrorId() {
        // Ids run from 3001 to 3009, one for each constant, and no two are alike.
        return errorId;
    }
}
